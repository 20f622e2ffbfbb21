package com.evnonex.stickerlib.api;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads the images at the given urls and returns their bytes in the same order, stopping at the first download
 * that fails, so the list is shorter than the urls when one failed.
 */
public class GetImageBytesAsynTask extends AsyncTask<String, Void, ArrayList<byte[]>> {

    @Override
    protected ArrayList<byte[]> doInBackground(String... urls) {
        ArrayList<byte[]> images = new ArrayList<>();
        try {
            for (String url : urls) {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    break;
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                in.close();
                images.add(out.toByteArray());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return images;
    }
}
