/*
 * Creates local house records from picked image paths: saveHouseData inserts a default house whose
 * name is numbered after existing default names, then saveImage stores each image with GPS values
 * read from EXIF. getDoubleString turns an EXIF rational string into a decimal string, and
 * getIndex with getDefaultNameCount pick the lowest free number for the name.
 */
package com.quavanor.mobile.fangpp.util;

import android.content.Context;
import android.media.ExifInterface;
import android.util.Log;

import com.quavanor.mobile.fangpp.CommonConstants;
import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.db.HouseDb;
import com.quavanor.mobile.fangpp.db.ImageDb;
import com.quavanor.mobile.fangpp.entity.HouseEntity;
import com.quavanor.mobile.fangpp.entity.ImageEntity;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class HouseUtils {
	
	/**
	 * Stores at most 30 images. A file whose EXIF cannot be read is stored at position 0.
	 */
	public static void saveImage(ArrayList<String>images,int localHouseId,Context mContext) {
		ImageDb imageDb = new ImageDb(mContext);
		// Counts inserted rows; once it reaches MAX_IMAGE_COUNT, the remaining paths are ignored.
		int i = 0;
		for(String url:images){
			if(i==CommonConstants.MAX_IMAGE_COUNT){
				break;
			}
			ImageEntity entityImg = new ImageEntity();
			try {
				ExifInterface exif = new ExifInterface(url);
				String lat = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
				String lng = exif
						.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
				entityImg.setLat(getDoubleString(lat));
				entityImg.setLng(getDoubleString(lng));
			} catch (IOException e) {
				e.printStackTrace();
				entityImg.setLat("0");
				entityImg.setLng("0");
			}
			entityImg.setLocalHouseId(localHouseId);
			entityImg.setLocalUrl(url);
			imageDb.insert(entityImg);
			i++;
		}
	}
	/**
	 * Only the first rational is read: "31/1,14/1,3000/100" gives "31" over "1", so "31.0".
	 * Without a slash, substring throws and "0" is returned; without a comma after the slash, the
	 * denominator stays "0" and "0" is returned.
	 */
	public static String getDoubleString(String strExif) {

		try {
			if (strExif != null && strExif.length() > 0) {
				int index1 = strExif.indexOf("/");
				int index2 = strExif.indexOf(",");
				String fenzi = strExif.substring(0, index1);
				String fenmu = "0";
				if (index2 > index1) {
					fenmu = strExif.substring(index1 + 1, index2);

				}
				if (fenmu.equals("0") || fenmu==null || fenzi.equals("0") || fenzi ==null) {
					return "0";
				}
				Double doubleNum = Double.parseDouble(fenzi)
						/ Double.parseDouble(fenmu);
				Log.e("fdd", "" + doubleNum);
				return "" + doubleNum;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "0";
	}

	/**
	 * New houses start with sync type ADD and upload state 0, which updataData in FppUploadUtil2
	 * later changes to EDIT and 1.
	 */
	public static HouseEntity getDefaultEntity(){
		HouseEntity houseEntity = new HouseEntity();
		houseEntity.setHouseArea(0);
		houseEntity.setPrice(0);
		houseEntity.setLouceng(0);
		houseEntity.setZlouceng(0);
		houseEntity.setHuxinShi(0);
		houseEntity.setHuxinTing(0);
		houseEntity.setHuxinWei(0);
		houseEntity.setHouseState(FangpaipaiPbProto.FangpaipaiPb.SyncType.ADD);
		houseEntity.setUpdateTime(System.currentTimeMillis());
		houseEntity.setUploadState(0);
		
		
		return houseEntity;
		
	}

	public static void saveHouseData(ArrayList<String>allPicList,Context mContext) {
		HouseDb houseDb = new HouseDb(mContext);
		HouseEntity houseEntity = getDefaultEntity();
		ArrayList<String> defaultNameList = houseDb
				.getAllDefaultName();
		houseEntity.setHouseName(getDefaultName(defaultNameList,mContext));
		/**
		 * 保存到本地数据库
		 */
		int localHouseId = houseDb.insert(houseEntity);
		// An id of 0 is taken as a failed insert, and no images are saved.
		if (localHouseId != 0) {
			saveImage(allPicList,localHouseId,mContext);
		}
	}

	/**
	 * 获取默认名字对应的编号
	 * @return
	 */
	public static int getDefaultNameCount(ArrayList<String> defaultNameList,Context mContext){
		// Returns the lowest number from 1 that no existing default name uses. Example: indexes 1,
		// 2 and 4 leave 3 free, so 3 is returned; an empty list gives 1.
		if(defaultNameList==null || defaultNameList.size() <=0){
			return 1;
		}
		HashMap<Integer,String> map = new HashMap<Integer, String>();
		for(String tName:defaultNameList){
			int count = getIndex(tName);
			// Names with the same index overwrite one key, so duplicates let a lower gap show up
			// before the list size.
			map.put(count, tName);
		}
		int size = defaultNameList.size();
		for(int i=0;i<size;i++){
			String tName = map.get(i+1);
			if(tName == null){
				return i+1;
			}
		}
		return size+1;
	}
	
	/**
	 * Reads the number inside the first parentheses, as "(3)" gives 3. A name with no "(", one
	 * that starts with "(", no closing ")" or a non-numeric value counts as 1.
	 */
	public static int getIndex(String tName){
		int count = 1;
		if(tName==null){
			return count;
		}
		int defautl_name_s = tName.indexOf("(");
		if(defautl_name_s <= 0){
			return count;
		}
		int defautl_name_e = tName.indexOf(")",defautl_name_s);
		if(defautl_name_e < 0){
			return count;
		}
		String c = tName.substring(defautl_name_s+1, defautl_name_e);
		try{
		count = Integer.parseInt(c.trim());}catch(Exception e1){
			
		}
		return count;
	}
	public static String getDefaultName(ArrayList<String> defaultNameList,Context mContext){
		String defaultName = mContext.getResources().getString(R.string.default_house_name);
		int count = getDefaultNameCount(defaultNameList,mContext);
		// Number 1 keeps the bare resource name, so only later houses get a "(n)" suffix.
		if(count !=1){
		defaultName +="("+count+")";}
		return defaultName;
	}
}
