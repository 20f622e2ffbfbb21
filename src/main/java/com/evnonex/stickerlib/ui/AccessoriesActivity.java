/*
 * Shows a full-screen sticker picker for the category named in the launching intent and returns
 * the chosen sticker to the caller as a Bitmap result. The master category JSON is requested over
 * Retrofit, and callBackMaster compares its version string with the one stored in DbDataSource to
 * decide whether to refresh the ads and category tables; on failure it falls back to categories
 * already in the database. Stickers for a category are read from the database when cached and
 * complete, and are otherwise fetched through callbackStickers, which also hands them to
 * StoreStickersService for caching. Tapping a sticker opens a native-ad overlay whose progress bar
 * advances once a second for eight ticks through the shared handler, runnable and static
 * DELAY_TIME before Apply appears; Apply then decodes the cached image bytes into the result.
 * Category unlocking runs through two paths that both write to the database for currentCatId: an
 * in-app subscription handled by IabHelper, and a rewarded video.
 */
package com.evnonex.stickerlib.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.evnonex.stickerlib.R;
import com.evnonex.stickerlib.adapter.CatagoryIconsAdapter;
import com.evnonex.stickerlib.adapter.ServerDataAdapter;
import com.evnonex.stickerlib.api.ApiClient;
import com.evnonex.stickerlib.api.ApiInterface;
import com.evnonex.stickerlib.app_util.AppUtils;
import com.evnonex.stickerlib.db.DbDataSource;
import com.evnonex.stickerlib.inapp_util.IabHelper;
import com.evnonex.stickerlib.inapp_util.IabResult;
import com.evnonex.stickerlib.inapp_util.Inventory;
import com.evnonex.stickerlib.inapp_util.Purchase;
import com.evnonex.stickerlib.model.Ads_Model;
import com.evnonex.stickerlib.model.MasterCategory;
import com.evnonex.stickerlib.model.MasterJson;
import com.evnonex.stickerlib.model.StickerItem;
import com.evnonex.stickerlib.model.StickerMain;
import com.evnonex.stickerlib.syncdb.StoreIconBannerService;
import com.evnonex.stickerlib.syncdb.StoreMasterJSONAsynTask;
import com.evnonex.stickerlib.syncdb.StoreStickersService;
import com.evnonex.stickerlib.utils.AutofitRecyclerView;
import com.evnonex.stickerlib.utils.RecyclerItemClickListener;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccessoriesActivity extends Activity
        implements CatagoryIconsAdapter.CatagoryIconsClickListner, RewardedVideoAdListener, View.OnClickListener {

    /**
     * Log tag used only for the in-app billing setup messages.
     */
    private static final String TAG = "InAppBilling";
    /**
     * Developer payload sent with the subscription purchase; verifyDeveloperPayload accepts a
     * returned purchase only when its payload equals this value.
     */
    private static final String PURCHASE_PAYLOAD = "mypurchasetoken";
    /**
     * Category that unlock, purchase and promotion actions apply to; it starts at 5 and changes
     * only when a category icon is clicked, not when the first category is shown automatically.
     */
    private int currentCatId = 5;
    /**
     * Categories shown in the icon strip; catagoryIconClicked indexes this array with the adapter
     * position, so it must be the same array passed to setUpCategoryIconsRecyclerView.
     */
    private MasterCategory[] arrayCategory;
    /**
     * Array behind the sticker grid's current adapter; the grid click listener indexes it by
     * position, so it is reassigned every time a new ServerDataAdapter is set.
     */
    private StickerItem[] stickersList;
    private LinearLayout nativeAdContainer;
    private LinearLayout mAdView;
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Both come from intent extras; ADD_UNIT_ID is used for the native ad loader as well as for
     * rewarded video requests.
     */
    private String APP_ID, ADD_UNIT_ID;
    private IabHelper mHelper;
    private Call<StickerMain> callMainSticker;
    private ApiInterface apiInterface;
    private DbDataSource dataSource;
    private Context mContext;
    private TextView stickerType, tvHint;
    private ProgressDialog progressDialog;
    private AutofitRecyclerView gridView;
    private RecyclerView recyclerViewIcons;
    /**
     * Created at field initialisation with no looper argument, so it posts to the thread that
     * constructs the activity, the main thread, where the overlay views may be touched.
     */
    private Handler handler = new Handler();
    private ImageView closeStickers;
    /**
     * Screen height in pixels, set in onCreate; ad media views are sized to height / 3.5, so a
     * 1920-pixel screen gives 548-pixel media.
     */
    private int height;
    private RelativeLayout nativeAdRootLayout;
    /**
     * Tick counter for the download overlay; being static it outlives the instance, which is why
     * onDestroy and the overlay close paths set it back to 0.
     */
    private static int DELAY_TIME;
    private ContentLoadingProgressBar nativeAdLoadingProgressBar;
    private TextView txtNativeAdDone;
    private TextView txtStickerApply;
    private ImageView imgNativeAdClose;
    private StickerItem selectedSticker;

    /**
     * The unlock does not wait for this callback; it follows from the inventory query started
     * right after consumeAsync.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            result.isSuccess();
        }
    };


    /**
     * Handles the result of the subscription flow launched in showPurchaseDialog; failures return
     * without any change, and only the one subscription SKU continues.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (result.isFailure()) {
                return;
            }
            if (purchase.getSku().equals("com.electronics.lovestickers")) {
                try {
                    // Consumption runs asynchronously; if another IabHelper operation is already
                    // running, the exception is logged and the purchase is not consumed.
                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
                // Runs whether or not consumption started, so the unlock decision always comes
                // from a fresh inventory query.
                querySubScription();
            }
        }
    };


    /**
     * Unlocks currentCatId only when the query succeeded, the inventory holds the subscription and
     * its payload matches PURCHASE_PAYLOAD; every other outcome changes nothing.
     */
    IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (!result.isFailure()) {
                Purchase purchase = inventory.getPurchase("com.electronics.lovestickers");
                Log.d("querySub hasPurchase", inventory.hasPurchase("com.electronics.lovestickers") + "");
                Log.d("querySubscription pur", purchase + "");
                if (purchase != null && verifyDeveloperPayload(purchase)) {
                    dataSource.unLockCategory(currentCatId, "");
                }
            }
        }
    };
    /**
     * A single shared instance, so handler.removeCallbacks(runnable) cancels exactly the pending
     * tick that displayNativeAd and updateProgress scheduled.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    /**
     * Receives one category's stickers from the server, shows them and starts StoreStickersService
     * to cache them so a later visit can use the database branch.
     */
    private Callback<StickerMain> callbackStickers = new Callback<StickerMain>() {
        @Override
        public void onResponse(@NonNull Call<StickerMain> call, @NonNull Response<StickerMain> response) {
            try {
                // A null body makes the next line throw, and the catch sends that case to
                // onFailure like a network error.
                StickerMain main = response.body();
                // Assigned before the adapter is set so grid clicks index the array that is
                // actually on screen.
                stickersList = main.getItems();
                ServerDataAdapter stickerAdapter = new ServerDataAdapter(main.getItems(), AccessoriesActivity.this);
                gridView.setVisibility(View.VISIBLE);
                tvHint.setVisibility(View.GONE);
                gridView.setAdapter(stickerAdapter);
                Intent stickerStore = new Intent(AccessoriesActivity.this, StoreStickersService.class);
                stickerStore.putExtra("sticker_main", main);
                startService(stickerStore);
                if (progressDialog != null && progressDialog.isShowing() ) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Reuses the failure path so the hint appears and the progress dialog is
                // dismissed.
                onFailure(call, e);
            }
        }

        @Override
        public void onFailure(@NonNull Call<StickerMain> call, @NonNull Throwable t) {
            // INVISIBLE rather than GONE keeps the grid's layout space while the hint text is
            // shown.
            gridView.setVisibility(View.INVISIBLE);
            tvHint.setVisibility(View.VISIBLE);
            if (progressDialog != null && progressDialog.isShowing() ) {
                progressDialog.dismiss();
            }
        }
    };

    /**
     * Receives the master category list, shows the first category at once and then syncs the
     * database according to how the version string changed.
     */
    private Callback<MasterJson> callBackMaster = new Callback<MasterJson>() {

        @Override
        public void onResponse(@NonNull Call<MasterJson> call, @NonNull Response<MasterJson> response) {
            try {
                MasterJson mainMasterCategory = response.body();
                arrayCategory = mainMasterCategory.getCategories();
                if (arrayCategory != null
                        && arrayCategory.length > 0) {
                    // Called before the version checks, so the screen is filled from whatever the
                    // database or server offers while the storage work below runs.
                    showFirstCategoryItems();
                    // A null stored version means no info row yet; the else branch then stores the
                    // full master JSON and icons without comparing versions.
                    String preVersion = dataSource.getVersionNameFromInfo();
                    String curVersion = mainMasterCategory.getVersion();
                    if (preVersion != null) {
                        // Identical versions skip every write; the ads and category checks each
                        // compare only their own part of the version string.
                        if (!preVersion.contentEquals(curVersion)) {
                            if (isAdsChanged(preVersion, curVersion)) {
                                dataSource.updateAdsTable(mainMasterCategory.getAds());
                            }
                            if (isCategoryChanged(preVersion, curVersion)) {
                                // The master JSON and icon banners are stored again only if
                                // clearing the old image and category tables reported success.
                                boolean isSucess = dataSource.deleteImagesAndCategoryTable();
                                if (isSucess) {
                                    new StoreMasterJSONAsynTask(AccessoriesActivity.this)
                                            .execute(response.body());
                                    Intent iconStore = new Intent(
                                            AccessoriesActivity.this, StoreIconBannerService.class);
                                    iconStore.putExtra(
                                            "listCategory", mainMasterCategory);
                                    startService(iconStore);
                                }
                            }
                            // Written for any version change, so the next launch compares against
                            // curVersion even when neither part counted as a change.
                            dataSource.updateInfoTable(
                                    mainMasterCategory.getCategory_count(),
                                    mainMasterCategory.getType(), curVersion);
                        }
                    } else {
                        // First-run path: stores categories through the async task and icon
                        // banners through the service, both from the same parsed body.
                        new StoreMasterJSONAsynTask(AccessoriesActivity.this)
                                .execute(response.body());
                        Intent iconStore = new Intent(
                                AccessoriesActivity.this,
                                StoreIconBannerService.class);
                        iconStore.putExtra("listCategory", mainMasterCategory);
                        startService(iconStore);
                    }
                } else {
                    // An empty or missing category array ends the activity with RESULT_CANCELED so
                    // the caller receives no sticker.
                    Toast.makeText(AccessoriesActivity.this,
                            "No response from server.", Toast.LENGTH_SHORT)
                            .show();
                    setResult(RESULT_CANCELED);
                    finish();

                }
            } catch (Exception e) {
                e.printStackTrace();
                onFailure(call, e);
            }
        }

        // Falls back to categories cached in the database and skips the first four stored entries;
        // for example, ten stored categories give an array of six, copied from indices 4 through
        // 9.
        @Override
        public void onFailure(@NonNull Call<MasterJson> call, @NonNull Throwable t) {
            try {
                MasterCategory[] categories = dataSource.getAllCategories();
                if (categories != null && categories.length > 0) {
                    arrayCategory = new MasterCategory[categories.length - 4];
                    int count = 0;
                    for (int i = 4; i < categories.length; i++) {
                        arrayCategory[count] = categories[i];
                        count++;
                    }
                    showFirstCategoryItems();
                    Log.i("", "");
                } else {
                    // Nothing cached and no server response leaves nothing to show, so the
                    // activity closes with RESULT_CANCELED.
                    Toast.makeText(AccessoriesActivity.this,
                            "No internet Connection", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_CANCELED);
                    finish();
                }
                // Dismissed in both branches; when cached categories exist, showFirstCategoryItems
                // may already have dismissed it, and the isShowing check covers that.
                if (progressDialog != null && progressDialog.isShowing() ) {
                    progressDialog.dismiss();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws when
        // the feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_accessories);
        // Set before initUi because the grid's RecyclerItemClickListener is built with mContext.
        mContext = this;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        height = displayMetrics.heightPixels;
        // Views must exist first, and initProgressBar must run before the progressDialog.show()
        // below.
        initUi();
        initProgressBar();
        setUpInAppBilling();
        apiInterface = ApiClient.getClient().create(ApiInterface.class);
        // Stays up until a sticker list is shown or a load fails; the dialog is not cancelable, so
        // the user waits for one of those paths.
        progressDialog.show();
        Intent intent = getIntent();
        Call<MasterJson> callMaster = null;
        String category = null;
        if (intent != null) {
            category = getIntent().getStringExtra("category");
            APP_ID = getIntent().getStringExtra("APP_ID");
            ADD_UNIT_ID = getIntent().getStringExtra("ADD_UNIT_ID");
        }
        // The category extra doubles as the heading text and as the key that picks the master JSON
        // endpoint below.
        stickerType.setText(category);
        try {
            // Accessories and Tattoos each choose their own master endpoint, and both responses go
            // to callBackMaster.
            if (category.equals("Accessories")) {
                callMaster = apiInterface.getAccessoriesMasterJson();
            } else if (category.equals("Tattoos")) {
                callMaster = apiInterface.getTattoosMasterJson();
            }
            callMaster.enqueue(callBackMaster);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Opened after the request is enqueued; Retrofit on Android delivers callbacks later on
        // the main thread, after onCreate returns, so dataSource is ready when callBackMaster uses
        // it.
        dataSource = new DbDataSource(this);
        dataSource.openDatabase();
        try {
            // Native ads are initialised only when a network is available at launch; refreshAd is
            // also called later from the overlay buttons.
            if (AppUtils.isNetworkAvailable(this))
                initNativeAdvanced();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Initialises the Mobile Ads SDK with the APP_ID extra, then requests the first native ad into
     * the bottom container.
     */
    private void initNativeAdvanced() {
        MobileAds.initialize(this, APP_ID);
        refreshAd();
    }

    /**
     * Remembers which sticker Apply will return, shows the overlay with Apply hidden, and
     * schedules the first progress tick one second later; eight ticks, about eight seconds, pass
     * before Apply appears.
     */
    private void displayNativeAd(StickerItem sticker) {
        selectedSticker = sticker;
        txtNativeAdDone.setText("Downloading");
        nativeAdRootLayout.setVisibility(View.VISIBLE);
        txtStickerApply.setVisibility(View.INVISIBLE);
        handler.postDelayed(runnable, 1000);
    }

    /**
     * Requests a fresh rewarded video for ADD_UNIT_ID; called after a video closes or fails to
     * load so one is ready for the next showAccessDialog.
     */
    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd(ADD_UNIT_ID, new AdRequest.Builder().build());
    }

    /**
     * Binds every view and listener; the overlay starts hidden with progress at 0, and its
     * visibility is the lock that blocks new sticker taps and the close button.
     */
    private void initUi() {
        stickerType = (TextView) findViewById(R.id.stickers_text);
        gridView = (AutofitRecyclerView) findViewById(R.id.gridView);
        gridView.addOnItemTouchListener(new RecyclerItemClickListener(mContext,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // While the overlay is visible, further taps are ignored, so
                        // selectedSticker cannot change during a countdown.
                        if (nativeAdRootLayout.getVisibility() == View.VISIBLE ) {
                            return;
                        }
                        StickerItem stickerItem = stickersList[position];
                        displayNativeAd(stickerItem);
                    }
                }));
        tvHint = (TextView) findViewById(R.id.tvStickerHint);
        recyclerViewIcons = (RecyclerView) findViewById(R.id.recyclerViewIcons);
        // Horizontal strip of category icons; its adapter is set later by
        // setUpCategoryIconsRecyclerView.
        recyclerViewIcons.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerViewIcons.setItemAnimator(new DefaultItemAnimator());
        closeStickers = (ImageView) findViewById(R.id.img_stickers_clear);
        closeStickers.setOnClickListener(this);
        mAdView = (LinearLayout) findViewById(R.id.adView);
        nativeAdContainer = (LinearLayout) findViewById(R.id.nativeAdContainer);

        // Native ad popup ui
        txtNativeAdDone = findViewById(R.id.native_ad_done);
        txtNativeAdDone.setVisibility(View.INVISIBLE);
        txtStickerApply = findViewById(R.id.native_ad_apply_sticker);
        txtStickerApply.setOnClickListener(this);
        txtStickerApply.setVisibility(View.INVISIBLE);
        imgNativeAdClose = findViewById(R.id.native_ad_close);
        imgNativeAdClose.setOnClickListener(this);
        nativeAdLoadingProgressBar = findViewById(R.id.native_ad_loading_progress);
        nativeAdLoadingProgressBar.setProgress(0);
        // The maximum of 80 matches eight ticks of 10 in updateProgress, so the bar is full on the
        // last tick.
        nativeAdLoadingProgressBar.setMax(80);
        nativeAdRootLayout = findViewById(R.id.native_ad_root_layout);
        nativeAdRootLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Creates the IabHelper and starts its asynchronous setup; the outcome is only logged, and
     * billing calls made before setup finishes depend on IabHelper's own handling.
     */
    private void setUpInAppBilling() {
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Log.d(TAG, "In-app Billing setup failed: " +
                            result);
                } else {
                    Log.d(TAG, "In-app Billing is set up OK");
                }
            }
        });


    }

    /**
     * Starts an asynchronous inventory query whose result goes to mReceivedInventoryListener; if
     * another IabHelper operation is in progress, the exception is logged and no query runs.
     */
    public void querySubScription() {
        try {
            mHelper.queryInventoryAsync(mReceivedInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers to unlock the current category by watching a rewarded video; the unlock itself
     * happens in onRewarded, not in this dialog.
     */
    private void showAccessDialog() {
        new MaterialDialog.Builder(this)
                .backgroundColor(ContextCompat.getColor(this, R.color.textColorPrimary))
                .title(R.string.purchase_title)
                .titleColor(ContextCompat.getColor(this, R.color.textColorSecondary))
                .content(R.string.watch_this_video_to_unlock)
                .contentColor(ContextCompat.getColor(this, R.color.textColorSecondary))
                .positiveText(R.string.proceed)
                .positiveColor(ContextCompat.getColor(this, R.color.textBackgroundSecondary))
                .negativeText(R.string.cancel)
                .negativeColor(ContextCompat.getColor(this, R.color.textBackgroundSecondary))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        try {
                            // Checks connectivity first, then whether a video has finished
                            // loading; either failure shows a toast and closes the dialog without
                            // unlocking.
                            boolean isNetConnected = AppUtils.isNetworkAvailable(AccessoriesActivity.this);
                            if (isNetConnected) {
                                if (mRewardedVideoAd.isLoaded()) {
                                    mRewardedVideoAd.show();
                                } else {
                                    Toast.makeText(AccessoriesActivity.this, "No video to watch, try after sometime.", Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                }
                            } else {
                                Toast.makeText(AccessoriesActivity.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Offers the subscription purchase; Proceed starts the billing flow, and cancelling the dialog
     * runs billing setup again.
     */
    private void showPurchaseDialog() {
        new MaterialDialog.Builder(this)
                .backgroundColor(ContextCompat.getColor(mContext, R.color.textColorPrimary))
                .title(R.string.purchase_title)
                .titleColor(ContextCompat.getColor(mContext, R.color.textColorSecondary))
                .content(R.string.watch_this_video_to_unlock)
                .contentColor(ContextCompat.getColor(mContext, R.color.textColorSecondary))
                .positiveText(R.string.proceed)
                .positiveColor(ContextCompat.getColor(mContext, R.color.textBackgroundSecondary))
                .negativeText(R.string.cancel)
                .negativeColor(ContextCompat.getColor(mContext, R.color.textBackgroundSecondary))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        try {
                            // Request code 10001 and PURCHASE_PAYLOAD travel with the flow; the
                            // result reaches mPurchaseFinishedListener, which checks the same
                            // payload through the inventory listener.
                            mHelper.launchSubscriptionPurchaseFlow(AccessoriesActivity.this,
                                    "com.electronics.lovestickers", 10001,
                                    mPurchaseFinishedListener, PURCHASE_PAYLOAD);
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        setUpInAppBilling();
                    }
                })
                .show();
    }

    /**
     * Calling equals on the constant means a null payload simply fails the check instead of
     * throwing.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        return PURCHASE_PAYLOAD.equals(payload);
    }

    /**
     * Looks up the full-size image bytes cached under the sticker's actual item URL; with no
     * cached bytes nothing happens and the activity stays open with the overlay still visible.
     */
    private void sendBitmap(StickerItem sticker) {
        byte[] images_db = dataSource.getImageByUrl(sticker.getActualitem_url());
        if (images_db != null) {
            Bitmap b_bitmap = BitmapFactory.decodeByteArray(
                    images_db, 0,
                    images_db.length);
            Intent intent = new Intent();
            // The decoded Bitmap travels as a Parcelable extra under stickerImage, and the
            // activity finishes with RESULT_OK.
            intent.putExtra("stickerImage", b_bitmap);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Shows a promotion dialog for the first app in ascending ad order that is not installed on
     * the device and returns true; returns false when the list is empty or every app is installed.
     */
    private boolean showPromotionalAlert() {
        boolean result = false;
        ArrayList<Ads_Model> list = dataSource
                .getAdsInAscendingOrder();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                boolean isInstalled = AppUtils.isPackageInstalled(list.get(i)
                                .getPackage_id(),
                        getPackageManager());
                if (!isInstalled) {
                    final Ads_Model ads_model = list
                            .get(i);
                    final Dialog dialog = new Dialog(this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.promotion_ad);

                    TextView title = (TextView) dialog
                            .findViewById(R.id.adsTitle);
                    title.setText(ads_model.getName());

                    TextView desc = (TextView) dialog.findViewById(R.id.adsDesc);
                    desc.setText(ads_model.getDescription());

                    ImageView icon = (ImageView) dialog.findViewById(R.id.adsIcon);
                    ImageView banner = (ImageView) dialog
                            .findViewById(R.id.adsBanner);

                    Picasso.with(this)
                            .load(ads_model
                                    .getIcon_url())
                            .placeholder(
                                    R.drawable.place_holder)
                            .memoryPolicy(
                                    MemoryPolicy.NO_CACHE,
                                    MemoryPolicy.NO_STORE)
                            .into(icon);
                    Picasso.with(this)
                            .load(ads_model
                                    .getBanner_url())
                            .placeholder(
                                    R.drawable.place_holder)
                            .memoryPolicy(
                                    MemoryPolicy.NO_CACHE,
                                    MemoryPolicy.NO_STORE)
                            .into(banner);

                    Button install = (Button) dialog
                            .findViewById(R.id.adsInstall);
                    install.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String packageName = ads_model.getPackage_id();
                            // Records the promoted package together with currentCatId through
                            // AppUtils before leaving for the store.
                            AppUtils.storePromotionalAppPackageAndCatID(
                                    AccessoriesActivity.this, packageName,
                                    currentCatId);
                            try {
                                // Tries the market scheme first; if no app can handle it,
                                // startActivity throws and the https store page is opened instead,
                                // and the dialog is dismissed in both cases.
                                startActivity(new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id="
                                                + packageName)));
                            } catch (Exception e) {
                                startActivity(new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id="
                                                + packageName)));
                            } finally {
                                dialog.dismiss();
                            }
                        }
                    });
                    dialog.show();
                    result = true;
                    // Stops after the first uninstalled app, so at most one promotion dialog is
                    // shown per call.
                    break;
                }
            }
        }
        return result;

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Tears down in dependency order: cancels any pending tick, resets the static counter for the
     * next instance, closes the database and disposes the billing helper.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(runnable);
        DELAY_TIME = 0;
        if (dataSource != null)
            dataSource.closeDatabase();
        try {
            if (mHelper != null)
                mHelper.dispose();
            // Cleared so no later callback can reach a disposed helper through this field.
            mHelper = null;
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-cancelable, titleless dialog reused for every load; the callbacks dismiss it only when
     * isShowing is true.
     */
    private void initProgressBar() {
        progressDialog = new ProgressDialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
    }

    /**
     * Compares the integer between index 2 and the first underscore at or after index 2; for
     * example, ab12_3 against ab13_3 reads 12 and 13, and since 12 is not at least 13 the result
     * is true. Any parse or index failure is treated as a change.
     */
    private boolean isCategoryChanged(String preVersion, String curVersion) {
        boolean result;
        try {
            int underscoreIndex = preVersion.indexOf("_", 2);
            int subInt = Integer.parseInt(preVersion.substring(2, underscoreIndex));
            underscoreIndex = curVersion.indexOf("_", 2);
            int subInt2 = Integer
                    .parseInt(curVersion.substring(2, underscoreIndex));
            result = !(subInt >= subInt2);

        } catch (Exception e) {
            result = true;
        }
        return result;
    }

    /**
     * Compares the integer after the last underscore; for example, ab12_3 against ab12_4 reads 3
     * and 4, so the result is true. With no underscore, lastIndexOf gives -1 and the whole string
     * is parsed. Any parse failure counts as a change.
     */
    private boolean isAdsChanged(String preVersion, String curVersion) {
        boolean result;
        try {
            int lastIndex = preVersion.lastIndexOf("_");
            int subInt = Integer.parseInt(preVersion.substring(lastIndex + 1));
            lastIndex = curVersion.lastIndexOf("_");
            int subInt2 = Integer
                    .parseInt(curVersion.substring(lastIndex + 1));
            result = subInt2 > subInt;

        } catch (Exception e) {
            result = true;
        }
        return result;
    }

    /**
     * Fills the icon strip, then shows the first category's stickers from the database when any
     * are cached, or requests them from the server otherwise; currentCatId is not updated here.
     */
    private void showFirstCategoryItems() {
        try {
            if (arrayCategory != null && arrayCategory.length > 0) {
                MasterCategory masterCategory = arrayCategory[0];
                int cat_id = masterCategory.getCat_Id();

                if (arrayCategory != null && arrayCategory.length > 0)
                    setUpCategoryIconsRecyclerView(arrayCategory);
                // The same second argument, 3, is passed in showStickerOnCategoryClicked, so both
                // paths read the database the same way.
                StickerItem[] stickers = dataSource
                        .getImagesByCatId(
                                cat_id, 3);
                if (stickers != null && stickers.length > 0) {
                    stickersList = stickers;
                    ServerDataAdapter stickerAdapter = new ServerDataAdapter(stickers, this);
                    gridView.setVisibility(View.VISIBLE);
                    tvHint.setVisibility(View.GONE);
                    gridView.setAdapter(stickerAdapter);
                    if (progressDialog != null && progressDialog.isShowing() ) {
                        progressDialog.dismiss();
                    }
                } else {
                    // The progress dialog stays shown until callbackStickers dismisses it.
                    callMainSticker = apiInterface.getStickerMain(cat_id);
                    callMainSticker.enqueue(callbackStickers);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new adapter on every call and registers this activity as its click listener, which
     * routes taps to catagoryIconClicked.
     */
    private void setUpCategoryIconsRecyclerView(MasterCategory[] category) {
        if (category != null && category.length > 0) {
            CatagoryIconsAdapter adapter = new CatagoryIconsAdapter(category, this);
            adapter.setOnClickListner(this);
            recyclerViewIcons.setAdapter(adapter);
        }
    }

    /**
     * A position of -1 is ignored; otherwise the dialog is shown and currentCatId is set, so later
     * unlocks, purchases and promotions target the tapped category.
     */
    @Override
    public void catagoryIconClicked(int position) {
        Log.i("position :", position + "");
        if (position != -1) {
            if (progressDialog != null) {
                progressDialog.show();
            }
            MasterCategory masterCategory = arrayCategory[position];
            currentCatId = masterCategory.getCat_Id();
            showStickerOnCategoryClicked(currentCatId, position);
        }
    }

    /**
     * Chooses between cache and server: online with a cached count that differs from the
     * category's count refetches (for example, 12 cached against 20 expected); a non-empty cache
     * is shown otherwise, including when offline; a null or empty cache always triggers a request.
     */
    private void showStickerOnCategoryClicked(int cat_id, int position) {
        StickerItem[] stickers = dataSource
                .getImagesByCatId(
                        cat_id,
                        3);
        // Expected number of stickers for this category, as reported in the master JSON and used
        // for the completeness check below.
        int count = arrayCategory[position].getCount();
        if (AppUtils.isNetworkAvailable(this)
                && stickers != null
                && stickers.length != count) {
            callMainSticker = apiInterface.getStickerMain(cat_id);
            callMainSticker.enqueue(callbackStickers);
        } else if (stickers != null
                && stickers.length > 0) {
            stickersList = stickers;
            ServerDataAdapter stickerAdapter = new ServerDataAdapter(stickers, this);
            tvHint.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            gridView.setAdapter(stickerAdapter);
            if (progressDialog != null && progressDialog.isShowing() ) {
                progressDialog.dismiss();
            }
        } else {
            callMainSticker = apiInterface.getStickerMain(cat_id);
            callMainSticker.enqueue(callbackStickers);
        }
    }

    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    /**
     * Loads the next video as soon as one closes, since a rewarded video can be shown only once.
     */
    @Override
    public void onRewardedVideoAdClosed() {
        loadRewardedVideoAd();
    }

    /**
     * Grants the reward by unlocking whichever category is current when the reward arrives.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {
        dataSource.unLockCategory(currentCatId, "");
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    /**
     * Retries at once on any load error, with no delay or limit on the number of attempts.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        loadRewardedVideoAd();
    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    /**
     * Called once a second: each tick adds 1 and sets progress to DELAY_TIME * 10, so tick 3 shows
     * 30 of 80. The eighth tick resets the counter, shows Apply and Done, and stops; every other
     * tick schedules the next one.
     */
    private void updateProgress() {
        DELAY_TIME = DELAY_TIME + 1;
        txtNativeAdDone.setText("Downloading");
        txtNativeAdDone.setVisibility(View.VISIBLE);
        txtStickerApply.setVisibility(View.INVISIBLE);
        nativeAdLoadingProgressBar.setProgress(DELAY_TIME * 10);

        if (DELAY_TIME == 8) {
            DELAY_TIME = 0;
            // Progress goes back to 0 at completion, so the bar is empty while Done is shown.
            nativeAdLoadingProgressBar.setProgress(DELAY_TIME);
            txtStickerApply.setVisibility(View.VISIBLE);
            txtNativeAdDone.setText("Done");
            txtNativeAdDone.setVisibility(View.VISIBLE);
            // No tick is pending at this point, so this is only a safeguard against a duplicate
            // post.
            handler.removeCallbacks(runnable);

        } else {
            handler.postDelayed(runnable, 1000);
        }
    }

    /**
     * Dispatches the three clickable views by ID; the two overlay buttons also request a new
     * native ad so the next overlay shows a fresh one.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.img_stickers_clear) {
            // The close button does nothing while the overlay is showing; the overlay must be
            // closed first.
            if (nativeAdRootLayout.getVisibility() == View.VISIBLE ){
                return;
            }
            setResult(RESULT_CANCELED);
            finish();
        } else if (viewId == R.id.native_ad_apply_sticker) {
            if (selectedSticker != null) {
                // If sendBitmap finds cached bytes the activity finishes; otherwise it stays open
                // and the overlay remains.
                sendBitmap(selectedSticker);
                refreshAd();
            } else {
                Toast.makeText(AccessoriesActivity.this, "failed to load sticker.", Toast.LENGTH_SHORT).show();
                DELAY_TIME = 0;
                nativeAdLoadingProgressBar.setProgress(DELAY_TIME);
                handler.removeCallbacks(runnable);
                txtStickerApply.setVisibility(View.INVISIBLE);
                nativeAdRootLayout.setVisibility(View.INVISIBLE);
                refreshAd();
            }
        } else if (viewId == R.id.native_ad_close) {
            // Cancelling the overlay resets the static counter and removes the pending tick, so
            // the next displayNativeAd starts again from zero.
            DELAY_TIME = 0;
            nativeAdLoadingProgressBar.setProgress(DELAY_TIME);
            handler.removeCallbacks(runnable);
            txtStickerApply.setVisibility(View.INVISIBLE);
            nativeAdRootLayout.setVisibility(View.INVISIBLE);
            refreshAd();
        }
    }

    /**
     * Binds an app-install ad's assets to the inflated popup views, sizing the media view to
     * height / 3.5, and registers the ad with the view after all assets are bound.
     */
    private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd,
                                          NativeAppInstallAdView adView) {
        // Get the video controller for the ad. One will always be provided, even
        // if the ad doesn't have a video asset.
        VideoController vc = nativeAppInstallAd.getVideoController();

        // Pass a VideoLifecycleCallbacks object to the VideoController, which calls it
        // when events occur in the video lifecycle.
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline));
        MediaView mediaView = (MediaView) adView.findViewById(R.id.popup_app_install_media);
        ViewGroup.LayoutParams params = mediaView.getLayoutParams();
        // For example, a 1600-pixel screen gives a media view 457 pixels tall.
        params.height = (int) (height / 3.5f);
        mediaView.setLayoutParams(params);
        adView.setMediaView(mediaView);
        adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.popup_appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());

        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());

        adView.getCallToActionView().setVisibility(View.VISIBLE);
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());

        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Requests one native ad that may arrive as either an app-install or a content ad; whichever
     * loads replaces the current child of mAdView, and a load failure leaves the container
     * unchanged.
     */
    private void refreshAd() {
        // The application context is passed to the loader, while views are inflated through the
        // activity's own layout inflater.
        AdLoader.Builder builder = new AdLoader.Builder(getApplicationContext(), ADD_UNIT_ID);

        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                // Show the install app ad.
                NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout.ad_app_install_popup, null);
                nativeAdContainer.setVisibility(View.VISIBLE);
                populateAppInstallAdView(nativeAppInstallAd, adView);
                mAdView.removeAllViews();
                mAdView.addView(adView);
            }
        });

        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                // Show the content ad.
                NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                        .inflate(R.layout.ad_app_native_content_ads, null);
                nativeAdContainer.setVisibility(View.VISIBLE);
                showNativeContentAd(nativeContentAd, adView);
                mAdView.removeAllViews();
                mAdView.addView(adView);
            }
        });

        // Video assets in either ad format start muted.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        }).build();

        // Only one ad request is made per call; each overlay close or apply triggers another.
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Binds a content ad's assets, sizing the main image to height / 3.5 as for app-install ads,
     * hiding the logo view when the ad has no logo, and registering the ad with the view last.
     */
    private void showNativeContentAd(NativeContentAd contentAd, NativeContentAdView adView) {

        adView.setHeadlineView(adView.findViewById(R.id.contentAdsTitle));
        adView.setBodyView(adView.findViewById(R.id.contentAdsBody));
        ImageView contentImage = (ImageView) adView.findViewById(R.id.contentAdsImage);
        ViewGroup.LayoutParams params = contentImage.getLayoutParams();
        params.height = (int) (height / 3.5f);
        contentImage.setLayoutParams(params);
        adView.setImageView(contentImage);
        adView.setCallToActionView(adView.findViewById(R.id.contentAction));
        adView.setLogoView(adView.findViewById(R.id.contentAdsLogo));

        ((TextView) adView.getHeadlineView()).setText(contentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(contentAd.getBody());
        // The call-to-action view is cast to Button and then to TextView; Button extends TextView,
        // so both casts succeed and both set the same text.
        adView.getCallToActionView().setVisibility(View.VISIBLE);
        ((Button) adView.getCallToActionView()).setText(contentAd.getCallToAction());
        ((TextView) adView.getCallToActionView()).setText(contentAd.getCallToAction());

        NativeAd.Image logoImage = contentAd.getLogo();
        try {
            if (logoImage == null) {
                adView.getLogoView().setVisibility(View.GONE);
            } else {
                ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
                adView.getLogoView().setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the first image is shown; with no images, the image view keeps whatever the layout
        // supplies.
        if (contentAd.getImages().size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(contentAd.getImages().get(0).getDrawable());
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(contentAd);
    }
}
