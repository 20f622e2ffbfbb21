package com.evnonex.photoeditorformen.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;

import com.evnonex.photoeditorformen.R;
import com.evnonex.photoeditorformen.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Base of the screens that load and save photos: the screen size, the tool colours, and the
 * scaled load, save and delete of image files.
 */
public class FileHandlerActivity extends AppCompatActivity {

    public int width, height;
    public int activeColor, textDeactiveColor, drawableDeactiveColor, categoryActiveColor, categoryDeactiveColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        activeColor = ContextCompat.getColor(this, R.color.activeColor);
        textDeactiveColor = ContextCompat.getColor(this, R.color.textColorSecondary);
        drawableDeactiveColor = ContextCompat.getColor(this, R.color.textColorSecondary);
        categoryActiveColor = activeColor;
        categoryDeactiveColor = ContextCompat.getColor(this, R.color.textColorSecondary);
    }

    /**
     * Decodes the image at path so that neither side exceeds size, keeping its aspect ratio; a
     * smaller image keeps its own size. Null when the file is not an image.
     */
    public static Bitmap getScaledBitamp(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= size) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        options.inMutable = true;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        float scale = size / (float) Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale >= 1f) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        bitmap.recycle();
        return scaled;
    }

    /**
     * Writes bitmap as a PNG with a new name into folder, creating the folder, and returns its path.
     */
    public static String saveBitmap(String folder, Bitmap bitmap) throws Exception {
        File dir = new File(folder);
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + ".png");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }

    /**
     * Saves bitmap as "name_time.png" in the app folder and returns its path, or null when it
     * could not be written.
     */
    public static String saveImageToSdcard(Context context, String name, int quality, Bitmap bitmap) {
        try {
            File dir = new File(AppUtils.FOLDER_PATH);
            dir.mkdirs();
            File file = new File(dir, name + "_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
            } finally {
                out.close();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Deletes folder with everything in it.
     */
    public static void deleteFolder(File folder) {
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFolder(child);
            }
        }
        folder.delete();
    }

    public boolean isConnectedToInternet() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
