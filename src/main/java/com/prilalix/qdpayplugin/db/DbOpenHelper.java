/*
 * Creates and upgrades the schema for the database that DbManager opens. A new database gets both
 * tables with all columns at once. An existing one is upgraded by adding the columns its old
 * version lacks.
 */
package com.prilalix.qdpayplugin.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DbOpenHelper extends SQLiteOpenHelper {
	final DbManager manager;

	public DbOpenHelper(DbManager manager, Context context, String name,
						SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.manager = manager;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Already includes app_version and eqstyle, so fresh installs need none of the onUpgrade
		// steps.
		db.execSQL("create table if not exists driver_type"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"type string," +
				"name string," +
				"os string," +
				"drivertype string," +
				"driverversion string," +
				"driver string," +
				"app_version string,"+
				"eqstyle string);");
		
		db.execSQL("create table if not exists num_secret_key"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"usereqno string," +
				"publickey string," +
				"privatekey string);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The checks are independent, not else-if: from version 1 both columns are added, from 2
		// or 3 only eqstyle, and from 4 or above nothing.
		if (oldVersion<=1) {
			db.execSQL("alter table driver_type add app_version string;");
		}
		
		if (oldVersion<=3) {
			db.execSQL("alter table driver_type add eqstyle string;");
		}
	}
}
