/*
 * Lets the user place one hair image as a sticker over a photo read from the "srcPath" argument,
 * set its opacity and save the merged picture. onCreateView binds the views, starts the ads, loads
 * the scaled photo and requests the category list; callBackMaster fills arrayCategory, falling
 * back to the local database when the request fails, and shows the category icons and the first
 * category's items. Category clicks pass a lock check that may need an ad to be watched, then
 * loadCategoryData fills the item list from the database or through callbackStickers. Done runs
 * SaveTask, which draws the sticker layer over the photo, saves it and reports the path through
 * EffectsClickListner before removing the fragment. arrayCategory, currentCatId, stickerItems and
 * the shared dialog connect these steps.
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HairFragment extends FileFragment implements View.OnClickListener, View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener, BallCatagoryIconsAdapter.CatagoryIconsClickListner, RewardedVideoAdListener {

    public static final int LAYOUT_ID = R.layout.fragment_hair;

    @BindView(R.id.hairContainer)
    RelativeLayout stickerContainer;

    @BindView(R.id.hair_recycler_view)
    RecyclerView hairListView;

    @BindView(R.id.img_hair_done)
    ImageView mHairDone;

    @BindView(R.id.hair_frameImageview)
    ImageViewTouch mImageView;

    @BindView(R.id.compare_hair)
    ImageView comparehair;

    @BindView(R.id.img_hair_clear)
    ImageView mHairClear;

    @BindView(R.id.hair_sticker_view)
    StickerView stickerView;

    @BindView(R.id.close_sticker_view)
    RelativeLayout closeStcker;

    @BindView(R.id.hair_adjustLayout)
    RelativeLayout adjustLayout;

    @BindView(R.id.hair_category_recycler_view)
    RecyclerView hairCatTexts;

    @BindView(R.id.hair_title_text)
    TextView titleText;

    @BindView(R.id.hair_intensity_seekbar)
    AppCompatSeekBar stickerOpacitySeekbar;

    @BindView(R.id.hair_img_clear)
    ImageView clearFragment;

    /**
     * Opacity for the hair sticker, from 0 to 255. It starts fully opaque and only changes when
     * the seekbar moves.
     */
    private int alphaProgress = 255;
    private KProgressHUD progressHUD;
    private Bitmap srcBitmap;
    private String srcPath;
    private EffectsClickListner listner;
    /**
     * Items shown in hairListView. The item click handler indexes this array by adapter position,
     * so it must always be replaced together with the adapter.
     */
    private StickerItem[] stickerItems;
    private Context mContext;
    private Call<StickerMain> callMainSticker;
    private DbDataSource dataSource;
    private ApiInterface apiInterface;
    /**
     * Category list from the server response, or from the database when the request fails. It
     * stays null until one of the callBackMaster paths runs.
     */
    private MasterCategory[] arrayCategory;
    private InterstitialAd interstitialAd;
    private AdRequest adRequest;
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Index into arrayCategory, not a category id. It holds the last clicked category, and both ad
     * unlock paths read it.
     */
    private int currentCatId;

    /**
     * Blocking "Downloading..." dialog, created once and shown again by loadCategoryData. The
     * category and sticker callbacks dismiss it.
     */
    private SpotsDialog dialog;


    //initializing progress bar
    private void initProgressBar() {
        // The dialog cannot be cancelled, so the user waits until a callback dismisses it.
        dialog = new SpotsDialog(mContext, "Downloading...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }


    /**
     * Compares the number between index 2 and the next "_" of each version string. For versions
     * "v_12_3" and "v_13_3" it parses 12 and 13 and returns true. Any parse failure, including a
     * missing "_" that makes substring throw, counts as a change.
     */
    static boolean isCategoryChanged(String dbVersion, String receivedVersion) {
        try {
            int oldVersionCatNumber = Integer.parseInt(dbVersion.substring(2, dbVersion.indexOf("_", 2)));
            int newVersionCatNumber = Integer.parseInt(receivedVersion.substring(2, receivedVersion.indexOf("_", 2)));
            return oldVersionCatNumber < newVersionCatNumber;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Compares the number after the last "_" of each version string. For "v_12_3" against "v_12_4"
     * it parses 3 and 4 and returns true. As with categories, a version that cannot be parsed
     * counts as changed.
     */
    static boolean isAdsChanged(String oldVersion, String newVersion) {
        try {
            int oldVersionCatNumber = Integer.parseInt(oldVersion.substring(oldVersion.lastIndexOf("_") + 1));
            int newVersionCatNumber = Integer.parseInt(newVersion.substring(newVersion.lastIndexOf("_") + 1));
            return newVersionCatNumber > oldVersionCatNumber;
        } catch (Exception e) {
            return true;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(LAYOUT_ID, container, false);

        ButterKnife.bind(this, view);

        mContext = getActivity();

        progressHUD = KProgressHUD.create(mContext)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

        // A missing path ends the fragment before the ads, database and views are set up.
        // dataSource then stays null, which is why onDestroyView checks it.
        srcPath = getArguments().getString("srcPath");

        if (srcPath == null) {
            removeFragment();
            return view;
        }
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(AppUtils.INTERSTITIAL_VIDEO_AD_ID);
        // Closing an interstitial counts as having watched it. The category at currentCatId is
        // unlocked in the database and loaded, and a fresh ad is requested, because an
        // interstitial can be shown only once.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                requestNewAd();
                dataSource.unLockCategory(arrayCategory[currentCatId].getCat_Id(), "");
                loadCategoryData(currentCatId);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                requestNewAd();
            }
        });
        adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        MobileAds.initialize(getActivity(), AppUtils.APP_ID);
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getActivity());
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedVideoAd();

        String bodyType = getArguments().getString("bodyType");
        titleText.setText(bodyType);

        try {
            // A bitmap that cannot be read leaves srcBitmap null, and the fragment is then removed
            // below.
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

            // After layout, the drawable's intrinsic bounds are mapped through the image matrix to
            // find the area where the photo is drawn. The sticker view is sized to that area.
            // getBitmap later stretches the sticker view capture to the photo's pixel size, so
            // matching sizes keep the sticker where the user placed it.
            mImageView
                    .getViewTreeObserver()
                    .addOnGlobalLayoutListener(
                            () -> {
                                RectF bounds = new RectF();
                                bounds.right = mImageView.getDrawable().getIntrinsicWidth();
                                bounds.bottom = mImageView.getDrawable().getIntrinsicHeight();
                                mImageView.getImageMatrix().mapRect(bounds);
                                stickerView.getLayoutParams().height = (int) bounds.height();
                                stickerView.getLayoutParams().width = (int) bounds.width();
                            });

        } else {
            removeFragment();
        }

        // A touch on the photo outside a sticker turns the sticker controls off. Returning true
        // consumes the event, so the photo view's own touch handling does not run.
        mImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                stickerView.enableAll(false);
                stickerView.invalidate();
                return true;
            }
        });

        comparehair.setOnTouchListener(this);
        stickerContainer.setOnClickListener(this);
        // This blocking dialog stays up until a category load, a failed request or an empty
        // category list dismisses it.
        initProgressBar();

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);

        hairListView.setLayoutManager(layoutManager);

        // A tap on an item reads its image bytes from the database by URL. If no bytes are stored
        // yet, nothing is drawn, but the adjust panel is still shown.
        hairListView.addOnItemTouchListener(new RecyclerItemClickListener(mContext, new RecyclerItemClickListener.OnItemClickListener() {

            @SuppressLint("WrongConstant")
            @Override
            public void onItemClick(View view, int position) {

                StickerItem item = stickerItems[position];
                byte[] stickerImage = null;

                stickerImage = dataSource.getImageByUrl(item.getActualitem_url());

                if (stickerImage != null) {
                    // When a sticker is selected, only its image is swapped, so its position and
                    // scale stay, and the current opacity is applied again. Otherwise every
                    // sticker is cleared and a new one is added at the centre, so this path keeps
                    // at most one hair sticker.
                    if (stickerView.getCurrentSticker() != null && stickerView.getCurrentSticker() instanceof Sticker) {

                        adjustLayout.setVisibility(View.VISIBLE);

                        Sticker sticker = stickerView.getCurrentSticker();

                        sticker.setDrawable(new BitmapDrawable(
                                getResources(),
                                BitmapFactory.decodeByteArray(stickerImage, 0, stickerImage.length)));
                        stickerView.getCurrentSticker().setAlpha(alphaProgress);
                        stickerView.replace(sticker);
                        stickerView.invalidate();
                    } else {
                        stickerView.removeAllStickers();
                        BitmapStickerIcon stickerIcon = new BitmapStickerIcon(new BitmapDrawable(
                                getResources(),
                                BitmapFactory.decodeByteArray(stickerImage, 0, stickerImage.length)),
                                Gravity.CENTER);

                        stickerView.addSticker(stickerIcon);
                    }
                }

                adjustLayout.setVisibility(View.VISIBLE);

            }
        }));

        hairCatTexts.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        hairCatTexts.setItemAnimator(new DefaultItemAnimator());

        // The category request is queued before dataSource is created. The callback runs later on
        // the main thread, after this method has returned and the database is open.
        apiInterface = ApiClient.getClient().create(ApiInterface.class);
        apiInterface.getHairMasterJson().enqueue(callBackMaster);
        dataSource = new DbDataSource(mContext);
        dataSource.openDatabase();
        stickerOpacitySeekbar.setOnSeekBarChangeListener(this);

        enableOnClickListner();
        return view;
    }

    /**
     * An interstitial is used once, so a new one is loaded after each close or failed load.
     */
    private void requestNewAd() {
        if (interstitialAd != null) {
            interstitialAd.loadAd(adRequest);
        }
    }

    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd(AppUtils.REWARD_VIDEO_AD_ID,
                new AdRequest.Builder().build());
    }

    private void enableOnClickListner() {
        mHairClear.setOnClickListener(this);
        mHairDone.setOnClickListener(this);
        clearFragment.setOnClickListener(this);
    }

    /**
     * Stickers can be moved and resized, and setConstrained(true) is passed to the view. Clicking
     * a sticker turns the controls on, and finishing a drag or zoom turns them off again.
     */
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
     * Tells the listener the edit was cancelled, then removes this fragment. commit throws once
     * the activity has saved its state, so the catch removes it with commitAllowingStateLoss
     * instead.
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

        // The view takes focus so it receives key events. Back is handled on key up the same way
        // as removeFragment, and the event is consumed so the activity does not also act on it.
        View view = getView();
        if (view == null) {
            return;
        }
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener((view1, keyCode, event) -> {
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

                return true; // pretend we've processed it
            } else {
                return false; // pass on to be processed as normal
            }
        });
    }

    /**
     * Closes the database opened in onCreateView. It is skipped when the fragment was removed
     * before dataSource was created.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (dataSource != null) {
            dataSource.closeDatabase();
        }
    }

    @Override
    public void onClick(View v) {

        // Controls are switched off before any action. Done therefore captures the sticker view in
        // that state.
        stickerView.enableAll(false);
        stickerView.invalidate();

        switch (v.getId()) {

            case R.id.img_hair_clear:
                removeFragment();
                break;
            case R.id.img_hair_done:

                // Done is disabled while SaveTask runs so a second save cannot start.
                // onPostExecute enables it again.
                mHairDone.setEnabled(false);
                setResult();
                break;

            case R.id.close_sticker_view:

                if (stickerView.getCurrentSticker() != null && stickerView.getCurrentSticker() instanceof Sticker) {

                    stickerView.remove(stickerView.getCurrentSticker());
                }
                break;
        }

    }


    /**
     * Any exception from starting the task ends the fragment without a result.
     */
    private void setResult() {

        try {
            new SaveTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
            removeFragment();
        }

    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // This stores the seekbar value plus 50, so 100 becomes 150 and the full slider 255. That
        // value is applied to the selected sticker here and to the next hair picked from the list.
        alphaProgress = progress + 50;

        // Reapplying alpha and calling replace and invalidate redraws the selected sticker at the
        // new opacity.
        if (stickerView.getCurrentSticker() != null && stickerView.getCurrentSticker() instanceof Sticker) {
            stickerView.getCurrentSticker().setAlpha(alphaProgress);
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

    /**
     * Categories at index ALLOWED_CATEGORIES and above are locked until the database marks them
     * unlocked. A locked one opens the unlock dialog instead of loading. Exceptions are swallowed,
     * for example when arrayCategory is still null because the category request has not returned
     * yet.
     */
    @Override
    public void catagoryIconClicked(int catId) {

        try {
            currentCatId = catId;
            if (currentCatId >= AppUtils.ALLOWED_CATEGORIES) {
                // launch watch video dialog
                if (!dataSource.isCategoryLockStatusUnlocked(arrayCategory[currentCatId].getCat_Id())) {

                    showAccessDialog();
                } else {
                    loadCategoryData(currentCatId);
                }
            } else {
                loadCategoryData(currentCatId);
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Proceed tries a rewarded video first, then a loaded interstitial, then shows a toast.
     * Offline it only shows a toast. Either ad unlocks the category from its own callback,
     * onRewarded or onAdClosed.
     */
    private void showAccessDialog() {

        new MaterialDialog.Builder(getActivity())
                .backgroundColor(ContextCompat.getColor(getActivity(), R.color.textColorPrimary))
                .title(R.string.unlock_title)
                .titleColor(ContextCompat.getColor(getActivity(), R.color.textColor))
                .content(R.string.watch_this_video_to_unlock)
                .contentColor(ContextCompat.getColor(getActivity(), R.color.textColor))
                .positiveText(R.string.proceed)
                .positiveColor(ContextCompat.getColor(getActivity(), R.color.activeColor))
                .negativeText(R.string.cancel)
                .negativeColor(ContextCompat.getColor(getActivity(), R.color.activeColor))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        try {
                            if (com.evnonex.stickerlib.app_util.AppUtils.isNetworkAvailable(getActivity())) {
                                if (mRewardedVideoAd.isLoaded()) {
                                    mRewardedVideoAd.show();
                                } else {
                                    if (interstitialAd != null && interstitialAd.isLoaded()) {
                                        dialog.dismiss();
                                        displayFullscreenAd();
                                    } else {
                                        Toast.makeText(getActivity(), "No video to watch, try after sometime.", Toast.LENGTH_SHORT).show();
                                        dialog.dismiss();
                                    }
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
                })
                .show();
    }

    private void displayFullscreenAd() {

        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }


    /**
     * A rewarded video also plays only once, so the next one is loaded after it closes or fails to
     * load.
     */
    @Override
    public void onRewardedVideoAdClosed() {
        loadRewardedVideoAd();
    }


    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    /**
     * Earning the reward unlocks the category at currentCatId in the database and loads its items
     * right away.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {
        dataSource.unLockCategory(arrayCategory[currentCatId].getCat_Id(), "");
        loadCategoryData(currentCatId);
    }

    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        loadRewardedVideoAd();
    }

    /**
     * An index of -1 is ignored. Otherwise the shared dialog is shown again, and the database or
     * network path dismisses it.
     */
    private void loadCategoryData(int clickedCatIndex) {

        if (clickedCatIndex != -1) {
            try {

                if (dialog != null) {
                    dialog.show();
                }


                showStickerOnCategoryClicked(arrayCategory[clickedCatIndex].getCat_Id(), clickedCatIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Captures the view's drawing cache and stretches it to the photo's pixel size without
     * filtering. For example, a 540x720 sticker view over a 1080x1440 photo is doubled in each
     * direction.
     */
    private Bitmap getBitmap(View view) {

        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();

        Bitmap bmp = Bitmap.createScaledBitmap(view.getDrawingCache(), srcBitmap.getWidth(), srcBitmap.getHeight(), false);

        view.destroyDrawingCache();
        return bmp;
    }

    /**
     * Draws bmp2 over bmp1 at the origin and returns a mutable ARGB_8888 copy. bmp2 and the
     * intermediate bitmap are recycled here, while bmp1, the source photo, is kept for SaveTask to
     * recycle.
     */
    private Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {


        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, new Matrix(), null);
        canvas.drawBitmap(bmp2, new Matrix(), null);


        Bitmap copy = bmOverlay.copy(Bitmap.Config.ARGB_8888, true);

        recycleBitmap(bmp2);
        recycleBitmap(bmOverlay);

        return copy;
    }

    private void hideLoading() {

        progressHUD.dismiss();
    }


    /**
     * The save cannot be cancelled from the progress display, and it is hidden again in
     * onPostExecute.
     */
    private void showLoading() {

        progressHUD.setCancellable(false);
        progressHUD.setLabel("Please wait...");
        progressHUD.setDetailsLabel("");
        progressHUD.show();
    }

    /**
     * Hands the saved path to the listener, then removes this fragment. As in removeFragment,
     * commitAllowingStateLoss is the fallback once state is saved.
     */
    private void setResult(String path) {

        if (listner != null) {
            listner.onEffectApplied(path);
        }

        try {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();

        } catch (Exception e) {

            e.printStackTrace();
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();

        }

    }

    /**
     * Holding the compare button hides the stickers to show the bare photo, and releasing it shows
     * them again. Other actions are consumed without any change.
     */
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

    public void setOnEfectClickListner(EffectsClickListner listner) {

        this.listner = listner;
    }

    /**
     * Receives the saved file path when Done succeeds, or a cancel when the fragment is dismissed
     * or fails.
     */
    public interface EffectsClickListner {
        void onEffectApplied(String path);

        void onEffectCancel();

    }

    /**
     * Shows the category icons, then the first category's cached items. If nothing for that
     * category is stored in the database, its items are requested from the server.
     */
    private void showFirstCategoryItems() {
        if (arrayCategory != null && arrayCategory.length > 0) {
            MasterCategory firstCatData = arrayCategory[0];
            //show the titles of categories to the user
            if (arrayCategory != null && arrayCategory.length > 0) {
                setUpCategoryIconsRecyclerView(arrayCategory);
            }
            //show the first category items to the user
            StickerItem[] stickerItems = dataSource.getImagesByCatId(firstCatData.getCat_Id(), 3);
            if (stickerItems != null && stickerItems.length > 0) {
                this.stickerItems = stickerItems;
                HairStickerAdapter adapter = new HairStickerAdapter(stickerItems, mContext);
                hairListView.setVisibility(View.VISIBLE);
                hairListView.setAdapter(adapter);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

            } else {
                callMainSticker = apiInterface.getStickerMain(firstCatData.getCat_Id());
                callMainSticker.enqueue(callbackStickers);
            }
        }
    }

    private void setUpCategoryIconsRecyclerView(MasterCategory[] cat_name) {
        BallCatagoryIconsAdapter adapter = new BallCatagoryIconsAdapter(cat_name, mContext);
        adapter.setOnClickListner(this);
        hairCatTexts.setAdapter(adapter);
    }

    /**
     * Reloads from the server when online and the cached item count differs from the category's
     * total. For example, 12 cached items against a count of 20 triggers a fetch. Cached items are
     * shown otherwise, and an empty cache always falls back to the network, even offline.
     */
    private void showStickerOnCategoryClicked(int categoryId, int index) {

        StickerItem[] stickerItems = dataSource.getImagesByCatId(categoryId, 3);
        int dbTotalStickerCount = arrayCategory[index].getCount();

        // @formatter:off
        if (com.evnonex.stickerlib.app_util.AppUtils.isNetworkAvailable(mContext) && stickerItems != null && stickerItems.length != dbTotalStickerCount) {
            callMainSticker = apiInterface.getStickerMain(categoryId);
            callMainSticker.enqueue(callbackStickers);
            return;
        }

        if (stickerItems != null && stickerItems.length > 0) {
            this.stickerItems = stickerItems;
            HairStickerAdapter adapter = new HairStickerAdapter(stickerItems, mContext);
            hairListView.setVisibility(View.VISIBLE);
            hairListView.setAdapter(adapter);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } else {
            callMainSticker = apiInterface.getStickerMain(categoryId);
            callMainSticker.enqueue(callbackStickers);
        }
    }

    /**
     * Loads a category's items from the server into the list and starts StoreStickersService to
     * keep them in the database. Item clicks read images from the database, so they add nothing
     * until that service has stored the images.
     */
    private Callback<StickerMain> callbackStickers = new Callback<StickerMain>() {
        @Override
        public void onResponse(Call<StickerMain> call, Response<StickerMain> response) {
            if (response != null) {
                try {
                    StickerMain stickerMain = response.body();
                    // The field must be set before the adapter so that click positions index the
                    // list now on screen. A null body throws here and lands in the catch, which
                    // only dismisses the dialog.
                    stickerItems = stickerMain.getItems();
                    // On success the cached progress dialog is dismissed only after the adapter is set.
                    HairStickerAdapter hairStickerAdapter = new HairStickerAdapter(stickerMain.getItems(), getActivity());
                    hairListView.setVisibility(View.VISIBLE);
                    hairListView.setAdapter(hairStickerAdapter);
                    Intent intent = new Intent(getActivity(), StoreStickersService.class);
                    intent.putExtra("sticker_main", stickerMain);
                    getActivity().startService(intent);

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
        public void onFailure(Call<StickerMain> call, Throwable t) {
            try {
                // On failure the list is hidden so no outdated items can be tapped.
                hairListView.setVisibility(View.INVISIBLE);


                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

            } catch (Exception e) {
                e.printStackTrace();

            }

        }
    };

    /**
     * Takes the server's category list, shows it, then brings the database in line. With no stored
     * version, the categories, icons and banners are saved. With a different version, ads are
     * updated if their number grew, categories are wiped and saved again if theirs grew, and the
     * stored version is updated in any case.
     */
    private Callback<MasterJson> callBackMaster = new Callback<MasterJson>() {
        @Override
        public void onResponse(Call<MasterJson> call, Response<MasterJson> response) {
            try {
                MasterJson masterJson = response.body();
                int catItemsLength = masterJson.getCategories().length;

                arrayCategory = new MasterCategory[catItemsLength];
                for (int i = 0; i < catItemsLength; i++) {
                    arrayCategory[i] = masterJson.getCategories()[i];
                }

                // An empty category list ends the fragment, since there is nothing to pick from.
                if (arrayCategory != null && arrayCategory.length > 0) {
                    showFirstCategoryItems();
                    String dbInfoTableVersion = dataSource.getVersionNameFromInfo();
                    String receivedVersionName = masterJson.getVersion();
                    // Store data if not available
                    if (dbInfoTableVersion == null) {
                        new StoreMasterJSONAsynTask(getActivity()).execute(response.body());
                        Intent storeIntent = new Intent(getActivity(), StoreIconBannerService.class);
                        storeIntent.putExtra("listCategory", masterJson);
                        getActivity().startService(storeIntent);
                    } else {
                        if (!dbInfoTableVersion.contentEquals(receivedVersionName)) {
                            if (isAdsChanged(dbInfoTableVersion, receivedVersionName)) {
                                dataSource.updateAdsTable(masterJson.getAds());
                            }
                            if (isCategoryChanged(dbInfoTableVersion, receivedVersionName)) {
                                boolean catUpdated = dataSource.deleteImagesAndCategoryTable();
                                if (catUpdated) {
                                    new StoreMasterJSONAsynTask(getActivity()).execute(response.body());
                                    Intent storeIntent = new Intent(getActivity(), StoreIconBannerService.class);
                                    storeIntent.putExtra("listCategory", masterJson);
                                    getActivity().startService(storeIntent);
                                }
                            }
                            dataSource.updateInfoTable(masterJson.getCategory_count(), masterJson.getType(), receivedVersionName);
                        }
                    }

                } else {
                    removeFragment();
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }


            } catch (Exception e) {
                // A null body or any failure while parsing or syncing only dismisses the dialog,
                // and the fragment stays open.
                e.printStackTrace();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

        }

        // Without a response, categories stored from an earlier run are used. With none stored,
        // the fragment shows a toast and closes.
        @Override
        public void onFailure(Call<MasterJson> call, Throwable t) {
            try {
                MasterCategory[] arrayCat = dataSource.getAllCategories();
                if (arrayCat != null && arrayCat.length > 0) {
                    arrayCategory = new MasterCategory[arrayCat.length];
                    for (int i = 0; i < arrayCat.length; i++) {
                        arrayCategory[i] = arrayCat[i];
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

    // @formatter:on

    private class SaveTask extends AsyncTask<Void, Void, String> {
        /**
         * Capture of the sticker view taken on the main thread. overlay recycles it once the two
         * images are merged.
         */
        private Bitmap stickerLayer;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The sticker view is captured here, on the main thread that draws it.
            stickerLayer = getBitmap(stickerView);
            showLoading();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {

                if (srcBitmap != null) {
                    // Saves the merged image with the quality argument 100 under the HAIR name. A
                    // null photo or any exception returns null, which leads onPostExecute to
                    // remove the fragment.
                    return saveImageToSdcard(mContext, AppUtils.HAIR, 100, overlay(srcBitmap, stickerLayer));
                }

            } catch (Exception e) {
                e.printStackTrace();

            }
            return null;
        }

        @Override
        protected void onPostExecute(String path) {
            super.onPostExecute(path);
            hideLoading();
            mHairDone.setEnabled(true);

            if (path != null) {
                setResult(path);
            } else {
                // A null path means nothing was saved, so the listener gets a cancel instead of a
                // result.
                removeFragment();
            }
            // The source bitmap is recycled after every save, whether it succeeded or not, because
            // the fragment is removed in both cases. The photo view showing it is hidden first, as
            // the removal runs later and the window may draw until then.
            mImageView.setVisibility(View.INVISIBLE);
            recycleBitmap(srcBitmap);
        }
    }
}
