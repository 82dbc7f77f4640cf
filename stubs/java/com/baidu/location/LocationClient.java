// Stand-in for the Baidu location SDK, which can't be had on a JVM (see README, "Stand-ins").
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the Baidu location SDK's LocationClient: fixes come from Android's LocationManager
 * (the network provider, and GPS when the option opens it; the last known fix is given at once),
 * city and address from the app's Geocoder ({@link #getGeocoder}). With no provider enabled, start
 * gives one location of type TypeCriteriaException.
 */
public class LocationClient {

	private static final Map<Context, Geocoder> GEOCODERS = new WeakHashMap<Context, Geocoder>();

	private final Context context;
	private final LocationManager manager;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();

	private final LocationListener updates = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
		this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** The one geocoder of the app that the client asks for city and address. */
	public static Geocoder getGeocoder(Context context) {
		synchronized (GEOCODERS) {
			Context app = context.getApplicationContext();
			Geocoder geocoder = GEOCODERS.get(app);
			if (geocoder == null) {
				geocoder = new Geocoder(app, Locale.CHINA);
				GEOCODERS.put(app, geocoder);
			}
			return geocoder;
		}
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		List<String> providers = new ArrayList<String>();
		if (option.openGps && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			providers.add(LocationManager.NETWORK_PROVIDER);
		}
		if (providers.isEmpty()) {
			notifyListeners(new BDLocation(BDLocation.TypeCriteriaException, 0, 0));
			return;
		}
		Location last = null;
		for (String provider : providers) {
			manager.requestLocationUpdates(provider, 1000, 0, updates, Looper.getMainLooper());
			Location known = manager.getLastKnownLocation(provider);
			if (known != null && (last == null || known.getTime() > last.getTime())) {
				last = known;
			}
		}
		if (last != null) {
			deliver(last);
		}
	}

	public void stop() {
		manager.removeUpdates(updates);
	}

	private void deliver(Location fix) {
		int type = LocationManager.GPS_PROVIDER.equals(fix.getProvider())
				? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
		BDLocation location = new BDLocation(type, fix.getLatitude(), fix.getLongitude());
		if (option.needAddress && Geocoder.isPresent()) {
			try {
				List<Address> found = getGeocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
				if (found != null && !found.isEmpty()) {
					Address address = found.get(0);
					location.setAddress(address.getLocality(), address.getMaxAddressLineIndex() >= 0
							? address.getAddressLine(0) : null);
				}
			} catch (IOException e) {
				// no address: city and address stay null
			}
		}
		notifyListeners(location);
	}

	private void notifyListeners(BDLocation location) {
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
	}
}
