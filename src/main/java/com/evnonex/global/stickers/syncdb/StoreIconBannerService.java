/*
 * Downloads the banner and icon image of each category in a serialized MasterJson, passed under
 * the "listCategory" extra, and inserts them as image rows tagged with the category id.
 * onHandleIntent opens a fresh DbDataSource on the service's worker thread. storeStickerItem
 * blocks on a GetImageBytesAsynTask for each URL, and onDestroy closes whatever connection is
 * still held.
 */
package com.evnonex.global.stickers.syncdb;

import android.app.IntentService;
import android.content.Intent;

import com.evnonex.global.stickers.api.GetImageBytesAsynTask;
import com.evnonex.global.stickers.db.DbDataSource;
import com.evnonex.global.stickers.model.ImageModel;
import com.evnonex.global.stickers.model.MasterCategory;
import com.evnonex.global.stickers.model.MasterJson;

/**
 * Downloads the banner and icon images of every category and stores them in
 * the database.
 */

public class StoreIconBannerService extends IntentService {
	private DbDataSource dataSource;

	public StoreIconBannerService() {
		super("ImagesService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			if (intent.hasExtra("listCategory")) {
				// A connection left open by an earlier intent is closed before a new one replaces
				// it in the field.
				if (dataSource != null)
					dataSource.closeDatabase();
				dataSource = new DbDataSource(this.getApplicationContext());
				dataSource.openDatabase();
				if (dataSource != null) {
					MasterJson masterJson = (MasterJson) intent
							.getSerializableExtra("listCategory");
					if (masterJson != null) {
						MasterCategory[] category = masterJson.getCategories();
						if (category != null && category.length > 0) {
							for (int i = 0; i < category.length; i++) {
								// Each category yields two inserts in this order: banner as type
								// 1, then icon as type 2, so 3 categories mean up to 6 downloads.
								storeStickerItem(1,
										category[i].getBanner_Image(),
										category[i].getCat_Id());
								storeStickerItem(2,
										category[i].getIcon_Image(),
										category[i].getCat_Id());
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			if (dataSource != null)
				dataSource.closeDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private synchronized void storeStickerItem(int type, String url, int cat_id) {
		try {
			// get() blocks this worker thread until the task returns. A null result skips the
			// insert, and any exception is only logged, so the loop goes on to the next image.
			byte[] imageByte = new GetImageBytesAsynTask().execute(url).get();
			if (imageByte != null) {
				ImageModel imageModel = new ImageModel();
				imageModel.setImageBytes(imageByte);
				imageModel.setType(type);
				imageModel.setUrl(url);
				imageModel.setCat_id(cat_id);
				dataSource.insertImage(imageModel);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
