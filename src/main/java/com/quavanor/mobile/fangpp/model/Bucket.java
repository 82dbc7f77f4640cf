/*
 * Holds one album's photos in a mutable list that callers fill through getImages, as ImageManager
 * does.
 */
package com.quavanor.mobile.fangpp.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 媒体库里的一个相册（同一文件夹）的照片
 */
public class Bucket {

	private List<Images> images = new ArrayList<Images>();

	public List<Images> getImages() {
		return images;
	}
}
