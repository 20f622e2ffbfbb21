/*
 * Compares the package named in the broadcast's data URI with the promoted package kept in the
 * promotion preferences. On a match it unlocks the stored category in the database and then closes
 * it.
 */
package com.evnonex.photoeditorformen.fcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.evnonex.global.stickers.app_util.AppUtils;
import com.evnonex.global.stickers.db.DbDataSource;

/**
 * When the promoted app that a sticker category asked for is installed, unlocks that category.
 */
public class AppInstalledReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without a data URI names no package, so it is ignored.
        if (intent.getData() == null) {
            return;
        }
        String installedPackage = intent.getData().getSchemeSpecificPart();
        SharedPreferences preferences = context.getSharedPreferences(AppUtils.PROMOTION_PREF, Context.MODE_PRIVATE);
        String promotedPackage = preferences.getString(AppUtils.PROMOTED_PACKAGE, null);
        if (installedPackage != null && installedPackage.equals(promotedPackage)) {
            DbDataSource dataSource = new DbDataSource(context);
            // The category id defaults to -1 when none was stored.
            dataSource.unLockCategory(preferences.getInt(AppUtils.PROMOTED_CAT_ID, -1), installedPackage);
            dataSource.closeDatabase();
        }
    }
}
