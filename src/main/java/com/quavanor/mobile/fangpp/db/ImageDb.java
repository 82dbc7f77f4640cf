/*
 * Stores and queries the local image records of houses in one SQLite table. For each image it
 * keeps local and server ids, its file and synced URLs, coordinates, a title, a sync state and a
 * synced flag. New rows start unsynced with the ADD state. The update methods then write server
 * ids, state and the flag, and deleteByLocalHouseId marks rows deleted instead of removing them.
 * The house-scoped list queries share one row-mapping helper, while findAllNotDeleted and
 * findByLocalImageId map rows themselves. Each database call first runs the inherited checkDb() on
 * the inherited db and cursor fields, and every method except insert and updateByImageId closes
 * them in a finally block through closeDbAndCursor().
 */
package com.quavanor.mobile.fangpp.db;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.quavanor.mobile.fangpp.entity.ImageEntity;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto.FangpaipaiPb.SyncType;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends BaseDb, which supplies checkDb(), the db and cursor fields and closeDbAndCursor();
 * because cursor is one shared field, each query overwrites whatever cursor the previous call
 * assigned.
 */
public class ImageDb extends BaseDb {

    /**
     * Log tag used by the update methods.
     */
    public static final String TAG = "ImageDb";

    /**
     * table name
     */
    public static final String TABLE_NAME = "image_db";

    public static final String LOCALIMAGEID = "local_image_id"; // 本地图片id

    public static final String FPPIMAGEID = "fpp_image_id"; // 服务器图片id

    public static final String LOCALHOUSEID = "local_house_id"; // 本地房源ID

    public static final String FPPHOUSEID = "fpp_house_id"; // 服务器房源ID

    public static final String LOCALURL = "image_local_url"; // 本地图片URL

    public static final String SYNCEDURL = "image_synced_url"; // 同步后的图片url

    /**
     * Coordinates are kept as text of up to 20 characters, not as numbers, so they are read back
     * with getString.
     */
    public static final String LAT = "latitude"; // 纬度

    public static final String LNG = "longitude"; // 经度

    public static final String TITLE = "title"; // 标题

    /**
     * Holds the integer from EntityUtil.getSyncTypeValue, and reads turn it back with
     * EntityUtil.getPbSyncType, so both directions must use the same mapping.
     */
    public static final String STATE = "image_state"; // 图片状态

    /**
     * Stored as 0 or 1, and the queries below compare against those literal values.
     */
    public static final String ISSYNCED = "is_synced"; // 是否已同步

    /**
     * create table sql
     */
    public static final String CREATE_TABLE = "create table " + TABLE_NAME + "("
            + LOCALIMAGEID + " INTEGER primary key autoincrement," // LocalImageId
            + FPPIMAGEID + " INTEGER,"
            + LOCALHOUSEID + " INTEGER," // LocalHouseId
            + FPPHOUSEID + " INTEGER,"
            + LOCALURL + " varchar(100),"
            + SYNCEDURL + " varchar(160),"
            + LAT + " varchar(20),"
            + LNG + " varchar(20),"
            + TITLE + " varchar(60),"
            + STATE + " INTEGER,"
            + ISSYNCED + " INTEGER);";

    /**
     * constructor
     *
     * @param context
     */
    public ImageDb(Context context) {
        super(context);
    }

    @Override
    String getTableName() {
        // Supplies this table's name for the abstract hook declared in BaseDb.
        return TABLE_NAME;
    }

    /**
     * @param : entity can not be null
     * @des : insert a info into image db
     */
    public boolean insert(ImageEntity entity) {
        // Starts false so every failure path reports false.
        boolean flag = false;
        // local_image_id is left out so SQLite assigns the next autoincrement key; the new id is
        // not returned to the caller.
        ContentValues cv = new ContentValues();
        cv.put(LOCALHOUSEID, entity.getLocalHouseId());// 本地房源ID
        cv.put(FPPHOUSEID, entity.getFppHouseId());// 服务器房源ID
        cv.put(FPPIMAGEID, entity.getFppImageId());// 服务器图片ID
        cv.put(LOCALURL, entity.getLocalUrl());// 本地图片URL
        cv.put(SYNCEDURL, entity.getSyncedUrl());// 服务器地址

        cv.put(LAT, entity.getLat());// 纬度
        cv.put(LNG, entity.getLng());// 经度

        cv.put(TITLE, entity.getTitle());// 标题

        // Every new row starts unsynced with the ADD state whatever the entity carries, so the
        // entity's own state and synced flag are ignored here.
        cv.put(ISSYNCED, 0);// 刚插入的是否同步的状态
        cv.put(STATE, EntityUtil.getSyncTypeValue(SyncType.ADD));// 刚插入的状态
        try {
            checkDb();
            // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails without
            // throwing.
            long l = db.insert(TABLE_NAME, null, cv);
            if (l != -1) {
                flag = true;
            }
        } catch (Exception e) {
            // Failures are only printed; the caller just sees false.
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * @param : entity can not be null
     * @des : update by local image id
     */
    public boolean updateByImageId(ImageEntity entity, int imgId) {
        // Overwrites every column except the key, taking the row id from imgId rather than from
        // the entity, so the entity's own local id plays no part.
        boolean flag = true;
        ContentValues cv = new ContentValues();
        cv.put(LOCALHOUSEID, entity.getLocalHouseId());// 本地房源ID
        cv.put(FPPHOUSEID, entity.getFppHouseId());// 服务器房源ID
        cv.put(FPPIMAGEID, entity.getFppImageId());// 服务器图片ID
        cv.put(LOCALURL, entity.getLocalUrl());// 本地图片URL
        cv.put(SYNCEDURL, entity.getSyncedUrl());// 服务器地址
        cv.put(LAT, entity.getLat());// 纬度
        cv.put(LNG, entity.getLng());// 经度
        cv.put(TITLE, entity.getTitle());// 标题
        // Unlike insert, the synced flag and state come from the entity, so this call can move a
        // row to any state.
        cv.put(ISSYNCED, entity.getIsSynced());
        cv.put(STATE, EntityUtil.getSyncTypeValue(entity.getImageState()));// 图片状态

        try {
            checkDb();
            // local_image_id is the primary key, so the count is 0 or 1; 0 (no such image) yields
            // false.
            int num = db.update(TABLE_NAME, cv, "local_image_id=?", new String[]{imgId + ""});
            Log.d(TAG, "updateByImageId effected number:" + num);
            if (num > 0) {
                flag = true;
            } else {
                flag = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * @des : find all images that are not deleted, null if there are none
     */
    public List<ImageEntity> findAllNotDeleted() {
        // Stays null when the query finds no rows, unlike findByLocalHouseId which gives an empty
        // list, so callers must check for null.
        List<ImageEntity> dataList = null;
        int stateInt = EntityUtil.getSyncTypeValue(SyncType.DELETE);
        // Any state other than DELETE passes, across all houses.
        String sql = "select * from " + TABLE_NAME + " where " + STATE + " <> " + stateInt;
        try {
            checkDb();
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.getCount() > 0) {
                dataList = new ArrayList<ImageEntity>();
                cursor.moveToFirst();
                // Walks positions 0 to getCount()-1; for example 3 rows give positions 0, 1 and 2.
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    ImageEntity entity = new ImageEntity();
                    // getColumnIndex looks each column up by name, so the column order of select *
                    // does not matter.
                    entity.setLocalImageId(cursor.getInt(cursor.getColumnIndex(LOCALIMAGEID)));
                    entity.setFppImageId(cursor.getInt(cursor.getColumnIndex(FPPIMAGEID)));
                    entity.setFppHouseId(cursor.getInt(cursor.getColumnIndex(FPPHOUSEID)));
                    entity.setLocalHouseId(cursor.getInt(cursor.getColumnIndex(LOCALHOUSEID)));
                    entity.setImageState(EntityUtil.getPbSyncType(cursor.getInt(cursor.getColumnIndex(STATE))));
                    entity.setLocalUrl(cursor.getString(cursor.getColumnIndex(LOCALURL)));
                    entity.setSyncedUrl(cursor.getString(cursor.getColumnIndex(SYNCEDURL)));
                    entity.setLat(cursor.getString(cursor.getColumnIndex(LAT)));
                    entity.setLng(cursor.getString(cursor.getColumnIndex(LNG)));
                    entity.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
                    entity.setIsSynced(cursor.getInt(cursor.getColumnIndex(ISSYNCED)));

                    dataList.add(entity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An exception discards the rows already mapped and returns null.
            dataList = null;
        } finally {
            // Runs on every path, including after an exception.
            closeDbAndCursor();
        }
        return dataList;
    }

    /**
     * @param : localId local house id
     * @des : findSyncedByLocalHouseId by local
     */
    public List<ImageEntity> findSyncedByLocalHouseId(int localId) {
        // Filters only on the flag, so rows marked deleted by deleteByLocalHouseId, which sets the
        // flag to 1, are returned here too.
        String sql = "select * from " + TABLE_NAME + " where " + ISSYNCED + " = 1 and " + LOCALHOUSEID + " = " + localId;
        return findByLocalHouseId(localId, sql);
    }

    /**
     * @param : localId local house id
     * @des : findNotSyncedByLocalHouseId by local
     */
    public List<ImageEntity> findNotSyncedByLocalHouseId(int localId) {
        // Rows marked deleted have the flag set to 1 and so never appear among the unsynced rows.
        String sql = "select * from " + TABLE_NAME + " where " + ISSYNCED + " = 0 and " + LOCALHOUSEID + " = " + localId;
        return findByLocalHouseId(localId, sql);
    }

    /**
     * 有没有未同步的图片
     * @param localId
     * @return
     */
    public boolean isHaveNotSyncedByLocalHouseId(int localId){
        // Same filter as findNotSyncedByLocalHouseId, but only tests whether any row matches.
        String sql = "select * from " + TABLE_NAME + " where " + ISSYNCED + " = 0 and " + LOCALHOUSEID + " = " + localId;
        return isHaveByLocalHouseId(sql);
    }

    /**
     * @param : localId local house id
     * @des : findNotDeletedByLocalHouseId by local
     */
    public List<ImageEntity> findNotDeletedByLocalHouseId(int localId) {
        int stateDeleteInt = EntityUtil.getSyncTypeValue(SyncType.DELETE);
        // No ORDER BY, so rows come back in whatever order SQLite yields.
        String sql = "select * from " + TABLE_NAME + " where " + STATE + " <> " + stateDeleteInt + " and " + LOCALHOUSEID + " = " + localId;
        return findByLocalHouseId(localId, sql);
    }
    public ArrayList<ImageEntity> findNotDeletedByLocalHouseIdDesc(int localId) {
        int stateDeleteInt = EntityUtil.getSyncTypeValue(SyncType.DELETE);
        // Sorts by local_image_id ascending, which follows insertion order because the key
        // autoincrements; returns the helper's ArrayList directly.
        String sql = "select * from " + TABLE_NAME + " where " + STATE + " <> " + stateDeleteInt + " and " + LOCALHOUSEID + " = " + localId+ " order by local_image_id "+ "ASC";
        return  findByLocalHouseId(localId,sql);
    }

    /**
     * @param : localId local house id
     * @des : can not use stype, because delete state
     */
    public List<ImageEntity> findAllByLocalHouseId(int localId) {
        // Includes rows in the DELETE state, which is why the state is not part of the filter.
        String sql = "select * from " + TABLE_NAME + " where " + LOCALHOUSEID + " = " + localId + " order by local_image_id " + "ASC";
        return findByLocalHouseId(localId, sql);
    }

    private boolean isHaveByLocalHouseId(String sql){
        // An empty query counts as no match.
        if(sql == null || sql.length() == 0){
            return false;
        }
        try {
            checkDb();
            cursor = db.rawQuery(sql, null);
            if (cursor == null) {
                return false;
            }
            // Only the row count is used, so a single matching row is enough for true.
            if (cursor.getCount() > 0) {
                return true;
            }
        } catch (Exception e) {
            // Errors fall through to false, so a failed query reads the same as no match.
            e.printStackTrace();
        } finally {
            // Closes the cursor and database even when the try block returns early.
            closeDbAndCursor();
        }
        return false;
    }

    /**
     * @param : sql query to run
     * @des : find by house id; empty list if nothing found, null on empty sql or error
     */
    private ArrayList<ImageEntity> findByLocalHouseId(int localId, String sql) {
        ArrayList<ImageEntity> dataList = null;
        if (sql == null || sql.length() == 0) {
            return dataList;
        }
        // Created before the query so that no matches yields an empty list rather than null.
        dataList = new ArrayList<ImageEntity>();
        try {
            checkDb();
            cursor = db.rawQuery(sql, null);
            if (cursor == null) {
                // Returning here still runs the finally block below.
                return dataList;
            }
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    ImageEntity entity = new ImageEntity();
                    entity.setLocalImageId(cursor.getInt(cursor.getColumnIndex(LOCALIMAGEID)));
                    entity.setFppImageId(cursor.getInt(cursor.getColumnIndex(FPPIMAGEID)));
                    entity.setFppHouseId(cursor.getInt(cursor.getColumnIndex(FPPHOUSEID)));
                    entity.setLocalHouseId(cursor.getInt(cursor.getColumnIndex(LOCALHOUSEID)));
                    entity.setImageState(EntityUtil.getPbSyncType(cursor.getInt(cursor.getColumnIndex(STATE))));
                    entity.setLocalUrl(cursor.getString(cursor.getColumnIndex(LOCALURL)));
                    entity.setSyncedUrl(cursor.getString(cursor.getColumnIndex(SYNCEDURL)));
                    entity.setLat(cursor.getString(cursor.getColumnIndex(LAT)));
                    entity.setLng(cursor.getString(cursor.getColumnIndex(LNG)));
                    entity.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
                    entity.setIsSynced(cursor.getInt(cursor.getColumnIndex(ISSYNCED)));

                    dataList.add(entity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // null on exception lets callers tell a failure from an empty result.
            dataList = null;
        } finally {
            closeDbAndCursor();
        }
        return dataList;
    }

    /**
     * @param : imgId local image id
     * @des : find by local image id
     */
    public ImageEntity findByLocalImageId(int imgId) {
        // Stays null when no image has that id or the query throws.
        ImageEntity imageEntity = null;
        // The id is the primary key, so at most one row matches and only the first is read.
        String sql = "select * from " + TABLE_NAME + " where " + LOCALIMAGEID + " = " + imgId;
        try {
            checkDb();
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                imageEntity = new ImageEntity();
                imageEntity.setLocalImageId(cursor.getInt(cursor.getColumnIndex(LOCALIMAGEID)));
                imageEntity.setFppImageId(cursor.getInt(cursor.getColumnIndex(FPPIMAGEID)));
                imageEntity.setFppHouseId(cursor.getInt(cursor.getColumnIndex(FPPHOUSEID)));
                imageEntity.setLocalHouseId(cursor.getInt(cursor.getColumnIndex(LOCALHOUSEID)));
                imageEntity.setImageState(EntityUtil.getPbSyncType(cursor.getInt(cursor.getColumnIndex(STATE))));
                imageEntity.setLocalUrl(cursor.getString(cursor.getColumnIndex(LOCALURL)));
                imageEntity.setSyncedUrl(cursor.getString(cursor.getColumnIndex(SYNCEDURL)));
                imageEntity.setLat(cursor.getString(cursor.getColumnIndex(LAT)));
                imageEntity.setLng(cursor.getString(cursor.getColumnIndex(LNG)));
                imageEntity.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
                imageEntity.setIsSynced(cursor.getInt(cursor.getColumnIndex(ISSYNCED)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            imageEntity = null;
        } finally {
            closeDbAndCursor();
        }
        return imageEntity;
    }

    /**
     * @param : imgEntity can not be null
     * @des : update by local image id
     */
    public boolean updateStateByLocalImageId(ImageEntity imgEntity) {
        // Writes only the state and server image id; the synced flag and other columns keep their
        // stored values.
        boolean flag = true;
        try {
            checkDb();
            ContentValues cv = new ContentValues();
            cv.put(STATE, EntityUtil.getSyncTypeValue(imgEntity.getImageState()));
            cv.put(FPPIMAGEID, imgEntity.getFppImageId());
            String key = LOCALIMAGEID + "=?";
            // The row is picked by the entity's local id, so the entity must carry a valid one, as
            // entities from the find methods do.
            String[] value = {imgEntity.getLocalImageId() + ""};
            int num = db.update(TABLE_NAME, cv, key, value);
            Log.e(TAG, "updateStateByLocalImageId effected numbers:" + num);
            // Zero matched rows, such as for an unknown id, return false.
            if (num > 0) {
                flag = true;
            } else {
                flag = false;
            }
        } catch (Exception e) {
            flag = false;
            e.printStackTrace();
        } finally {
            closeDbAndCursor();
        }
        return flag;
    }

    /**
     * update by local image id
     *
     * @param imgEntity
     * @return
     */
    public boolean updateIsSyncedByLocalImageId(ImageEntity imgEntity) {
        // Same as updateStateByLocalImageId but also writes the synced flag, so one call sets
        // server id, state and flag together.
        boolean flag = true;
        try {
            checkDb();
            ContentValues cv = new ContentValues();
            cv.put(FPPIMAGEID, imgEntity.getFppImageId());
            cv.put(STATE, EntityUtil.getSyncTypeValue(imgEntity.getImageState()));
            cv.put(ISSYNCED, imgEntity.getIsSynced());
            String key = LOCALIMAGEID + "=?";
            // The entity's local id selects the row, as in updateStateByLocalImageId.
            String[] value = {imgEntity.getLocalImageId() + ""};
            int num = db.update(TABLE_NAME, cv, key, value);
            Log.e(TAG, "updateIsSyncedByLocalImageId effected numbers:" + num);
            if (num > 0) {
                flag = true;
            } else {
                flag = false;
            }
        } catch (Exception e) {
            flag = false;
            e.printStackTrace();
        } finally {
            closeDbAndCursor();
        }
        return flag;
    }

    /**
     * @param localHouseId,
     * @param fppHouseId
     * @return
     */
    public boolean updateFppHouseId(int localHouseId, int fppHouseId) {
        // Copies a server house id onto every image row of one local house.
        boolean flag = true;
        try {
            checkDb();
            ContentValues cv = new ContentValues();
            cv.put(FPPHOUSEID, fppHouseId);
            String key = LOCALHOUSEID + "=?";
            String[] value = {localHouseId + ""};
            // Touches all matching rows; a house with three images gives num 3 and true, and a
            // house with no images gives 0 and false even though nothing failed.
            int num = db.update(TABLE_NAME, cv, key, value);
            Log.e(TAG, "updateFppHouseId() effected numbers:" + num);
            if (num > 0) {
                flag = true;
            } else {
                flag = false;
            }
        } catch (Exception e) {
            flag = false;
            e.printStackTrace();
        } finally {
            closeDbAndCursor();
        }
        return flag;
    }

    /**
     * @param : localId local house id
     * @des : mark images of a local house as deleted
     */
    public boolean deleteByLocalHouseId(int localId) {
        // Rows stay in the table with the DELETE state, so findAllByLocalHouseId still returns
        // them while the not-deleted queries skip them.
        boolean flag = true;
        try {
            checkDb();
            ContentValues cv = new ContentValues();
            // Setting the flag to 1 stops these rows from counting as unsynced and moves them into
            // findSyncedByLocalHouseId results.
            cv.put(ISSYNCED, 1);
            cv.put(STATE, EntityUtil.getSyncTypeValue(SyncType.DELETE));
            String key = LOCALHOUSEID + "=?";
            String[] value = {localId + ""};
            int num = db.update(TABLE_NAME, cv, key, value);
            Log.e(TAG, "updateImgStateByLocalId effected numbers:" + num);
            // As with updateFppHouseId, a house with no images returns false.
            if (num > 0) {
                flag = true;
            } else {
                flag = false;
            }
        } catch (Exception e) {
            flag = false;
            e.printStackTrace();
        } finally {
            closeDbAndCursor();
        }
        return flag;
    }

}
