/*
 * Gson fills these fields by name from the updateGrayReleased reply; there are no setters, so
 * parsing is the only way they get values.
 */
package com.quavanor.mobile.manager.gray;

/**
 * 升级脚本: 版本号(十进制整数串)、版本名、更新说明、安装包地址、是否强制更新
 */
public class UpdateRO {

	private String code;
	private String name;
	private String desc;
	private String url;
	private boolean force;

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public String getUrl() {
		return url;
	}

	public boolean isForce() {
		return force;
	}
}
