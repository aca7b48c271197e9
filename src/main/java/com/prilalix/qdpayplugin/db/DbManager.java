/*
 * Wraps a SQLite database opened through DbOpenHelper and offers row count, insert, query, update
 * and delete on named tables. Call open first, because every other method uses the helper that
 * open creates. Each method fetches the writable database again before use, so the db field always
 * holds the handle returned by the latest call.
 */
package com.prilalix.qdpayplugin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库操作类型
 * 
 */
public class DbManager {
	/**
	 * Null until open runs, so calling any other method first throws NullPointerException.
	 */
	private DbOpenHelper  helper;
	private SQLiteDatabase db;


	/**
	 * 获取通过条件所有记录的大小
	 * 
	 * @param tableName
	 * @param whereClause
	 * @return
	 */
	public int countRows(String tableName, String whereClause) {
		db = helper.getWritableDatabase();
		StringBuffer countString = new StringBuffer();
		// The where clause is pasted in as raw SQL, e.g. ("num_secret_key", "usereqno='7'") gives
		// SELECT count(*) FROM num_secret_key WHERE usereqno='7'.
		countString.append("SELECT ").append("count(*)").append(" FROM ")
				.append(tableName).append(" WHERE ").append(whereClause);

		Cursor cursor = db.rawQuery(countString.toString(), null);
		// count(*) always yields exactly one row, so the first row exists even when nothing
		// matches.
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	/**
	 * 插入一条数据，返回id
	 * 
	 * @param tableName
	 * @param values
	 * @return long id
	 */
	public long insertRow(String tableName, ContentValues values) {
		db = helper.getWritableDatabase();
		// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
		return db.insert(tableName, null, values);
	}

	/**
	 * 查询数据
	 * 
	 * @param tableName
	 * @param columns
	 * @param whereClause
	 * @return
	 */
	public Cursor query(String tableName, String columns, String whereClause) {
		Cursor cursor = null;
		db = helper.getWritableDatabase();
		StringBuffer querySQL = new StringBuffer();
		
		// A null clause selects every row in storage order, while a clause adds a filter and sorts
		// by _id descending, so the newest rows come first.
		if (whereClause == null) {
			querySQL.append("SELECT ").append(columns).append(" FROM ").append(
					tableName);
		} else {
			querySQL.append("SELECT ").append(columns).append(" FROM ").append(
					tableName).append(" where ").append(whereClause).append(
					" order by _id desc ");
		}
		try {
			cursor = db.rawQuery(querySQL.toString(), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null if rawQuery threw; otherwise the caller owns the cursor and must close it.
		return cursor;
	}

	public void close() {
		db = helper.getWritableDatabase();
		db.close();
		helper.close();

	}

	public void open(Context context, String dbName, int dbVersion) {
		helper = new DbOpenHelper(this, context, dbName, null, dbVersion);
		db = helper.getWritableDatabase();
	}

	public boolean updateRows(String tableName, ContentValues values,
			String whereClause, String[] whereArgs) {
		db = helper.getWritableDatabase();
		// True only when at least one row was changed.
		return this.db.update(tableName, values, whereClause, whereArgs) > 0;
	}

	/**
	 * 删除数据
	 * 
	 * @param tableName
	 * @param whereClause
	 * @param whereArgs
	 * @return
	 */
	public boolean deleteRows(String tableName, String whereClause,
			String[] whereArgs) {
		db = helper.getWritableDatabase();
		// True only when at least one row was deleted.
		return this.db.delete(tableName, whereClause, whereArgs) > 0;

	}


	/**
	 * @param tableName
	 * @param columns
	 * @return
	 */
	public Cursor queryColumns(String tableName, String columns) {
		return query(tableName, columns, null);
	}
}
