/*
 * Stores house records in one SQLite table and converts rows to and from HouseEntity objects. It
 * works on top of the connection, the shared cursor field and the close helper that it inherits
 * from BaseDb. Every operation calls checkDb() before touching db, and many of them end with
 * closeDbAndCursor(). The methods that return a Cursor leave closing to the caller. Two columns
 * drive syncing: STATE holds a SyncType value, and rows whose value equals DELETE's are filtered
 * out of most reads, while ISSYNCED holds an integer upload state that the bulk methods select on
 * and reset. Database errors inside the try blocks are printed and reported as -1, false or null
 * instead of being thrown.
 */
package com.quavanor.mobile.fangpp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.quavanor.mobile.fangpp.R;
import com.quavanor.mobile.fangpp.entity.HouseEntity;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb.SyncType;

import java.util.ArrayList;
import java.util.List;

public class HouseDb extends BaseDb {

	public static final String TAG = "HouseDb";
	public static final String TABLE_NAME = "house_db";
	/**
	 * Declared INTEGER PRIMARY KEY AUTOINCREMENT in CREATE_TABLE, so SQLite uses it as the row id:
	 * insert() returns it, and every update, delete and single-row lookup keys on it.
	 */
	public static final String LOCALHOUSEID = "local_house_id"; // 本地id
	public static final String FPPHOUSEID = "fpp_house_id"; // 服务器id
	public static final String WEBHOUSEID = "web_house_id"; // 网页端id
	/**
	 * Integer upload state: findNotSyncedAllCursor selects 0, the bulk update and
	 * queryLocalHouseByISSYNCED select 2, and updateWaitingAndUploading2Default turns 4 and 5 back
	 * into 0.
	 */
	public static final String ISSYNCED = "is_synced"; // 同步状态
	/**
	 * Holds EntityUtil.getSyncTypeValue(SyncType); rows equal to DELETE's value are skipped by
	 * findAllCursor, findNotSyncedAllCursor, findAll, findAll2 and both findByLocalHouseId
	 * variants.
	 */
	public static final String STATE = "house_state"; // 操作状态
	public static final String MWEBURL = "mweb_url";
	public static final String HOUSENAME = "house_name";
	public static final String HOUSETITLE = "house_title";
	public static final String HOUSEAREA = "house_area";
	public static final String HOUSEHUXIN = "house_huxin";
	public static final String HUXIN_SHI = "huxin_shi";
	public static final String HUXIN_TING = "huxin_ting";
	public static final String HUXIN_WEI = "huxin_wei";
	public static final String HUXIN_YANG = "huxin_yang";
	public static final String HOUSEPRICE = "house_price";
	public static final String HOUSEFANGHAO = "house_fanghao";
	public static final String HOUSELOUCENG = "house_louceng";
	public static final String HOUSEZLOUCENG = "house_zonglouceng";
	public static final String HOUSEDECURATE = "house_decorate";
	public static final String HOUSEORIENTION = "house_orientation";
	public static final String HOUSEUPDATETIME = "house_update_time";
	public static final String HOUSECREATETIME = "house_create_time";
	/**
	 * Kept so that cursor2House and the single-row finders can build ImageDb instances, and so
	 * that getAllDefaultName can read a string resource.
	 */
	private Context mContext;

	/**
	 * The column order here does not matter to readers, because every read looks a column up by
	 * name with getColumnIndex; a renamed constant must still match a column in this statement.
	 * The create and update times are declared LONG and are read back with getLong.
	 */
	public static final String CREATE_TABLE = "create table " + TABLE_NAME + "("
			+ "_id" + " INTEGER" + ","
			+ LOCALHOUSEID + " INTEGER primary key autoincrement"
			+ "," + FPPHOUSEID + " INTEGER" + ","
			+ WEBHOUSEID + " INTEGER" + ","
			+ MWEBURL + " varchar(160)" + ","
			+ HOUSENAME + " varchar(30)" + ","
			+ ISSYNCED + " INTEGER" + ","
			+ HOUSETITLE + " varchar(10)" + ","
			+ HOUSEAREA + " INTEGER" + ","
			+ HOUSEHUXIN + " varchar(30)" + ","
			+ HUXIN_SHI + " INTEGER" + ","
			+ HUXIN_TING + " INTEGER" + ","
			+ HUXIN_WEI + " INTEGER" + ","
			+ HUXIN_YANG + " INTEGER" + ","
			+ HOUSEPRICE + " INTEGER" + ","
			+ HOUSEFANGHAO + " varchar(20)" + ","
			+ HOUSELOUCENG + " INTEGER" + ","
			+ HOUSEZLOUCENG + " INTEGER" + ","
			+ HOUSEDECURATE + " INTEGER" + ","
			+ HOUSEORIENTION + " INTEGER" + ","
			+ HOUSEUPDATETIME + " LONG" + ","
			+ HOUSECREATETIME + " LONG" + ","
			+ STATE + " INTEGER" + ");";

    public HouseDb(Context context) {
        super(context);
        mContext = context;
    }

    @Override
	String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * Returns the new local id, because the row id SQLite hands back is the LOCALHOUSEID primary
	 * key, narrowed to int; returns -1 when SQLiteDatabase.insert reports failure or when an
	 * exception is caught.
	 */
	public int insert(HouseEntity house) {
		ContentValues initValues = new ContentValues();
		initValues.put(FPPHOUSEID, house.getFppHouseId());
		initValues.put(WEBHOUSEID, house.getWebHouseId());
		// A new row always starts as ADD with ISSYNCED 0, whatever state the entity carries, so
		// findNotSynced picks it up for upload.
		initValues.put(STATE, EntityUtil.getSyncTypeValue(SyncType.ADD));
		initValues.put(ISSYNCED, 0);
		initValues.put(MWEBURL, house.getHouseMWeb());
		initValues.put(HOUSETITLE, house.getHouseTitle());
		initValues.put(HOUSENAME, house.getHouseName());
		initValues.put(HOUSEAREA, house.getHouseArea());
		initValues.put(HOUSEHUXIN, house.getHuxin());
		initValues.put(HUXIN_SHI, house.getHuxinShi());
		initValues.put(HUXIN_TING, house.getHuxinTing());
		initValues.put(HUXIN_WEI, house.getHuxinWei());
		initValues.put(HUXIN_YANG, house.getHuxinYang());
		initValues.put(HOUSEPRICE, house.getPrice());
		initValues.put(HOUSEFANGHAO, house.getFanghao());
		initValues.put(HOUSELOUCENG, house.getLouceng());
		initValues.put(HOUSEZLOUCENG, house.getZlouceng());
		initValues.put(HOUSEDECURATE, house.getZhuangxiuType());
		initValues.put(HOUSEORIENTION, house.getChaoxiangType());
		initValues.put(HOUSEUPDATETIME, house.getUpdateTime());
		// The create time is stamped here from the clock and never written by
		// updateByLocalHouseId, so it stays fixed for the life of the row.
		initValues.put(HOUSECREATETIME, System.currentTimeMillis());

		try {
			checkDb();
			long rowId = db.insert(TABLE_NAME, null, initValues);
            Log.e("HouseDb", "rowId" + rowId);
            return (int)rowId;
		} catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
	}

	/**
	 * 修改整个对象
	 * 
	 * @param house
	 * @param localId
	 * @return
	 */
	public boolean updateByLocalHouseId(HouseEntity house, int localId) {
		// Rewrites the row with the given local id from the entity, but guards some columns so
		// that unset values do not erase stored ones. Closes the connection and the shared cursor
		// whether or not a row matched. Returns true only if at least one row was changed.
		Log.d(TAG, "updateByLocalId() entity:" + house.toString());
		ContentValues updateValues = new ContentValues();
		// A server id of 0 or less keeps the stored one; a web id is written when it is 0 or more,
		// so a web id of -1 keeps the stored value while 0 overwrites it.
		if (house.getFppHouseId() > 0) {
			updateValues.put(FPPHOUSEID, house.getFppHouseId());
		}if (house.getWebHouseId() >= 0) {
			updateValues.put(WEBHOUSEID, house.getWebHouseId());
		}
		updateValues.put(ISSYNCED, house.getUploadState());
		// The STATE column receives the entity's own sync type as mapped by EntityUtil.
		if (house.getHouseState() == SyncType.ADD) {
			updateValues.put(STATE,
					EntityUtil.getSyncTypeValue(SyncType.ADD));
		} else {
			updateValues.put(STATE,
					EntityUtil.getSyncTypeValue(house.getHouseState()));
		}
		// An empty or null URL or name leaves the stored column as it is; the title and the other
		// fields below are written unconditionally, even when null.
		if (! TextUtils.isEmpty(house.getHouseMWeb())) {
			updateValues.put(MWEBURL, house.getHouseMWeb());

		}
		updateValues.put(HOUSETITLE, house.getHouseTitle());
		if (! TextUtils.isEmpty(house.getHouseName())) {
			updateValues.put(HOUSENAME, house.getHouseName());
		}
		updateValues.put(HOUSEAREA, house.getHouseArea());
		updateValues.put(HOUSEHUXIN, house.getHuxin());
		updateValues.put(HUXIN_SHI, house.getHuxinShi());
		updateValues.put(HUXIN_TING, house.getHuxinTing());
		updateValues.put(HUXIN_WEI, house.getHuxinWei());
		updateValues.put(HUXIN_YANG, house.getHuxinYang());
		updateValues.put(HOUSEPRICE, house.getPrice());
		updateValues.put(HOUSEFANGHAO, house.getFanghao());
		updateValues.put(HOUSELOUCENG, house.getLouceng());
		updateValues.put(HOUSEZLOUCENG, house.getZlouceng());
		updateValues.put(HOUSEDECURATE, house.getZhuangxiuType());
		updateValues.put(HOUSEORIENTION, house.getChaoxiangType());
		updateValues.put(HOUSEUPDATETIME, house.getUpdateTime());

		if(doUpdate(updateValues, localId)){
			closeDbAndCursor();
			return true;
		} else {
			closeDbAndCursor();
			return false;
		}
	}

	/**
	 * 修改整个对象
	 * 
	 * @param updateValues
	 * @param localId
	 * @return
	 */
	private boolean doUpdate(ContentValues updateValues, int localId) {
		// Binds localId as a string argument; returns false both when nothing matched and when the
		// update threw, so callers cannot tell the two apart.
		try {
			checkDb();
			int effectedNumber = db.update(TABLE_NAME, updateValues,
					LOCALHOUSEID + "=?", new String[] { localId + "" });
			Log.d(TAG, "updateByLocalId data effected number:" + effectedNumber);
			return effectedNumber > 0;
		} catch (Exception e) {
            e.printStackTrace();
            return false;
        }
	}

	/**
	 * Changes only ISSYNCED on one row and leaves the connection open. Returns true if the local
	 * id matched a row.
	 */
	public boolean updateSynceByLocalHouseId(int uploadState, int localId) {
		Log.d(TAG, "updateaByLocalId() entity:" + uploadState);
		ContentValues updateValues = new ContentValues();
		updateValues.put(ISSYNCED, uploadState);

		try {
			checkDb();
			int effectedNumber = db.update(TABLE_NAME, updateValues,
					LOCALHOUSEID + "=?", new String[] { localId + "" });
			Log.d(TAG, "updateByLocalId data effected number:" + effectedNumber);
			return effectedNumber > 0;
		} catch (Exception e) {
            e.printStackTrace();
            return false;
        }
	}

	/**
	 * Bulk form: every row whose ISSYNCED is currently 2 gets the new value, deleted rows
	 * included. For example, with uploadState 0, three rows at 2 all become 0 and the method
	 * returns true. It returns false if no row was at 2.
	 */
	public boolean updateSynceByLocalHouseId(int uploadState) {
		Log.d(TAG, "updateaByLocalId() entity:" + uploadState);
		ContentValues updateValues = new ContentValues();
		updateValues.put(ISSYNCED, uploadState);
		try {
			checkDb();
			int effectedNumber = db.update(TABLE_NAME, updateValues,
					ISSYNCED + "=?", new String[] { "2" });
			Log.d(TAG, "updateByLocalId data effected number:" + effectedNumber);
			return effectedNumber > 0;
		} catch (Exception e) {
            e.printStackTrace();
            return false;
        }
	}

	/**
	 * 查询所有房源
	 * 
	 * 
	 */
	public Cursor findAllCursor() {
		// The caller owns the returned Cursor and must close it. null means the query threw; an
		// empty Cursor means there are no rows that are not deleted.
		String selectAll = "select * from " + TABLE_NAME + " where " + STATE
				+ " <> " + EntityUtil.getSyncTypeValue(SyncType.DELETE);
		try {
			checkDb();
			return db.rawQuery(selectAll, null);
		} catch (Exception e) {
            e.printStackTrace();
        }

		return null;

	}

	/**
	 * Never returns null: a failed query or no matching rows both give an empty list. The list is
	 * pre-sized to the row count, and the cursor is closed here, while the connection is left as
	 * it is.
	 */
	public List<HouseEntity> findNotSynced() {
		List<HouseEntity> stack;
		Cursor cursor = findNotSyncedAllCursor();

		if (cursor != null && cursor.moveToFirst()) {
			stack = new ArrayList<HouseEntity>(cursor.getCount());

			do {
				// Each row also triggers an ImageDb lookup inside cursor2House while this cursor
				// is still open.
				stack.add(cursor2House(cursor));
			} while (cursor.moveToNext());
		} else {
			stack = new ArrayList<HouseEntity>(0);
		}

		if (cursor != null) {
			cursor.close();
		}
		return stack;
	}

	/**
	 * 查询所有未同步的房源
	 * 
	 * 
	 */
	public Cursor findNotSyncedAllCursor() {
		// Selects rows that are not deleted and whose ISSYNCED is exactly 0, which is the state
		// insert() gives new rows; the caller must close the Cursor.
		String selectAll = "select * from " + TABLE_NAME + " where " + STATE
				+ " <> " + EntityUtil.getSyncTypeValue(SyncType.DELETE) + " and " + ISSYNCED + "=0";
		try {
			checkDb();
			return db.rawQuery(selectAll, null);
		} catch (Exception e) {
            e.printStackTrace();
        }

		return null;

	}

	public List<HouseEntity> findWaitForUploading() {
		return null;
	}

	/**
	 * 更新上传状态
	 * 
	 * @param list
	 */
	public void updateUploadState(List<HouseEntity> list) {
		for (HouseEntity entity : list) {
			try {
				updateByLocalHouseId(entity, entity.getLocalId());
			} catch (Exception e) {
                e.printStackTrace();
            }
		}

		closeDbAndCursor();
	}

	/**
	 * 根据状态查询房源列表
	 * 
	 * @param type
	 * @return
	 */
	public List<HouseEntity> findEntityByUploadState(int type) {
		List<HouseEntity> dataList = null;
		HouseEntity entity = null;
		String selectAll = "select * from " + TABLE_NAME + " where "
				+ ISSYNCED + " = " + type;
		try {
			checkDb();
			cursor = db.rawQuery(selectAll, null);
			if (cursor != null && cursor.getCount() > 0) {
				dataList = new ArrayList<HouseEntity>();
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					entity = cursor2House(cursor);
					dataList.add(entity);
				}
			}
		} catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
			closeDbAndCursor();
		}

		return dataList;
	}

	/**
	 * 将游标里的房源信息转成实体类
	 * 
	 * @param cursor
	 * @return
	 */
	private HouseEntity cursor2House(Cursor cursor) {
		HouseEntity entity = null;
		entity = new HouseEntity();
		entity.setLocalId(cursor.getInt(cursor.getColumnIndex(LOCALHOUSEID)));// 设置本地id
		entity.setFppHouseId(cursor.getInt(cursor.getColumnIndex(FPPHOUSEID)));// 设置服务器id
		entity.setWebHouseId(cursor.getInt(cursor.getColumnIndex(WEBHOUSEID)));// 设置web端id
		entity.setHouseState(EntityUtil.getPbSyncType(cursor.getInt(cursor.getColumnIndex(STATE))));// 设置房源状态
		entity.setUploadState(cursor.getInt(cursor.getColumnIndex(ISSYNCED)));// 设置上传状态
		entity.setHouseMWeb(cursor.getString(cursor.getColumnIndex(MWEBURL)));
		entity.setHouseName(cursor.getString(cursor.getColumnIndex(HOUSENAME)));

		entity.setHouseArea(cursor.getInt(cursor.getColumnIndex(HOUSEAREA)));
		entity.setHouseTitle(cursor.getString(cursor.getColumnIndex(HOUSETITLE)));
		entity.setHuxin(cursor.getString(cursor.getColumnIndex(HOUSEHUXIN)));
		entity.setHuxinShi(cursor.getInt(cursor.getColumnIndex(HUXIN_SHI)));
		entity.setHuxinTing(cursor.getInt(cursor.getColumnIndex(HUXIN_TING)));
		entity.setHuxinWei(cursor.getInt(cursor.getColumnIndex(HUXIN_WEI)));
		entity.setHuxinYang(cursor.getInt(cursor.getColumnIndex(HUXIN_YANG)));
		entity.setPrice(cursor.getInt(cursor.getColumnIndex(HOUSEPRICE)));
		entity.setFanghao(cursor.getString(cursor.getColumnIndex(HOUSEFANGHAO)));
		entity.setLouceng(cursor.getInt(cursor.getColumnIndex(HOUSELOUCENG)));
		entity.setZlouceng(cursor.getInt(cursor.getColumnIndex(HOUSEZLOUCENG)));
		entity.setZhuangxiuType(cursor.getInt(cursor.getColumnIndex(HOUSEDECURATE)));
		entity.setChaoxiangType(cursor.getInt(cursor.getColumnIndex(HOUSEORIENTION)));
		entity.setUpdateTime(cursor.getLong(cursor.getColumnIndex(HOUSEUPDATETIME)));
		entity.setCreateTime(cursor.getLong(cursor.getColumnIndex(HOUSECREATETIME)));
		entity.setImageList(new ImageDb(mContext).findAllByLocalHouseId(entity.getLocalId()));
		return entity;
	}

	/**
	 * 查询所有房源
	 * 
	 * @return
	 */
	public List<HouseEntity> findAll() {
		List<HouseEntity> dataList = null;
		HouseEntity entity = null;
		String selectAll = "select * from " + TABLE_NAME + " where " + STATE
				+ " <> " + EntityUtil.getSyncTypeValue(SyncType.DELETE);
		try {
			checkDb();
			cursor = db.rawQuery(selectAll, null);
			if (cursor != null && cursor.getCount() > 0) {
				dataList = new ArrayList<HouseEntity>();
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					entity = new HouseEntity();
					entity.setLocalId(cursor.getInt(cursor
							.getColumnIndex(LOCALHOUSEID)));// 设置本地id
					entity.setFppHouseId(cursor.getInt(cursor
							.getColumnIndex(FPPHOUSEID)));// 设置服务器id
					entity.setWebHouseId(cursor.getInt(cursor
							.getColumnIndex(WEBHOUSEID)));// 设置web端id
					entity.setHouseState(EntityUtil.getPbSyncType(cursor
							.getInt(cursor.getColumnIndex(STATE))));// 设置房源状态
					entity.setUploadState(cursor
							.getInt(cursor.getColumnIndex(ISSYNCED)));// 设置上传状态
					entity.setHouseMWeb(cursor.getString(cursor
							.getColumnIndex(MWEBURL)));
					entity.setHouseName(cursor.getString(cursor
							.getColumnIndex(HOUSENAME)));

					entity.setHouseArea(cursor.getInt(cursor
							.getColumnIndex(HOUSEAREA)));
					entity.setHouseTitle(cursor.getString(cursor
							.getColumnIndex(HOUSETITLE)));
					entity.setHuxin(cursor.getString(cursor
							.getColumnIndex(HOUSEHUXIN)));
					entity.setHuxinShi(cursor.getInt(cursor
							.getColumnIndex(HUXIN_SHI)));
					entity.setHuxinTing(cursor.getInt(cursor
							.getColumnIndex(HUXIN_TING)));
					entity.setHuxinWei(cursor.getInt(cursor
							.getColumnIndex(HUXIN_WEI)));
					entity.setHuxinYang(cursor.getInt(cursor
							.getColumnIndex(HUXIN_YANG)));
					entity.setPrice(cursor.getInt(cursor
							.getColumnIndex(HOUSEPRICE)));
					entity.setFanghao(cursor.getString(cursor
							.getColumnIndex(HOUSEFANGHAO)));
					entity.setLouceng(cursor.getInt(cursor
							.getColumnIndex(HOUSELOUCENG)));
					entity.setZlouceng(cursor.getInt(cursor
							.getColumnIndex(HOUSEZLOUCENG)));
					entity.setZhuangxiuType(cursor.getInt(cursor
							.getColumnIndex(HOUSEDECURATE)));
					entity.setChaoxiangType(cursor.getInt(cursor
							.getColumnIndex(HOUSEORIENTION)));
					entity.setUpdateTime(cursor.getLong(cursor
							.getColumnIndex(HOUSEUPDATETIME)));
					entity.setCreateTime(cursor.getLong(cursor
							.getColumnIndex(HOUSECREATETIME)));

					dataList.add(entity);
				}
			}
		} catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
			closeDbAndCursor();
		}

		return dataList;
	}

    /**
     * Same filter as findAll, but the newest update time comes first, and cursor2House fills each
     * entity including its images. For example, update times 100, 300 and 200 come back as 300,
     * 200, 100.
     */
    public List<HouseEntity> findAll2() {
        List<HouseEntity> dataList = null;
        HouseEntity entity = null;
        String selectAll = "select * from " + TABLE_NAME + " where " + STATE
                + " <> " + EntityUtil.getSyncTypeValue(SyncType.DELETE) + " order by " + HOUSEUPDATETIME + " desc";
        try {
            checkDb();
            cursor = db.rawQuery(selectAll, null);
            if (cursor != null && cursor.getCount() > 0) {
                dataList = new ArrayList<HouseEntity>();
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    dataList.add(cursor2House(cursor));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeDbAndCursor();
        }

        return dataList;
    }

	/**
	 * 根据本地房源Id获取房源信息
	 * 
	 * @param localId
	 * @return
	 */
	public synchronized HouseEntity findByLocalHouseId(int localId) {
		// Created before the query, so a missing or deleted id returns this blank entity instead
		// of null; null is returned only when an exception is caught.
		HouseEntity entity = new HouseEntity();
		String select = "select * from " + TABLE_NAME + " where "
				+ LOCALHOUSEID + "=" + localId + " and " + STATE + " <> "
				+ EntityUtil.getSyncTypeValue(SyncType.DELETE);
		try {
			checkDb();
			cursor = db.rawQuery(select, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				entity.setLocalId(cursor.getInt(cursor
						.getColumnIndex(LOCALHOUSEID)));// 设置本地id
				entity.setFppHouseId(cursor.getInt(cursor
						.getColumnIndex(FPPHOUSEID)));// 设置服务器id
				entity.setWebHouseId(cursor.getInt(cursor
						.getColumnIndex(WEBHOUSEID)));// 设置web端id
				entity.setHouseState(EntityUtil.getPbSyncType(cursor
						.getInt(cursor.getColumnIndex(STATE))));// 设置房源状态
				entity.setUploadState(cursor.getInt(cursor
						.getColumnIndex(ISSYNCED)));// 设置上传状态
				entity.setHouseMWeb(cursor.getString(cursor
						.getColumnIndex(MWEBURL)));
				entity.setHouseName(cursor.getString(cursor
						.getColumnIndex(HOUSENAME)));
				entity.setHouseArea(cursor.getInt(cursor
						.getColumnIndex(HOUSEAREA)));
				entity.setHouseTitle(cursor.getString(cursor
						.getColumnIndex(HOUSETITLE)));
				entity.setHuxin(cursor.getString(cursor
						.getColumnIndex(HOUSEHUXIN)));
				entity.setHuxinShi(cursor.getInt(cursor
						.getColumnIndex(HUXIN_SHI)));
				entity.setHuxinTing(cursor.getInt(cursor
						.getColumnIndex(HUXIN_TING)));
				entity.setHuxinWei(cursor.getInt(cursor
						.getColumnIndex(HUXIN_WEI)));
				entity.setHuxinYang(cursor.getInt(cursor
						.getColumnIndex(HUXIN_YANG)));
				entity.setPrice(cursor.getInt(cursor.getColumnIndex(HOUSEPRICE)));
				entity.setFanghao(cursor.getString(cursor
						.getColumnIndex(HOUSEFANGHAO)));
				entity.setLouceng(cursor.getInt(cursor
						.getColumnIndex(HOUSELOUCENG)));
				entity.setZlouceng(cursor.getInt(cursor
						.getColumnIndex(HOUSEZLOUCENG)));
				entity.setZhuangxiuType(cursor.getInt(cursor
						.getColumnIndex(HOUSEDECURATE)));
				entity.setChaoxiangType(cursor.getInt(cursor
						.getColumnIndex(HOUSEORIENTION)));
				entity.setUpdateTime(cursor.getLong(cursor
						.getColumnIndex(HOUSEUPDATETIME)));
				entity.setCreateTime(cursor.getLong(cursor
						.getColumnIndex(HOUSECREATETIME)));
				
				entity.setImageList(new ImageDb(mContext).findAllByLocalHouseId(entity.getLocalId()));
			}
		} catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
			closeDbAndCursor();
		}
		return entity;
	}

	/**
	 * Same lookup and return rules as findByLocalHouseId, including the image load, but without
	 * the lock.
	 */
	public HouseEntity findByLocalHouseId2(int localId) {
		HouseEntity entity = new HouseEntity();
		String select = "select * from " + TABLE_NAME + " where "
				+ LOCALHOUSEID + "=" + localId + " and " + STATE + " <> "
				+ EntityUtil.getSyncTypeValue(SyncType.DELETE);
		try {
			checkDb();
			cursor = db.rawQuery(select, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				entity.setLocalId(cursor.getInt(cursor
						.getColumnIndex(LOCALHOUSEID)));// 设置本地id
				entity.setFppHouseId(cursor.getInt(cursor
						.getColumnIndex(FPPHOUSEID)));// 设置服务器id
				entity.setWebHouseId(cursor.getInt(cursor
						.getColumnIndex(WEBHOUSEID)));// 设置web端id
				entity.setHouseState(EntityUtil.getPbSyncType(cursor
						.getInt(cursor.getColumnIndex(STATE))));// 设置房源状态
				entity.setUploadState(cursor.getInt(cursor
						.getColumnIndex(ISSYNCED)));// 设置上传状态
				entity.setHouseMWeb(cursor.getString(cursor
						.getColumnIndex(MWEBURL)));
				entity.setHouseName(cursor.getString(cursor
						.getColumnIndex(HOUSENAME)));
				entity.setHouseArea(cursor.getInt(cursor
						.getColumnIndex(HOUSEAREA)));
				entity.setHouseTitle(cursor.getString(cursor
						.getColumnIndex(HOUSETITLE)));
				entity.setHuxin(cursor.getString(cursor
						.getColumnIndex(HOUSEHUXIN)));
				entity.setHuxinShi(cursor.getInt(cursor
						.getColumnIndex(HUXIN_SHI)));
				entity.setHuxinTing(cursor.getInt(cursor
						.getColumnIndex(HUXIN_TING)));
				entity.setHuxinWei(cursor.getInt(cursor
						.getColumnIndex(HUXIN_WEI)));
				entity.setHuxinYang(cursor.getInt(cursor
						.getColumnIndex(HUXIN_YANG)));
				entity.setPrice(cursor.getInt(cursor.getColumnIndex(HOUSEPRICE)));
				entity.setFanghao(cursor.getString(cursor
						.getColumnIndex(HOUSEFANGHAO)));
				entity.setLouceng(cursor.getInt(cursor
						.getColumnIndex(HOUSELOUCENG)));
				entity.setZlouceng(cursor.getInt(cursor
						.getColumnIndex(HOUSEZLOUCENG)));
				entity.setZhuangxiuType(cursor.getInt(cursor
						.getColumnIndex(HOUSEDECURATE)));
				entity.setChaoxiangType(cursor.getInt(cursor
						.getColumnIndex(HOUSEORIENTION)));
				entity.setUpdateTime(cursor.getLong(cursor
						.getColumnIndex(HOUSEUPDATETIME)));
				entity.setCreateTime(cursor.getLong(cursor
						.getColumnIndex(HOUSECREATETIME)));
				
				entity.setImageList(new ImageDb(mContext).findAllByLocalHouseId(entity.getLocalId()));
			}
		} catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
			closeDbAndCursor();
		}
		return entity;
	}

	/**
	 * 根据本地房源id删除对应的房源
	 * 
	 * @param localId
	 * @return
	 */
	public boolean deleteByLocalHouseId(int localId) {
		try {
			checkDb();
			int effectedNumber = db.delete(TABLE_NAME, LOCALHOUSEID + "=?",
					new String[] { localId + "" });
			if (effectedNumber > 0) {
				Log.d(TAG, "deleteByLocalHouseId() effected number:"
						+ effectedNumber);
			}
			return true;
		} catch (Exception e) {
            e.printStackTrace();
            return false;
        }finally {
			closeDbAndCursor();
		}
	}

	/**
	 * True when at least one row, deleted or not, has ISSYNCED 2. False when there is none or the
	 * query throws. closeDbAndCursor runs in the finally block before either result is returned.
	 */
	public boolean queryLocalHouseByISSYNCED() {
		try {
			checkDb();
			String querySql = "select * from " + TABLE_NAME + " where " + ISSYNCED + " =?";
			cursor = db.rawQuery(querySql, new String[]{"2"});
			int count = cursor.getCount();
			if (count<=0) return false;
			Log.d(TAG, "deleteByLocalHouseId() effected number:"
					+ count);

		} catch (Exception e) {
            e.printStackTrace();
            return false;
        }finally {
			closeDbAndCursor();
		}
		return true;
	}

	/**
	 * 更新房源的状态
	 * 
	 * @param localId
	 * @return
	 */
	public boolean updateStateByLocalHouseId(int localId,
                                             SyncType state) {
		try {
			checkDb();
			ContentValues values = new ContentValues();
			values.put(STATE, EntityUtil.getSyncTypeValue(state));
			int effectNum = db.update(TABLE_NAME, values, LOCALHOUSEID + "=?",
					new String[] { localId + "" });
			Log.e(TAG, "update effected numbers:" + effectNum);

			return effectNum > 0;
		} catch (Exception e) {
            e.printStackTrace();
        } finally {
			closeDbAndCursor();
		}

		return false;

	}

    /**
     * Resets every row whose ISSYNCED is 4 or 5 to 0, deleted or not, so those rows show up again
     * in findNotSyncedAllCursor and findNotSynced. Errors are printed and ignored.
     */
    public void updateWaitingAndUploading2Default() {
        try {
			checkDb();
			String sql = "update " + TABLE_NAME + " set " + ISSYNCED + " = 0 where "
                    + ISSYNCED + " = 4 or " + ISSYNCED + " = 5";
            Log.d(TAG, "updateWaitingAndUploading2Default sql:" + sql);
			db.execSQL(sql);
		} catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDbAndCursor();
        }
    }

    /**
     * Collects the names that start with the default-name string resource, using a LIKE prefix
     * match over all rows, deleted ones included. Results are sorted as text, so for a prefix D
     * the names D1, D10 and D2 come back in that order. The method gives an empty list when none
     * match and null when the query throws.
     */
    public ArrayList<String> getAllDefaultName() {
        String defaultName = mContext.getResources().getString(R.string.default_house_name);
        String selectAll = "select * from " + TABLE_NAME + " where " + HOUSENAME
                + " like '" + defaultName + "%' order by " + HOUSENAME;
        try {
            checkDb();
            cursor = db.rawQuery(selectAll, null);
            ArrayList<String> list = new ArrayList<String>();
            while (cursor.moveToNext()) {
                list.add(cursor.getString(cursor.getColumnIndex(HOUSENAME)));
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDbAndCursor();
        }

        return null;
    }
}
