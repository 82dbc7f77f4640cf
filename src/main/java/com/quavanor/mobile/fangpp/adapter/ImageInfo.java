package com.quavanor.mobile.fangpp.adapter;

/**
 * 相册图片信息，ActivityPhotos按相册缓存它们的列表（staticImageInfo）
 */
public class ImageInfo {
}
