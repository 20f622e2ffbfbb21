/*
 * Stores the sticker images listed in a serialized StickerMain, passed under the "sticker_main"
 * extra, each as an image row of type 3 tagged with the StickerMain's category id. onHandleIntent
 * opens a fresh DbDataSource and walks the items. storeStickerItem downloads an image only when
 * getImageByUrl finds nothing stored for its URL, then inserts it and logs the result. onDestroy
 * closes the connection still held.
 */
package com.evnonex.global.stickers.syncdb;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.evnonex.global.stickers.api.GetImageBytesAsynTask;
import com.evnonex.global.stickers.db.DbDataSource;
import com.evnonex.global.stickers.model.ImageModel;
import com.evnonex.global.stickers.model.StickerItem;
import com.evnonex.global.stickers.model.StickerMain;

/**
 * getting sticker item from array stickerMain and storing these items to
 * database
 */

public class StoreStickersService extends IntentService {
	private DbDataSource dataSource;

	public StoreStickersService() {
		super("StoreStickersService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			try {
				// An earlier intent's connection is closed before the field is overwritten with a
				// new one.
				if (dataSource != null)
					dataSource.closeDatabase();
				dataSource = new DbDataSource(this.getApplicationContext());
				dataSource.openDatabase();
				if (dataSource != null) {
					StickerMain stickerMain = (StickerMain) intent
							.getSerializableExtra("sticker_main");
					if (stickerMain != null) {
						StickerItem[] stickerItem = stickerMain.getItems();
						if (stickerItem != null && stickerItem.length > 0) {
							for (StickerItem item : stickerItem) {
								// Every item takes the parent StickerMain's cat_id. Type 3 keeps
								// these rows apart from banner (1) and icon (2) rows.
								storeStickerItem(3, item.getActualitem_url(),
										stickerMain.getCat_id());
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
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
			// check if the sticker with given url exists
			byte[] storedImage = dataSource.getImageByUrl(url);
			// Because of the URL lookup, a second intent with the same list skips stored images
			// instead of downloading them again.
			if (storedImage == null) {
				try {
					// This inner catch keeps a failed download or insert to this one item, and the
					// loop carries on.
					byte[] imageByte = new GetImageBytesAsynTask()
							.execute(url).get();
					if (imageByte != null) {
						ImageModel model = new ImageModel();
						model.setImageBytes(imageByte);
						model.setType(type);
						model.setUrl(url);
						model.setCat_id(cat_id);
						// The log shows the value insertImage returns, turned into a string.
						Log.i("image inserted :",
								"" + dataSource.insertImage(model));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
