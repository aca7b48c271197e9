/*
 * Wraps PicDbHelper to insert, list and delete PicRecord rows in theif_table of theif_pic.db at
 * version 1. Each method opens the database, does one operation and closes it before returning
 * normally, so no connection is held between calls.
 */
package com.prilalix.xqd.picstore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class PicRecordStore {
    /**
     * Created once per store; the table is made through PicDbHelper.onCreate the first time a
     * database is opened.
     */
    private PicDbHelper dbHelper;

    public PicRecordStore(Context context) {
        dbHelper = new PicDbHelper(context, "theif_pic.db", 1);
    }

    /**
     * 记录的插入
     */
    public long insertRecord(PicRecord record) {
        // recordId is not written, so SQLite assigns _id. insert returns the new row id, or -1
        // when the row is rejected, for example because of a null order number, URL or merchant
        // number.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("picappversion", record.getPicAppVersion());
        values.put("picdevicetype", record.getPicDeviceType());
        values.put("piclocation", record.getPicLocation());
        values.put("picmerchantno", record.getPicMerchantNo());
        values.put("picordernum", record.getPicOrderNum());
        values.put("picpaymoney", record.getPicPayMoney());
        values.put("picremark1", record.getPicRemark1());
        values.put("picremark2", record.getPicRemark2());
        values.put("picresoure", record.getPicResource());
        values.put("picsimilarity", record.getPicSimilarity());
        values.put("picsystemname", record.getPicSystemName());
        values.put("picsystemversion", record.getPicSystemVersion());
        values.put("picticket", record.getPicTicket());
        values.put("pictype", record.getPicType());
        values.put("picurl", record.getPicUrl());
        long id = db.insert("theif_table", null, values);
        db.close();
        return id;
    }

    /**
     * 记录的查询
     */
    public ArrayList queryAll() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ArrayList detailList = null;
        PicRecord record = null;
        Cursor cursor = db.rawQuery("select * from theif_table", null);
        // detailList stays null only if no cursor came back; an empty table gives an empty list.
        if (cursor != null) {
            detailList = new ArrayList();
            while (cursor.moveToNext()) {
                record = new PicRecord();
                // Concatenating with an empty string turns a NULL column into the text null.
                // Example: a row with no picremark1 yields a record whose remark is the
                // four-letter word null, not a Java null.
                record.setRecordId("" + cursor.getString(cursor.
                        getColumnIndex("_id")));
                record.setPicAppVersion("" + cursor.
                        getString(cursor.getColumnIndex("picappversion")));
                record.setPicDeviceType("" + cursor.
                        getString(cursor.getColumnIndex("picdevicetype")));
                record.setPicLocation("" + cursor.
                        getString(cursor.getColumnIndex("piclocation")));
                record.setPicMerchantNo("" + cursor.
                        getString(cursor.getColumnIndex("picmerchantno")));
                record.setPicOrderNum("" + cursor.
                        getString(cursor.getColumnIndex("picordernum")));
                record.setPicPayMoney("" + cursor.
                        getString(cursor.getColumnIndex("picpaymoney")));
                record.setPicRemark1("" + cursor.
                        getString(cursor.getColumnIndex("picremark1")));
                record.setPicRemark2("" + cursor.
                        getString(cursor.getColumnIndex("picremark2")));
                record.setPicResource("" + cursor.
                        getString(cursor.getColumnIndex("picresoure")));
                record.setPicSimilarity("" + cursor.
                        getString(cursor.getColumnIndex("picsimilarity")));
                record.setPicSystemName("" + cursor.
                        getString(cursor.getColumnIndex("picsystemname")));
                record.setPicSystemVersion("" + cursor.
                        getString(cursor.getColumnIndex("picsystemversion")));
                record.setPicTicket("" + cursor.
                        getString(cursor.getColumnIndex("picticket")));
                record.setPicType("" + cursor.
                        getString(cursor.getColumnIndex("pictype")));
                record.setPicUrl("" + cursor.
                        getString(cursor.getColumnIndex("picurl")));
                detailList.add(record);
            }
            // The cursor is closed before the database it reads from.
            cursor.close();
        }
        db.close();
        return detailList;
    }

    /**
     * 记录的删除
     */
    public int deleteRecord(int _id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The id is written straight into the where clause. The result is the number of rows
        // removed, which is 0 when no row has that id.
        int result = db.delete("theif_table", "_id=" + _id, null);
        db.close();
        return result;
    }
}
