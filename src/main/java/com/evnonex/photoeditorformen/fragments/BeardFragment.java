/*
 * Builds the beard editing screen: the user picks a beard sticker, positions it and sets its
 * opacity over a photo, and the result is saved as a new image. A master list of categories comes
 * from the network, falls back to the local database on failure, and fills a category strip; each
 * category's stickers are read from the database cache or fetched again. Categories at or beyond a
 * fixed position stay locked until a rewarded or interstitial ad is watched, and the ad callbacks
 * then record the unlock and load that category. On save, the sticker layer is captured, scaled to
 * the photo, drawn over it off the main thread, and the file path goes to the listener before the
 * fragment removes itself.
 */
package com.evnonex.photoeditorformen.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.glowlabels.android.ImageViewTouch;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.evnonex.photoeditorformen.R;
import com.evnonex.photoeditorformen.adapters.BeardStickerAdapter;
import com.evnonex.photoeditorformen.adapters.HairStickerAdapter;
import com.evnonex.photoeditorformen.util.AppUtils;
import com.evnonex.photoeditorformen.util.RecyclerItemClickListener;
import com.evnonex.stickerlib.adapter.BallCatagoryIconsAdapter;
import com.evnonex.stickerlib.api.ApiClient;
import com.evnonex.stickerlib.api.ApiInterface;
import com.evnonex.stickerlib.db.DbDataSource;
import com.evnonex.stickerlib.model.MasterCategory;
import com.evnonex.stickerlib.model.MasterJson;
import com.evnonex.stickerlib.model.StickerItem;
import com.evnonex.stickerlib.model.StickerMain;
import com.evnonex.stickerlib.syncdb.StoreIconBannerService;
import com.evnonex.stickerlib.syncdb.StoreMasterJSONAsynTask;
import com.evnonex.stickerlib.syncdb.StoreStickersService;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;

import dmax.dialog.SpotsDialog;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callbacks from Retrofit, the ad SDK, the seek bar and the category adapter all run on the main
 * thread and share the fields below. Every exit path, whether done, clear, back key or failed
 * load, ends by removing this fragment from the activity's support fragment manager.
 */
public class BeardFragment extends FileFragment implements View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener, BallCatagoryIconsAdapter.CatagoryIconsClickListner, RewardedVideoAdListener {


    /**
     * Layout inflated in onCreateView; the ButterKnife bindings below are resolved against it.
     */
    public static final int LAYOUT_ID = R.layout.fragment_beard;

    @BindView(R.id.beard_sticker_view)
    StickerView stickerView;

    @BindView(R.id.beard_frameImageview)
    ImageViewTouch mImageView;

    @BindView(R.id.img_beard_done)
    ImageView mBeardDone;

    @BindView(R.id.close_sticker_view)
    RelativeLayout closeStcker;

    @BindView(R.id.img_beard_clear)
    ImageView mBeardClear;

    @BindView(R.id.beardContainer)
    RelativeLayout stickerContainer;

    @BindView(R.id.beard_recycler_view)
    RecyclerView beardListView;

    /*Fragment Titlebar views..*/
    @BindView(R.id.beard_title_text)
    TextView titleText;
    @BindView(R.id.beard_img_clear)
    ImageView clearFragment;
    @BindView(R.id.compare_beard)
    ImageView comparebeard;
    @BindView(R.id.beard_intensity_seekbar)
    AppCompatSeekBar stickerOpacitySeekbar;

    @BindView(R.id.beard_adjustLayout)
    RelativeLayout adjustLayout;

    @BindView(R.id.beard_category_recycler_view)
    RecyclerView beardCatTexts;

    /**
     * Receives the saved path or the cancel notice; it may be null, and every use checks it first.
     */
    private EffectsClickListner listner;
    private Context mContext;
    private String srcPath;
    private Bitmap srcBitmap;
    /**
     * Opacity given to stickers, from 0 to 255; it starts fully opaque, and the seek bar sets it
     * to its value plus 50.
     */
    private int alphaProgress = 255;

    private KProgressHUD progressHUD;
    private SpotsDialog dialog;
    private ApiInterface apiInterface;
    /**
     * Latest sticker request; each category load replaces it, and its result is handled by
     * callbackStickers.
     */
    private Call<StickerMain> callMainSticker;


    private DbDataSource dataSource;
    /**
     * Items the sticker list currently shows, indexed by tap position; both the network callback
     * and the cache paths replace it together with the adapter.
     */
    private StickerItem[] stickerItems;
    /**
     * Categories in the order the category strip shows them, so an icon position is also an index
     * into this array.
     */
    private MasterCategory arrayCategory[];


    /*  Ad's integration. */
    private RewardedVideoAd mRewardedVideoAd;

    /**
     * Position of the category last tapped, kept so the ad callbacks know which category to unlock
     * and load once the ad ends.
     */
    private int currentCatId;
    private InterstitialAd interstitialAd;
    private AdRequest adRequest;


    /*init progress bar...*/
    private void initProgressBar() {
        // Shown at once from onCreateView and not cancellable, so the screen stays blocked until a
        // sticker list is shown or a request fails; each of those paths dismisses it.
        dialog = new SpotsDialog(mContext, "Downloading...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /* Calls Interface methods..*/

    //  master json api callback...
    private Callback<MasterJson> callBackMaster = new Callback<MasterJson>() {
        // Retrofit delivers this on the main thread, after onCreateView has returned, so
        // dataSource has already been opened when it runs.
        @Override
        public void onResponse(@NonNull Call<MasterJson> call, @NonNull Response<MasterJson> response) {
            try {
                MasterJson mainJson = response.body();
                // A null body throws here; the fragment then stays open with no categories.
                int size = mainJson.getCategories().length;
                // The categories are copied into a new array so arrayCategory does not keep the
                // response's own array.
                arrayCategory = new MasterCategory[size];
                for (int index = 0; index < size; index++) {
                    arrayCategory[index] = mainJson.getCategories()[index];
                }

                // An empty category list leaves the user nothing to pick, so the fragment closes
                // and the blocking dialog is dismissed.
                if (!(arrayCategory != null && arrayCategory.length > 0)) {
                    removeFragment();
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    return;
                }
                showFirstCategoryItems();
                // The stored version name is compared with the server's to decide which cached
                // tables to refresh; the first category is shown first, from whatever cache
                // exists.
                String dbVersionName = dataSource.getVersionNameFromInfo();
                String currentApiVersionName = mainJson.getVersion();
                // No stored version means nothing has been cached yet, so the else branch stores
                // the whole master JSON and starts the icon and banner download.
                if (dbVersionName != null) {
                    if (!dbVersionName.contentEquals(currentApiVersionName)) {
                        if (isAdsChanged(dbVersionName, currentApiVersionName)) {
                            dataSource.updateAdsTable(mainJson.getAds());
                        }
                        // Cached categories and images are replaced only if the category part of
                        // the version rose and the old tables were deleted; the ads table is
                        // checked on its own part.
                        if (isCategoryChanged(dbVersionName, currentApiVersionName)) {
                            if (dataSource.deleteImagesAndCategoryTable()) {
                                new StoreMasterJSONAsynTask(getActivity()).execute(response.body());
                                Intent iconBannerService = new Intent(getActivity(), StoreIconBannerService.class);
                                iconBannerService.putExtra("listCategory", mainJson);
                                getActivity().startService(iconBannerService);
                            }
                        }
                        // The info table gets the new version whenever the names differ, so the
                        // same server version is not processed again on the next open.
                        dataSource.updateInfoTable(mainJson.getCategory_count(), mainJson.getType(), currentApiVersionName);
                    }
                } else {
                    new StoreMasterJSONAsynTask(getActivity()).execute(response.body());
                    Intent iconBannerService = new Intent(getActivity(), StoreIconBannerService.class);
                    iconBannerService.putExtra("listCategory", mainJson);
                    getActivity().startService(iconBannerService);
                }

            } catch (Exception exception) {
                exception.printStackTrace();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

        }

        @Override
        public void onFailure(@NonNull Call<MasterJson> call, @NonNull Throwable throwable) {
            try {
                // Offline fallback: the categories stored by an earlier successful load are shown
                // instead, and with none stored the fragment closes.
                MasterCategory currentCategories[] = dataSource.getAllCategories();
                if (currentCategories != null && currentCategories.length > 0) {
                    arrayCategory = new MasterCategory[currentCategories.length];
                    for (int index = 0; index < currentCategories.length; index++) {
                        arrayCategory[index] = currentCategories[index];
                    }
                    showFirstCategoryItems();
                } else {
                    Toast.makeText(getActivity(), "No internet Connection", Toast.LENGTH_SHORT).show();
                    removeFragment();
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    private Callback<StickerMain> callbackStickers = new Callback<StickerMain>() {
        @Override
        public void onResponse(@NonNull Call<StickerMain> call, @NonNull Response<StickerMain> response) {
            // Fetched stickers go into the list and are also handed to StoreStickersService, which
            // stores them so later loads can read them from the database. A null body throws
            // inside the try, and the dialog is still dismissed.
            if (response != null) {
                try {
                    StickerMain stickerMain = response.body();
                    // Kept in the field so taps on the list index the same array the adapter
                    // shows.
                    stickerItems = stickerMain.getItems();
                    BeardStickerAdapter beardStickerAdapter = new BeardStickerAdapter(stickerMain.getItems(), getActivity());
                    beardListView.setVisibility(View.VISIBLE);
                    beardListView.setAdapter(beardStickerAdapter);

                    Intent stickerIntent = new Intent(getActivity(), StoreStickersService.class);
                    stickerIntent.putExtra("sticker_main", stickerMain);
                    getActivity().startService(stickerIntent);

                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

            }
        }


        @Override
        public void onFailure(@NonNull Call<StickerMain> call, @NonNull Throwable t) {
            // On failure the list is hidden rather than left showing stickers from another
            // category.
            beardListView.setVisibility(View.INVISIBLE);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

        }
    };

    /**
     * Order matters here: views are bound first, a missing source path ends setup early, ads are
     * prepared, the photo is decoded and shown, list listeners are attached, and only then is the
     * master request sent and the database opened.
     */
    @SuppressLint("WrongConstant")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LAYOUT_ID, container, false);
        ButterKnife.bind(this, view);

        mContext = getActivity();

        progressHUD = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

        // Without a source path there is no photo to edit, so the fragment removes itself and
        // returns before any view setup or network call.
        srcPath = getArguments().getString("srcPath");
        if (srcPath == null) {
            removeFragment();
            return view;
        }

        // Ad views initialisations...
        {
            // Closing the interstitial counts as watching it: onAdClosed unlocks the current
            // category and loads it, and loads the next ad so it is ready for the next locked
            // category.
            interstitialAd = new InterstitialAd(getActivity());
            interstitialAd.setAdUnitId(AppUtils.INTERSTITIAL_VIDEO_AD_ID);
            interstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    requestNewAd();

                    //unlock currentCategory.
                    dataSource.unLockCategory(arrayCategory[currentCatId].getCat_Id(), "");

                    //loading...
                    loadCategoryData(currentCatId);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    requestNewAd();
                }
            });
            // The same request object is reused by requestNewAd for each reload after the ad is
            // closed or fails to load.
            adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
            MobileAds.initialize(getActivity(), AppUtils.APP_ID);
            // The rewarded ad reports to this fragment, whose onRewarded unlocks the category and
            // whose close and failure callbacks load the next ad.
            mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getActivity());
            mRewardedVideoAd.setRewardedVideoAdListener(BeardFragment.this);
            loadRewardedVideoAd();
        }

        String bodyType = getArguments().getString("bodyType");
        titleText.setText(bodyType);

        try {
            // Decoding failures are caught and leave srcBitmap null, which the check below turns
            // into removing the fragment.
            srcBitmap = getScaledBitamp(srcPath, width);
        } catch (Exception e) {
            e.printStackTrace();
            srcBitmap = null;
        }


        closeStcker.setOnClickListener(this);
        initStickerView();

        if (srcBitmap != null) {
            mImageView.setImageBitmap(srcBitmap);
            mImageView.setScaleType(ImageView.ScaleType.MATRIX);
            // Sizes the sticker view to the photo as it is drawn: the drawable's intrinsic bounds
            // are mapped through the image matrix. For example, a 1000x500 drawable drawn at half
            // scale gives a 500x250 sticker view, so a capture of the sticker view covers the
            // photo area only.
            mImageView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                RectF drawCoord = new RectF();
                drawCoord.right = mImageView.getDrawable().getIntrinsicWidth();
                drawCoord.bottom = mImageView.getDrawable().getIntrinsicHeight();
                mImageView.getImageMatrix().mapRect(drawCoord);

                stickerView.getLayoutParams().height = (int) drawCoord.height();
                stickerView.getLayoutParams().width = (int) drawCoord.width();
            });

        } else {
            removeFragment();
        }

        mImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Touching the photo hides the sticker's control borders. Returning true consumes
                // the event, so the photo view's own touch handling never receives it.
                stickerView.enableAll(false);
                stickerView.invalidate();
                return true;
            }
        });

        comparebeard.setOnTouchListener(this);
        stickerContainer.setOnClickListener(this);
        initProgressBar();

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        beardListView.setLayoutManager(mLayoutManager);
        // A tap reads the full-size image bytes cached in the database under the item's URL; if
        // none are cached, the stickers stay as they are and only the adjust panel appears.
        beardListView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), (v, position) -> {

            StickerItem mStickerModel = stickerItems[position];
            byte[] mData = dataSource.getImageByUrl(mStickerModel.getActualitem_url());
            if (mData != null) {
                // With a sticker selected, its drawable is swapped in place, so position, scale
                // and rotation are kept and the current opacity is applied again.
                if (stickerView.getCurrentSticker() != null && stickerView.getCurrentSticker() instanceof Sticker) {
                    adjustLayout.setVisibility(View.VISIBLE);
                    stickerView.getCurrentSticker().setDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeByteArray(mData, 0, mData.length)));
                    stickerView.getCurrentSticker().setAlpha(alphaProgress);
                    stickerView.replace(stickerView.getCurrentSticker());
                    stickerView.invalidate();
                } else {
                    // With none selected, all stickers are cleared and a single centred one is
                    // added, so at most one beard shows at a time.
                    stickerView.removeAllStickers();
                    Drawable mDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeByteArray(mData, 0, mData.length));
                    BitmapStickerIcon mBallstickerIcon = new BitmapStickerIcon(mDrawable, Gravity.CENTER);
                    stickerView.addSticker(mBallstickerIcon);
                }
            }
            adjustLayout.setVisibility(View.VISIBLE);

        }));


        beardCatTexts.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        beardCatTexts.setItemAnimator(new DefaultItemAnimator());

        /*Initiate the API call...*/
        apiInterface = ApiClient.getClient().create(ApiInterface.class);

        // The master request is sent before dataSource exists, which is safe because its callback
        // cannot run until this method has returned.
        Call<MasterJson> callMaster = apiInterface.getBeardMasterJson();
        callMaster.enqueue(callBackMaster);
        dataSource = new DbDataSource(getActivity());
        dataSource.openDatabase();

        // The seek bar listener is attached last, after the sticker view is set up, since
        // onProgressChanged uses it.
        stickerOpacitySeekbar.setOnSeekBarChangeListener(this);

        //enable click listener
        enableOnClickListner();
        return view;
    }

    //request interstitial Ad...
    private void requestNewAd() {
        // Reloads with the shared adRequest; ads load asynchronously, so isLoaded is checked
        // before each show.
        if (interstitialAd != null) {
            interstitialAd.loadAd(adRequest);
        }
    }


    //load rewarded ad.
    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd(AppUtils.REWARD_VIDEO_AD_ID, new AdRequest.Builder().build());
    }


    private void enableOnClickListner() {
        mBeardClear.setOnClickListener(this);
        mBeardDone.setOnClickListener(this);
        clearFragment.setOnClickListener(this);
    }

    private void initStickerView() {
        stickerView.setBackgroundColor(Color.TRANSPARENT);
        stickerView.setLocked(false);
        stickerView.controlBorders(true, true);
        stickerView.setConstrained(true);

        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {
                stickerView.enableAll(true);
                stickerView.invalidate();
            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {
                stickerView.enableAll(false);
                stickerView.invalidate();
            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {
                stickerView.enableAll(false);
                stickerView.invalidate();
            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {
            }
        });
    }

    /**
     * The listener is told of the cancel first. If a plain commit throws, for example once the
     * activity's state is saved, the removal is committed again allowing state loss.
     */
    private void removeFragment() {
        if (listner != null) {
            listner.onEffectCancel();
        }
        try {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        } catch (Exception e) {
            e.printStackTrace();
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        //handle back key
        View view = getView();
        if (view != null) {
            // The root view must be focusable and hold focus for back key events to reach its key
            // listener.
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.setOnKeyListener((v, keyCode, event) -> {
                // Only the key release acts, so one back press removes the fragment once and not
                // twice; other keys return false and pass on.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (listner != null) {
                        listner.onEffectCancel();
                    }
                    try {
                        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                    }
                    return true;
                }
                return false;
            });
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the database opened in onCreateView; dataSource is null when setup ended early
        // because the source path was missing.
        if (dataSource != null) {
            dataSource.closeDatabase();
        }
    }


    @Override
    public void onClick(View view) {
        // Every click first hides the sticker controls so a capture taken after a click does not
        // include them.
        stickerView.enableAll(false);
        stickerView.invalidate();
        switch (view.getId()) {
            case R.id.img_beard_done:
                // Disabled so repeated taps do not start several saves; SaveTask's onPostExecute
                // enables it again.
                mBeardDone.setEnabled(false);
                setResult();
                break;
            case R.id.img_beard_clear:
                removeFragment();
                break;

            case R.id.close_sticker_view:
                if (stickerView.getCurrentSticker() != null && stickerView.getCurrentSticker() instanceof Sticker) {
                    Sticker currentSticker = stickerView.getCurrentSticker();
                    stickerView.remove(currentSticker);
                }
                break;
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void setResult() {
        try {
            // Exceptions thrown while starting the task end the screen through removeFragment.
            new SaveTask(stickerView).execute();
        } catch (Exception ex) {
            ex.printStackTrace();
            removeFragment();
        }
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The alpha is the slider value plus 50 (progress 100 gives 150, the full slider 255). The
        // selected sticker gets it here, and drawables swapped in by later list taps get it too.
        alphaProgress = progress + 50;
        // Only the selected sticker changes; replace makes the sticker view take the updated
        // sticker before it is redrawn.
        if (stickerView.getCurrentSticker() != null && stickerView.getCurrentSticker() instanceof Sticker) {
            Sticker mSticker = stickerView.getCurrentSticker();
            mSticker.setAlpha(alphaProgress);
            stickerView.replace(stickerView.getCurrentSticker());
            stickerView.invalidate();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }


    @Override
    public void catagoryIconClicked(int catId) {
        try {
            this.currentCatId = catId;
            // Positions below AppUtils.ALLOWED_CATEGORIES are always free; later ones load only if
            // the database marks them unlocked, otherwise the unlock dialog opens. Any failure,
            // such as a position outside arrayCategory, is caught and logged.
            if (catId >= AppUtils.ALLOWED_CATEGORIES) {
                if (dataSource.isCategoryLockStatusUnlocked(arrayCategory[currentCatId].getCat_Id())) {
                    loadCategoryData(currentCatId);
                } else {
                    showAccessDialog();
                }
            } else {
                loadCategoryData(currentCatId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //  show access dialog to unlock categories data...
    private void showAccessDialog() {
        new MaterialDialog.Builder(getActivity())
                .backgroundColor(ContextCompat.getColor(getActivity(), R.color.textColorPrimary))
                .title(R.string.unlock_title).titleColor(ContextCompat.getColor(getActivity(), R.color.textColor))
                .content(R.string.watch_this_video_to_unlock).contentColor(ContextCompat.getColor(getActivity(), R.color.textColor))
                .positiveText(R.string.proceed).positiveColor(ContextCompat.getColor(getActivity(), R.color.activeColor))
                .negativeText(R.string.cancel).negativeColor(ContextCompat.getColor(getActivity(), R.color.activeColor))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        try {
                            // Preference order: a loaded rewarded video, then a loaded
                            // interstitial, then a message; with no network, nothing is attempted.
                            if (com.evnonex.stickerlib.app_util.AppUtils.isNetworkAvailable(getActivity())) {
                                if (mRewardedVideoAd.isLoaded()) {
                                    mRewardedVideoAd.show();
                                } else if (interstitialAd != null && interstitialAd.isLoaded()) {
                                    dialog.dismiss();
                                    displayFullscreenAd();
                                } else {
                                    Toast.makeText(getActivity(), "No video to watch, try after sometime.", Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                }
                            } else {
                                Toast.makeText(getActivity(), "Check your internet connection", Toast.LENGTH_SHORT).show();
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
                }).
                show();
    }

    //displaying interstitial ad video..
    private void displayFullscreenAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    //load sticker data...
    private void loadCategoryData(int index) {
        // An index of -1 loads nothing. Otherwise the blocking dialog is shown and is dismissed by
        // whichever path ends up filling or hiding the list.
        if (index != -1) {
            try {
                if (dialog != null) {
                    dialog.show();
                }
                // The category's server id is passed together with its array position, which
                // showStickerOnCategoryClicked uses to read the expected sticker count.
                showStickerOnCategoryClicked(arrayCategory[index].getCat_Id(), index);
            } catch (Exception e) {
                e.printStackTrace();
            }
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

    @Override
    public void onRewardedVideoAdClosed() {
        // The next rewarded ad starts loading as soon as one closes, so a later locked category
        // can be offered a video right away.
        loadRewardedVideoAd();
    }

    /**
     * Called only when the reward is earned, so closing the video early leaves the category
     * locked.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {
        //unlock currentCategory.
        dataSource.unLockCategory(arrayCategory[currentCatId].getCat_Id(), "");
        //loading sticker items on unlock...
        loadCategoryData(currentCatId);

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // Failed loads are retried at once with a new request.
        loadRewardedVideoAd();
    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    /**
     * Captures the sticker layer on the main thread, merges and saves it on a background thread,
     * and hands the path to the listener back on the main thread. The sticker view is held weakly
     * so the task does not keep it alive.
     */
    @SuppressLint("StaticFieldLeak")
    private class SaveTask extends AsyncTask<Void, Void, String> {
        private final WeakReference<StickerView> reference;
        private Bitmap stickerLayer;

        public SaveTask(StickerView stickerView) {
            this.reference = new WeakReference<>(stickerView);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The sticker view is captured here, on the main thread that draws it.
            stickerLayer = getBitmap(reference.get());
            showLoading();
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                // Three results: the merged image's saved path, the unchanged srcPath when the
                // sticker view has been collected, or null when there is no photo or saving
                // throws.
                if (srcBitmap != null) {
                    StickerView stickerView = reference.get();
                    if (stickerView != null) {
                        return saveImageToSdcard(getActivity(), AppUtils.BEARD, 100,
                                overlay(srcBitmap, stickerLayer));
                    } else {
                        return srcPath;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String url) {
            super.onPostExecute(url);
            hideLoading();
            mBeardDone.setEnabled(true);
            // A null result means nothing was saved, so the fragment closes through the cancel
            // path and no result is sent.
            if (url != null) {
                setResult(url);
            } else {
                removeFragment();
            }

            // The source bitmap is recycled after every save, so it cannot be reused once this
            // runs. The photo view showing it is hidden first, as the removal runs later and the
            // window may draw until then.
            mImageView.setVisibility(View.INVISIBLE);
            recycleBitmap(srcBitmap);
        }
    }

    /**
     * The view's drawing cache is scaled to the photo's pixel size without filtering. For example,
     * a 540x720 sticker view over a 1080x1440 photo is doubled on both axes, so each sticker lands
     * at the same relative spot.
     */
    private Bitmap getBitmap(View view) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap drawingCache = view.getDrawingCache();
        // This relies on srcBitmap being non-null; SaveTask reads it in onPreExecute before its
        // own null check runs.
        Bitmap bitmap = Bitmap.createScaledBitmap(drawingCache, srcBitmap.getWidth(), srcBitmap.getHeight(), false);
        view.destroyDrawingCache();
        return bitmap;
    }

    private Bitmap overlay(Bitmap bgBitmap, Bitmap fgBitmap) {
        // The photo is drawn first and the sticker layer on top, both at the origin with an
        // identity matrix, because getBitmap already gave the layer the photo's size.
        Bitmap bmOverlay = Bitmap.createBitmap(bgBitmap.getWidth(), bgBitmap.getHeight(), bgBitmap.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bgBitmap, new Matrix(), null);
        canvas.drawBitmap(fgBitmap, new Matrix(), null);
        // Returns a mutable ARGB_8888 copy and recycles the sticker layer and the intermediate
        // bitmap; the photo passed in is left for onPostExecute to recycle.
        Bitmap result = bmOverlay.copy(Bitmap.Config.ARGB_8888, true);
        recycleBitmap(fgBitmap);
        recycleBitmap(bmOverlay);
        return result;
    }

    private void showLoading() {
        progressHUD.setCancellable(false);
        progressHUD.setLabel("Please wait...");
        progressHUD.setDetailsLabel("");
        progressHUD.show();
    }

    private void hideLoading() {
        progressHUD.dismiss();
    }

    private void setResult(String url) {
        if (listner != null) {
            listner.onEffectApplied(url);
        }
        try {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        } catch (Exception e) {
            e.printStackTrace();
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /**
     * Compare button: while it is held the sticker view is hidden to show the bare photo, and
     * releasing it shows the sticker again. Returning true keeps the later events of the same
     * gesture coming here.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                stickerView.setVisibility(View.INVISIBLE);
                break;
            case MotionEvent.ACTION_UP:
                stickerView.setVisibility(View.VISIBLE);
                break;
        }
        return true;
    }

    /**
     * Must be set before any result or cancel happens; a listener set later misses them.
     */
    public void setOnEfectClickListner(EffectsClickListner _listner) {
        this.listner = _listner;
    }

    /**
     * onEffectApplied receives a saved image path or, if the sticker view was gone, the original
     * srcPath; onEffectCancel is sent whenever the fragment leaves without a result.
     */
    public interface EffectsClickListner {
        void onEffectApplied(String url);

        void onEffectCancel();
    }

    /**
     * Fills the category strip and shows the first category's stickers, from the database when any
     * are cached, otherwise through a network request whose callback fills the list.
     */
    private void showFirstCategoryItems() {
        try {
            if (arrayCategory == null || arrayCategory.length <= 0) {
                return;
            }
            MasterCategory currentCategory = arrayCategory[0];
            if (arrayCategory != null && arrayCategory.length > 0) {
                setUpCategoryIconsRecyclerView(arrayCategory);
            }
            // The cached images for the category are read from the database; an empty result
            // counts as no cache and goes to the network.
            StickerItem stickers[] = dataSource.getImagesByCatId(currentCategory.getCat_Id(), 3);
            if (stickers != null && stickers.length > 0) {
                stickerItems = stickers;
                HairStickerAdapter hairStickerAdapter = new HairStickerAdapter(stickers, getActivity());
                beardListView.setVisibility(View.VISIBLE);
                beardListView.setAdapter(hairStickerAdapter);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            } else {
                callMainSticker = apiInterface.getStickerMain(currentCategory.getCat_Id());
                callMainSticker.enqueue(callbackStickers);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setUpCategoryIconsRecyclerView(MasterCategory icons[]) {
        if (icons != null && icons.length > 0) {
            BallCatagoryIconsAdapter beardCatAdapter = new BallCatagoryIconsAdapter(icons, getActivity());
            beardCatAdapter.setOnClickListner(BeardFragment.this);
            beardCatTexts.setAdapter(beardCatAdapter);
        }
    }

    /**
     * Chooses the sticker source for a tapped category. Online, a cache missing or not matching
     * the category's count is refreshed from the network: with a count of 20 and 12 cached,
     * stickers are fetched, but offline the 12 cached ones are shown.
     */
    private void showStickerOnCategoryClicked(int catId, int pos) {
        try {
            StickerItem stickerItems[] = dataSource.getImagesByCatId(catId, 3);
            int expectedStickerCount = arrayCategory[pos].getCount();
            if ((com.evnonex.stickerlib.app_util.AppUtils.isNetworkAvailable(getActivity())
                    && (stickerItems == null || stickerItems.length != expectedStickerCount))) {
                callMainSticker = apiInterface.getStickerMain(catId);
                callMainSticker.enqueue(callbackStickers);
            } else if (stickerItems != null && stickerItems.length > 0) {
                // The field is updated together with the adapter so list taps index the items
                // being shown.
                this.stickerItems = stickerItems;
                HairStickerAdapter hairStickerAdapter = new HairStickerAdapter(stickerItems, getActivity());
                beardListView.setVisibility(View.VISIBLE);
                beardListView.setAdapter(hairStickerAdapter);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            } else {
                // Offline with nothing cached, the request is still sent; its failure hides the
                // list and dismisses the dialog.
                callMainSticker = apiInterface.getStickerMain(catId);
                callMainSticker.enqueue(callbackStickers);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*Checks version..*/
    private boolean isCategoryChanged(String dbVersionName, String currentApiVersionName) {
        // Reads the number from index 2 up to the first underscore at or after it and treats a
        // higher server number as a change. For example, stored "ab12_3" and server "ab13_3" give
        // 12 and 13, so true. Any parse or index error also returns true, forcing a refresh.
        try {
            int dbVer = Integer.parseInt(dbVersionName.substring(2, dbVersionName.indexOf("_", 2)));
            int currentApiVer = Integer.parseInt(currentApiVersionName.substring(2, currentApiVersionName.indexOf("_", 2)));
            // Equal numbers, or a stored number above the server's, count as unchanged.
            return !(dbVer >= currentApiVer);
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Same rule as isCategoryChanged, applied to the digits after the last underscore. For
     * example, "ab12_3" against "ab12_4" gives 3 and 4, so true. A parse error also returns true.
     */
    private boolean isAdsChanged(String dbVersionName, String currentApiVersionName) {
        try {
            int dbVel = Integer.parseInt(dbVersionName.substring(dbVersionName.lastIndexOf("_") + 1));
            int currentApiVel = Integer.parseInt(currentApiVersionName.substring(currentApiVersionName.lastIndexOf("_") + 1));

            return !(dbVel >= currentApiVel);
        } catch (Exception e) {
            return true;
        }
    }
}
