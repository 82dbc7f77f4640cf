/*
 * Serializable holder of an update's download URL and version name, passed to UpdateService as an
 * intent extra. UpdateService reads only the URL to start its download.
 */
package com.quavanor.mobile.fangpp.service;

import java.io.Serializable;

/**
 * 更新对象
 */
public class UpdateVo implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private String url;
	private String versionName;
	
	public UpdateVo(){}
	
	public UpdateVo(String url){
		this.url=url;
	}
	
	public UpdateVo(String url,String versionName){
		this.url=url;
		this.versionName=versionName;
	}
	
	public String getUrl() {
		return url;
	}
	public String getVersionName() {
		return versionName;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	@Override
	public String toString() {
		return "UpdateVo [url=" + url + ", versionName=" + versionName + "]";
	}
	
}
