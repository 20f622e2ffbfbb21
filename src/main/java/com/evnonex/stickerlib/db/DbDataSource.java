/*
 * Stores sticker-library data in local SQLite tables: ads, infoSticker (category count, type and
 * version), category, addlock (per-category unlock records) and images, which holds downloaded
 * image and preview bytes with their urls. Every method gets a fresh database from the helper into
 * the shared sqlite field, runs one query or write, and most close it again before returning, so
 * callers need no prior open call. Reads map cursor rows onto the model objects, and an empty
 * result gives null rather than an empty array, list or string. A private SharedPreferences file
 * is read only to mark which sticker urls are selected.
 */
package com.evnonex.stickerlib.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.evnonex.stickerlib.model.Ads_Model;
import com.evnonex.stickerlib.model.ImageModel;
import com.evnonex.stickerlib.model.MasterCategory;
import com.evnonex.stickerlib.model.StickerItem;

import java.util.ArrayList;

//this class is made for handling the local sqlite all many operations
public class DbDataSource {

    /**
     * Name of the private preferences file whose entries, keyed by image url, decide whether a
     * sticker item comes back as selected.
     */
    private String MY_LOCK_PREF = "my_lock_pref";
    private SharedPreferences sharedpreferences;

    /**
     * Each public method asks this helper for a database instead of keeping one open between
     * calls.
     */
    private MyDbHelper dbHelper;
    /**
     * Reassigned at the start of each method, so it only ever holds the database of the most
     * recent call.
     */
    private SQLiteDatabase sqlite;
    /**
     * Columns read by getImagesByCatId; their order does not matter because every value is fetched
     * through getColumnIndex by name.
     */
    private String[] IMAGES_TABLE_COLUMNS = {"cat_id", "image_url",
            "image_type", "image_data", "preview_url",
            "preview_type", "preview_data"};

    /**
     * Only opens the preferences and creates the helper; no database is opened until a method
     * needs one.
     */
    public DbDataSource(Context context) {
        sharedpreferences = context.getSharedPreferences(MY_LOCK_PREF,
                Context.MODE_PRIVATE);
        dbHelper = new MyDbHelper(context);
    }

    public void openDatabase() {
    }

    public void closeDatabase() {
        try {
            // Closes whatever the helper has open; any failure is printed and swallowed.
            dbHelper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }





    //ADS-------
    public void insertIntoAdsTable(Ads_Model model) {
        // Maps each Ads_Model field to its ads column (description to desc, destination url to
        // dest_url, icon url to ad_icon, banner url to ad_banner); any exception is printed and
        // that ad is not stored.
        try {
            sqlite = dbHelper.getWritableDatabase();
            if (sqlite != null) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("name", model.getName());
                contentValues.put("desc", model.getDescription());
                contentValues.put("dest_url", model.getDestination_url());
                contentValues.put("package_id", model.getPackage_id());
                contentValues.put("priority", model.getPriority());
                contentValues.put("ad_icon", model.getIcon_url());
                contentValues.put("ad_banner", model.getBanner_url());
                sqlite.insert("ads", null, contentValues);
                // Closed right after the insert, which lets updateAdsTable call this once per ad
                // without sharing a database.
                sqlite.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns ads sorted by the priority column ascending, so priorities 3, 1, 2 come back in the
     * order 1, 2, 3; returns null, not an empty list, when the table has no rows.
     */
    public ArrayList<Ads_Model> getAdsInAscendingOrder() {
        ArrayList<Ads_Model> ads_list = null;
        sqlite = dbHelper.getReadableDatabase();
        if (sqlite != null) {
            Cursor cur = sqlite.query("ads", new String[]{"name",
                    "dest_url", "desc", "package_id",
                    "priority", "ad_icon",
                    "ad_banner"}, null, null, null, null, "priority");
            if (cur.moveToFirst()) {
                ads_list = new ArrayList<>();
                do {
                    Ads_Model m = new Ads_Model();
                    m.setName(cur.getString(cur.getColumnIndex("name")));
                    m.setDestination_url(cur.getString(cur.getColumnIndex("dest_url")));
                    m.setDescription(cur.getString(cur.getColumnIndex("desc")));
                    m.setPackage_id(cur.getString(cur.getColumnIndex("package_id")));
                    m.setPriority(cur.getInt(cur.getColumnIndex("priority")));
                    m.setIcon_url(cur.getString(cur.getColumnIndex("ad_icon")));
                    m.setBanner_url(cur.getString(cur.getColumnIndex("ad_banner")));
                    ads_list.add(m);
                } while (cur.moveToNext());
            }
            cur.close();
            sqlite.close();
        }
        return ads_list;
    }

    public void updateAdsTable(Ads_Model[] ads) {
        sqlite = dbHelper.getWritableDatabase();
        if (sqlite != null) {
            // A null where clause deletes every row, and num is the count removed.
            int num = sqlite.delete("ads", null, null);
            // Inserts run only when at least one row was deleted, so with an already empty ads
            // table the given array is not written; each insert opens and closes its own database.
            if (num > 0) {
                for (Ads_Model model : ads) {
                    insertIntoAdsTable(model);
                }
            }
        }
    }

    //ADS ENDS HERE-----


    //INFO----

    public int insertIntoInfoTable(int cat_count, String cat_type, String version_name) {
        // Stays 0 when the database is null or an exception is thrown; otherwise it is the new row
        // id narrowed to int, which SQLiteDatabase.insert sets to -1 on failure.
        int ret = 0;
        sqlite = dbHelper.getWritableDatabase();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("cat_count", cat_count);
            contentValues.put("cat_type", cat_type);
            contentValues.put("version", version_name);
            if (sqlite != null) {
                ret = (int) sqlite.insert("infoSticker", null, contentValues);
                sqlite.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;

    }

    public int updateInfoTable(int cat_count, String cat_type, String version_name) {
        int ret = 0;
        try {
            sqlite = dbHelper.getWritableDatabase();
            if (sqlite != null) {
                // All info rows are removed before the new one is written, keeping at most one
                // record from this method.
                int num = sqlite.delete("infoSticker", null, null);
                    // The new row is inserted only if something was deleted; with an empty table
                    // the method returns 0 and the table stays empty.
                    if (num > 0) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("cat_count", cat_count);
                        contentValues.put("cat_type", cat_type);
                        contentValues.put("version", version_name);
                        if (sqlite != null)
                            ret = (int) sqlite.insert("infoSticker", null, contentValues);
                }
                sqlite.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Reads the version from the first infoSticker row, or returns null when the table is empty.
     */
    public String getVersionNameFromInfo() {
        String ver_name = null;
        sqlite = dbHelper.getReadableDatabase();
        if (sqlite != null) {
            Cursor cur = sqlite.query("infoSticker", new String[]{"version"},
                    null, null, null, null, null);
            if (cur.moveToFirst()) {
                ver_name = cur.getString(cur.getColumnIndex("version"));
            }
            cur.close();
            sqlite.close();
        }
        return ver_name;
    }
    //INFO ENDS HERE-----

    //these methods for table category...
    public int insertIntoCategory(MasterCategory master) {
        // A new category starts with an empty cat_version and json and lock_status 0, while lock
        // type, product id and item count come from the master record.
        sqlite = dbHelper.getWritableDatabase();
        int row_id = 0;
        try {
            if (sqlite != null) {
                ContentValues cv = new ContentValues();
                cv.put("cat_name", master.getCat_Name());
                cv.put("cat_id", master.getCat_Id());
                cv.put("lock_type", master.getLock());
                cv.put("icon_url", master.getIcon_Image());
                cv.put("banner_url", master.getBanner_Image());
                cv.put("product_id", master.getInapp_product_id());
                cv.put("cat_version", "");
                cv.put("lock_status", 0);
                cv.put("item_count", master.getCount());
                cv.put("json", "");
                // The long row id is cast to int; insert returns -1 when the row cannot be
                // written.
                row_id = (int) sqlite.insert("category", null, cv);
                sqlite.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return row_id;
    }

    /**
     * Builds one MasterCategory per row in table order; only name, id, lock type, icon, banner and
     * lock status are read, so other fields are not set here.
     */
    public MasterCategory[] getAllCategories() {
        MasterCategory[] cat_arry = null;
        Cursor rs = null;
        sqlite = dbHelper.getWritableDatabase();
        if (sqlite != null) {
            try {
                rs = sqlite.query("category", new String[]{"cat_name",
                                "cat_id", "lock_type", "icon_url",
                                "banner_url", "lock_status"},
                        null, null, null, null, null);
                // The array is allocated only when rows exist, so an empty table, or an exception
                // before this point, returns null.
                if (rs.getCount() > 0) {
                    cat_arry = new MasterCategory[rs.getCount()];
                    int i = 0;
                    if (rs.moveToFirst()) {
                        do {
                            MasterCategory master = new MasterCategory();
                            master.setCat_Name(rs.getString(rs.getColumnIndex("cat_name")));
                            master.setCat_Id(rs.getInt(rs.getColumnIndex("cat_id")));
                            master.setLock(rs.getInt(rs.getColumnIndex("lock_type")));
                            master.setIcon_Image(rs.getString(rs.getColumnIndex("icon_url")));
                            master.setBanner_Image(rs.getString(rs.getColumnIndex("banner_url")));
                            master.setLock_Status(rs.getInt(rs.getColumnIndex("lock_status")));
                            cat_arry[i] = master;
                            i++;
                        } while (rs.moveToNext());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (rs != null)
                    rs.close();
            }
            // The cursor is already closed in finally; the database is closed after it whether or
            // not reading threw.
            sqlite.close();
        }
        return cat_arry;
    }

    /**
     * True when at least one category row has this id; all columns are selected because only the
     * row count is checked.
     */
    public boolean isCategoryAvailable(int cat_id) {
        boolean ret = false;
        sqlite = dbHelper.getReadableDatabase();
        if (sqlite != null) {
            Cursor cur = sqlite.query("category",
                    null,
                    "cat_id=?", new String[]{String.valueOf(cat_id)}, null, null, null);
            ret = cur.getCount() > 0;
            cur.close();
            sqlite.close();
        }
        return ret;
    }

    public void unLockCategory(int cat_id, String package_name) {
        sqlite = dbHelper.getWritableDatabase();
        if (sqlite != null) {
            ContentValues cv = new ContentValues();
            // Unlocking is stored as a row in addlock with status 1, the category id and a package
            // name, apart from the category table's lock_status column.
            cv.put("addlockstatus", 1);
            cv.put("catid", cat_id);
            cv.put("addlockPackage", package_name);
            sqlite.insert("addlock", null, cv);
            sqlite.close();
        }
    }

    public void lockCategory(int cat_id) {
        sqlite = dbHelper.getWritableDatabase();
        if (sqlite != null) {
            // Removes every addlock row for the id, so the category reads as locked again
            // afterwards.
            sqlite.delete("addlock", "catid =?", new String[]{String.valueOf(cat_id)});
            sqlite.close();
        }
    }


    /**
     * True only when the first addlock row for the id has status 1; with no row the category
     * counts as locked.
     */
    public boolean isCategoryLockStatusUnlocked(int cat_id) {
        boolean ret = false;
        sqlite = dbHelper.getReadableDatabase();
        if (sqlite != null) {
            Cursor cur = sqlite.query("addlock", new String[]{"addlockstatus"},
                    "catid=?", new String[]{String.valueOf(cat_id)}, null, null, null);
            if (cur.moveToFirst()) {
                ret = cur.getInt(cur.getColumnIndex("addlockstatus")) == 1;
            }
            cur.close();
        }
        return ret;
    }


    public int  getCategoryLockType(int cat_id) {

            // Returns 11 when no category row matches the id; otherwise the stored lock_type.
            int ret = 11;
            sqlite = dbHelper.getReadableDatabase();
            if (sqlite != null) {
                Cursor cur = sqlite.query("category", new String[]{"lock_type"},
                        "cat_id=?", new String[]{String.valueOf(cat_id)}, null, null, null);
                if (cur.moveToFirst()) {
                    ret = cur.getInt(cur.getColumnIndex("lock_type"));
                }
                cur.close();
                sqlite.close();
            }
            return ret;

    }


    //category table ends here....


    //these methods are for images table...
    public long insertImage(ImageModel img) {
        // Stays 0 when the database is null or an exception is thrown, and becomes -1 if insert
        // reports failure; both blobs are stored with their urls so later lookups need only the
        // url.
        long rowId = 0;
        try {
            sqlite = dbHelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("cat_id", img.getCat_id());
            contentValues.put("image_url", img.getUrl());
            contentValues.put("image_type", (img.getType()));
            contentValues.put("image_data", img.getImageBytes());
            contentValues.put("preview_url", img.getPreview_url());
            contentValues.put("preview_type",img.getPreview_type() );
            contentValues.put("preview_data", img.getPriveiw_imgByte());
            if (sqlite != null) {
                try {
                    rowId = sqlite.insert("images", null, contentValues);
                } catch (Exception e) {
                    e.printStackTrace
                            ();
                }
                sqlite.close();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowId;
    }

    /**
     * Returns the first matching category name or null; the finally block closes the cursor even
     * if reading throws.
     */
    public String getCatNameByCatId(int catId) {
        String catName = null;
        sqlite = dbHelper.getReadableDatabase();
        Cursor rs = null;
        if (sqlite != null) {
            try {
                rs = sqlite.query("category", new String[]{"cat_name"},
                        "cat_id=?", new String[]{String.valueOf(catId)}, null, null, null);
                if (rs.moveToFirst()) {
                    catName = rs.getString(rs.getColumnIndex("cat_name"));
                }
            } finally {
                if (rs != null) {
                    rs.close();
                }
            }
            sqlite.close();
        }
        return catName;
    }

    public boolean checkImagesTable() {

        sqlite = dbHelper.getWritableDatabase();
        long count = 0;
        if (sqlite != null) {
            // Counts rows without reading them; the method reports true when at least one image is
            // stored.
            count = DatabaseUtils.queryNumEntries(sqlite, "images");
        }
        return count > 0;


    }

    /**
     * Looks up the full image blob by exact image_url match and returns the first hit, or null
     * when no row matches.
     */
    public byte[] getImageByUrl(String url) {
        byte[] imgByte = null;
        sqlite = dbHelper.getReadableDatabase();
        Cursor rs = null;
        if (sqlite != null) {
            try {
                rs = sqlite.query("images", new String[]{"image_data"},
                        "image_url=?", new String[]{String.valueOf(url)}, null, null, null);
                if (rs.moveToFirst()) {
                    imgByte = rs.getBlob(rs.getColumnIndex("image_data"));
                }

            } finally {
                if (rs != null)
                    rs.close();
            }
            sqlite.close();

        }
        return imgByte;

    }

    /**
     * Same lookup as getImageByUrl but matches preview_url and returns the preview blob.
     */
    public byte[] getPreviewImageByUrl(String url) {

        byte[] imgByte = null;
        sqlite = dbHelper.getReadableDatabase();
        Cursor rs = null;
        if (sqlite != null) {
            try {
                rs = sqlite.query("images", new String[]{"preview_data"},
                        "preview_url=?", new String[]{String.valueOf(url)}, null, null, null);
                if (rs.moveToFirst()) {
                    imgByte = rs.getBlob(rs.getColumnIndex("preview_data"));
                }

            } finally {
                if (rs != null)
                    rs.close();
            }
            sqlite.close();

        }
        return imgByte;

    }






    /**
     * Returns every image of one category with the given image_type, each carrying both blobs, or
     * null when none match; catId 4 and type 1 bind the arguments "4" and "1".
     */
    public StickerItem[] getImagesByCatId(int catId, int type) {
        StickerItem[] stickerItems = null;
        sqlite = dbHelper.getReadableDatabase();
        Cursor rs = null;
        if (sqlite != null) {
            try {
                rs = sqlite.query("images", IMAGES_TABLE_COLUMNS, "cat_id=? and " +
                                "image_type =?",
                        new String[]{String.valueOf(catId), String.valueOf(type)}, null, null, null);
                if (rs.moveToFirst()) {
                    // Sized from the cursor count so that index i fills it exactly once per row.
                    stickerItems = new StickerItem[rs.getCount()];
                    int i = 0;
                    do {
                        StickerItem item = new StickerItem();
                        // The item id comes from the row's category id, so all items in one result
                        // share the same id.
                        item.setItem_id(rs.getInt(rs.getColumnIndex("cat_id")));
                        item.setPreviewthumb_url(rs.getString(rs.getColumnIndex("preview_url")));
                        String url = rs.getString(rs.getColumnIndex("image_url"));
                        item.setActualitem_url(url);
                        // an item is selected when its url has a stored preference value
                        if(!sharedpreferences.getString(url,"none").equals("none")){
                            item.setSelected(true);
                        }
                        else {
                            item.setSelected(false);
                        }
                        // Both blobs are copied into the item, so callers can show sticker and
                        // preview without another query.
                        item.setImageBytes(rs.getBlob(rs.getColumnIndex("image_data")));
                        item.setPreviewimageBytes(rs.getBlob(rs.getColumnIndex("preview_data")));
                        stickerItems[i] = item;
                        i++;
                    } while (rs.moveToNext());

                }

            } finally {
                if (rs != null)
                    rs.close();
            }
            sqlite.close();

        }
        return stickerItems;

    }

    public boolean deleteImagesAndCategoryTable() {

        sqlite = dbHelper.getWritableDatabase();
        if (sqlite != null) {
            // Clears both tables; the result is true only if both had rows removed, so an empty
            // images table gives false even after categories are deleted.
            int categories_deleted = sqlite.delete("category", null, null);
            int images_deleted = sqlite.delete("images", null, null);
            sqlite.close();
            return categories_deleted > 0 && images_deleted > 0;
        } else
            return false;
    }

}
