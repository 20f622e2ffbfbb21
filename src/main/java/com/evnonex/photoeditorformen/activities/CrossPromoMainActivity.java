/*
 * Runs the launch screen: a full-screen loading interstitial, a grid of other apps read from a
 * remote JSON feed, an exit dialog on back, and a promo dialog driven by notification extras.
 * onCreate picks a layout by connectivity, starts the interstitial and the background feed load,
 * and registers a package-install receiver. The interstitial's close or load failure hides the
 * loading overlay and only then reads the notification extras, so the promo dialog never opens
 * over the interstitial. The promo package name and banner URL are held in fields shared between
 * onNewIntent, the extras handler and the dialog builder.
 */
package com.evnonex.photoeditorformen.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evnonex.photoeditorformen.R;
import com.evnonex.photoeditorformen.adapters.FirstScreenCrossPromoAdapter;
import com.evnonex.photoeditorformen.fcm.AppInstalledReciever;
import com.evnonex.photoeditorformen.util.AdmobAds;
import com.evnonex.photoeditorformen.util.AppUtils;
import com.evnonex.photoeditorformen.util.CrossPromotionLaunchDataModel;
import com.evnonex.photoeditorformen.util.RecyclerItemClickListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrossPromoMainActivity extends AppCompatActivity
{
    static ViewGroup.LayoutParams layoutParams;
    private LayoutInflater inflater;
    private Context context;
    private boolean adloaded = false;
    private NativeAd nativeAd;
    private AdChoicesView adChoicesView;
    private int margin;
    private int currentapiVersion, testHeight = 0;
    private InterstitialAd mInterstitialAdloading;

    private AdmobAds admobAdsObject = null;
    private String TAG = "com.evnonex.imageblur";
    /**
     * Set from the launching or new intent's extras and read later by launchFCMDialog's image load
     * and click handler, so they must be assigned before that dialog is built.
     */
    private String appPackageNameFromFCM = null, appPackageUrlFromFCM = null;
    private FirebaseAnalytics mFirebaseAnalytics;
    AppInstalledReciever br;
    /**
     * Replaces final_data in onPostExecute only when it holds at least one entry; otherwise
     * final_data stays the empty list made in onCreate.
     */
    ArrayList<CrossPromotionLaunchDataModel> launchDataListDialog = new ArrayList<>();
    ArrayList<CrossPromotionLaunchDataModel> final_data;
    private int screenwidth, screenheight;
    /**
     * Screen size in pixels, filled in onCreate; it sets the loading overlay's height and the
     * promo dialog's image size.
     */
    public int width,height;
    RecyclerView recycler_view_crosspromtionl,recyclerViewAdd;
    FirstScreenCrossPromoAdapter firstScreenCrossPromoAdapter;
    private RelativeLayout adLoadingLayout;
    private LinearLayout nativeAdContainer,adView;
    private ImageView ad_close;
    private ImageView image;
    LinearLayoutManager managerAdd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both the no-title feature and the fullscreen flag are set before setContentView, because
        // window features must be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if(getSupportActionBar() != null)
        {
            getSupportActionBar().hide();
        }
        // When this activity is launched on top of an existing task, it finishes at once so that
        // task is shown instead of a second copy of the launch screen. Returning here skips
        // receiver registration, which is why onDestroy guards unregisterReceiver.
        if (!this.isTaskRoot())
        {
            finish();
            return;
        }
        context = this;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;
        height = metrics.heightPixels;

        final_data =  new ArrayList<>();

        SharedPreferences  sharednativeAd_pref = context.getSharedPreferences("nativeAd_pref", Context.MODE_PRIVATE);
        String nativeAdSettings = sharednativeAd_pref.getString("nativeAd_pref" , "disabled");
        // Offline gets the plain main_activity layout and online the cross-promo layout with a
        // header image. Both layouts must contain the ad_loading_layout and start views, since
        // they are looked up unconditionally below.
        if(!isConnectedToInternet())
        {
            setContentView(R.layout.main_activity);
        }
        else
        {
            setContentView(R.layout.app_bar_main_cross_promo);
            findViewById(R.id.collapsingLayout).setBackgroundResource(R.drawable.half_image);
        }

        if (isConnectedToInternet())
        {
            // The ad helper exists only when a connection was found here, so later users such as
            // onKeyDown must check it for null.
            admobAdsObject = new AdmobAds(context);
            admobAdsObject.refreshAd_dialog();
        }
        setUpLoadingTimeAd();
        findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CrossPromoMainActivity.this,LaunchActivity.class));
            }
        });
        // The feed is fetched on a worker thread whether or not the device is online; offline the
        // fetch fails, returns null and the grid is left unfilled.
        new LoadCrossPromotionAd().execute();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        br = new AppInstalledReciever();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        // Package-added broadcasts carry a package: data URI, so the filter must declare that
        // scheme or the receiver would never match them.
        filter.addDataScheme("package");

        registerReceiver(br, filter);
    }
    /**
     * Opens the URL with any app that handles ACTION_VIEW, but only when a network is connected;
     * otherwise it shows a toast. A failure to start the activity, such as no handler being found,
     * is caught and only logged.
     */
    private void actionView(String url) {
        if (isConnectedToInternet())
        {
            try
            {
                Intent appActionView = new Intent(Intent.ACTION_VIEW);
                appActionView.setData(Uri.parse(url));
                startActivity(appActionView);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            Toast.makeText(this, "Please Check Internet Connection..", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reports true as soon as any network in getAllNetworkInfo is in the CONNECTED state. A
     * missing service, a null array or any exception all leave the result false.
     */
    private boolean isConnectedToInternet() {
        boolean connected = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo[] info = cm.getAllNetworkInfo();
                if (info != null) {
                    for (NetworkInfo anInfo : info) {
                        if (anInfo.getState() == NetworkInfo.State.CONNECTED) {
                            connected = true;
                            break;
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return connected;
    }

    /**
     * Shows the loading overlay at full screen height and starts loading the interstitial, which
     * shows itself as soon as it loads. Closing it or a failed load hides the overlay and then
     * processes the notification extras, so that processing waits for the ad to finish.
     */
    private void setUpLoadingTimeAd() {
        adLoadingLayout = (RelativeLayout) findViewById(R.id.ad_loading_layout);
        adLoadingLayout.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = adLoadingLayout.getLayoutParams();
        layoutParams.height = height;
        adLoadingLayout.setLayoutParams(layoutParams);
        mInterstitialAdloading = new InterstitialAd(this);
        mInterstitialAdloading.setAdUnitId(AppUtils.LOADING_FULLSCREEN_AD_ID);
        mInterstitialAdloading.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                adLoadingLayout.setVisibility(View.GONE);
                fcmNotificationProccessing();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                adLoadingLayout.setVisibility(View.GONE);
                fcmNotificationProccessing();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                try {
                    // onStop nulls this field, so an ad that finishes loading after the activity
                    // stops is not shown, and because it is never closed, the extras handling that
                    // follows a close is skipped too.
                    if (mInterstitialAdloading != null && mInterstitialAdloading.isLoaded()) {
                        mInterstitialAdloading.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAdloading.loadAd(adRequest);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dropping the interstitial reference stops a late onAdLoaded from showing it. Hiding the
        // overlay means a return to this screen shows the grid and lets back open the exit dialog.
        mInterstitialAdloading = null;
        adLoadingLayout.setVisibility(View.GONE);
    }

    //region ::::::::::::::::::::::::::::::::::::::::::Base ActivityExit-Dialog::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of zero reacts only to the first press, so holding back does not stack
        // several exit dialogs. The method returns false in every case.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            // While the loading overlay is visible, back only hides it; once the overlay is gone,
            // back opens the exit dialog.
            if (adLoadingLayout.getVisibility() == View.GONE) {
                boolean isShowAd = false;
                if (isConnectedToInternet() && admobAdsObject != null) {
                    // Whatever refreshAd_dialog returns decides whether the exit dialog hosts its
                    // ad; offline, or without the helper, the dialog opens with no ad.
                    isShowAd = admobAdsObject.refreshAd_dialog();
                }
                exitConfirmDialog(isShowAd);
            } else if (adLoadingLayout.getVisibility() == View.VISIBLE) {
                adLoadingLayout.setVisibility(View.GONE);
            }
        }

        return false;
    }

    /**
     * Builds the exit dialog; when isShowAds is true the ad helper fills the dialog's container.
     * Yes opens a store search for the publisher and finishes, and No just finishes. Because the
     * dialog is cancelable, back or a tap outside closes it and the activity stays open.
     */
    private void exitConfirmDialog(boolean isShowAds) {

        final Dialog dialog = new Dialog(context, R.style.Theme_Dialog);

        // The window tweaks are wrapped so a failure only loses the animation and transparent
        // background; the dialog still opens.
        try {
            dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }

        dialog.setContentView(R.layout.exit_confirm_dialog_layout);

        final LinearLayout linear_ad_appWall = (LinearLayout) dialog.findViewById(R.id.layoutContainer_dialog);

        if (isShowAds) {
            admobAdsObject.displayAdmobAdOnLoad_Dialog(linear_ad_appWall);
        }

        dialog.getWindow().setLayout(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);

        TextView btnYes = (TextView) dialog.findViewById(R.id.btnYes);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                actionView("market://search?q=pub:Sample Studio");
                // finish runs right after startActivity, so the store search opens while this
                // screen closes; offline, actionView shows only a toast and the activity still
                // finishes.
                finish();
            }
        });

        TextView btnNo = (TextView) dialog.findViewById(R.id.btnNo);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

        dialog.show();
    }
    //endregion

    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Request code that onRequestPermissionsResult matches to recognise the storage request made
     * in galleryOnClick.
     */
    private static final int PERMISSIONS_WRITE_EXTERNAL_STORAGE_Gallery = 100;
    public void galleryOnClick()
    {
        // Only the write permission (index 0) is checked, but both write and read are requested
        // when it is missing.
        if (hasPermission(PERMISSIONS_STORAGE[0])) {
            startActivity(new Intent(CrossPromoMainActivity.this,LaunchActivity.class));
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    PERMISSIONS_WRITE_EXTERNAL_STORAGE_Gallery);
        }
    }
    private boolean hasPermission(String permission) {
        // On API 22 and lower this always reports granted, since permissions there are granted at
        // install time; above that it asks the runtime.
        return !isAboveLollipop() || ActivityCompat.checkSelfPermission(this,permission) == PackageManager.PERMISSION_GRANTED;
    }
    private boolean isAboveLollipop(){
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,  @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result, the write permission, decides whether the launch screen opens; a
        // denial or an empty result from a cancelled request shows a toast.
        if (requestCode ==PERMISSIONS_WRITE_EXTERNAL_STORAGE_Gallery){
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivity(new Intent(CrossPromoMainActivity.this,LaunchActivity.class));
            }
            else {
                Toast.makeText(this, "To move forward please grant permissions.", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /************************************************************SHOW DIALOG FCM**********************************************************************/
    //region ::::::::::::::::::::::::::::::::::::::::::::::FCM DIALOG:::::::::::::::::::::::::::::::::::::::::::::::::::::
    void fcmNotificationProccessing()
    {
        //get notification data
        Intent intent_launchActivity = getIntent();
        // Both the package name and the banner URL must be present for the promo dialog to open.
        // The dialog is shown first, then the package name is saved to the cross-promo
        // preferences.
        if (intent_launchActivity != null) {
            appPackageNameFromFCM = intent_launchActivity.getStringExtra(AppUtils.APP_PACKAGE_NAME);
            appPackageUrlFromFCM = intent_launchActivity.getStringExtra(AppUtils.APP_BANNER_URL);
            if (appPackageNameFromFCM != null && appPackageUrlFromFCM != null) {
                launchFCMDialog();
                //save data pref
                SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(AppUtils.FCM_CROSS_PROMO_PREF, Context.MODE_PRIVATE).edit();
                editor.putString("appPackageNameFromFCM", appPackageNameFromFCM);
                editor.apply();
            }
        }
        Log.d("onCreate", "appPackageUrlFromFCM: " + appPackageNameFromFCM);
    }
    /**
     * Builds a full-screen promo dialog whose image is the banner at appPackageUrlFromFCM; tapping
     * the image opens the store page for appPackageNameFromFCM and logs the click to analytics.
     */
    void launchFCMDialog()
    {
        final Dialog dialog = new Dialog(this,android.R.style
                .Theme_DeviceDefault_NoActionBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.FCMDialogAnimation;
        dialog.setContentView(R.layout.launch_fcm_dialog);

        dialog.setCancelable(false);
        dialog.getWindow().setLayout(android.app.ActionBar.LayoutParams.FILL_PARENT,
                android.app.ActionBar.LayoutParams.FILL_PARENT);

        // This later call is the one that takes effect, so back dismisses the dialog.
        dialog.setCancelable(true);
        final ImageView ad_close = (ImageView) dialog.findViewById(R.id.ad_close);
        ad_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        final FrameLayout adContainer = (FrameLayout) dialog.findViewById(R.id.layoutContainer_dialog);
        adContainer.setVisibility(View.VISIBLE);
        final ImageView imageView = (ImageView) adContainer.findViewById(R.id.image);
        // The image is a tenth narrower than the screen and as tall as the screen is wide; with
        // width 1080 it is 1080 - 108 = 972 by 1080 pixels. Integer division rounds the tenth
        // down, so 1085 gives 1085 - 108 = 977.
        imageView.getLayoutParams().width = width-(width/10);
        imageView.getLayoutParams().height = width;

        try
        {
            if (appPackageUrlFromFCM != null)
            {
                // Picasso resizes to the same size set on the view and, through NO_CACHE and
                // NO_STORE, neither reads nor writes its memory cache, so each dialog fetches the
                // banner again.
                Picasso.with(CrossPromoMainActivity.this).
                        load(appPackageUrlFromFCM).
                        resize(width-(width/10), width).
                        placeholder(R.drawable.progress_animation).
                        error(R.drawable.error).
                        memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .into(imageView,new Callback() {
                            @Override
                            public void onSuccess() {
                                // The close button is made visible only once loading ends, whether
                                // it succeeded or failed.
                                ad_close.setVisibility(View.VISIBLE);
                            }
                            @Override
                            public void onError() {
                                ad_close.setVisibility(View.VISIBLE);
                            }
                        });
            }

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent_browser = new Intent(Intent.ACTION_VIEW, Uri.parse
                            ("market://details?id=" + appPackageNameFromFCM));
                    // The store page opens and the dialog is dismissed before logging, so an
                    // analytics failure, which is caught, cannot keep the dialog open.
                    CrossPromoMainActivity.this.startActivity(intent_browser);
                    dialog.dismiss();

                    try {
                        //log to firebase
                        Bundle bundle2 = new Bundle();
                        // Logged as a SELECT_CONTENT event whose item id is the promoted package,
                        // with fixed values for name and content type.
                        bundle2.putString(FirebaseAnalytics.Param.ITEM_ID, appPackageNameFromFCM);
                        bundle2.putString(FirebaseAnalytics.Param.ITEM_NAME, "clicked");
                        bundle2.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event
                                .SELECT_CONTENT, bundle2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.show();
    }


    @Override
    public void onNewIntent(Intent intent) {
        // Handles an intent delivered to the running instance. A "type" extra equal to "test type"
        // shows the "message" extra as a toast, and promo extras open the dialog at once without
        // waiting for any interstitial.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            if (extras.containsKey("type") && extras.getString("type").equals("test type")) {
                Toast.makeText(CrossPromoMainActivity.this, extras.getString("message"), Toast.LENGTH_SHORT).show();
            }
            //get notification data
            appPackageNameFromFCM = intent.getStringExtra(AppUtils.APP_PACKAGE_NAME);
            // getIntent() still returns the original launch intent afterwards, since setIntent is
            // not called here; the new values live only in the two fields and in preferences.
            appPackageUrlFromFCM = intent.getStringExtra(AppUtils.APP_BANNER_URL);
            Log.d("onNewIntent", "appPackageNameFromFCM: " + appPackageNameFromFCM);
            if (appPackageNameFromFCM != null && appPackageUrlFromFCM != null) {
                //save data pref
                SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(AppUtils.FCM_CROSS_PROMO_PREF, Context.MODE_PRIVATE).edit();
                editor.putString("appPackageNameFromFCM", appPackageNameFromFCM);
                editor.apply();
                launchFCMDialog();

            }
        }
    }
    //endregion
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The try covers the case where onCreate returned before registering the receiver, when
        // unregisterReceiver throws.
        try {
            unregisterReceiver(br);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @SuppressLint("StaticFieldLeak")
    public class LoadCrossPromotionAd extends AsyncTask<Void, Void, ArrayList<CrossPromotionLaunchDataModel>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<CrossPromotionLaunchDataModel> doInBackground(Void... voids) {
            return loadDataFromJson();
        }

        @Override
        protected void onPostExecute(final ArrayList<CrossPromotionLaunchDataModel> data) {
            super.onPostExecute(data);
            // A null result, from a failed fetch or parse, and an empty list both leave the grid
            // untouched.
            if (data != null && data.size() > 0) {
                //------------------------launch ad data------------------------------
                if (launchDataListDialog != null && launchDataListDialog.size() > 0) {
                    final_data = launchDataListDialog;
                }
                recycler_view_crosspromtionl = findViewById(R.id.recycler_view_crosspromtion);
                // The grid shows three items per row.
                GridLayoutManager manager = new GridLayoutManager(CrossPromoMainActivity.this,3);
               recycler_view_crosspromtionl.setLayoutManager(manager);
                firstScreenCrossPromoAdapter=new FirstScreenCrossPromoAdapter(CrossPromoMainActivity.this,data);
                try {
                    FirstScreenCrossPromoAdapter adapter = new FirstScreenCrossPromoAdapter(CrossPromoMainActivity.this, data);
                    recycler_view_crosspromtionl.setAdapter(adapter);
                    recycler_view_crosspromtionl.setLayoutManager(manager);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                recycler_view_crosspromtionl.addOnItemTouchListener(
                        new RecyclerItemClickListener(CrossPromoMainActivity.this, new RecyclerItemClickListener.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                // position indexes the same list given to the adapter, so each tap
                                // maps to the app shown in that cell; actionView also checks
                                // connectivity first.
                                String app_pakage = data.get(position).getApp_pakage();
                                actionView("https://play.google.com/store/apps/details?id="+app_pakage);
                            }
                        })
                );
            }

        }

        /**
         * Connect and read each time out after 10 seconds. Any failure returns null instead of
         * throwing. The connection is closed on every path.
         */
        private ArrayList<CrossPromotionLaunchDataModel> loadDataFromJson() {
            ArrayList<CrossPromotionLaunchDataModel> data = null;
            HttpURLConnection httpURLConnection = null;
            try {

                // Example of the expected body: an object whose "item_array" holds objects with
                // app_name, app_package and icon_url strings.
                String json_url = "https://crosspromo.example/mobilestores/cross_promo_photoapps/cross_promo_photo_apps.json";
                URL url = new URL(json_url);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("GET");
                httpURLConnection.setConnectTimeout(10000);
                httpURLConnection.setReadTimeout(10000);
                // No request body: asking for output would turn the GET into a POST.
                httpURLConnection.setDoOutput(false);
                httpURLConnection.connect();
                InputStream inputStream = httpURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder stringBuilder = new StringBuilder();
                String line = null;
                while ((line = bufferedReader.readLine()) != null) {
                    // Lines are joined with a newline, which the JSON parser treats as whitespace.
                    stringBuilder.append(line).append("\n");
                }
                String content = stringBuilder.toString();
                //save json string pref
                SharedPreferences.Editor editor = getSharedPreferences("string", MODE_PRIVATE).edit();
                // The raw body is saved before it is parsed, so content that later fails to parse
                // is still stored.
                editor.putString("jsonstring",content);
                editor.apply();
                inputStream.close();
                //parse json
                data = fetchJsonData(content);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
            return data;
        }

        /**
         * Turns the feed into models, skipping any entry whose app_package equals this app's own
         * package; five entries with one matching give a list of four. A missing key in any entry
         * or a malformed document makes the whole result null rather than partial, and an empty
         * item_array gives an empty list.
         */
        private ArrayList<CrossPromotionLaunchDataModel> fetchJsonData(String json) {
            ArrayList<CrossPromotionLaunchDataModel> data = null;
            try {
                JSONObject jsonObj = new JSONObject(json);
                JSONArray arrayAppContent = jsonObj.getJSONArray("item_array");

                data = new ArrayList<>();
                for (int i = 0; i < arrayAppContent.length(); i++) {
                    CrossPromotionLaunchDataModel wallListData = new CrossPromotionLaunchDataModel();
                    wallListData.setApp_name(arrayAppContent.getJSONObject(i).getString("app_name"));
                    wallListData.setApp_pakage(arrayAppContent.getJSONObject(i).getString("app_package"));
                    wallListData.setIcon_url(arrayAppContent.getJSONObject(i).getString("icon_url"));
                    if(!arrayAppContent.getJSONObject(i).getString("app_package").equals(getPackageName())){
                        data.add(wallListData);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Resets the partly built list, so a failure at any entry discards the entries
                // read before it.
                data = null;
            }
            return data;
        }

    }

}
