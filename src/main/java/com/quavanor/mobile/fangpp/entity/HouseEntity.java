/*
 * Holds one house listing kept on the device, including its layout, price, floor, orientation,
 * upload progress and image list, and turns it into the FPPHouse protobuf message for sync.
 * Replacing the image list through setImageList recounts the synced and unsynced images, and that
 * is the only place the counts are recomputed, so changes made to the list afterwards are not
 * reflected until it is set again. entityToFppHouse and entityToFppHouses build the same message
 * for one house or many. Both map the stored integer codes for decoration and orientation through
 * getPbZhuangxiuType and getPbChaoxiang. copyOf overwrites this object's listing and upload fields
 * from another instance.
 */
package com.quavanor.mobile.fangpp.entity;

import com.quavanor.mobile.fangpp.util.StringUtils;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb.ChaoxiangType;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb.FPPHouse;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb.SyncType;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb.ZhuangxiuType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地房源
 */
public class HouseEntity implements Serializable {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Device-side id, sent as LocalHouseId in the message and printed as localId in logs.
	 */
	private int localId;
	private Integer fppHouseId;
	/**
	 * The converters compare this with 0, which unboxes it, so it must be non-null before
	 * conversion; only positive values are put in the message.
	 */
	private Integer webHouseId;
	/**
	 * Sent unchanged as the message's SyncType.
	 */
	private SyncType houseState;
	/**
	 * Read and written through getUploadState and setUploadState rather than a getter named after
	 * the field.
	 */
	private int isSynced;  // 房源上传状态
	private String houseName;
	private String houseTitle;
	private int houseArea;
	private String houseMWeb;
	
	// 户型
	private int huxinShi;
	private int huxinTing;
	private int huxinWei;
	private int huxinYang;
	private String huxin;
	
	// 售价
	private int price;
	// 房号
	private String fanghao;
	// 楼层
	private int louceng;
	// 总楼层
	private int zlouceng;
	
	// 装修类型
	private int zhuangxiuType;
	// 朝向类型，0：未填写、1：东、2：南、3：西、4：北、5：南北、6：东西、7：东南、8：西南、9：西北、10：其他
	private int chaoxiangType;
	
	// 本地专用字段
	private int syncedImageCount;
	/**
	 * Derived by initSyncedUnSynced whenever setImageList runs; the public setter can also
	 * overwrite it.
	 */
	private int unSyncedImageCount;
	private long uploadSumLength;
	private long uploadProgress;
	/**
	 * A percentage that getUploadRateStr renders with a percent sign; nothing in this class
	 * derives it from uploadProgress and uploadSumLength.
	 */
	private int uploadRate;
	private int uploadHistoryId;
	
	// 房源状态
	private int houseStatus=1;  
	
	/**
	 * Not copied by copyOf and not sent in the message.
	 */
	private long groupId; // 分组ID

	/**
	 * TYPE_ADD_OR_EDIT and TYPE_UPLOAD_SHARE are both 1, and TYPE_FASTEST_SPEED and
	 * TYPE_UPLOAD_EXPORT are both 2, so a stored int alone cannot tell which pair it came from.
	 */
	public static final int TYPE_ADD_OR_EDIT = 1;

	/**
	 * 最快速度上传
	 */
	public static final int TYPE_FASTEST_SPEED = 2;
	
	// 上传分享用
	public static final int TYPE_UPLOAD_SHARE = 1;
	
	// 上传导出用
	public static final int TYPE_UPLOAD_EXPORT = 2;
	
	/**
	 * These public UI flags are neither copied by copyOf nor sent in the message.
	 */
	public boolean isChecked;
	public boolean isCancel = false;
	/**
	 * Defaults to export; toShortString prints it.
	 */
	public int exportType = TYPE_UPLOAD_EXPORT;
	
	// 显示
	public boolean isShow ;
	
	// 图片集合
	private List<ImageEntity> imageList;
	
	/**
	 * updateTime and createTime are sent in the message, createTime as CreateTimestamp; uploadTime
	 * is only copied and never sent.
	 */
	private long updateTime; // 最后更新时间
	private long createTime;
    private long uploadTime;
    
	public HouseEntity() {
		super();
	}
	
	/**
	 * Every other field keeps its default: ids and imageList null, houseStatus 1 and exportType
	 * TYPE_UPLOAD_EXPORT.
	 */
	public HouseEntity(String houseName) {
		super();
		this.houseName = houseName;
	}
	
	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public long getGroupId() {
		return groupId;
	}
	
	public int getUploadHistoryId() {
		return uploadHistoryId;
	}

	public void setUploadHistoryId(int uploadHistoryId) {
		this.uploadHistoryId = uploadHistoryId;
	}

	public int getUploadRate() {
		return uploadRate;
	}
	
	/**
	 * For example, a rate of 45 gives "45%".
	 */
	public String getUploadRateStr() {
		return uploadRate + "%";
	}

	public long getUploadSumLength() {
		return uploadSumLength;
	}

	public void setUploadSumLength(long uploadSumLength) {
		this.uploadSumLength = uploadSumLength;
	}

	public long getUploadProgress() {
		return uploadProgress;
	}

	public void setUploadProgress(long uploadProgress) {
		this.uploadProgress = uploadProgress;
	}

	public void setUploadRate(int uploadRate) {
		this.uploadRate = uploadRate;
	}

	public int getSyncedImageCount() {
		return syncedImageCount;
	}

	public void setSyncedImageCount(int syncedImageCount) {
		this.syncedImageCount = syncedImageCount;
	}

	public int getUnSyncedImageCount() {
		return unSyncedImageCount;
	}

	public void setUnSyncedImageCount(int unSyncedImageCount) {
		this.unSyncedImageCount = unSyncedImageCount;
	}

	/**
	 * Returns the stored list itself, which stays null until setImageList is called.
	 */
	public List<ImageEntity> getImageList() {
		return imageList;
	}

	public void setImageList(List<ImageEntity> imageList) {
		this.imageList = imageList;
		initSyncedUnSynced();
	}

	/**
	 * An image flagged isSynced 1 counts as synced. An image flagged 0 counts as unsynced unless
	 * it has fppImageId 0 and state DELETE, and any other isSynced value falls in neither count.
	 * For example, images with isSynced 1, 0 with state ADD, and 0 with fppImageId 0 and state
	 * DELETE give synced 1 and unSynced 1. A null or empty list sets both counts to 0.
	 */
	private void initSyncedUnSynced() {
		int synced = 0;
		int unSynced = 0;
		if (imageList != null && imageList.size() > 0) {
			for (ImageEntity imageEntity : imageList) {
				if (imageEntity.getIsSynced() == 1) {
					synced++;
				} else if(imageEntity.getIsSynced() == 0) {
					// fppImageId is unboxed before the state is checked, so every image with
					// isSynced 0 needs a non-null fppImageId.
					if (imageEntity.getFppImageId().intValue() != 0 || imageEntity.getImageState() != SyncType.DELETE) 
						unSynced++;
				}
			}
		}
		setSyncedImageCount(synced);
		setUnSyncedImageCount(unSynced);
	}

	public int getUploadState() {
		return isSynced;
	}

	public void setUploadState(int isSynced) {
		this.isSynced = isSynced;
	}

	public int getHuxinShi() {
		return huxinShi;
	}
	public void setHuxinShi(int huxinShi) {
		this.huxinShi = huxinShi;
	}
	public int getHuxinTing() {
		return huxinTing;
	}
	public void setHuxinTing(int huxinTing) {
		this.huxinTing = huxinTing;
	}
	public int getHuxinWei() {
		return huxinWei;
	}
	public void setHuxinWei(int huxinWei) {
		this.huxinWei = huxinWei;
	}
	public int getHuxinYang() {
		return huxinYang;
	}
	public void setHuxinYang(int huxinYang) {
		this.huxinYang = huxinYang;
	}
	public int getZlouceng() {
		return zlouceng;
	}
	public void setZlouceng(int zlouceng) {
		this.zlouceng = zlouceng;
	}

	public String getHuxin() {
		return huxin;
	}

	public void setHuxin(String huxin) {
		this.huxin = huxin;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getFanghao() {
		return fanghao;
	}

	public void setFanghao(String fanghao) {
		this.fanghao = fanghao;
	}

	public int getLouceng() {
		return louceng;
	}

	public void setLouceng(int louceng) {
		this.louceng = louceng;
	}

	public int getZhuangxiuType() {
		return zhuangxiuType;
	}

	public void setZhuangxiuType(int zhuangxiuType) {
		this.zhuangxiuType = zhuangxiuType;
	}

	public int getChaoxiangType() {
		return chaoxiangType;
	}

	public void setChaoxiangType(int chaoxiangType) {
		this.chaoxiangType = chaoxiangType;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setUploadTime(long uploadTime) {
		this.uploadTime = uploadTime;
	}

	public long getUploadTime() {
		return uploadTime;
	}

	public int getLocalId() {
		return localId;
	}

	public void setLocalId(int localId) {
		this.localId = localId;
	}

	public Integer getFppHouseId() {
		return fppHouseId;
	}

	public void setFppHouseId(Integer fppHouseId) {
		this.fppHouseId = fppHouseId;
	}

	public Integer getWebHouseId() {
		return webHouseId;
	}

	public void setWebHouseId(Integer webHouseId) {
		this.webHouseId = webHouseId;
	}

	public SyncType getHouseState() {
		return houseState;
	}

	public void setHouseState(SyncType houseState) {
		this.houseState = houseState;
	}

	public void setHouseStatus(int houseStatus) {
		this.houseStatus = houseStatus;
	}

	public int getHouseStatus() {
		return houseStatus;
	}

	public String getHouseName() {
		return houseName;
	}

	public void setHouseName(String houseName) {
		this.houseName = houseName;
	}

	public String getHouseTitle() {
		return houseTitle;
	}

	public void setHouseTitle(String houseTitle) {
		this.houseTitle = houseTitle;
	}

	public int getHouseArea() {
		return houseArea;
	}
	
	/**
	 * For example, an area of 120 gives "120平米", while 0 or a negative area gives an empty string.
	 */
	public String getHouseAreaStr() {
		if (houseArea > 0) {
			return houseArea + "平米";
		} else {
			return "";
		}
	}

	public void setHouseArea(int houseArea) {
		this.houseArea = houseArea;
	}

	public String getHouseMWeb() {
		return houseMWeb;
	}

	public void setHouseMWeb(String houseMWeb) {
		this.houseMWeb = houseMWeb;
	}

	/**
	 * Overwrites every id, listing, time and upload-progress field with the values from entity,
	 * which must be non-null. imageList, the two image counts, groupId and the public flags
	 * isChecked, isCancel, exportType and isShow keep this object's own values. The boxed ids and
	 * strings are shared with entity, not duplicated.
	 */
	public void copyOf(HouseEntity entity) {
		this.localId = entity.localId;
		this.fppHouseId = entity.fppHouseId;
		this.webHouseId = entity.webHouseId;
		this.houseState = entity.houseState;
		this.isSynced = entity.isSynced;
		this.houseMWeb = entity.houseMWeb;
		this.houseName = entity.houseName;
		this.houseTitle = entity.houseTitle;
		this.houseArea  = entity.houseArea;
		this.huxin = entity.huxin;
		this.huxinShi = entity.huxinShi;
		this.huxinTing = entity.huxinTing;
		this.huxinWei = entity.huxinWei;
		this.huxinYang = entity.huxinYang;
		this.price = entity.price;
		this.fanghao = entity.fanghao;
		this.louceng = entity.louceng;
		this.zlouceng = entity.zlouceng;
		this.zhuangxiuType = entity.zhuangxiuType;
		this.chaoxiangType = entity.chaoxiangType;
		this.updateTime = entity.updateTime;
		this.createTime = entity.createTime;
		this.uploadTime = entity.uploadTime;
		this.uploadSumLength = entity.uploadSumLength;
		this.uploadProgress = entity.uploadProgress;
		this.uploadRate = entity.uploadRate;
		this.uploadHistoryId = entity.uploadHistoryId;
		this.houseStatus = entity.houseStatus;
	}
	
	/**
	 * Leaves out the upload-progress fields, the image counts, createTime and uploadTime.
	 */
	@Override
	public String toString() {
		return "HouseEntity [localId=" + localId + ", fppHouseId="
				+ fppHouseId + ", webHouseId=" + webHouseId + ", houseState="
				+ houseState + ", isSynced=" + isSynced + ", houseMWeb="
				+ houseMWeb + ", houseName=" + houseName + ", houseTitle="
				+ houseTitle + ", houseArea=" + houseArea +  ", huxin=" + huxin
				+ ", huxinShi=" + huxinShi + ", huxinTing=" + huxinTing + ", huxinWei=" + huxinWei + ", huxinYang=" + huxinYang 
				+ ", price=" + price + ", fanghao=" + fanghao + ", louceng=" + louceng + ", zlouceng=" + zlouceng 
				+ ", zhuangxiuType=" + zhuangxiuType + ", chaoxiangType=" + chaoxiangType + ", updateTime=" + updateTime
				+ "]";
	}
	
	public String toShortString() {
		return "localId: " + localId + ", name: " + houseName + ", uploadState: " + isSynced + ", fid: " + fppHouseId
				+ ", uploadHistoryId: " + uploadHistoryId + ", exportType: " + exportType;
	}
	
	// 实体转换为PB
	public static FPPHouse entityToFppHouse(HouseEntity entity) {
		// FPP id, name, creation time, image flag, house status, decoration, orientation, update
		// time, sync type and local id are always set. Title and fanghao are set only when
		// non-null. Area, room counts, price and floors are set only when non-zero, so zero is
		// treated as not filled in and left unset on the builder.
		FPPHouse.Builder fppHouse = FPPHouse.newBuilder();
		
		fppHouse.setFPPHouseId(entity.getFppHouseId());
		if (entity.getWebHouseId() > 0) {
			fppHouse.setWebHouseId(entity.getWebHouseId());
		}
		// This string has no null guard, unlike title and fanghao below, so houseName must be
		// non-null here.
		fppHouse.setName(entity.getHouseName());
		fppHouse.setCreateTimestamp(entity.getCreateTime());
		
		List<ImageEntity> list = entity.getImageList();
		// IsHaveImages is 2 when at least one image is in state ADD or EDIT, and 1 otherwise,
		// including when StringUtils.isEmpty reports the list empty. For example, images in states
		// DELETE and ADD give 2, while a single DELETE image gives 1.
		int isHaveImage = 1;
		if (!StringUtils.isEmpty(list)) {
			for(ImageEntity imageEntity: list){
				// 有待添加或者待修改的图片
				if (imageEntity.getImageState() == SyncType.ADD || imageEntity.getImageState() == SyncType.EDIT){
					isHaveImage = 2;
					break;
				}
			}
		}
		fppHouse.setIsHaveImages(isHaveImage);

		// 房源状态
		fppHouse.setHouseStatus(entity.getHouseStatus());
		
		// Protobuf-generated string setters throw NullPointerException on null, which is why
		// nullable strings are checked first.
		if (entity.getHouseTitle() != null) {
			fppHouse.setTitle(entity.getHouseTitle());
		}
		if (entity.getHouseArea() != 0) {
			fppHouse.setArea(entity.getHouseArea());
		}
		if (entity.getHuxinShi() != 0) {
			fppHouse.setShi(entity.getHuxinShi());
		}
		if (entity.getHuxinTing() != 0) {
			fppHouse.setTing(entity.getHuxinTing());
		}
		if (entity.getHuxinWei() != 0) {
			fppHouse.setWei(entity.getHuxinWei());
		}
		// huxinYang is sent in the Chu field.
		if (entity.getHuxinYang() != 0) {
			fppHouse.setChu(entity.getHuxinYang());
		}
		
		if (entity.getPrice() != 0) {
			fppHouse.setPrice(entity.getPrice());
		}
		if (entity.getFanghao() != null) {
			fppHouse.setFanghao(entity.getFanghao());
		}
		if (entity.getLouceng() != 0) {
			fppHouse.setLouceng(entity.getLouceng());
		}
		if (entity.getZlouceng() != 0) {
			fppHouse.setTotallouceng(entity.getZlouceng());
		}
		
		// Codes outside the known tables fall back to NONE and UNINPUT rather than failing.
		fppHouse.setZhuangxiuType(getPbZhuangxiuType(entity.getZhuangxiuType()));
		fppHouse.setChaoxiangType(getPbChaoxiang(entity.getChaoxiangType()));
		fppHouse.setUpdateTime(entity.getUpdateTime());
		
		fppHouse.setSyncType(entity.getHouseState());
		fppHouse.setLocalHouseId(entity.getLocalId());
		
		return fppHouse.build();
	}
	
	/**
	 * Applies the same field mapping as entityToFppHouse to each entity in list order, filling a
	 * list presized to entities.size(). entities must be non-null, and an empty input gives an
	 * empty list.
	 */
	public static List<FPPHouse> entityToFppHouses(List<HouseEntity> entities) {
		int size = entities.size();
		List<FPPHouse> houses = new ArrayList<FPPHouse>(size);
		
		for (HouseEntity entity : entities) {
			FPPHouse.Builder fppHouse = FPPHouse.newBuilder();
			
			fppHouse.setFPPHouseId(entity.getFppHouseId());
			if (entity.getWebHouseId() > 0) {
				fppHouse.setWebHouseId(entity.getWebHouseId());
			}
			fppHouse.setName(entity.getHouseName());
			fppHouse.setCreateTimestamp(entity.getCreateTime());
			
			List<ImageEntity> list = entity.getImageList();
			
			int isHaveImage = 1;
			// Starts at 2 for a non-empty list, then drops back to 1 below if no image is in state
			// ADD or EDIT. This gives the same value that entityToFppHouse computes.
			if (StringUtils.isEmpty(list)) {
				isHaveImage = 1;
			} else {
				isHaveImage = 2;
			}
			if (isHaveImage == 2) {
				// i never exceeds 1, because the loop breaks at the first pending image.
				int i = 0;
				for(ImageEntity imageEntity: list){
					// 有待添加或者待修改的图片
					if (imageEntity.getImageState() == SyncType.ADD || imageEntity.getImageState() == SyncType.EDIT){
						i++;
						break;
					}
				}
				// 没有待上传的图片
				if (i <= 0) {
					isHaveImage = 1;
				}
			}
			
			fppHouse.setIsHaveImages(isHaveImage);

			// 房源状态
			fppHouse.setHouseStatus(entity.getHouseStatus());
			
			if (entity.getHouseTitle() != null) {
				fppHouse.setTitle(entity.getHouseTitle());
			}
			if (entity.getHouseArea() != 0) {
				fppHouse.setArea(entity.getHouseArea());
			}
			if (entity.getHuxinShi() != 0) {
				fppHouse.setShi(entity.getHuxinShi());
			}
			if (entity.getHuxinTing() != 0) {
				fppHouse.setTing(entity.getHuxinTing());
			}
			if (entity.getHuxinWei() != 0) {
				fppHouse.setWei(entity.getHuxinWei());
			}
			if (entity.getHuxinYang() != 0) {
				fppHouse.setChu(entity.getHuxinYang());
			}
			
			if (entity.getPrice() != 0) {
				fppHouse.setPrice(entity.getPrice());
			}
			if (entity.getFanghao() != null) {
				fppHouse.setFanghao(entity.getFanghao());
			}
			if (entity.getLouceng() != 0) {
				fppHouse.setLouceng(entity.getLouceng());
			}
			if (entity.getZlouceng() != 0) {
				fppHouse.setTotallouceng(entity.getZlouceng());
			}
			
			fppHouse.setZhuangxiuType(getPbZhuangxiuType(entity.getZhuangxiuType()));
			fppHouse.setChaoxiangType(getPbChaoxiang(entity.getChaoxiangType()));
			fppHouse.setUpdateTime(entity.getUpdateTime());
			
			fppHouse.setSyncType(entity.getHouseState());
			fppHouse.setLocalHouseId(entity.getLocalId());
			
			houses.add(fppHouse.build());
		}
		return houses;
	}
	
	/**
	 * Codes 1 to 9 map to the directions listed on chaoxiangType. Code 0, code 10 (other) and any
	 * unknown code all give UNINPUT, so "other" is not told apart from unfilled in the message.
	 */
	private static ChaoxiangType getPbChaoxiang(int chaoxiangType) {
		ChaoxiangType chaoxiang = ChaoxiangType.UNINPUT;

		switch (chaoxiangType) {
		case 0:
			chaoxiang = ChaoxiangType.UNINPUT;
			break;

		case 1:
			chaoxiang = ChaoxiangType.EAST;
			break;

		case 2:
			chaoxiang = ChaoxiangType.SOUTH;
			break;

		case 3:
			chaoxiang = ChaoxiangType.WEST;
			break;

		case 4:
			chaoxiang = ChaoxiangType.NORTH;
			break;

		case 5:
			chaoxiang = ChaoxiangType.SOUTH_NORTH;
			break;

		case 6:
			chaoxiang = ChaoxiangType.EAST_WEST;
			break;

		case 7:
			chaoxiang = ChaoxiangType.EAST_SOUTH;
			break;

		case 8:
			chaoxiang = ChaoxiangType.WEST_SOUTH;
			break;

		case 9:
			chaoxiang = ChaoxiangType.WEST_NORTH;
			break;

		case 10:
			chaoxiang = ChaoxiangType.UNINPUT;
			break;
		default:
			chaoxiang = ChaoxiangType.UNINPUT;
			break;
		}

		return chaoxiang;
	}

	/**
	 * Code 1 maps to HAO_HUA, 3 to ZHONG_DENG and 5 to MAO_PEI; codes 2 and 4 both map to
	 * JIAN_ZHUANG; 0 and any other value give NONE. Unlike getPbChaoxiang, this mapping is public.
	 */
	public static ZhuangxiuType getPbZhuangxiuType(int zhuangxiuType) {
		ZhuangxiuType zhuangxiu = ZhuangxiuType.NONE;
		switch (zhuangxiuType) {
		case 0:
			zhuangxiu = ZhuangxiuType.NONE;
			break;
		case 1:
			zhuangxiu = ZhuangxiuType.HAO_HUA;
			break;
		case 2:
			zhuangxiu = ZhuangxiuType.JIAN_ZHUANG;
			break;
		case 3:
			zhuangxiu = ZhuangxiuType.ZHONG_DENG;
			break;
		case 4:
			zhuangxiu = ZhuangxiuType.JIAN_ZHUANG;
			break;
		case 5:
			zhuangxiu = ZhuangxiuType.MAO_PEI;
			break;

		default:
			zhuangxiu = ZhuangxiuType.NONE;
			break;
		}
		return zhuangxiu;
	}

}
