package com.quavanor.mobile.fangpp.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LocateUtilTest {

	/** The device's fix and its geocoded city reach ILocation once; locating then stops. */
	@Test
	public void locatesOnceWithCityAndAddress() {
		Application app = RuntimeEnvironment.getApplication();
		Address address = new Address(Locale.CHINA);
		address.setLocality("深圳市");
		address.setAddressLine(0, "广东省深圳市南山区科技园");
		shadowOf(LocationClient.getGeocoder(app)).setFromLocation(Collections.singletonList(address));
		final List<BDLocation> fixes = new ArrayList<BDLocation>();

		LocateUtil locateUtil = new LocateUtil(app);
		locateUtil.setILocation(new LocateUtil.ILocation() {
			@Override
			public void Located(boolean isLocated, BDLocation location) {
				if (isLocated) {
					fixes.add(location);
				}
			}
		});
		locateUtil.startLocate();
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(fix(22.54, 113.95));
		shadowOf(manager).simulateLocation(fix(23.13, 113.26));
		ShadowLooper.idleMainLooper();

		assertEquals(1, fixes.size());
		assertEquals(22.54, fixes.get(0).getLatitude(), 1e-6);
		assertEquals("深圳市", fixes.get(0).getCity());
		assertEquals("广东省深圳市南山区科技园", fixes.get(0).getAddrStr());
	}

	private static Location fix(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		return location;
	}
}
