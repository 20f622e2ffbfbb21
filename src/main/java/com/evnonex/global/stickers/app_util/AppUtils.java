/*
 * Static helpers that need only a Context or a PackageManager: a connectivity check, an
 * installed-package check, and a private preferences write of one promoted package with its
 * category id.
 */
package com.evnonex.global.stickers.app_util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network and package checks of the sticker screens, and the promoted app whose install unlocks a
 * category (read back by AppInstalledReciever).
 */
public class AppUtils {

    public static final String PROMOTION_PREF = "global_sticker_promotion";
    public static final String PROMOTED_PACKAGE = "promoted_package";
    public static final String PROMOTED_CAT_ID = "promoted_cat_id";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null ConnectivityManager counts as offline rather than throwing.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        // getPackageInfo throws when the package is not installed, so every exception maps to
        // false.
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Each call overwrites the previous pair, so only one promoted package and category are kept
     * at a time.
     */
    public static void storePromotionalAppPackageAndCatID(Context context, String packageName, int catId) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PROMOTION_PREF, Context.MODE_PRIVATE).edit();
        editor.putString(PROMOTED_PACKAGE, packageName);
        editor.putInt(PROMOTED_CAT_ID, catId);
        // apply writes to disk asynchronously, but the new values are readable from the in-memory
        // preferences straight away.
        editor.apply();
    }
}
