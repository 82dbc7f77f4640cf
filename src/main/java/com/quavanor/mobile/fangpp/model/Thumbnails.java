/*
 * Immutable serializable holder for one thumbnail file path, set once in the constructor and read
 * through get_data.
 */
package com.quavanor.mobile.fangpp.model;

import java.io.Serializable;

/**
 * 媒体库为一张照片生成的缩略图文件
 */
public class Thumbnails implements Serializable {

	private static final long serialVersionUID = 1L;

	private String _data;

	public Thumbnails(String _data) {
		this._data = _data;
	}

	public String get_data() {
		return _data;
	}
}
