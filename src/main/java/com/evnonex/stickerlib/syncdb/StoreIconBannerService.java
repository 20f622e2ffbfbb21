/*
 * Handles intents carrying a serialized MasterJson under "listCategory" and stores every
 * category's banner and icon images in the local database. Each intent closes any connection left
 * from the previous one, opens a fresh DbDataSource, and downloads the images one at a time,
 * blocking on GetImageBytesAsynTask. Each image becomes one row tagged with type 1 or 2 and its
 * category id. The connection stays open after the intent and is closed by onDestroy. Exceptions
 * are printed and swallowed, so a bad intent only stops its own processing.
 */
package com.evnonex.stickerlib.syncdb;

import android.app.IntentService;
import android.content.Intent;

import com.evnonex.stickerlib.api.GetImageBytesAsynTask;
import com.evnonex.stickerlib.db.DbDataSource;
import com.evnonex.stickerlib.model.ImageModel;
import com.evnonex.stickerlib.model.MasterCategory;
import com.evnonex.stickerlib.model.MasterJson;

import java.util.ArrayList;

public class StoreIconBannerService extends IntentService {

    private DbDataSource dataSource;

    public StoreIconBannerService() {
        super("ImagesService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // Intents without this extra do nothing and leave the current connection untouched.
            if (intent.hasExtra("listCategory")) {
                // Closes the connection the previous intent left open before replacing it.
                if (dataSource != null) {
                    dataSource.closeDatabase();
                }
                dataSource = new DbDataSource(getApplicationContext());
                dataSource.openDatabase();
                if (dataSource != null) {
                    MasterJson masterJson = (MasterJson) intent.getSerializableExtra("listCategory");
                    if (masterJson != null) {
                        MasterCategory[] catList = masterJson.getCategories();
                        // A missing or empty category list stores nothing. The database still
                        // stays open until onDestroy or the next intent.
                        if (catList != null && catList.length > 0) {
                            // Each category gives two rows, banner first and then icon, so three
                            // categories give six downloads and six inserts.
                            for (MasterCategory catItem : catList) {

                                //image type 1= banner Image
                                storeStickerItem(1, catItem.getBanner_Image(), catItem.getCat_Id());

                                //image type 2= icon Image
                                storeStickerItem(2, catItem.getIcon_Image(), catItem.getCat_Id());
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
            if (dataSource != null) {
                // Closes the connection opened by the last handled intent.
                dataSource.closeDatabase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 1= banner image
     * 2= icon image
     *
     * @param actual_type type of the image
     * @param actual_url  url of the image in the server
     * @param catId       category this image falls under
     */
    private synchronized void storeStickerItem(int actual_type, String actual_url, int catId) {

        ArrayList<byte[]> imagesbytes = new ArrayList<>();
        try {

            // Blocks this worker thread until the download returns. The same URL fills both
            // arguments, and only the first array is stored. An empty result throws at get(0) and
            // is caught below, skipping this image.
            imagesbytes.addAll(new GetImageBytesAsynTask().execute(actual_url, actual_url).get());

            if (imagesbytes != null) {
                ImageModel imgInfo = new ImageModel();
                imgInfo.setImageBytes(imagesbytes.get(0));
                imgInfo.setType(actual_type);
                imgInfo.setUrl(actual_url);
                imgInfo.setCat_id(catId);

                dataSource.insertImage(imgInfo);

            }

        } catch (Exception e) {
            // A failed download or insert skips only this image, and the loop goes on with the
            // next one.
            e.printStackTrace();
        }
    }

}
