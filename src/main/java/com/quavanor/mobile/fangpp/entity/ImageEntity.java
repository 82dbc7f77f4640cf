/*
 * Holds one photo of a house on the device: its local and server ids, the owning house's ids, its
 * sync state and flag, local and uploaded paths, location strings, title, size and scale rate.
 * imageEntityToImgOperate turns one image into the ImgOperate protobuf message, and
 * imgListToImgOperateList does the same for a whole list. HouseEntity reads isSynced, imageState
 * and fppImageId from these objects. It uses them to count its synced and unsynced images and to
 * decide whether a house still has images to upload.
 */
package com.quavanor.mobile.fangpp.entity;

import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb.ImgOperate;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb.SyncType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地图片
 *
 */
public class ImageEntity implements Serializable {
	
	private static final long serialVersionUID = -941630446956739314L;

	// 本地图片Id
	private int localImageId;
	
	// 本地房源Id(外键)
	private int localHouseId;
	
	// 服务器房源Id(外键)
	private Integer fppHouseId;			
	
	// 服务器图片Id
	private Integer fppImageId;			
	
	// 本地图片状态
	private SyncType imageState;        
	
	// 是否已经同步上传;0：未上传、1：已上传
	private int  isSynced;  
	
	// 已上传URL
	private String syncedUrl;  
	
	// 本地URL
	private String localUrl;    
	
	// 纬度
	private String lat;	                
	
	// 经度
	private String lng;					        
	
	// 标题
	private String title;
	
	// 图片长度
	private long  imgLength;
	
	// 缩放比率
	private float scaleRate = 1;
	
	/**
	 * Leaves both server ids and imageState null, isSynced 0 and scaleRate 1.
	 */
	public ImageEntity(){
		
	}

	/**
	 * Fills only the owning local house id and the local path; the server ids stay null until set.
	 */
	public ImageEntity(int localHouseId, String localUrl){
		this.localHouseId = localHouseId;
		this.localUrl = localUrl;
	}
	
	/**
	 * 获取本地(local)图片Id
	 * @return
	 */
	public int getLocalImageId() {
		return localImageId;
	}
	
	/**
	 * 本地(local)图片大小
	 * @return
	 */
	public long getImgLength() {
		// Image size is not copied into ImgOperate or printed by toString.
		return imgLength;
	}
	
	/**
	 * 本地(local)图片大小
	 * @param imgLength
	 */
	public void setImgLength(long imgLength) {
		 this.imgLength = imgLength;
	}
	
	/**
	 * 设置本地(local)图片Id
	 * @param localId
	 */
	public void setLocalImageId(int localId) {
		this.localImageId = localId;
	}
	
	/**
	 * 获取本地房源Id
	 * @return
	 */
	public int getLocalHouseId() {
		return localHouseId;
	}
	
	/**
	 * 设置本地房源Id
	 * @param localId
	 */
	public void setLocalHouseId(int localId) {
		this.localHouseId = localId;
	}
	
	/**
	 * 获取FPP房源Id
	 * @return
	 */
	public Integer getFppHouseId() {
		return fppHouseId;
	}
	
	/**
	 * 设置FPP房源Id
	 * @param fppId
	 */
	public void setFppHouseId(Integer fppId) {
		this.fppHouseId = fppId;
	}
	
	/**
	 * 获取Fpp图片Id
	 * @return
	 */
	public Integer getFppImageId() {
		// HouseEntity unboxes this for every image with isSynced 0, so such images need a non-null
		// value. A value of 0 together with state DELETE keeps an image out of the unsynced count.
		return fppImageId;
	}
	
	/**
	 * 设置Fpp图片Id
	 * @param fppId
	 */
	public void setFppImageId(Integer fppId) {
		this.fppImageId = fppId;
	}
	
	
	/**
	 * 获取图片状态
	 * @return
	 */
	public SyncType getImageState() {
		// HouseEntity treats ADD and EDIT as images still waiting for upload and then sets
		// IsHaveImages to 2.
		return imageState;
	}
	
	/**
	 * 设置图片状态
	 */
	public void setImageState(SyncType imageState) {
		this.imageState = imageState;
	}
	
	/**
	 * 获取是否已经同步
	 * @return
	 */
	public int getIsSynced() {
		// HouseEntity counts 1 as synced and 0 as unsynced; any other value is counted as neither.
		return isSynced;
	}
	
	/**
	 * 设置是否已经同步
	 * @param isSynced
	 */
	public void setIsSynced(int isSynced) {
		this.isSynced = isSynced;
	}
	
	/**
	 * 获取服务器图片URL
	 * @return
	 */
	public String getSyncedUrl() {
		return syncedUrl;
	}
	
	/**
	 * 设置服务器图片URL
	 * @param syncedUrl
	 */
	public void setSyncedUrl(String syncedUrl) {
		this.syncedUrl = syncedUrl;
	}
	
	/**
	 * 获取本地图片URL
	 * @return
	 */
	public String getLocalUrl() {
		return localUrl;
	}
	
	/**
	 * 设置本地图片URL
	 * @param localUrl
	 */
	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}
	
	
	
	/////////////////////////////////////////
	// EXIF 数据相关
	
	/**
	 * 获取Latitude(纬度)
	 * @return
	 */
	public String getLat() {
		return lat;
	}
	
	/**
	 * 设置Latitude(纬度)
	 * @param latitude
	 */
	public void setLat(String latitude) {
		this.lat = latitude;
	}
	
	/**
	 * 获取Longitude(经度)
	 * @return
	 */
	public String getLng() {
		return lng;
	}
	
	/**
	 * 设置Longitude(经度)
	 * @param longitude
	 */
	public void setLng(String longitude) {
		this.lng = longitude;
	}
	
	/**
	 * 获取标题
	 * @return
	 */
	public String getTitle() {
		return title;
	}
	
	/**
	 * 设置标题
	 * @param title
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String toString() {
		return "ImageEntity [localImageId=" + localImageId + ", localHouseId="
				+ localHouseId + ", fppHouseId=" + fppHouseId + ", fppImageId="
				+ fppImageId + ", imageState=" + imageState + ", isSynced="
				+ isSynced + ", syncedUrl=" + syncedUrl + ", localUrl="
				+ localUrl + ", lat=" + lat + ", lng=" + lng + ", title="
				+ title + "]";
	}
	
	/**
	 * Defaults to 1 and is not sent in ImgOperate.
	 */
	public float getScaleRate() {
		return scaleRate;
	}

	public void setScaleRate(float scaleRate) {
		this.scaleRate = scaleRate;
	}

	// 实体转换为PB
	public static ImgOperate imageEntityToImgOperate(ImageEntity entity) {
		// Sync type, LocalId and ImgId are always set; URL, latitude, longitude and title are set
		// only when non-null.
		ImgOperate.Builder iob = ImgOperate.newBuilder();
		// A builder keeps the last value set, so fppImageId below replaces this ImgId; the local
		// id reaches the message only through LocalId.
		iob.setImgId(entity.getLocalImageId());
		
		if (entity.getSyncedUrl() != null) {
			iob.setImgURL(entity.getSyncedUrl());
		}
		iob.setSyncType(entity.getImageState());
		iob.setLocalId(entity.getLocalImageId());
		iob.setImgId(entity.getFppImageId());
		if (entity.getLat() != null) {
			iob.setLat(entity.getLat());
		}
		
		if (entity.getLng() != null) {
			iob.setLng(entity.getLng());
		}
		
		if (entity.getTitle() != null) {
			iob.setTitle(entity.getTitle());
		}
		
		return iob.build();
	}

	public static List<ImgOperate> imgListToImgOperateList(List<ImageEntity> imgEntityList) {

		// Converts the images in input order; imgEntityList must be non-null. An empty input
		// returns null rather than an empty list, so callers must check for null.
		List<ImgOperate> imgOperateList = new ArrayList<ImgOperate>();
		for (ImageEntity imageEntity : imgEntityList) {
			imgOperateList.add(imageEntityToImgOperate(imageEntity));
		}
		if (imgOperateList.size() <= 0) {
			imgOperateList = null;
		}
		return imgOperateList;
	}
}
