/*
 * Opens the app's single SQLite database and owns its whole schema. onCreate builds all five
 * tables on a fresh install. onUpgrade drops and rebuilds them whenever the stored version is
 * below DATABASE_VERSION, discarding every stored row. CityDb and BitmapWithFilterAppliedDb supply
 * their own TABLE_NAME and CREATE_TABLE, while the other three tables are defined inline.
 */
package com.quavanor.mobile.fangpp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "fdd_camera_db";
	// increase DATABASE_VERSION if db changed
	private static final int DATABASE_VERSION = 2;

	private static DBHelper mDBHelper = null;

	/**
	 * Lazily creates one shared instance bound to the application context, so holding it in a
	 * static field does not keep an Activity alive. Later calls ignore their context argument.
	 */
	public static DBHelper getInstance(Context context) {
		if (mDBHelper == null) {
			mDBHelper = new DBHelper(context.getApplicationContext());
		}
		return mDBHelper;
	}

	private DBHelper(Context context) {
		super(context, DB_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(getTag(), "onCreate");
		createTabale(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(getTag(), "onUpgrade");
		// Every table built in createTabale must be dropped here first, or re-running the create
		// statements fails because the table already exists.
		db.execSQL("DROP TABLE IF EXISTS image_db");
		db.execSQL("DROP TABLE IF EXISTS house_db");
		db.execSQL("DROP TABLE IF EXISTS upload_history");
		db.execSQL("DROP TABLE IF EXISTS " + CityDb.TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + BitmapWithFilterAppliedDb.TABLE_NAME);
		createTabale(db);
	}

	private void createTabale(SQLiteDatabase db) {
		// image_db and house_db use their local_* ids as autoincrement keys. In house_db, _id is a
		// plain integer column, not the key.
		db.execSQL("create table image_db(local_image_id INTEGER primary key autoincrement,fpp_image_id INTEGER,local_house_id INTEGER,fpp_house_id INTEGER,image_local_url varchar(100),image_synced_url varchar(160),latitude varchar(20),longitude varchar(20),title varchar(60),image_state INTEGER,is_synced INTEGER);");
		db.execSQL("create table house_db(_id INTEGER,local_house_id INTEGER primary key autoincrement,fpp_house_id INTEGER,web_house_id INTEGER,mweb_url varchar(160),house_name varchar(30),is_synced INTEGER,house_title varchar(10),house_area INTEGER,house_huxin varchar(30),huxin_shi INTEGER,huxin_ting INTEGER,huxin_wei INTEGER,huxin_yang INTEGER,house_price INTEGER,house_fanghao varchar(20),house_louceng INTEGER,house_zonglouceng INTEGER,house_decorate INTEGER,house_orientation INTEGER,house_update_time LONG,house_create_time LONG,house_state INTEGER);");
		db.execSQL(CityDb.CREATE_TABLE);
		db.execSQL("create table upload_history(_id INTEGER primary key autoincrement,local_house_id INTEGER,fpp_house_id INTEGER,web_house_id INTEGER,mweb_url varchar(160),house_name varchar(30),is_synced INTEGER,house_title varchar(10),house_area INTEGER,house_huxin varchar(30),huxin_shi INTEGER,huxin_ting INTEGER,huxin_wei INTEGER,huxin_yang INTEGER,house_price INTEGER,house_fanghao varchar(20),house_louceng INTEGER,house_zonglouceng INTEGER,house_decorate INTEGER,house_orientation INTEGER,house_update_time LONG,house_create_time LONG,house_upload_time LONG,house_state INTEGER,house_status INTEGER,group_id LONG,export_type INTEGER);");
		db.execSQL(BitmapWithFilterAppliedDb.CREATE_TABLE);
	}

	private String getTag() {
		// Class.toString yields "class " followed by the full class name, and that whole string
		// becomes the log tag.
		return this.getClass().toString();
	}
}
