package com.baidu.location;

/** Stand-in for the Baidu location SDK's LocationClientOption. */
public class LocationClientOption {
	boolean openGps;
	boolean needAddress;

	/** Also ask the GPS provider, not only the network one. */
	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** Look up city and address for each fix. */
	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}
}
