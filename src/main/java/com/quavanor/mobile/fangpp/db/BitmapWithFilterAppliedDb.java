/*
 * Stores and reads filtered-image records in one SQLite table, each holding an image file path and
 * a brightness value. Every public method calls checkDb before using db and cursor. The read and
 * delete methods call closeDbAndCursor in a finally block, so cleanup runs on success, on early
 * return and after a caught exception alike. DBHelper creates and drops the schema in
 * CREATE_TABLE, so a column change here also needs a DATABASE_VERSION bump there before onUpgrade
 * rebuilds the table.
 */
package com.quavanor.mobile.fangpp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.provider.BaseColumns;
import android.util.Log;

import com.quavanor.mobile.fangpp.entity.LocalImageDealEntity;

import java.util.ArrayList;
import java.util.List;

public class BitmapWithFilterAppliedDb extends BaseDb {
    public static final String TAG = BitmapWithFilterAppliedDb.class.getSimpleName();
    private Context mContext;
    public static final String TABLE_NAME = "BitmapWithFilterApplied_db";
    public static final String LOCALIMAGEID = "local_image_id";
    public static final String LOCALIMAGEPATH = "local_image_path";
    public static final String LOCALIMAGEBRIGHT = "local_imge_bright";
    public static final String LOCALIMAGESTATUS = "local_imge_status";
    public static final String STATUS = "status";

    /**
     * _ID is the only key and nothing makes local_image_path unique, so several rows can share one
     * path and a lookup by path sees only the first of them.
     */
    public static final String CREATE_TABLE = "create table " + TABLE_NAME + "(" +
            BaseColumns._ID + " INTEGER primary key autoincrement ," +
            LOCALIMAGEID + " INTEGER ," +
            LOCALIMAGEPATH + " TEXT," +
            LOCALIMAGEBRIGHT + " INTEGER," +
            LOCALIMAGESTATUS + " TEXT," +
            STATUS + " TEXT" +
            ");";

    public BitmapWithFilterAppliedDb(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Writes only the path and brightness, so the id and both status columns stay NULL for rows
     * added here. Returns true whenever the insert call finishes without throwing, and false after
     * any caught exception.
     */
    public boolean insertBitmapWithFilterApplied(LocalImageDealEntity dealEntity) {
        boolean result = false;
        try {
            checkDb();
            ContentValues cv = new ContentValues();
            cv.put(LOCALIMAGEPATH, dealEntity.local_image_path);
            cv.put(LOCALIMAGEBRIGHT, dealEntity.local_imge_bright);
           db.insert(TABLE_NAME, null, cv);
            result = true;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return result;
    }

    /**
     * Returns every row as an entity, or null rather than an empty list when the table is empty or
     * the query throws, so callers must null-check.
     */
    public List<LocalImageDealEntity> getBitmapWithFilterApplied() {
        List<LocalImageDealEntity> localImageDealEntityList = null;
        String sql = "select * from " + TABLE_NAME;
        try {
            checkDb();
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.getCount() > 0) {
                localImageDealEntityList = new ArrayList<LocalImageDealEntity>();

                while (cursor.moveToNext()) {
                    LocalImageDealEntity localImageDealEntity = new LocalImageDealEntity();
                   localImageDealEntity.local_image_id = cursor.getString(cursor.getColumnIndex(LOCALIMAGEID));
                    localImageDealEntity.local_image_path = cursor.getString(cursor.getColumnIndex(LOCALIMAGEPATH));
                    localImageDealEntity.local_imge_bright = cursor.getInt(cursor.getColumnIndex(LOCALIMAGEBRIGHT));
                    localImageDealEntityList.add(localImageDealEntity);
                }
                // Returning inside try still runs the finally block, so cleanup happens only after
                // the list is fully built.
                return localImageDealEntityList;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            closeDbAndCursor();
        }
        return null;
    }


    /**
     * Binds the path as a query argument and maps only the first matching row, returning null when
     * nothing matches or on error. A null path becomes the text "null" through String.valueOf, so
     * it matches only rows holding that literal string.
     */
    public LocalImageDealEntity getBitmapWithFilterAppliedByPath(String local_image_path) {
        LocalImageDealEntity localImageDealEntity = null;
        String sql = "select * from " + TABLE_NAME + " where local_image_path=?";
        try {
            checkDb();
            cursor = db.rawQuery(sql, new String[]{String.valueOf(local_image_path)});
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                localImageDealEntity = new LocalImageDealEntity();
                localImageDealEntity.local_image_path = cursor.getString(cursor.getColumnIndex(LOCALIMAGEPATH));
                localImageDealEntity.local_image_id = cursor.getString(cursor.getColumnIndex(LOCALIMAGEID));
                localImageDealEntity.local_imge_bright = cursor.getInt(cursor.getColumnIndex(LOCALIMAGEBRIGHT));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            localImageDealEntity = null;
        } finally {
            closeDbAndCursor();
        }
        return localImageDealEntity;
    }

    /**
     * Deletes the rows stored for the given image path.
     *
     * @return true if at least one row was deleted
     */

    public Boolean clearDataByPath(String local_image_path) {
        boolean result = false;
        try {
            checkDb();
            // This string is only written to the log; the delete below uses a bound placeholder,
            // so the logged quoting and the executed statement can differ.
            String sql = "delete from "+TABLE_NAME+" where "+LOCALIMAGEPATH+"="+"'"+local_image_path+"'";
            Log.d("delete from",sql);
            int rows  = db.delete(TABLE_NAME, LOCALIMAGEPATH+"=?",new String[]{String.valueOf(local_image_path)});
            if(rows>0){
                result = true;
            }
        } catch (SQLException exception) {
            exception.printStackTrace();
        } finally {
            closeDbAndCursor();
        }
        return result;

    }

    /**
     * Deletes all rows of this table.
     */

    @Override
    public void clearAllData() {
        try {
            checkDb();
            String sql = "delete from " + TABLE_NAME + ";";
            // A delete without WHERE empties the table, but because _ID uses AUTOINCREMENT, SQLite
            // remembers the last issued id and new rows keep numbering after it.
            db.execSQL(sql);

        } catch (SQLException exception) {
            exception.printStackTrace();
        } finally {
            closeDbAndCursor();
        }
    }
}
