/*
 * Stores ads, a version info row, sticker categories, per-category unlock records and image blobs
 * in an SQLite database obtained from MyDbHelper. Each method asks the helper for a readable or
 * writable handle, runs one or two statements, and in most paths closes that handle before
 * returning. The sqlite field is overwritten by every call, so it carries nothing from one call to
 * the next. The update methods replace a table by deleting all rows and then inserting, but they
 * insert only when the delete removed something. A category counts as unlocked when its addlock
 * row has addlockstatus 1.
 */
package com.evnonex.global.stickers.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evnonex.global.stickers.model.Ads_Model;
import com.evnonex.global.stickers.model.ImageModel;
import com.evnonex.global.stickers.model.MasterCategory;
import com.evnonex.global.stickers.model.StickerItem;

import java.util.ArrayList;

public class DbDataSource {


    /**
     * Owns the database file; methods request handles from it rather than keeping one open.
     */
    private MyDbHelper dbHelper;
    /**
     * Reassigned by each method from the helper and usually closed by that same method, so its
     * value between calls should not be reused.
     */
    private SQLiteDatabase sqlite;
    /**
     * Projection used by getImagesByCatId; image_type is fetched but not copied into the
     * StickerItem.
     */
    private String[] IMAGES_TABLE_COLUMNS = new String[]{"cat_id", "image_url",
            "image_type", "image_data"};

    /**
     * Only builds the helper; no database handle is opened until a method requests one.
     */
    public DbDataSource(Context context) {

        dbHelper = new MyDbHelper(context);
    }

    /**
     * Empty; every data method fetches its own handle, so calling this is not needed before use.
     */
    public void openDatabase() throws SQLException {

    }

    /**
     * Any exception from closing is printed and swallowed.
     */
    public void closeDatabase() {
        try {
            dbHelper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Stuff for Ads

    public void insertIntoAdsTable(Ads_Model ads_model) {

        // Writes one ad row, mapping description to desc, icon_url to ad_icon and banner_url to
        // ad_banner; failures are printed rather than thrown, so callers get no signal that a row
        // was skipped.
        try {
            sqlite = dbHelper.getWritableDatabase();
            if (sqlite != null) {

                final ContentValues values = new ContentValues();
                values.put("name", ads_model.getName());
                values.put("desc", ads_model.getDescription());
                values.put("dest_url", ads_model.getDestination_url());
                values.put("package_id", ads_model.getPackage_id());
                values.put("priority", ads_model.getPriority());
                values.put("ad_icon", ads_model.getIcon_url());
                values.put("ad_banner", ads_model.getBanner_url());

                try {
                    sqlite.insert("ads", null, values);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Closing here means each loop iteration in updateAdsTable reopens a handle
                // through getWritableDatabase.
                sqlite.close();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns all ads ordered by the priority column, lowest first, because the orderBy argument
     * has no DESC.
     */
    public ArrayList<Ads_Model> getAdsInAscendingOrder() {

        ArrayList<Ads_Model> ads_modelArrayList = null;
        sqlite = dbHelper.getReadableDatabase();
        if (sqlite != null) {

            // ascending
            Cursor cursor = sqlite.query("ads", new String[]{"name", "dest_url",
                    "desc", "package_id", "priority", "ad_icon", "ad_banner"}, null, null, null, null, "priority");
            // moveToFirst is false for an empty table, so the method returns null rather than an
            // empty list.
            if (cursor.moveToFirst()) {

                //add cursor to adsarray list
                ads_modelArrayList = new ArrayList<>();
                do {
                    Ads_Model ads_model = new Ads_Model();
                    // Indices are looked up by column name, so the order of the projection above
                    // does not matter.
                    ads_model.setName(cursor.getString(cursor.getColumnIndex("name")));
                    ads_model.setDestination_url(cursor.getString(cursor.getColumnIndex("dest_url")));
                    ads_model.setDescription(cursor.getString(cursor.getColumnIndex("desc")));
                    ads_model.setPackage_id(cursor.getString(cursor.getColumnIndex("package_id")));
                    ads_model.setPriority(cursor.getInt(cursor.getColumnIndex("priority")));
                    ads_model.setIcon_url(cursor.getString(cursor.getColumnIndex("ad_icon")));
                    ads_model.setBanner_url(cursor.getString(cursor.getColumnIndex("ad_banner")));


                    ads_modelArrayList.add(ads_model);

                } while (cursor.moveToNext());
            }
            cursor.close();
            sqlite.close();
        }
        return ads_modelArrayList;

    }


    /**
     * Replaces all ads with the given array by deleting every row and inserting each model through
     * insertIntoAdsTable. Example: with 3 stored ads and an array of 5, the table ends with 5
     * rows; with 0 stored ads the delete returns 0, nothing is inserted and the table stays empty.
     */
    public void updateAdsTable(Ads_Model[] ads_models) {
        sqlite = dbHelper.getWritableDatabase();
        if (sqlite != null) {
            // A null where clause removes every row and returns the number removed.
            int count = sqlite.delete("ads", null, null);
            if (count > 0) {
                for (Ads_Model ads_model : ads_models) {
                    // Each call opens and closes its own handle.
                    insertIntoAdsTable(ads_model);
                }
            }
        }
    }

    /**
     * Adds one infoSticker row holding the category count, type and version.
     */
    public int insertIntoInfoTable(int category_count, String category_type, String category_version) {
        long id = 0L;
        sqlite = dbHelper.getWritableDatabase();

        try {

            final ContentValues values = new ContentValues();
            values.put("cat_count", category_count);
            values.put("cat_type", category_type);
            values.put("version", category_version);

            if (sqlite != null) {


                try {
                    id = sqlite.insert("infoSticker", null, values);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                sqlite.close();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Row id narrowed to int; 0 when the handle was null or insert threw, and -1 when
        // SQLiteDatabase.insert reports a failed insert.
        return (int) id;

    }

    /**
     * Locks every category again by deleting all unlock rows.
     */
    public void lockAllCategory() {
        sqlite = dbHelper.getWritableDatabase();
        if (sqlite != null) {

            // With no where clause this removes unlock rows for every category, including those
            // written by unLockCategory.
            sqlite.delete("addlock", null, null);
            sqlite.close();
        }
    }

    /**
     * Replaces the info row, but the new row is inserted only when the delete removed at least one
     * row. Example: on an empty table the delete returns 0, nothing is inserted and 0 is returned,
     * so insertIntoInfoTable has to create the first row.
     */
    public int updateInfoTable(int category_count, String category_type, String category_version) {
        long id = 0L;
        try {
            sqlite = dbHelper.getWritableDatabase();
            if (sqlite != null) {

                int count = sqlite.delete("infoSticker", null, null);
                if (count > 0) {

                    final ContentValues values = new ContentValues();
                    values.put("cat_count", category_count);
                    values.put("cat_type", category_type);
                    values.put("version", category_version);

                    if (sqlite != null) {
                        try {
                            id = sqlite.insert("infoSticker", null, values);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                }
                // Reached whether or not the insert ran, so the handle is closed on both branches.
                sqlite.close();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return (int) id;

    }

    /**
     * Returns null when infoSticker is empty.
     */
    public String getVersionNameFromInfo() {
        String version = null;
        sqlite = dbHelper.getReadableDatabase();
        if (sqlite != null) {
            Cursor cursor = sqlite.query("infoSticker", new String[]{"version"}, null, null, null, null, null);
            // With several rows, whichever the query returns first is used, since no order is
            // given.
            if (cursor.moveToFirst()) {

                version = cursor.getString(cursor.getColumnIndex("version"));
            }
            cursor.close();
            sqlite.close();

        }
        return version;
    }

    /**
     * Inserts a category with cat_version and json as empty strings and lock_status as 0; returns
     * the row id as int, or 0 when the handle was null or insert threw.
     */
    public int insertIntoCategory(MasterCategory masterCategory) {
        long id = 0L;
        sqlite = dbHelper.getWritableDatabase();

        try {
            if (sqlite != null) {

                final ContentValues values = new ContentValues();
                values.put("cat_name", masterCategory.getCat_Name());
                values.put("cat_id", masterCategory.getCat_Id());
                values.put("lock_type", masterCategory.getLock());
                values.put("icon_url", masterCategory.getIcon_Image());
                values.put("banner_url", masterCategory.getBanner_Image());
                values.put("product_id", masterCategory.getInapp_product_id());
                values.put("cat_version", "");
                values.put("lock_status", 0);
                values.put("item_count", masterCategory.getCount());
                values.put("json", "");

                try {
                    id = sqlite.insert("category", null, values);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                sqlite.close();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (int) id;

    }


    /**
     * Builds an array sized by the cursor count; the result is null when the table is empty or the
     * query throws.
     */
    public MasterCategory[] getAllCategories() {

        MasterCategory[] categoryArrayList = null;
        sqlite = dbHelper.getWritableDatabase();
        if (sqlite != null) {

            Cursor cursor = null;
            try {
                // Only six columns are read, so product id and item count are not set on the
                // returned objects.
                cursor = sqlite.query("category", new String[]{"cat_name", "cat_id",
                        "lock_type", "icon_url", "banner_url", "lock_status"}, null, null, null, null, null);


                if (cursor.getCount() > 0) {

                    // The array length equals the row count and the loop visits each row once, so
                    // i stays within bounds.
                    categoryArrayList = new MasterCategory[cursor.getCount()];
                    int i = 0;
                    if (cursor.moveToFirst()) {


                        do {
                            MasterCategory masterCategory = new MasterCategory();
                            masterCategory.setCat_Name(cursor.getString(cursor.getColumnIndex("cat_name")));
                            masterCategory.setCat_Id(cursor.getInt(cursor.getColumnIndex("cat_id")));
                            masterCategory.setLock(cursor.getInt(cursor.getColumnIndex("lock_type")));
                            masterCategory.setIcon_Image(cursor.getString(cursor.getColumnIndex("icon_url")));
                            masterCategory.setBanner_Image(cursor.getString(cursor.getColumnIndex("banner_url")));
                            masterCategory.setLock_Status(cursor.getInt(cursor.getColumnIndex("lock_status")));

                            categoryArrayList[i] = masterCategory;
                            i++;

                        } while (cursor.moveToNext());


                    }


                }
            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                // The cursor is closed even when reading throws; the exception itself was already
                // printed and swallowed.
                if (cursor != null) {
                    cursor.close();
                }
            }

            sqlite.close();

        }
        return categoryArrayList;


    }

    /**
     * True when at least one category row has this cat_id; the id is bound as a string argument.
     */
    public boolean isCategoryAvailable(int catid) {
        sqlite = dbHelper.getReadableDatabase();
        if (sqlite != null) {
            String where = "cat_id=?";

            String[] whereArgs = {String.valueOf(catid)};

            // A null projection selects every column, but only the row count is used.
            Cursor cursor = sqlite.query("category", null, where, whereArgs, null, null, null);
            int count = cursor.getCount();
            cursor.close();
            sqlite.close();
            return count > 0;

        }
        return false;
    }

    /**
     * Records an unlock as an addlock row with status 1 and the package id; this method does not
     * check for an existing row for the same category.
     */
    public void unLockCategory(int catid, String package_id) {

        sqlite = dbHelper.getWritableDatabase();
        if (sqlite != null) {

            final ContentValues values = new ContentValues();

            values.put("addlockstatus", 1);
            values.put("catid", catid);
            values.put("addlockPackage", package_id);

            try {
                sqlite.insert("addlock", null, values);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            sqlite.close();

        }
    }

    /**
     * Removes every addlock row for this category, after which isCategoryLockStatusUnlocked
     * returns false for it.
     */
    public void lockCategory(int catid) {
        sqlite = dbHelper.getWritableDatabase();
        if (sqlite != null) {

            String where = "catid =?";
            String[] whereArgs = {(String.valueOf(catid))};
            sqlite.delete("addlock", where, whereArgs);
            sqlite.close();
        }
    }

    /**
     * True only if the first matching addlock row has addlockstatus 1; no row, or any other value,
     * gives false.
     */
    public boolean isCategoryLockStatusUnlocked(int catid) {
        sqlite = dbHelper.getReadableDatabase();
        if (sqlite != null) {
            boolean is_unlocked = false;
            String where = "catid=?";

            String[] whereArgs = {String.valueOf(catid)};

            Cursor cursor = sqlite.query("addlock", new String[]{"addlockstatus"}, where, whereArgs, null, null, null);
            if (cursor.moveToFirst()) {
                int value = cursor.getInt(cursor.getColumnIndex("addlockstatus"));
                if (value == 1) {
                    is_unlocked = true;
                }
            }
            cursor.close();
            sqlite.close();
            return is_unlocked;

        }
        return false;
    }


    /**
     * Returns the category's lock_type, or the fallback 11 when no row matches or the handle is
     * null.
     */
    public int getCategoryLockType(int cat_id) {
        sqlite = dbHelper.getReadableDatabase();
        if (sqlite != null) {
            int lockType = 11;

            String where = "cat_id=?";

            String[] whereArgs = {String.valueOf(cat_id)};

            Cursor cursor = sqlite.query("category", new String[]{"lock_type"}, where, whereArgs, null, null, null);
            if (cursor.moveToFirst()) {
                lockType = cursor.getInt(cursor.getColumnIndex("lock_type"));
            }
            cursor.close();
            sqlite.close();
            return lockType;

        }
        return 11;
    }


    /**
     * Stores one image blob with its category, url and type, returning the row id, or 0 when the
     * handle was null or an exception was caught.
     */
    public long insertImage(ImageModel imageModel) {

        long rowIt = 0;

        try {
            sqlite = dbHelper.getWritableDatabase();

            final ContentValues values = new ContentValues();

            values.put("cat_id", imageModel.getCat_id());
            values.put("image_url", imageModel.getUrl());
            values.put("image_type", imageModel.getType());
            values.put("image_data", imageModel.getImageBytes());
            if (sqlite != null) {
                try {
                    rowIt = sqlite.insert("images", null, values);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                sqlite.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowIt;
    }

    /**
     * True when images holds at least one row; queryNumEntries counts rows without loading them.
     */
    public boolean checkImagesTable() {
        long count = 0;
        sqlite = dbHelper.getWritableDatabase();
        if (sqlite != null) {

            count = DatabaseUtils.queryNumEntries(sqlite, "images");
            sqlite.close();

        }
        return count > 0;


    }

    /**
     * Returns the blob of the first image whose url matches, or null when none does.
     */
    public byte[] getImageByUrl(String url) {
        byte[] data = null;
        sqlite = dbHelper.getReadableDatabase();
        if (sqlite != null) {

            Cursor cursor = null;

            try {
                String where = "image_url=?";

                // String.valueOf turns a null url into the text null, so such a call matches only
                // a row stored with that text.
                String[] whereArgs = {String.valueOf(url)};

                cursor = sqlite.query("images", new String[]{"image_data"}, where, whereArgs, null, null, null);

                if (cursor.moveToFirst()) {
                    data = cursor.getBlob(cursor.getColumnIndex("image_data"));
                }


            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            sqlite.close();

        }
        return data;

    }

    /**
     * Clears both tables and returns true only when each delete removed at least one row. Example:
     * 4 categories and 0 images removes the categories but returns false.
     */
    public boolean deleteImagesAndCategoryTable() {

        sqlite = dbHelper.getWritableDatabase();

        if (sqlite != null) {

            int categories_deleted = sqlite.delete("category", null, null);
            int images_deleted = sqlite.delete("images", null, null);
            sqlite.close();
            if (categories_deleted > 0 && images_deleted > 0) {
                return true;
            } else {
                return false;
            }

        }
        return false;
    }


    /**
     * Returns every image of one category and type as StickerItems, or null when none match.
     */
    public StickerItem[] getImagesByCatId(int catid, int type) {
        StickerItem[] stickerItems = null;
        sqlite = dbHelper.getReadableDatabase();
        if (sqlite != null) {

            Cursor cursor = null;

            try {
                String where = "cat_id=? and image_type =?";

                String[] whereArgs = {String.valueOf(catid), String.valueOf(type)};

                cursor = sqlite.query("images", IMAGES_TABLE_COLUMNS, where, whereArgs, null, null, null);


                // The array is allocated only after moveToFirst succeeds, sized to the cursor
                // count.
                if (cursor.moveToFirst()) {

                    stickerItems = new StickerItem[cursor.getCount()];
                    int i = 0;
                    do {
                        StickerItem stickerItem = new StickerItem();
                        // item_id receives the category id, so all items returned from one call
                        // share the same item_id.
                        stickerItem.setItem_id(cursor.getInt(cursor.getColumnIndex("cat_id")));
                        stickerItem.setActualitem_url(cursor.getString(cursor.getColumnIndex("image_url")));
                        byte[] data = cursor.getBlob(cursor.getColumnIndex("image_data"));
                        stickerItem.setImageBytes(data);
                        stickerItems[i] = stickerItem;
                        i++;

                    } while (cursor.moveToNext());
                }


            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            sqlite.close();

        }
        return stickerItems;
    }

}
