/*
 * Writes a parsed MasterJson into the database on the AsyncTask background thread: first the info
 * row (category count, type, version), then one row per category, then one per ad. The result is
 * true when every step finishes and false if any exception is thrown. The finally block closes the
 * database in both cases.
 */
package com.evnonex.global.stickers.syncdb;

import android.content.Context;
import android.os.AsyncTask;

import com.evnonex.global.stickers.db.DbDataSource;
import com.evnonex.global.stickers.model.Ads_Model;
import com.evnonex.global.stickers.model.MasterCategory;
import com.evnonex.global.stickers.model.MasterJson;

public class StoreMasterJSONAsynTask extends AsyncTask<MasterJson, Void, Boolean> {

	private DbDataSource dataSource;

	public StoreMasterJSONAsynTask(Context context) {
		dataSource = new DbDataSource(context);
	}

	@Override
	protected Boolean doInBackground(MasterJson... params) {
		try {
			// Only the first argument is read. Executing with no arguments throws here, which is
			// caught and returned as false.
			MasterJson masterJson = params[0];
			if (dataSource != null) {
				dataSource.openDatabase();

				int category_count = masterJson.getCategory_count();
				String type = masterJson.getType();
				String version = masterJson.getVersion();

				// storing over all info
				dataSource.insertIntoInfoTable(category_count, type, version);
				// storing category information
				MasterCategory[] category = masterJson.getCategories();
				// A null or empty category array skips straight to the ads, which are still
				// stored.
				if (category != null && category.length > 0) {
					for (MasterCategory masterCategory : category) {
						dataSource.insertIntoCategory(masterCategory);
					}
				}
				// storing ads information
				Ads_Model[] adsList = masterJson.getAds();
				if (adsList != null) {
					for (Ads_Model ads_Model : adsList) {
						dataSource.insertIntoAdsTable(ads_Model);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			dataSource.closeDatabase();
		}
		return true;
	}
}
