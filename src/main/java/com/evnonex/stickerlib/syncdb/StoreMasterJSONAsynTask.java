/*
 * Persists a downloaded MasterJson on a background thread. The constructor only builds the
 * DbDataSource, and doInBackground opens and closes it around the writes. Only the first argument
 * passed to execute is used.
 */
package com.evnonex.stickerlib.syncdb;

import android.content.Context;
import android.os.AsyncTask;

import com.evnonex.stickerlib.db.DbDataSource;
import com.evnonex.stickerlib.model.Ads_Model;
import com.evnonex.stickerlib.model.MasterCategory;
import com.evnonex.stickerlib.model.MasterJson;

/**
 * Writes the info row, then every category, then every ad, on a background thread. It returns
 * false when an exception stopped the writes partway.
 */
public class StoreMasterJSONAsynTask extends AsyncTask<MasterJson, Void, Boolean> {

    private DbDataSource dataSource;

    public StoreMasterJSONAsynTask(Context context) {

        dataSource = new DbDataSource(context);

    }

    @Override
    protected Boolean doInBackground(MasterJson... params) {
        try {
            // An empty argument array throws here and is caught, so the task returns false.
            MasterJson masterJson = params[0];
            if (dataSource != null) {
                dataSource.openDatabase();

                /**************** insert Categories ********************************/

                //insert categories main info
                int count = masterJson.getCategory_count();
                String type = masterJson.getType();
                String version = masterJson.getVersion();
                // Writes one info row for the category count, type and version before any category
                // row.
                dataSource.insertIntoInfoTable(count, type, version);

                //insert categories
                MasterCategory[] catList = masterJson.getCategories();
                if (catList != null && catList.length > 0) {
                    for (MasterCategory item : catList) {
                        dataSource.insertIntoCategory(item);
                    }
                }

                /*Ads_Models**********************************************/
                Ads_Model[] adsList = masterJson.getAds();
                // Unlike categories, an empty ads array only loops zero times, so it needs no
                // length check.
                if (adsList != null) {
                    for (Ads_Model item : adsList) {
                        dataSource.insertIntoAdsTable(item);
                    }
                }

                // An exception thrown before this point skips the close, and the database stays
                // open.
                dataSource.closeDatabase();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
