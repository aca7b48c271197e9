/*
 * Creates the SQLite table that holds picture records: an autoincrement _id plus text columns,
 * with URL, order number and merchant number NOT NULL. onUpgrade does nothing, so raising the
 * version leaves the existing table unchanged.
 */
package com.prilalix.xqd.picstore;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PicDbHelper extends SQLiteOpenHelper {


    /**
     * The null argument selects the default cursor factory.
     */
    public PicDbHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // if not exists makes a repeated create harmless; the column picresoure keeps this
        // spelling, and PicRecordStore uses the same name.
        sqLiteDatabase.execSQL("create table if not exists theif_table(_id integer primary key autoincrement,"
                + "picurl text not null,"
                + "picsimilarity text ,"
                + "picordernum text not null,"
                + "picappversion text ,"
                + "picdevicetype text ,"
                + "picsystemname text ,"
                + "picsystemversion text ,"
                + "picpaymoney text ,"
                + "picmerchantno text not null,"
                + "pictype text ,"
                + "picresoure text ,"
                + "piclocation text ,"
                + "picticket text ,"
                + "picremark1 text ,"
                + "picremark2 text )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
