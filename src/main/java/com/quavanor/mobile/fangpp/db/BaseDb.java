package com.quavanor.mobile.fangpp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 各表的基类: 用前 checkDb 打开 db, 用完 closeDbAndCursor 关闭 db 和 cursor.
 */
public abstract class BaseDb {

	private Context context;
	protected SQLiteDatabase db;
	protected Cursor cursor;

	public BaseDb(Context context) {
		this.context = context;
	}

	/** 表名 */
	abstract String getTableName();

	/** db 没打开时从 DBHelper 取可写的库; 各表共用这一个库, 每个使用者持一份引用, close 只放掉自己的 */
	protected void checkDb() {
		if (db == null || !db.isOpen()) {
			db = DBHelper.getInstance(context).getWritableDatabase();
			db.acquireReference();
		}
	}

	public void closeDbAndCursor() {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		cursor = null;
		if (db != null && db.isOpen()) {
			db.close();
		}
		db = null;
	}

	/** 清空本表 */
	public void clearAllData() {
		try {
			checkDb();
			db.delete(getTableName(), null, null);
		} finally {
			closeDbAndCursor();
		}
	}

	public void beginTransaction() {
		checkDb();
		db.beginTransaction();
	}

	/** 标记事务成功并结束, 其间的修改一起提交 */
	public void endTransaction() {
		db.setTransactionSuccessful();
		db.endTransaction();
	}
}
