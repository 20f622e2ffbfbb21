package com.evnonex.stickerlib.syncdb;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.evnonex.stickerlib.api.GetImageBytesAsynTask;
import com.evnonex.stickerlib.db.DbDataSource;
import com.evnonex.stickerlib.model.ImageModel;
import com.evnonex.stickerlib.model.MasterCategory;
import com.evnonex.stickerlib.model.MasterJson;

import java.util.ArrayList;

/**
 * Refreshes only categories that already exist locally. It rewrites the category row and downloads
 * that category's icon and banner again. doInBackground returns null, not a Boolean.
 */
public class UpdateCategoryTask extends AsyncTask<MasterJson, Void, Boolean> {

    private DbDataSource dataSource;

    public UpdateCategoryTask(Context context) {
        dataSource = new DbDataSource(context);
    }

    /**
     * @param params    is the list of detail of categories  we  want to update
     */
    @Override
    protected Boolean doInBackground(MasterJson... params) {
        try {
            MasterJson masterJson = params[0];
            if (masterJson != null) {
                dataSource.openDatabase();
                MasterCategory[] catList = masterJson.getCategories();
                if (catList != null && catList.length > 0) {
                    for (MasterCategory categoryItem : catList) {
                        // Categories not yet in the database are skipped. New categories are not
                        // added by this task.
                        if( dataSource.isCategoryAvailable(categoryItem.getCat_Id())){
                            dataSource.insertIntoCategory(categoryItem);
                            //insert new icons and banners for these updated categories
                            //image type 2= icon Image, 1= banner Image
                            storeStickerItem(2, categoryItem.getIcon_Image(), categoryItem.getCat_Id());
                            // The icon is stored before the banner. A failure on one is caught
                            // inside storeStickerItem and does not stop the other.
                            storeStickerItem(1, categoryItem.getBanner_Image(), categoryItem.getCat_Id());
                        }
                    }
                }
                dataSource.closeDatabase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private synchronized void storeStickerItem(int actual_type, String actual_url, int catId) {

        ArrayList<byte[]> imagesbytes = new ArrayList<>();
        try {

            // Blocks until the download returns; it runs on the thread pool, as this task holds the
            // serial executor. The same URL fills both arguments, and only the first array is
            // stored; an empty result throws at get(0) and is caught below.
            imagesbytes.addAll(new GetImageBytesAsynTask()
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, actual_url, actual_url).get());

            if (imagesbytes != null) {
                ImageModel imgInfo = new ImageModel();
                imgInfo.setImageBytes(imagesbytes.get(0));
                imgInfo.setType(actual_type);
                imgInfo.setUrl(actual_url);
                imgInfo.setCat_id(catId);
                long img_id=dataSource.insertImage(imgInfo);
                Log.i("image inserted :",img_id+"");

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
