// Stand-in for the Baidu location SDK, which can't be had on a JVM (see README, "Stand-ins").
package com.baidu.location;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the Baidu location SDK's BDLocation: a fix (WGS84 from Android's location
 * service), its kind, and the city and address the geocoder gave. Parcelable, as the app passes it
 * in an intent.
 */
public class BDLocation implements Parcelable {
	/** A fix from GPS. */
	public static final int TypeGpsLocation = BaiduLocationConstants.CODE_61;
	/** No provider could give a fix. */
	public static final int TypeCriteriaException = BaiduLocationConstants.CODE_62;
	/** A fix from the network. */
	public static final int TypeNetWorkLocation = 161;

	private int locType;
	private double latitude;
	private double longitude;
	private String city;
	private String addrStr;

	BDLocation(int locType, double latitude, double longitude) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Null when the address is not known. */
	public String getCity() {
		return city;
	}

	/** Null when the address is not known. */
	public String getAddrStr() {
		return addrStr;
	}

	void setAddress(String city, String addrStr) {
		this.city = city;
		this.addrStr = addrStr;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(locType);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeString(city);
		dest.writeString(addrStr);
	}

	public static final Creator<BDLocation> CREATOR = new Creator<BDLocation>() {
		@Override
		public BDLocation createFromParcel(Parcel in) {
			BDLocation location = new BDLocation(in.readInt(), in.readDouble(), in.readDouble());
			location.setAddress(in.readString(), in.readString());
			return location;
		}

		@Override
		public BDLocation[] newArray(int size) {
			return new BDLocation[size];
		}
	};
}
