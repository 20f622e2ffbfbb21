package com.evnonex.stickerlib.syncdb;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.evnonex.stickerlib.api.GetImageBytesAsynTask;
import com.evnonex.stickerlib.db.DbDataSource;
import com.evnonex.stickerlib.model.ImageModel;
import com.evnonex.stickerlib.model.StickerItem;
import com.evnonex.stickerlib.model.StickerMain;

import java.util.ArrayList;

/**
 * Downloads each sticker's full image and its preview thumbnail. Both are stored in one image row
 * with type 3, under the category of the StickerMain.
 */
public class StoreStickersService extends IntentService {

    private DbDataSource dataSource;

    public StoreStickersService() {
        super("StoreStickersService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            if (intent != null) {
                if (dataSource != null) {
                    dataSource.closeDatabase();
                }
                dataSource = new DbDataSource(getApplicationContext());
                dataSource.openDatabase();
                StickerMain stickerMain = (StickerMain) intent.getSerializableExtra("sticker_main");
                if (stickerMain != null) {
                    StickerItem[] stickers = stickerMain.getItems();
                    if (stickers != null && stickers.length > 0) {
                        for (StickerItem stickerItem :
                                stickers) {
                            storeStickerItem(3,           // actual_type ,the specific type for actual resource (image)
                                    stickerItem.getActualitem_url(), // actual url
                                    stickerItem.getPreviewthumb_url(), // preview url
                                    stickerMain.getCat_id());        //category_id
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
                dataSource.closeDatabase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 1= banner image
     * 2= icon image
     * 3= animated image (stickers image)
     *
     * @param actual_url  url of the image in the server from which user can download this sticker
     * @param preview_url url of the thumb of this sticker
     */
    private synchronized void storeStickerItem(int actual_type,
                                               String actual_url,
                                               String preview_url,
                                               int cat_id) {
        try {
            ArrayList<byte[]> imagesbytes = new ArrayList<>();
            //check if this image exist in the cache db table
            if (dataSource.getImageByUrl(actual_url) == null &&
                    dataSource.getPreviewImageByUrl(preview_url) == null) {

                // get() blocks this worker thread. Index 0 is stored as the full image and index 1
                // as the preview, in the same order as the arguments.
                imagesbytes.addAll(new GetImageBytesAsynTask().execute(actual_url, preview_url).get());

                // With fewer than two arrays nothing is inserted, so every stored row has both the
                // image and the preview bytes.
                if (imagesbytes != null && imagesbytes.size() >= 2) {
                    // check for min 2 image bytes are saved or not
                    ImageModel imgInfo = new ImageModel();
                    imgInfo.setImageBytes(imagesbytes.get(0));  // save image bytes
                    imgInfo.setType(actual_type);  // save  image type
                    imgInfo.setUrl(actual_url);   //save image url

                    imgInfo.setPriveiw_imgByte(imagesbytes.get(1)); // preview
                    // The preview gets the same type code as the full image.
                    imgInfo.setPreview_type(actual_type);
                    imgInfo.setPreview_url(preview_url);

                    imgInfo.setCat_id(cat_id);  // category_id this image fall under

                    long img_id = dataSource.insertImage(imgInfo);

                    Log.i("image inserted :", img_id + "");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
