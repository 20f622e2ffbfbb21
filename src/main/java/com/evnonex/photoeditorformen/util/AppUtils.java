/*
 * Holds app-wide constants in public static fields: preference and JSON keys, ad unit identifiers,
 * storage paths, remote metadata addresses, tool names and colour tables, plus a toast helper. The
 * fields are not final, so any code can reassign them. The derived paths are computed once, when
 * the class loads.
 */
package com.evnonex.photoeditorformen.util;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

public class AppUtils {

    public static String[] JSON_STRINGS = new String[]{"previewthumb_url", "thumbnail_url", "actualitem_url", "hditem_url"};


    /**
     * Shared keys for sticker category values: code that writes a value and code that reads it
     * must use the same constant.
     */
    public static String KEY_STICKER_CATEGORY_LOCK_TYPE = "cat_lock_type";
    public static String KEY_STICKER_CAT_ID = "cat_id_sticker";
    public static String KEY_STICKER_COUNT = "sticker_count";
    public static String KEY_STICKER_BANNER_URI = "sticker_banner_uri";


    /**
     * Passed to MobileAds.initialize by both AdmobAds constructors. ADMOB_AD_UNIT_ID_DIALOG below
     * is the unit that refreshAd_dialog loads.
     */
    public static String APP_ID = "YOUR_ADMOB_APP_ID";
    public static int ALLOWED_CATEGORIES = 2;


    public static String FIRST_SCREEN_ADMOB_AD = "YOUR_FIRST_SCREEN_AD_UNIT_ID";
    public static String ADMOB_AD_UNIT_ID_DIALOG = "YOUR_DIALOG_AD_UNIT_ID";
    public static String LOADING_FULLSCREEN_AD_ID = "YOUR_LOADING_FULLSCREEN_AD_UNIT_ID";
    public static String INTERSTITIAL_VIDEO_AD_ID = "YOUR_INTERSTITIAL_VIDEO_AD_UNIT_ID";
    public static String REWARD_VIDEO_AD_ID = "YOUR_REWARD_VIDEO_AD_UNIT_ID";

    public static String FACEBOOK_FIRST_AD_ID = "YOUR_FACEBOOK_PLACEMENT_ID";

    public static String APP_NAME = "Handsome";
    public static String APP_PACKAGE_NAME = "app_package_name";


    //FCM Cross Promo
    public static String FCM_CROSS_PROMO_PREF = "fcm_cross_promo_pref";

    public static String APP_BANNER_URL = "app_banner_url";

    /**
     * Static initializers run in textual order, so APP_NAME must stay declared above these paths,
     * and reassigning APP_NAME later does not update them. This one ends in "/.", so appending a
     * name x gives /Handsome/.x, a dot-prefixed entry. FOLDER_PATH ends in /Handsome/ and
     * TEMP_PATH in /Handsome/Temp/.
     */
    public static String ABS_STICKERS = Environment.getExternalStorageDirectory() + "/" + AppUtils.APP_NAME + "/.";
    public static String FOLDER_PATH = Environment.getExternalStorageDirectory() + "/" + AppUtils.APP_NAME + "/";
    public static String TEMP = "Temp";
    public static String TEMP_PATH = Environment.getExternalStorageDirectory() + "/" + AppUtils.APP_NAME + "/" + TEMP + "/";
    public static String JSON_ARRAY_NODE = "items";
    public static String CROP_FOLDER = Environment.getExternalStorageDirectory() + "/simplecropview/";
    /**
     * Built from FOLDER_PATH, so it resolves to /Handsome/Handsome Pictures/ under external
     * storage.
     */
    public static String BICHOOSER_PATH = AppUtils.FOLDER_PATH + AppUtils.APP_NAME + " Pictures/";

    public static String JSON_URL = "";
    public static String CHEST_URL = "http://stickers.example/mobilestores/stickers/meta/100.json";
    public static String MEN_ABS_URL = "http://stickers.example/mobilestores/stickers/meta/101.json";
    public static String WOMEN_ABS_URL = "http://stickers.example/mobilestores/stickers/meta/36.json";
    public static String ARMS = "http://stickers.example/mobilestores/stickers/meta/35.json";


    public static String HAIR = "Hair";
    public static String BEARD = "Beard";
    public static String EYES = "Eyes";
    public static String LIPS = "Lips";
    public static String ABS = "Abs";
    public static String MUSCLE = "Muscle";
    public static String ACNE = "Acne";
    public static String BLUR = "Blur";
    public static String SMOOTH = "Smooth";
    public static String HAIRCOLOR = "HairColor";
    public static String SKINCOLOR = "SkinColor";
    public static String HEIGHT = "Height";
    public static String SLIM = "Slim";
    public static String ADJUST = "Adjust";
    public static String BLUSH = "Blush";
    public static String FILTERS = "Filters";
    public static String WHITTEN = "Whitten";
    public static String CHEST = "Chest";
    public static String CROP = "Crop";
    public static String ROTATE = "Rotate";

    public static String FOUNDATION = "Foundation";

    public static String PAVAN_APPS = "market://search?q=pub:Sample+Developer";
    public static String PIXEL_APPS = "market://search?q=pub:Example Studio";

    /**
     * Hair colours are kept as hex strings, while skinColor below holds plain ints, so the two
     * tables need different handling before use.
     */
    public static String[] hairColor = new String[]{"#4254b9", "#3b91c3", "#0180ba", "#018ece", "#019db1", "#23818e"
            , "#014448", "#9c507c", "#d25967", "#870116", "#7c1711", "#b34a20"
            , "#c14016", "#854158", "#4b4aa4", "#751b82", "#8e3089", "#4c2f73"
            , "#87638d", "#015d62", "#077c11", "#01984e", "#59a970", "#457d10"
            , "#85bb00", "#7b7b2c", "#887711", "#c8961f", "#cd8d14", "#ca8630"
            , "#6e6773", "#648290", "#3b5562", "#597281", "#50614f", "#606556"
            , "#352a2a"};

    public static int[] skinColor = new int[]{-3082, -274484, -1261154, -2177866, -3103333, -1988751, -1144447, -2384766, -6791885, -4491697, -8169654, -10211050, -10535896, -12838650, -1988737};


    /**
     * Shows a short toast. Like any Toast, it must be called from a thread with a Looper, normally
     * the UI thread.
     */
    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }


}
