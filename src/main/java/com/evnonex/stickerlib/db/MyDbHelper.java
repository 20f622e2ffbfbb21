/*
 * Opens the sticker library's SQLite file at version 1. When the file is first created, five
 * tables are made: master info, categories, stored images with their previews, promoted apps and
 * ad locks.
 */
package com.evnonex.stickerlib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the sticker library's database (its own file, apart from the global stickers') with the tables
 * DbDataSource reads and writes.
 */
public class MyDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "stickerlib.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing files instead of
     * onCreate.
     */
    private static final int DATABASE_VERSION = 1;

    public MyDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No column is a key or unique, so these tables do not stop duplicate rows.
        db.execSQL("CREATE TABLE infoSticker (cat_count INTEGER, cat_type TEXT, version TEXT)");
        db.execSQL("CREATE TABLE category (cat_name TEXT, cat_id INTEGER, lock_type INTEGER, icon_url TEXT,"
                + " banner_url TEXT, product_id TEXT, cat_version TEXT, lock_status INTEGER, item_count INTEGER, json TEXT)");
        // Image and preview bytes are kept as BLOBs beside their urls, so a stored copy can be
        // found by url.
        db.execSQL("CREATE TABLE images (cat_id INTEGER, image_url TEXT, image_type INTEGER, image_data BLOB,"
                + " preview_url TEXT, preview_type INTEGER, preview_data BLOB)");
        db.execSQL("CREATE TABLE ads (name TEXT, desc TEXT, dest_url TEXT, package_id TEXT, priority INTEGER,"
                + " ad_icon TEXT, ad_banner TEXT)");
        db.execSQL("CREATE TABLE addlock (addlockstatus INTEGER, catid INTEGER, addlockPackage TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
