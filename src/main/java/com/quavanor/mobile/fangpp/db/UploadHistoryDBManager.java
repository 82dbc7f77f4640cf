/*
 * Stores house upload records in a local SQLite table and converts between its rows and
 * HouseEntity objects. Each public query or write method opens access through checkDb and works on
 * the db and cursor fields inherited from BaseDb. It calls closeDbAndCursor before returning, so
 * no call keeps the database open for the next one. Rows are written by insert and
 * updateByUploadHistoryId, and read back through cursor2Entity by queryAll and
 * findEntityByUploadState. They are deleted or reset according to their is_synced value, and each
 * row that is read also loads its image list from ImageDb by local house id.
 */
package com.quavanor.mobile.fangpp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.quavanor.mobile.fangpp.entity.HouseEntity;
import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto;

import java.util.ArrayList;
import java.util.List;

public class UploadHistoryDBManager extends BaseDb {

    /**
     * Kept only so cursor2Entity can build an ImageDb for each row it reads.
     */
    private final Context mContext;

    public static final String TABLE_NAME = "upload_history";

    /**
     * Column names are shared by CREATE_TABLE, by the ContentValues writers and by cursor2Entity,
     * which looks each column up by these strings. Renaming one therefore needs all three to
     * agree, and a table already created on a device keeps its old column names.
     */
    public static final String LOCALHOUSEID = "local_house_id";
    public static final String FPPHOUSEID = "fpp_house_id";
    public static final String WEBHOUSEID = "web_house_id";
    public static final String ISSYNCED = "is_synced";
    public static final String MWEBURL = "mweb_url";
    public static final String HOUSETITLE = "house_title";
    public static final String HOUSENAME = "house_name";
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
    public static final String HOUSE_CREATE_TIME = "house_create_time";
    public static final String STATE = "house_state";
    public static final String HOUSE_UPLOAD_TIME = "house_upload_time";
    public static final String HOUSE_STATUS = "house_status";
    public static final String GROUP_ID = "group_id";
    public static final String EXPORT_TYPE = "export_type";

    /**
     * The _id column is the upload history id that cursor2Entity copies into the entity and that
     * updateByUploadHistoryId matches on. In SQLite a varchar(n) declaration gives text affinity
     * without enforcing the length, and a LONG declaration gets numeric affinity, so the database
     * does not check the sizes written here.
     */
    public static final String CREATE_TABLE =
            "create table " + TABLE_NAME + "("
                    + "_id INTEGER primary key autoincrement,"
                    + LOCALHOUSEID + " INTEGER,"//本地houseId
                    + FPPHOUSEID + " INTEGER,"//服务器唯一id
                    + WEBHOUSEID + " INTEGER,"//网客Id
                    + MWEBURL + " varchar(160),"//M网路径
                    + HOUSENAME + " varchar(30),"//楼盘名称
                    + ISSYNCED + " INTEGER,"
                    + HOUSETITLE + " varchar(10),"//户型title
                    + HOUSEAREA + " INTEGER,"//户型面积
                    + HOUSEHUXIN + " varchar(30),"//户型名称
                    + HUXIN_SHI + " INTEGER,"//户型室-/居
                    + HUXIN_TING + " INTEGER,"//户型厅
                    + HUXIN_WEI + " INTEGER,"//户型卫
                    + HUXIN_YANG + " INTEGER,"//户型阳
                    + HOUSEPRICE + " INTEGER,"
                    + HOUSEFANGHAO + " varchar(20),"
                    + HOUSELOUCENG + " INTEGER,"
                    + HOUSEZLOUCENG + " INTEGER,"
                    + HOUSEDECURATE + " INTEGER,"
                    + HOUSEORIENTION + " INTEGER,"
                    + HOUSEUPDATETIME + " LONG,"
                    + HOUSE_CREATE_TIME + " LONG,"
                    + HOUSE_UPLOAD_TIME + " LONG,"
                    + STATE + " INTEGER,"
                    + HOUSE_STATUS + " INTEGER,"
                    + GROUP_ID + " LONG,"
                    + EXPORT_TYPE + " INTEGER"
                    + ");";

    public UploadHistoryDBManager(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Copies the entity's fields into a new row and returns its rowid, or -1 when checkDb or the
     * insert throws; SQLiteDatabase.insert also returns -1 on a failed insert rather than
     * throwing. No _id is supplied, so autoincrement assigns it, and that rowid is the id later
     * passed to updateByUploadHistoryId.
     */
    public long insert(HouseEntity entity) {
        ContentValues cv = new ContentValues();
        cv.put(LOCALHOUSEID, entity.getLocalId());
        cv.put(FPPHOUSEID, entity.getFppHouseId());
        cv.put(WEBHOUSEID, entity.getWebHouseId());
        // The sync-type enum is stored as an int through EntityUtil.getSyncTypeValue, and
        // cursor2Entity turns it back with EntityUtil.getPbSyncType, so the two mappings must stay
        // inverse of each other.
        cv.put(STATE, EntityUtil.getSyncTypeValue(entity.getHouseState()));
        cv.put(HOUSE_STATUS, entity.getHouseStatus());
        cv.put(EXPORT_TYPE, entity.exportType);
        cv.put(ISSYNCED, entity.getUploadState());
        cv.put(MWEBURL, entity.getHouseMWeb());
        cv.put(HOUSETITLE, entity.getHouseTitle());
        cv.put(HOUSE_UPLOAD_TIME, entity.getUploadTime());
        cv.put(HOUSENAME, entity.getHouseName());
        cv.put(HOUSEAREA, entity.getHouseArea());
        cv.put(HOUSEHUXIN, entity.getHuxin());
        cv.put(HUXIN_SHI, entity.getHuxinShi());
        cv.put(HUXIN_TING, entity.getHuxinTing());
        cv.put(HUXIN_WEI, entity.getHuxinWei());
        cv.put(HUXIN_YANG, entity.getHuxinYang());
        cv.put(HOUSEPRICE, entity.getPrice());
        cv.put(HOUSEFANGHAO, entity.getFanghao());
        cv.put(HOUSELOUCENG, entity.getLouceng());
        cv.put(HOUSEZLOUCENG, entity.getZlouceng());
        cv.put(HOUSEDECURATE, entity.getZhuangxiuType());
        cv.put(HOUSEORIENTION, entity.getChaoxiangType());
        cv.put(HOUSEUPDATETIME, entity.getUpdateTime());
        cv.put(HOUSE_CREATE_TIME, entity.getCreateTime());
        cv.put(GROUP_ID, entity.getGroupId());
        // The finally block runs after db.insert has produced its return value, so the database is
        // closed on both the success path and the failure path.
        try {
            checkDb();
            return db.insert(TABLE_NAME, null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDbAndCursor();
        }
        return -1;
    }

    /**
     * Returns only rows whose export_type is 2, ordered by is_synced descending, then upload time
     * descending, then _id descending. For example, rows with is_synced 5, 1 and 0 come out in
     * that order. Two rows with the same state and upload time come out newest insert first.
     */
    public List<HouseEntity> queryAll() {
        List<HouseEntity> houseEntities = null;
        String sql = "select * from "
                + TABLE_NAME + " where "
                + EXPORT_TYPE + "=" + 2
                + " order by "
                + ISSYNCED + " DESC, "
                + HOUSE_UPLOAD_TIME + " DESC,"
                + "_id" + " DESC ";
        try {
            checkDb();
            cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Sized from the row count so the list does not have to grow while the cursor
                    // is walked.
                    houseEntities = new ArrayList<>(cursor.getCount());
                    do {
                        HouseEntity entity = cursor2Entity(cursor);
                        houseEntities.add(entity);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDbAndCursor();
        }
        // Callers always get a list, which is empty when no row matches or the query threw, and
        // never null.
        return houseEntities == null ? new ArrayList<HouseEntity>(0) : houseEntities;
    }

    /**
     * Overwrites the row whose _id equals uploadHistoryId and returns true only if a row was
     * changed. Some columns are written only when the entity carries a value: fpp_house_id when
     * above 0, web_house_id when 0 or more, and mweb_url and house_name when not empty. So an
     * entity with fpp id 0 and an empty name keeps the stored fpp id and name, while the other
     * listed columns are replaced. The local house id is never written here.
     */
    public boolean updateByUploadHistoryId(HouseEntity houseEntity, int uploadHistoryId) {
        ContentValues cv = new ContentValues();
        if (houseEntity.getFppHouseId() > 0) {
            cv.put(FPPHOUSEID, houseEntity.getFppHouseId());
        }
        if (houseEntity.getWebHouseId() >= 0) {
            cv.put(WEBHOUSEID, houseEntity.getWebHouseId());
        }
        cv.put(ISSYNCED, houseEntity.getUploadState());
        if (houseEntity.getHouseState() == FangpaipaiPbProto.FangpaipaiPb.SyncType.ADD) {
            cv.put(STATE, EntityUtil.getSyncTypeValue(FangpaipaiPbProto.FangpaipaiPb.SyncType.ADD));
        } else {
            cv.put(STATE, EntityUtil.getSyncTypeValue(houseEntity.getHouseState()));
        }
        if (!TextUtils.isEmpty(houseEntity.getHouseMWeb())) {
            cv.put(MWEBURL, houseEntity.getHouseMWeb());
        }
        cv.put(HOUSETITLE, houseEntity.getHouseTitle());
        if (!TextUtils.isEmpty(houseEntity.getHouseName())) {
            cv.put(HOUSENAME, houseEntity.getHouseName());
        }
        cv.put(HOUSEAREA, houseEntity.getHouseArea());
        cv.put(HOUSE_STATUS, houseEntity.getHouseStatus());
        cv.put(EXPORT_TYPE, houseEntity.exportType);
        cv.put(HOUSEHUXIN, houseEntity.getHuxin());
        cv.put(HOUSE_UPLOAD_TIME, houseEntity.getUploadTime());
        cv.put(HUXIN_SHI, houseEntity.getHuxinShi());
        cv.put(HUXIN_TING, houseEntity.getHuxinTing());
        cv.put(HUXIN_WEI, houseEntity.getHuxinWei());
        cv.put(HUXIN_YANG, houseEntity.getHuxinYang());
        cv.put(HOUSEPRICE, houseEntity.getPrice());
        cv.put(HOUSEFANGHAO, houseEntity.getFanghao());
        cv.put(HOUSELOUCENG, houseEntity.getLouceng());
        cv.put(HOUSEZLOUCENG, houseEntity.getZlouceng());
        cv.put(HOUSEDECURATE, houseEntity.getZhuangxiuType());
        cv.put(HOUSEORIENTION, houseEntity.getChaoxiangType());
        cv.put(HOUSEUPDATETIME, houseEntity.getUpdateTime());
        cv.put(HOUSE_CREATE_TIME, houseEntity.getCreateTime());
        cv.put(GROUP_ID, houseEntity.getGroupId());
        // doUpdate leaves the database open, so closing is done here on both the true and the
        // false return.
        if (doUpdate(cv, uploadHistoryId)) {
            closeDbAndCursor();
            return true;
        }
        closeDbAndCursor();
        return false;
    }

    /**
     * Updates by _id, with the id passed as a bound argument. An exception and a count of zero
     * matched rows both yield false, so a caller cannot tell a missing row from a failed update.
     */
    private boolean doUpdate(ContentValues values, int uploadHistoryId) {
        boolean result = false;
        try {
            checkDb();
            int update = db.update(TABLE_NAME, values, "_id=?", new String[]{uploadHistoryId + ""});
            if (update > 0) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns every row whose is_synced equals state, in no fixed order, with images loaded for
     * each. Unlike queryAll, it returns null both when nothing matches and when the query throws,
     * so callers must check for null.
     */
    public List<HouseEntity> findEntityByUploadState(int state) {
        List<HouseEntity> houseEntities = null;
        String sql = "select * from " + TABLE_NAME + " where " + ISSYNCED + " = " + state;
        try {
            checkDb();
            cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    houseEntities = new ArrayList<>(cursor.getCount());
                    cursor.moveToFirst();
                    do {
                        HouseEntity entity = cursor2Entity(cursor);
                        houseEntities.add(entity);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            houseEntities = null;
        } finally {
            closeDbAndCursor();
        }
        return houseEntities;
    }

    /**
     * Reads the cursor's current row by column name, which relies on the queries selecting every
     * column with select *. It does not move the cursor, so the calling loop controls iteration.
     */
    private HouseEntity cursor2Entity(Cursor cursor) {
        HouseEntity house = new HouseEntity();
        house.setUploadHistoryId(cursor.getInt(cursor.getColumnIndex("_id")));
        house.setLocalId(cursor.getInt(cursor.getColumnIndex(LOCALHOUSEID)));
        house.setFppHouseId(cursor.getInt(cursor.getColumnIndex(FPPHOUSEID)));
        house.setWebHouseId(cursor.getInt(cursor.getColumnIndex(WEBHOUSEID)));
        house.setHouseState(EntityUtil.getPbSyncType(cursor.getInt(cursor.getColumnIndex(STATE))));
        house.setUploadState(cursor.getInt(cursor.getColumnIndex(ISSYNCED)));
        house.setHouseStatus(cursor.getInt(cursor.getColumnIndex(HOUSE_STATUS)));
        house.exportType = cursor.getInt(cursor.getColumnIndex(EXPORT_TYPE));
        house.setHouseMWeb(cursor.getString(cursor.getColumnIndex(MWEBURL)));
        house.setHouseName(cursor.getString(cursor.getColumnIndex(HOUSENAME)));
        house.setHouseArea(cursor.getInt(cursor.getColumnIndex(HOUSEAREA)));
        house.setHouseTitle(cursor.getString(cursor.getColumnIndex(HOUSETITLE)));
        house.setHuxin(cursor.getString(cursor.getColumnIndex(HOUSEHUXIN)));
        house.setHuxinShi(cursor.getInt(cursor.getColumnIndex(HUXIN_SHI)));
        house.setHuxinTing(cursor.getInt(cursor.getColumnIndex(HUXIN_TING)));
        house.setHuxinWei(cursor.getInt(cursor.getColumnIndex(HUXIN_WEI)));
        house.setHuxinYang(cursor.getInt(cursor.getColumnIndex(HUXIN_YANG)));
        house.setPrice(cursor.getInt(cursor.getColumnIndex(HOUSEPRICE)));
        house.setFanghao(cursor.getString(cursor.getColumnIndex(HOUSEFANGHAO)));
        house.setLouceng(cursor.getInt(cursor.getColumnIndex(HOUSELOUCENG)));
        house.setZlouceng(cursor.getInt(cursor.getColumnIndex(HOUSEZLOUCENG)));
        house.setZhuangxiuType(cursor.getInt(cursor.getColumnIndex(HOUSEDECURATE)));
        house.setChaoxiangType(cursor.getInt(cursor.getColumnIndex(HOUSEORIENTION)));
        house.setUpdateTime(cursor.getLong(cursor.getColumnIndex(HOUSEUPDATETIME)));
        house.setCreateTime(cursor.getLong(cursor.getColumnIndex(HOUSE_CREATE_TIME)));
        house.setUploadTime(cursor.getLong(cursor.getColumnIndex(HOUSE_UPLOAD_TIME)));
        house.setGroupId(cursor.getLong(cursor.getColumnIndex(GROUP_ID)));
        // A new ImageDb and a separate image lookup are made for every row while this cursor is
        // still open, so reading n rows runs n image queries on top of the main one.
        ImageDb imageDb = new ImageDb(mContext);
        house.setImageList(imageDb.findAllByLocalHouseId(house.getLocalId()));
        return house;
    }

    /**
     * Deletes every row whose is_synced is 1 and returns true only if at least one row was
     * removed. An empty table and a thrown exception both give false.
     */
    public boolean deleteAllFinish() {
        try {
            checkDb();
            // upload state 1: finished
            int count = db.delete(TABLE_NAME, ISSYNCED + "=?", new String[]{String.valueOf(1)});
            if (count > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDbAndCursor();
        }
        return false;
    }

    /**
     * Rewrites is_synced for all matching rows in one statement, and rows in any other state,
     * including 1, are left unchanged. execSQL reports no row count, so the method cannot tell how
     * many rows changed, and failures are only printed.
     */
    public void updateWaitingAndUploading2Default() {
        try {
            checkDb();
            // states 4 (waiting) and 5 (uploading) are reset to 0 (default)
            String sql = "update " + TABLE_NAME + " set " + ISSYNCED + " = 0 where "
                    + ISSYNCED + " = 4 or "
                    + ISSYNCED + " = 5";
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDbAndCursor();
        }
    }
}
