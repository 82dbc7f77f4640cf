/*
 * Keeps a local city lookup table filled from protobuf CityRegionDict messages and answers
 * name-to-id queries against it. insert adds rows one at a time, findCityIdByCityName searches
 * them, and clearAllData wipes them all. DBHelper creates the schema from CREATE_TABLE.
 */
package com.quavanor.mobile.fangpp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.provider.BaseColumns;
import android.util.Log;

import com.quavanor.proto.fangpaipaipb.FangpaipaiPbProto;

public class CityDb extends BaseDb {
    public static final String TAG = CityDb.class.getSimpleName();
    public static final String TABLE_NAME = "city_db";
    public static final String CITY_ID = "cityId";    //城市ID
    public static final String PID = "pid";           //PID
    public static final String CITY_NAME = "city_name";    //城市名
    public static final String CREATE_TABLE = "create table " + TABLE_NAME + "(" +
            BaseColumns._ID + " INTEGER primary key autoincrement ," +
            CITY_ID + " INTEGER ," +
            PID + " INTEGER," +
            CITY_NAME + " varchar(20)" +
            ");";
    private Context mContext;

    public CityDb(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    String getTableName() {
        return TABLE_NAME;
    }


    /**
     * Builds the row from the message's city id, parent id and name, then returns the new row id
     * narrowed to int. The result stays -1 if an exception is caught, and SQLiteDatabase.insert
     * itself also reports failure as -1.
     */
    public int insert(FangpaipaiPbProto.FangpaipaiPb.CityRegionDict cityRegion) {
        //插入数据
        int ret = -1;

        ContentValues cv = new ContentValues();
        cv.put(CITY_ID, cityRegion.getCityId());
        cv.put(PID, cityRegion.getPId());
        cv.put(CITY_NAME, cityRegion.getName());

        try {
            checkDb();
            long rowId = db.insert(TABLE_NAME, null, cv);
            Log.e(TAG, "rowId" + rowId);
            ret = (int)rowId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 根据cityName查找cityId
     *
     * @param cityName
     * @return
     */
    public int findCityIdByCityName(String cityName) {
        try {
            checkDb();
            // The % wildcards make this a substring match: "an" matches both "Xian" and "Anhui",
            // since SQLite LIKE ignores ASCII case. Any % or _ inside cityName also acts as a
            // wildcard.
            String sql = "select cityId from " + TABLE_NAME + " where city_name like ? ";
            cursor = db.rawQuery(sql, new String[]{"%" + cityName + "%"});
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Walks the matches in query order and returns the first cityId that is not -1. If
                // every match is -1, nothing matches or an error is caught, control falls through
                // to the final -1. The early return still runs the finally cleanup.
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    int cityId = cursor.getInt(cursor.getColumnIndex(CITY_ID));
                    if (cityId != -1) {
                        return cityId;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDbAndCursor();
        }
        return -1;
    }

    @Override
    public void clearAllData() {
        try {
            checkDb();
            String sql = "delete from " + TABLE_NAME + ";";
            db.execSQL(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            closeDbAndCursor();
        }
    }
}
