/*
 * Serializable record of one media-store photo, filled by setters while a query cursor is read;
 * its thumbnail is attached by _id lookup and stays null when the store has none.
 */
package com.quavanor.mobile.fangpp.model;

import java.io.Serializable;

/**
 * 媒体库里的一张照片：_id、文件路径、拍摄时间和它的缩略图（没有时为null）
 */
public class Images implements Serializable {

	/**
	 * Fixed serial version; the thumbnails field is serialized too, which is why Thumbnails is
	 * Serializable as well.
	 */
	private static final long serialVersionUID = 1L;

	private int _id;
	private String _data;
	private long datetaken;
	private Thumbnails thumbnails;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String get_data() {
		return _data;
	}

	public void set_data(String _data) {
		this._data = _data;
	}

	/** 拍摄时间，毫秒 */
	public long getDatetaken() {
		return datetaken;
	}

	public void setDatetaken(long datetaken) {
		this.datetaken = datetaken;
	}

	public Thumbnails getThumbnails() {
		return thumbnails;
	}

	public void setThumbnails(Thumbnails thumbnails) {
		this.thumbnails = thumbnails;
	}
}
