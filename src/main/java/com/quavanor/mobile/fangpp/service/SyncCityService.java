/*
 * Fetches the city and region dictionary once per start and replaces the local CityDb contents
 * with it. onStart opens the database and runs a NetAsyncTask with the PBFactory request. The task
 * calls back into onPostExecute, which parses the protobuf reply and passes it to saveCity. The
 * service then stops whether or not parsing or saving succeeded.
 */
package com.quavanor.mobile.fangpp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.quavanor.mobile.api.net.NetAsyncTask;
import com.quavanor.mobile.api.net.NetCallback;
import com.quavanor.mobile.api.util.YLog;
import com.quavanor.mobile.fangpp.db.CityDb;
import com.quavanor.mobile.fangpp.util.PBFactory;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb.CityRegionDict;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb.ResponseStatus;

import java.util.List;

/**
 * 同步城市信息
 */
public class SyncCityService extends Service implements NetCallback{

	private CityDb db;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// saveCity writes through this instance, so it must be set before the request below
		// completes and calls onPostExecute.
		db=new CityDb(this);
		new NetAsyncTask(this, this, 0).execute(PBFactory.SyncCityRegion(0, 0));
	}

	@Override
	public void onPreExecute() {
	}

	@Override
	public void onPostExecute(byte[] data, int requestCode) {
		if(data==null){
			Log.i("数据", "城市数据null");
		}
		try {
			FangpaipaiPb fandPb = FangpaipaiPb.parseFrom(data);
			saveCity(fandPb);
		} catch (Exception e) {
			e.printStackTrace();
		}
		stopSelf();
	}
	
	/**
	 * 保存城市信息数据
	 * @param quavanor
	 */
	private void saveCity(FangpaipaiPb quavanor){
		ResponseStatus responseStatus=quavanor.getResponseStatus();
		String responseCode=responseStatus.getCode();
		
		// Any non-empty status code counts as a reply worth storing, and an empty code skips
		// saving entirely.
		if(!responseCode.equals("")){
			List<CityRegionDict> citys=quavanor.getCityRegionDictsList();
			if(citys!=null&&citys.size()!=0){
				int count=citys.size();
				YLog.i(this, "获取城市数为："+count);
				
				long saveTimeStart=System.currentTimeMillis();
				// Old rows are cleared before inserting, so the table ends up holding exactly the
				// newly fetched list. The inserts all run inside one transaction, and the database
				// is closed afterwards.
				db.clearAllData();
				db.beginTransaction();
				for (CityRegionDict mCityRegionDict : citys) {
					Log.e("cityid", mCityRegionDict.getName()+"---"+mCityRegionDict.getCityId());
					db.insert(mCityRegionDict);
				}
				db.endTransaction();
				db.closeDbAndCursor();
				long saveTimeEnd=System.currentTimeMillis();
				Log.e("保存数据用时", String.valueOf(saveTimeEnd-saveTimeStart));
			}else{
				YLog.i(this, "获取城市信息为null");
			}
		}
	}

	@Override
	public void onProgressUpdate(int requestCode) {
		
	}

}
