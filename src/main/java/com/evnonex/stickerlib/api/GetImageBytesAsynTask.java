package com.evnonex.stickerlib.api;

import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Downloads the images at the given urls and returns their bytes in the same order, stopping at the first download
 * that fails, so the list is shorter than the urls when one failed.
 */
public class GetImageBytesAsynTask extends AsyncTask<String, Void, ArrayList<byte[]>> {

    @Override
    protected ArrayList<byte[]> doInBackground(String... urls) {
        ArrayList<byte[]> images = new ArrayList<>();
        for (String url : urls) {
            byte[] image = com.evnonex.global.stickers.api.GetImageBytesAsynTask.download(url);
            if (image == null) {
                break;
            }
            images.add(image);
        }
        return images;
    }
}
