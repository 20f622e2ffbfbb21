/*
 * Runs the photo editor screen. It loads the image named by the "imagePath" intent extra, saves a
 * scaled working copy and shows it under a StickerView. The user opens one tool at a time from
 * rows of buttons switched by category icons. A tool button either replaces the fragment in the
 * edit container, launches an activity for a result (sticker picker or UCrop rotation), or starts
 * the save-and-share task. The working image is held in resultPath and resultUri, which each tool
 * receives as "srcPath" and "srcUri" and which are replaced when a tool or rotation returns a new
 * file. Interstitial ads are loaded at start, shown when a tool or rotation ends, and reloaded
 * after closing.
 */
package com.evnonex.photoeditorformen.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.evnonex.global.stickers.ui.MainStickerFragment;
import com.evnonex.photoeditorformen.R;
import com.evnonex.photoeditorformen.fragments.AdjustFragment;
import com.evnonex.photoeditorformen.fragments.BeardFragment;
import com.evnonex.photoeditorformen.fragments.BeautyBlurFragment;
import com.evnonex.photoeditorformen.fragments.BeautyFragment;
import com.evnonex.photoeditorformen.fragments.BlemishFragment;
import com.evnonex.photoeditorformen.fragments.BlurFragment;
import com.evnonex.photoeditorformen.fragments.ChestFragment;
import com.evnonex.photoeditorformen.fragments.CropFragment;
import com.evnonex.photoeditorformen.fragments.EyesFragment;
import com.evnonex.photoeditorformen.fragments.HairColorFragment;
import com.evnonex.photoeditorformen.fragments.HairFragment;
import com.evnonex.photoeditorformen.fragments.HeightFragment;
import com.evnonex.photoeditorformen.fragments.LiveFiltersFragment;
import com.evnonex.photoeditorformen.fragments.MuscleFragment;
import com.evnonex.photoeditorformen.fragments.SkinColorFragment;
import com.evnonex.photoeditorformen.fragments.SlimFragment;
import com.evnonex.photoeditorformen.fragments.SmoothFragment;
import com.evnonex.photoeditorformen.util.AppUtils;
import com.evnonex.stickerlib.ui.AccessoriesActivity;
import com.bramerel.sharekit.Photoshare;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

/**
 * Implements the callback interface of each tool fragment so that swapToFragmentView can register
 * this activity with setOnEfectClickListner. Every fragment then reports back through
 * onEffectApplied or onEffectCancel, and the sticker picker fragment reports through
 * onStickerSelected.
 */
public class EditorActivity extends FileHandlerActivity implements View.OnClickListener,
        AdjustFragment.EffectsClickListner, BlurFragment.EffectsClickListner,
        SkinColorFragment.EffectsClickListner, ChestFragment.EffectsClickListner,
        BeardFragment.EffectsClickListner, HairFragment.EffectsClickListner,
        CropFragment.EffectsClickListner, SlimFragment.EffectsClickListner,
        SmoothFragment.EffectsClickListner, BlemishFragment.EffectsClickListner,
        EyesFragment.EffectsClickListner, MuscleFragment.EffectsClickListner,
        LiveFiltersFragment.EffectsClickListner, HairColorFragment.EffectsClickListner,
        MainStickerFragment.StickerSelectedListner, BeautyBlurFragment.EffectsClickListner,
        BeautyFragment.EffectsClickListner {


    /**
     * Used for both the tattoo and the accessories launch of AccessoriesActivity. onActivityResult
     * treats the two the same way and reads the "stickerImage" extra from either.
     */
    private final int STICKER_REQUEST_CODE = 11;
    /**
     * APP_ID and ADD_UNIT_ID are only forwarded as intent extras to AccessoriesActivity. No ad in
     * this class loads them.
     */
    private static String APP_ID = "YOUR_ADMOB_APP_ID";
    private static String ADD_UNIT_ID = "YOUR_BANNER_AD_UNIT_ID";
    /**
     * Unit id for the interstitial that dispalyInterstitialAd shows after a tool is applied or
     * cancelled and after a rotation succeeds.
     */
    private static String FULLSCREEN_AD_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    /**
     * Unit id for the second interstitial, which is shown right after the share screen is started.
     */
    private static String FULLSCREEN_SHARE_AD_ID = "YOUR_SHARE_INTERSTITIAL_AD_UNIT_ID";


    @BindView(R.id.edit_fragment_layout)
    FrameLayout fragmentLayout;
    @BindView(R.id.edit_bottom_layout)
    RelativeLayout optionsLayout;
    @BindView(R.id.edit_category_layout)
    LinearLayout categotyLayout;
    @BindView(R.id.text_abs)
    TextView btnAbs;
    @BindView(R.id.text_chest)
    TextView btnChest;
    @BindView(R.id.text_tattoo)
    TextView btnTattoo;
    @BindView(R.id.text_muscles)
    TextView btnMuscles;
    @BindView(R.id.text_slim)
    TextView btnSlim;
    @BindView(R.id.text_scale)
    TextView btnScale;
    @BindView(R.id.text_skin_color)
    TextView btnSkinColor;
    /**
     * Written in onCreate from the superclass's screen size. No method in this class reads them.
     */
    public static int availableWidth, availableHeight;
    @BindView(R.id.sticker_view)
    StickerView stickerView;
    @BindView(R.id.text_adjust)
    TextView btnAdjust;
    @BindView(R.id.text_focus)
    TextView btnFocus;
    @BindView(R.id.text_crop)
    TextView btnCrop;
    @BindView(R.id.text_rotate)
    TextView btnRotate;
    @BindView(R.id.btn_share)
    FloatingActionButton btnShare;
    @BindView(R.id.text_smooth)
    TextView btnSmooth;
    @BindView(R.id.text_Beard)
    TextView btnBeard;
    @BindView(R.id.text_hair)
    TextView btnHair;
    @BindView(R.id.text_hair_color)
    TextView btnHairColor;
    @BindView(R.id.text_cleanser)
    TextView btnCleanser;
    @BindView(R.id.text_color_lens)
    TextView btnColorLens;
    @BindView(R.id.text_accessories)
    TextView btnAccessories;
    @BindView(R.id.text_lips)
    TextView btnlips;
    @BindView(R.id.text_blush)
    TextView btnBlush;
    @BindView(R.id.text_foundation)
    TextView btnFoundation;
    @BindView(R.id.text_eyes)
    TextView btnEyes;
    @BindView(R.id.text_whitten)
    TextView btnWhitten;
    @BindView(R.id.text_blur)
    TextView btnBlur;
    @BindView(R.id.img_edit_category_adjust)
    ImageView categoryAdjust;
    @BindView(R.id.img_edit_category_body)
    ImageView categoryBody;
    @BindView(R.id.img_edit_category_stickers)
    ImageView categoryStickers;
    @BindView(R.id.img_edit_category_filters)
    ImageView categoryFilters;
    @BindView(R.id.img_edit_category_beauty)
    ImageView categoryBeauty;
    /**
     * Holder for the sticker picker fragment. While it is visible, onClick returns before handling
     * any tap, so no tool can open over the picker.
     */
    @BindView(R.id.sticker_fragment_holder)
    FrameLayout rohitStickerContainer;
    /**
     * The done and cancel buttons share floatingListner, so both only close the picker overlay.
     */
    @BindView(R.id.floating_sticker_frag_done)
    FloatingActionButton stickerDone;
    @BindView(R.id.floating_sticker_frag_close)
    FloatingActionButton stickerCancel;

    @BindView(R.id.edit_bottom_body_layout)
    HorizontalScrollView bodyLayout;
    @BindView(R.id.edit_bottom_beauty_layout)
    HorizontalScrollView beautyLayout;
    @BindView(R.id.edit_bottom_stickers_layout)
    HorizontalScrollView stickersLayout;
    @BindView(R.id.edit_bottom_adjust_layout)
    LinearLayout adjustLayout;
    /**
     * Shows the current working bitmap. The global layout listener in onCreate sizes stickerView
     * to the area this view's drawable covers on screen.
     */
    @BindView(R.id.edit_imageview)
    ImageView imageContainer;
    /**
     * The view rendered to a bitmap when sharing, so what it draws at that moment becomes the
     * shared image. It is also registered with onClick, where its id matches no case and the only
     * effect is turning sticker controls off.
     */
    @BindView(R.id.stickerContainer)
    RelativeLayout stickerContainer;

    /**
     * Passed to the sticker picker fragment as its "ad_unit_id" argument.
     */
    private String INTERSTITIAL_AD_ID = "YOUR_STICKER_INTERSTITIAL_AD_UNIT_ID";
    private Context mContext;
    private KProgressHUD progressHUD;
    /**
     * resultPath and resultUri name the same working file and are updated together in loadBitmap,
     * onEffectApplied and handleCropResult. swapToFragmentView reads both when it builds a tool
     * fragment and calls resultUri.toString(), so they must be set before any tool opens.
     */
    private String resultPath;
    private Uri resultUri;
    /**
     * Each request is built once and reused by every reload in requestNewInerstitialAd and
     * requestNewInerstitialShareAd.
     */
    private AdRequest adRequest, adRequestShare;
    private InterstitialAd interstitialAd;

    private InterstitialAd interstitialShareAd;


    /**
     * One value per tool. LIPS, BLUSH and FOUNDATION share BeautyFragment and differ in the
     * "bodyType" argument. BLUR and WHITTEN share BeautyBlurFragment and differ in "option". ABS
     * and CHEST share ChestFragment.
     */
    public enum FragmentsList {
        ABS, CHEST, TATTOO, SLIM, MUSCLE, HEIGHT, SKINCOLOR, ADJUST, FOCUS, CROP, ROTATE,
        SMOOTH, BEARD, HAIR, HAIRCOLOR, COLORlENS, CLEANSER, FILTERS, LIPS, BLUSH, FOUNDATION, EYES, WHITTEN, BLUR
    }

    @Override
    public void onEffectApplied(String resultPath) {
        optionsLayout.setVisibility(View.VISIBLE);
        categotyLayout.setVisibility(View.VISIBLE);
        btnShare.setVisibility(View.VISIBLE);
        this.resultPath = resultPath;
        // The Uri is rebuilt from the new path so both fields keep naming the same file. Rotation
        // reads the Uri, and the tools receive both.
        resultUri = Uri.fromFile(new File(this.resultPath));
        Log.d("effected uri path : ", "" + resultPath);
        setResultBitmap(resultPath);
        dispalyInterstitialAd();
    }

    @Override
    public void onEffectCancel() {
        btnShare.setVisibility(View.VISIBLE);
        optionsLayout.setVisibility(View.VISIBLE);
        categotyLayout.setVisibility(View.VISIBLE);
        fragmentLayout.setVisibility(View.GONE);
        dispalyInterstitialAd();
    }

    @Override
    public void onStickerSelected(Bitmap bitmap) {
        loadStcker(bitmap);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The order matters. Views must be bound before anything touches a @BindView field. Ads
        // start loading early so one may be ready by the first edit. The working bitmap is loaded
        // before it is shown, and the sticker view is configured before stickers can be added.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        // Must follow setContentView, because binding looks the views up in the layout just
        // inflated.
        ButterKnife.bind(this);

        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        mContext = this;

        // Created once and reused by showLoading and hideLoading around every share.
        progressHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

        loadInterstiatialAd();
        // Returns null when decoding fails, in which case the else branch below shows a toast and
        // closes the screen.
        Bitmap mBitmap = loadBitmap();
        initStickerView();

        if (mBitmap != null && !mBitmap.isRecycled()) {
            imageContainer.setImageBitmap(mBitmap);
            // The listener is never removed, so it runs after every layout pass and resizes
            // stickerView to match the image whenever layout changes. The drawable's intrinsic
            // rectangle is mapped through the image matrix to get the displayed rectangle. For
            // example, a 720x960 bitmap drawn with a matrix that scales by 1.5 maps to 1080x1440,
            // and stickerView is set to 1080 wide and 1440 high.
            imageContainer.getViewTreeObserver()
                    .addOnGlobalLayoutListener(() -> {
                        // Any failure while measuring only skips this resize. The stack trace is
                        // printed and layout goes on.
                        try {
                            RectF bounds = new RectF();
                            bounds.right = imageContainer.getDrawable().getIntrinsicWidth();
                            bounds.bottom = imageContainer.getDrawable().getIntrinsicHeight();
                            imageContainer.getImageMatrix().mapRect(bounds);
                            stickerView.getLayoutParams().height = (int) bounds.height();
                            stickerView.getLayoutParams().width = (int) bounds.width();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });

        } else {
            // Reached when the bitmap is null or already recycled, meaning there is nothing to
            // edit.
            Toast.makeText(this, "Unsupported file...", Toast.LENGTH_SHORT).show();
            EditorActivity.this.finish();
        }

        // Opens the sticker picker overlay when the screen was started with a "sticker_category"
        // extra.
        rohitChanges();
        // The beauty category is the initial selection: its icon is tinted active and its row is
        // the visible one.
        categoryBeauty.setVisibility(View.VISIBLE);
        launchCategoryBeauty();
        stickerCancel.setOnClickListener(floatingListner);
        stickerDone.setOnClickListener(floatingListner);

        // Every tool button, the share button and the five category icons route through the single
        // onClick switch.
        btnAbs.setOnClickListener(this);
        btnChest.setOnClickListener(this);
        btnTattoo.setOnClickListener(this);
        btnMuscles.setOnClickListener(this);
        btnSlim.setOnClickListener(this);
        btnScale.setOnClickListener(this);
        btnAdjust.setOnClickListener(this);
        btnFocus.setOnClickListener(this);
        btnCrop.setOnClickListener(this);
        btnRotate.setOnClickListener(this);
        btnBeard.setOnClickListener(this);
        btnSmooth.setOnClickListener(this);
        btnCleanser.setOnClickListener(this);
        btnColorLens.setOnClickListener(this);
        btnHair.setOnClickListener(this);
        btnHairColor.setOnClickListener(this);
        btnAccessories.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnlips.setOnClickListener(this);
        btnBlush.setOnClickListener(this);
        btnFoundation.setOnClickListener(this);
        btnEyes.setOnClickListener(this);
        btnWhitten.setOnClickListener(this);
        btnBlur.setOnClickListener(this);
        btnSkinColor.setOnClickListener(this);
        categoryBody.setOnClickListener(this);
        categoryBeauty.setOnClickListener(this);
        categoryStickers.setOnClickListener(this);
        categoryFilters.setOnClickListener(this);
        categoryAdjust.setOnClickListener(this);
        // Available area in pixels: screen width less 4dp and height less 109dp, with width and
        // height supplied by the superclass. At density 3.0 a 1080x1920 screen gives availableWidth
        // = 1080 - 12 = 1068 and availableHeight = 1920 - 327 = 1593. The fields are static, so the
        // last editor created sets them for all instances.
        availableWidth = width - warpSize(this, 4);
        availableHeight = height - warpSize(this, 109);
        launchCategoryBeauty();
        // A tap on the container reaches onClick's default case. The effect is the
        // enableAll(false) at the top of onClick, which hides sticker controls when the user taps
        // away from a sticker.
        stickerContainer.setOnClickListener(this);
    }

    /**
     * When the intent has "sticker_category", adds MainStickerFragment to the holder with the
     * category and the ad unit id, and shows the done and cancel buttons. Otherwise the holder and
     * both buttons are hidden, which lets onClick handle taps. The default of 5 is used only when
     * the extra exists but does not hold an int.
     */
    private void rohitChanges() {

        if (getIntent() != null && getIntent().hasExtra("sticker_category")) {
            int categoty = getIntent().getIntExtra("sticker_category", 5);
            MainStickerFragment fragment = new MainStickerFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("sticker_category", categoty);
            bundle.putString("ad_unit_id", INTERSTITIAL_AD_ID);
            fragment.setArguments(bundle);

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            // commitAllowingStateLoss does not throw if the activity state was already saved. In
            // that case the added fragment may not be restored later.
            ft.add(R.id.sticker_fragment_holder, fragment, MainStickerFragment.class.getSimpleName()).commitAllowingStateLoss();

            // While the holder is visible these buttons are the only way to close it, since
            // onClick ignores everything else.
            stickerCancel.setVisibility(View.VISIBLE);
            stickerDone.setVisibility(View.VISIBLE);

        } else {
            stickerCancel.setVisibility(View.GONE);
            stickerDone.setVisibility(View.GONE);
            findViewById(R.id.sticker_fragment_holder).setVisibility(View.GONE);
        }
    }

    /**
     * Sets up two independent interstitials, one for edits and one for sharing. Each reloads
     * itself when closed. Showing is guarded by isLoaded, so a show requested before loading
     * finishes is skipped rather than queued.
     */
    private void loadInterstiatialAd() {

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(FULLSCREEN_AD_ID);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // A shown InterstitialAd cannot be shown again, so a new load is started as soon
                // as it closes, ready for the next edit.
                requestNewInerstitialAd();
            }
        });

        adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);


        interstitialShareAd = new InterstitialAd(this);
        interstitialShareAd.setAdUnitId(FULLSCREEN_SHARE_AD_ID);
        interstitialShareAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Same reload rule as the edit interstitial, using the share ad's own request.
                requestNewInerstitialShareAd();
            }
        });

        adRequestShare = new AdRequest.Builder().build();
        interstitialShareAd.loadAd(adRequestShare);

    }

    private void requestNewInerstitialAd() {
        if (interstitialAd != null)
            interstitialAd.loadAd(adRequest);
    }

    private void requestNewInerstitialShareAd() {
        if (interstitialShareAd != null)
            interstitialShareAd.loadAd(adRequestShare);
    }


    /**
     * Does nothing if the ad has not finished loading, so edits are never delayed waiting for an
     * ad.
     */
    private void dispalyInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Called right after the share screen is started, with the same isLoaded guard as the edit ad.
     */
    private void dispalyShareInterstitialAd() {
        if (interstitialShareAd != null && interstitialShareAd.isLoaded()) {
            interstitialShareAd.show();
        }
    }


    /**
     * The background is made transparent so the photo in imageContainer shows through beneath the
     * stickers. The listener's only active callback is onStickerClicked.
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
                // Turns sticker controls back on when a sticker is tapped. onClick turns them off
                // for any other tapped view, including the share button.
                stickerView.enableAll(true);
                stickerView.invalidate();
            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {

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
     * Converts dp to whole pixels with the system display density, truncating the fraction. At
     * density 2.625, 109dp gives 286.125, which becomes 286.
     */
    private int warpSize(EditorActivity toThis, int sizeDp) {
        final float scale;
        toThis.getResources();
        scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (sizeDp * scale);

    }

    /**
     * Decodes "imagePath" through the superclass's scaler with a size argument of two thirds of
     * the screen width (1080 gives 720). It then saves that copy under AppUtils.TEMP_PATH and
     * points resultPath and resultUri at the saved copy, so tools edit the copy and never the
     * original. On any exception it toasts and calls finish, and the returned bitmap may still be
     * null.
     */
    private Bitmap loadBitmap() {
        Bitmap bitmap = null;
        try {
            bitmap = getScaledBitamp(getIntent().getStringExtra("imagePath"), (int) (width / 1.5f));
            resultPath = saveBitmap(AppUtils.TEMP_PATH, bitmap);
            resultUri = Uri.fromFile(new File(resultPath));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Unsupported file...", Toast.LENGTH_SHORT).show();
            finish();
        }
        return bitmap;
    }


    @Override
    public void onClick(View v) {
        stickerView.enableAll(false);
        stickerView.invalidate();
        if (rohitStickerContainer.getVisibility() == View.VISIBLE)
            return;

        switch (v.getId()) {
            // Adjust holds adjust, focus, crop and rotate. The four rows are toggled between
            // VISIBLE and INVISIBLE, so the bottom bar keeps its size when switching.
            case R.id.img_edit_category_adjust:
                activeAdjustLayout();
                deSelectBodyOptions();
                deSelectStickerOptions();
                deSelectBeautyOptions();
                btnShare.setVisibility(View.VISIBLE);
                adjustLayout.setVisibility(View.VISIBLE);
                bodyLayout.setVisibility(View.INVISIBLE);
                stickersLayout.setVisibility(View.INVISIBLE);
                beautyLayout.setVisibility(View.INVISIBLE);
                break;
            case R.id.img_edit_category_body:
                btnShare.setVisibility(View.VISIBLE);
                launchCategoryBody();
                break;
            // Filters has no row of its own. Tapping its icon opens LiveFiltersFragment directly
            // and hides the share button, which comes back through the tool's callbacks.
            case R.id.img_edit_category_filters:
                btnShare.setVisibility(View.INVISIBLE);
                deSelectAdjustOptions();
                deSelectBodyOptions();
                deSelectStickerOptions();
                deSelectBeautyOptions();
                swapToFragmentView(FragmentsList.FILTERS);
                break;
            case R.id.img_edit_category_stickers:
                activeStickers();
                deSelectAdjustOptions();
                deSelectBodyOptions();
                deSelectBeautyOptions();
                btnShare.setVisibility(View.VISIBLE);
                adjustLayout.setVisibility(View.INVISIBLE);
                bodyLayout.setVisibility(View.INVISIBLE);
                stickersLayout.setVisibility(View.VISIBLE);
                beautyLayout.setVisibility(View.INVISIBLE);
                break;
            case R.id.img_edit_category_beauty:
                deSelectStickerOptions();
                deSelectAdjustOptions();
                deSelectBodyOptions();
                activeCategoryBeauty();
                btnShare.setVisibility(View.VISIBLE);
                adjustLayout.setVisibility(View.INVISIBLE);
                bodyLayout.setVisibility(View.INVISIBLE);
                stickersLayout.setVisibility(View.INVISIBLE);
                beautyLayout.setVisibility(View.VISIBLE);
                break;
            // The share button is hidden before the network check and restored in the offline
            // branch, so it stays hidden only when the tool actually opens.
            case R.id.text_abs:
                btnShare.setVisibility(View.INVISIBLE);
                if (isConnectedToInternet()) {
                    swapToFragmentView(FragmentsList.ABS);
                } else {
                    Snackbar.make(v, "No network connection", Snackbar.LENGTH_SHORT).show();
                    btnShare.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.text_chest:
                btnShare.setVisibility(View.INVISIBLE);
                if (isConnectedToInternet()) {
                    swapToFragmentView(FragmentsList.CHEST);
                } else {
                    Snackbar.make(v, "No network connection", Snackbar.LENGTH_SHORT).show();
                    btnShare.setVisibility(View.VISIBLE);
                }
                break;
            // Opens the sticker browser for the "Tattoos" category. A chosen sticker comes back in
            // onActivityResult under STICKER_REQUEST_CODE and is added by loadStcker.
            case R.id.text_tattoo:
                if (isConnectedToInternet()) {
                    Intent desiredIntent = new Intent(this, AccessoriesActivity.class);
                    desiredIntent.putExtra("category", "Tattoos");
                    desiredIntent.putExtra("APP_ID", APP_ID);
                    desiredIntent.putExtra("ADD_UNIT_ID", ADD_UNIT_ID);
                    startActivityForResult(desiredIntent, STICKER_REQUEST_CODE);
                } else {
                    Snackbar.make(v, "No network connection", Snackbar.LENGTH_SHORT).show();
                    btnShare.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.text_slim:
                btnShare.setVisibility(View.INVISIBLE);
                swapToFragmentView(FragmentsList.SLIM);
                break;
            case R.id.text_muscles:
                btnShare.setVisibility(View.INVISIBLE);
                swapToFragmentView(FragmentsList.MUSCLE);
                break;
            case R.id.text_scale:
                btnShare.setVisibility(View.INVISIBLE);
                swapToFragmentView(FragmentsList.HEIGHT);
                break;
            case R.id.text_skin_color:
                btnShare.setVisibility(View.INVISIBLE);
                swapToFragmentView(FragmentsList.SKINCOLOR);
                break;
            case R.id.text_adjust:
                btnShare.setVisibility(View.INVISIBLE);
                swapToFragmentView(FragmentsList.ADJUST);
                break;
            case R.id.text_focus:
                btnShare.setVisibility(View.INVISIBLE);
                swapToFragmentView(FragmentsList.FOCUS);
                break;
            case R.id.text_crop:
                btnShare.setVisibility(View.INVISIBLE);
                swapToFragmentView(FragmentsList.CROP);
                break;
            case R.id.text_blur:
                btnShare.setVisibility(View.INVISIBLE);
                swapToFragmentView(FragmentsList.BLUR);
                break;
            // Rotation runs in UCrop on the current resultUri. The result or error arrives in
            // onActivityResult, and both paths show the share button again.
            case R.id.text_rotate:
                btnShare.setVisibility(View.INVISIBLE);
                startRotation(resultUri);
                break;
            case R.id.text_smooth:
                btnShare.setVisibility(View.INVISIBLE);
                swapToFragmentView(FragmentsList.SMOOTH);
                break;
            case R.id.text_Beard:
                if (isConnectedToInternet()) {
                    btnShare.setVisibility(View.INVISIBLE);
                    swapToFragmentView(FragmentsList.BEARD);
                } else {
                    Snackbar.make(v, "No network connection", Snackbar.LENGTH_SHORT).show();
                    btnShare.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.text_hair:
                if (isConnectedToInternet()) {
                    btnShare.setVisibility(View.INVISIBLE);
                    swapToFragmentView(FragmentsList.HAIR);
                } else {
                    Snackbar.make(v, "No network connection", Snackbar.LENGTH_SHORT).show();
                    btnShare.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.text_hair_color:
                btnShare.setVisibility(View.INVISIBLE);
                swapToFragmentView(FragmentsList.HAIRCOLOR);
                break;
            case R.id.text_color_lens:
                btnShare.setVisibility(View.INVISIBLE);
                swapToFragmentView(FragmentsList.COLORlENS);
                break;
            case R.id.text_cleanser:
                btnShare.setVisibility(View.INVISIBLE);
                swapToFragmentView(FragmentsList.CLEANSER);
                break;
            case R.id.text_accessories:
                if (isConnectedToInternet()) {
                    Intent accesoriesIntent = new Intent(this, AccessoriesActivity.class);
                    accesoriesIntent.putExtra("category", "Accessories");
                    accesoriesIntent.putExtra("APP_ID", APP_ID);
                    accesoriesIntent.putExtra("ADD_UNIT_ID", ADD_UNIT_ID);
                    startActivityForResult(accesoriesIntent, STICKER_REQUEST_CODE);
                } else {
                    Snackbar.make(v, "No network connection", Snackbar.LENGTH_SHORT).show();
                    btnShare.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.text_lips:
                btnShare.setVisibility(View.INVISIBLE);
                swapToFragmentView(FragmentsList.LIPS);
                break;
            case R.id.text_blush:
                btnShare.setVisibility(View.INVISIBLE);
                swapToFragmentView(FragmentsList.BLUSH);
                break;
            case R.id.text_foundation:
                btnShare.setVisibility(View.INVISIBLE);
                swapToFragmentView(FragmentsList.FOUNDATION);
                break;
            case R.id.text_eyes:
                btnShare.setVisibility(View.INVISIBLE);
                swapToFragmentView(FragmentsList.EYES);
                break;
            case R.id.text_whitten:
                btnShare.setVisibility(View.INVISIBLE);
                swapToFragmentView(FragmentsList.WHITTEN);
                break;
            // The button stays visible here. SaveTask disables it while saving and enables it
            // again when the save ends.
            case R.id.btn_share:
                btnShare.setVisibility(View.VISIBLE);
                new SaveTask(this).execute();
                break;
            default:
                break;

        }
    }

    /**
     * Made non-cancellable so the progress indicator cannot be dismissed while the image is still
     * being written.
     */
    private void showLoading() {
        progressHUD.setCancellable(false);
        progressHUD.setLabel("Please wait...");
        progressHUD.setDetailsLabel("");
        progressHUD.show();
    }

    private void hideLoading() {
        progressHUD.dismiss();
    }

    /**
     * Saves the edited screen in three steps. onPreExecute captures the container on the main
     * thread, doInBackground writes the file on a worker thread, and onPostExecute opens the share
     * screen with the result. The activity is held through a WeakReference, so the task does not
     * keep a closed screen alive; each step checks get() and skips its work when the activity is
     * gone. The result is the saved file's Uri, or null on any failure.
     */
    private static class SaveTask extends AsyncTask<Void, Uri, Uri> {


        private WeakReference<EditorActivity> reference;
        /**
         * The bitmap taken from the view's drawing cache in onPreExecute, read by doInBackground.
         */
        private Bitmap bitmap;

        public SaveTask(EditorActivity editorActivity) {
            reference = new WeakReference<>(editorActivity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (reference.get() != null) {
                reference.get().btnShare.setEnabled(false);
                reference.get().showLoading();
                // The drawing cache captures the container as it appears on screen, photo and
                // stickers together, and is built here on the main thread. The saved file
                // therefore has the on-screen pixel size, not the size of the working copy.
                reference.get().stickerContainer.setDrawingCacheEnabled(true);
                bitmap = reference.get().stickerContainer.getDrawingCache();
            }
        }

        @Override
        protected Uri doInBackground(Void... params) {
            try {
                if (reference.get() != null) {
                    // The superclass writes the bitmap under the app-name folder, with 100 passed
                    // as the third argument, and returns a path. The existence check means a path
                    // with no file behind it yields null and no share screen.
                    String path = reference.get().saveImageToSdcard(reference.get(), AppUtils.APP_NAME, 100, bitmap);
                    File file = new File(path);
                    if (file.exists()) {
                        return Uri.fromFile(file);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }


        @Override
        protected void onPostExecute(Uri uri) {
            super.onPostExecute(uri);
            if (reference.get() != null) {
                // The cache is destroyed after saving so the bitmap is not kept between shares.
                reference.get().stickerContainer.destroyDrawingCache();
                reference.get().hideLoading();
                if (uri != null) {
                    // A null uri means the save failed or produced no file. The HUD is still
                    // dismissed and the button re-enabled, but nothing is shared.
                    reference.get().opensharekit(uri);
                }
                reference.get().btnShare.setEnabled(true);
            }
        }
    }

    /**
     * Copies src to dst in 1 KB chunks until read reports end of stream. The nested finally blocks
     * close the output and then the input even if a read or write throws. The input is also closed
     * if opening the output fails.
     */
    public static void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Resets the category icon tint to beauty, then starts the share screen with the saved image
     * as its data and a native ad id from AppUtils, using request code 51. onActivityResult has no
     * branch for 51, so returning from sharing only shows the share button. The share interstitial
     * is shown after the launch if it has loaded.
     */
    private void opensharekit(Uri uri) {
        activeCategoryBeauty();
        Intent sharingOption = new Intent(getApplicationContext(), Photoshare.class);
        sharingOption.setData(uri);
        sharingOption.putExtra("NativeAdId", AppUtils.FACEBOOK_FIRST_AD_ID);
        startActivityForResult(sharingOption, 51);
        dispalyShareInterstitialAd();
    }

    /**
     * UCrop writes its output into AppUtils.TEMP_PATH, so the folder is created first if it is
     * missing. The output name is fixed, so each rotation overwrites the previous rotation's file.
     */
    private void startRotation(Uri imageUri) {
        File file = new File(AppUtils.TEMP_PATH);
        if (!file.exists())
            file.mkdirs();

        // start rotation here
        advancedConfig(basisConfig(UCrop.of(imageUri, Uri.fromFile(new File(AppUtils.TEMP_PATH, AppUtils.ROTATE + ".png")))))
                .start(this);

    }

    /**
     * Starts the crop frame at a 1:1 ratio. advancedConfig then turns on free-style cropping, so
     * the user can still change the frame.
     */
    private UCrop basisConfig(@NonNull UCrop uCrop) {
        return uCrop.withAspectRatio(1, 1);
    }

    /**
     * PNG output at quality 100 keeps the rotated working image without lossy compression. The
     * bottom controls stay visible, and they hold the rotate controls.
     */
    private UCrop advancedConfig(@NonNull UCrop uCrop) {
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setCompressionQuality(100);
        options.setHideBottomControls(false);
        options.setFreeStyleCropEnabled(true);
        return uCrop.withOptions(options);
    }


    /**
     * Clears the highlight in all four tool rows, tints the body icon active, and leaves only the
     * body row visible.
     */
    private void launchCategoryBody() {
        deSelectAdjustOptions();
        deSelectStickerOptions();
        deSelectBodyOptions();
        deSelectBeautyOptions();
        activeCategoryBody();
        beautyLayout.setVisibility(View.INVISIBLE);
        bodyLayout.setVisibility(View.VISIBLE);
        adjustLayout.setVisibility(View.INVISIBLE);
        stickersLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        btnShare.setVisibility(View.VISIBLE);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == STICKER_REQUEST_CODE) {
                if (data.hasExtra("stickerImage")) {
                    // The sticker browser must return a Bitmap parcelable under "stickerImage",
                    // and it is cast to Bitmap here.
                    Bitmap stickerBitmap = data.getParcelableExtra("stickerImage");
                    loadStcker(stickerBitmap);
                }
            }
            // rotation result
            if (requestCode == UCrop.REQUEST_CROP) {
                handleCropResult(data);
                dispalyInterstitialAd();
            }
        }
        // rotation error
        if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data);
        }
    }

    /**
     * Adopts UCrop's output file as the new working image and restores the bars. The local
     * resultUri shadows the field, which is why the assignments use this. If UCrop returns no
     * output, a rotate-failed toast is shown and the old image stays.
     */
    private void handleCropResult(@NonNull Intent result) {
        optionsLayout.setVisibility(View.VISIBLE);
        categotyLayout.setVisibility(View.VISIBLE);
        btnShare.setVisibility(View.VISIBLE);
        final Uri resultUri = UCrop.getOutput(result);
        Log.d("effected uri path : ", "" + resultUri);
        if (resultUri != null) {
            this.resultUri = resultUri;
            this.resultPath = resultUri.getPath();
            setResultBitmap(resultPath);
        } else {
            Toast.makeText(this, R.string.roatateFail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Decodes the whole file at full size. If decoding returns null or a recycled bitmap, the view
     * loads the path itself through setImageURI with the path parsed as a Uri. If the new image
     * triggers a layout pass, the listener from onCreate resizes stickerView to it.
     */
    private void setResultBitmap(String resultPath) {
        Bitmap result = null;
        try {
            result = BitmapFactory.decodeFile(resultPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result != null && !result.isRecycled()) {
            imageContainer.setImageBitmap(result);
        } else {
            imageContainer.setImageURI(Uri.parse(resultPath));
        }
    }

    /**
     * Restores the bars and share button, then shows UCrop's error message. If UCrop supplied no
     * Throwable, a generic unexpected-error string is shown instead.
     */
    private void handleCropError(@NonNull Intent result) {
        optionsLayout.setVisibility(View.VISIBLE);
        categotyLayout.setVisibility(View.VISIBLE);
        btnShare.setVisibility(View.VISIBLE);
        final Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            Toast.makeText(this, cropError.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, R.string.toast_unexpected_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The state set at startup and by the beauty icon: beauty icon tinted active, other rows'
     * buttons reset, and only the beauty row visible.
     */
    private void launchCategoryBeauty() {
        deSelectAdjustOptions();
        deSelectStickerOptions();
        deSelectBodyOptions();
        activeCategoryBeauty();
        deSelectBodyOptions();
        beautyLayout.setVisibility(View.VISIBLE);
        bodyLayout.setVisibility(View.INVISIBLE);
        adjustLayout.setVisibility(View.INVISIBLE);
        stickersLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Each of these four methods tints one category icon with the active colour and the rest with
     * the inactive colour. SRC_IN replaces the icon's colours with the tint and keeps its alpha
     * shape. None of the four gives the filters icon the active colour.
     */
    private void activeCategoryBody() {
        categoryAdjust.setColorFilter(new PorterDuffColorFilter(categoryDeactiveColor, PorterDuff.Mode.SRC_IN));
        categoryFilters.setColorFilter(new PorterDuffColorFilter(categoryDeactiveColor, PorterDuff.Mode.SRC_IN));
        categoryStickers.setColorFilter(new PorterDuffColorFilter(categoryDeactiveColor, PorterDuff.Mode.SRC_IN));
        categoryBody.setColorFilter(new PorterDuffColorFilter(categoryActiveColor, PorterDuff.Mode.SRC_IN));
        categoryBeauty.setColorFilter(new PorterDuffColorFilter(categoryDeactiveColor, PorterDuff.Mode.SRC_IN));
    }

    private void activeCategoryBeauty() {
        categoryAdjust.setColorFilter(new PorterDuffColorFilter(categoryDeactiveColor, PorterDuff.Mode.SRC_IN));
        categoryFilters.setColorFilter(new PorterDuffColorFilter(categoryDeactiveColor, PorterDuff.Mode.SRC_IN));
        categoryStickers.setColorFilter(new PorterDuffColorFilter(categoryDeactiveColor, PorterDuff.Mode.SRC_IN));
        categoryBody.setColorFilter(new PorterDuffColorFilter(categoryDeactiveColor, PorterDuff.Mode.SRC_IN));
        categoryBeauty.setColorFilter(new PorterDuffColorFilter(categoryActiveColor, PorterDuff.Mode.SRC_IN));
    }

    private void activeStickers() {
        categoryAdjust.setColorFilter(new PorterDuffColorFilter(categoryDeactiveColor, PorterDuff.Mode.SRC_IN));
        categoryFilters.setColorFilter(new PorterDuffColorFilter(categoryDeactiveColor, PorterDuff.Mode.SRC_IN));
        categoryStickers.setColorFilter(new PorterDuffColorFilter(categoryActiveColor, PorterDuff.Mode.SRC_IN));
        categoryBody.setColorFilter(new PorterDuffColorFilter(categoryDeactiveColor, PorterDuff.Mode.SRC_IN));
        categoryBeauty.setColorFilter(new PorterDuffColorFilter(categoryDeactiveColor, PorterDuff.Mode.SRC_IN));
    }

    private void activeAdjustLayout() {
        categoryAdjust.setColorFilter(new PorterDuffColorFilter(categoryActiveColor, PorterDuff.Mode.SRC_IN));
        categoryFilters.setColorFilter(new PorterDuffColorFilter(categoryDeactiveColor, PorterDuff.Mode.SRC_IN));
        categoryStickers.setColorFilter(new PorterDuffColorFilter(categoryDeactiveColor, PorterDuff.Mode.SRC_IN));
        categoryBody.setColorFilter(new PorterDuffColorFilter(categoryDeactiveColor, PorterDuff.Mode.SRC_IN));
        categoryBeauty.setColorFilter(new PorterDuffColorFilter(categoryDeactiveColor, PorterDuff.Mode.SRC_IN));
    }

    /**
     * These four reset every button in one row to the inactive text colour and icon tint. The
     * colours are fields of the superclass.
     */
    private void deSelectBodyOptions() {
        setCompoundDrawableColor(btnAbs, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(btnChest, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(btnTattoo, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(btnSlim, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(btnScale, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(btnSkinColor, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(btnMuscles, textDeactiveColor, drawableDeactiveColor);
    }

    /**
     * Covers the buttons in the stickers row: beard, smooth, cleanser, colour lens, hair, hair
     * colour and accessories.
     */
    private void deSelectStickerOptions() {
        setCompoundDrawableColor(btnBeard, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(btnSmooth, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(btnCleanser, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(btnColorLens, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(btnHair, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(btnHairColor, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(btnAccessories, textDeactiveColor, drawableDeactiveColor);
    }

    private void deSelectAdjustOptions() {
        setCompoundDrawableColor(btnAdjust, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(btnFocus, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(btnCrop, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(btnRotate, textDeactiveColor, drawableDeactiveColor);
    }

    private void deSelectBeautyOptions() {
        setCompoundDrawableColor(btnlips, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(btnBlush, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(btnFoundation, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(btnEyes, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(btnWhitten, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(btnBlur, textDeactiveColor, drawableDeactiveColor);
    }

    /**
     * getCompoundDrawables returns four slots (left, top, right, bottom), and empty slots are
     * null, hence the check. The text colour is set even when the view has no drawables.
     */
    private void setCompoundDrawableColor(TextView view, int textColor, int drawableColor) {
        view.setTextColor(textColor);
        for (Drawable drawable : view.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(drawableColor, PorterDuff.Mode.SRC_IN));
            }
        }
    }


    @SuppressLint("WrongConstant")
    private void loadStcker(Bitmap stickerBitmap) {
        // Wrapping the bitmap with getResources() lets the drawable use the screen's density. The
        // new sticker is added on top of any existing ones.
        Drawable stickerDrawable = new BitmapDrawable(getResources(), stickerBitmap);
        stickerView.addSticker(new BitmapStickerIcon(stickerDrawable, 17));
    }


    @SuppressLint("ResourceType")
    public void swapToFragmentView(FragmentsList screenList) {
        optionsLayout.setVisibility(View.INVISIBLE);
        categotyLayout.setVisibility(View.INVISIBLE);
        Fragment fragment = null;
        final FragmentManager fragmentManager = getSupportFragmentManager();
        Bundle bundle = new Bundle();

        if (FragmentsList.ADJUST == screenList) {
            fragment = fragmentManager.findFragmentById(R.layout.fragment_adjust);
            if (fragment == null) {
                fragment = new AdjustFragment();
                bundle.putString("srcPath", resultPath);
                bundle.putString("srcUri", resultUri.toString());
                fragment.setArguments(bundle);
                ((AdjustFragment) fragment).setOnEfectClickListner(this);
            }

        } else if (FragmentsList.FOCUS == screenList) {
            fragment = fragmentManager.findFragmentById(R.layout.fragment_blur);
            if (fragment == null) {
                fragment = new BlurFragment();
                bundle.putString("srcPath", resultPath);
                bundle.putString("srcUri", resultUri.toString());
                fragment.setArguments(bundle);
                ((BlurFragment) fragment).setOnEfectClickListner(this);
            }

        } else if (FragmentsList.SLIM == screenList) {
            fragment = fragmentManager.findFragmentById(R.layout.fragment_slim);
            if (fragment == null) {
                fragment = new SlimFragment();
                bundle.putString("srcPath", resultPath);
                bundle.putString("srcUri", resultUri.toString());
                fragment.setArguments(bundle);
                ((SlimFragment) fragment).setOnEfectClickListner(this);
            }

        } else if (FragmentsList.SMOOTH == screenList) {
            fragment = fragmentManager.findFragmentById(R.layout.fragment_smooth);
            if (fragment == null) {
                fragment = new SmoothFragment();
                bundle.putString("srcPath", resultPath);
                bundle.putString("srcUri", resultUri.toString());
                fragment.setArguments(bundle);
                ((SmoothFragment) fragment).setOnEfectClickListner(this);
            }

        } else if (FragmentsList.ABS == screenList) {
            fragment = fragmentManager.findFragmentById(R.layout.fragment_beard);
            if (fragment == null) {
                fragment = new ChestFragment();
                bundle.putString("srcPath", resultPath);
                bundle.putString("srcUri", resultUri.toString());
                // ABS and CHEST both create ChestFragment, and "bodyType" tells it which body part
                // to edit.
                bundle.putString("bodyType", "Abs");
                fragment.setArguments(bundle);
                ((ChestFragment) fragment).setOnEfectClickListner(this);
            }

        } else if (FragmentsList.CHEST == screenList) {
            fragment = fragmentManager.findFragmentById(R.layout.fragment_beard);
            if (fragment == null) {
                fragment = new ChestFragment();
                bundle.putString("srcPath", resultPath);
                bundle.putString("srcUri", resultUri.toString());
                bundle.putString("bodyType", "Chest");
                fragment.setArguments(bundle);
                ((ChestFragment) fragment).setOnEfectClickListner(this);
            }

        } else if (FragmentsList.CLEANSER == screenList) {
            fragment = fragmentManager.findFragmentById(R.layout.fragment_blemish);
            if (fragment == null) {
                fragment = new BlemishFragment();
                bundle.putString("srcPath", resultPath);
                bundle.putString("srcUri", resultUri.toString());
                bundle.putString("bodyType", "Chest");
                fragment.setArguments(bundle);
                ((BlemishFragment) fragment).setOnEfectClickListner(this);
            }

        } else if (FragmentsList.COLORlENS == screenList) {
            fragment = fragmentManager.findFragmentById(R.layout.fragment_eyes);
            if (fragment == null) {
                // COLORlENS and EYES both create EyesFragment. The two differ only in the extra
                // argument they put: "bodyType" here, "option" in the EYES branch.
                fragment = new EyesFragment();
                bundle.putString("srcPath", resultPath);
                bundle.putString("srcUri", resultUri.toString());
                bundle.putString("bodyType", "Chest");
                fragment.setArguments(bundle);
                ((EyesFragment) fragment).setOnEfectClickListner(this);
            }

        } else if (FragmentsList.FILTERS == screenList) {
            fragment = fragmentManager.findFragmentById(R.layout.fragment_livefilters);
            if (fragment == null) {
                fragment = new LiveFiltersFragment();
                bundle.putString("srcPath", resultPath);
                bundle.putString("srcUri", resultUri.toString());
                fragment.setArguments(bundle);
                ((LiveFiltersFragment) fragment).setOnEfectClickListner(this);
            }

        } else if (FragmentsList.HAIRCOLOR == screenList) {
            fragment = fragmentManager.findFragmentById(R.layout.fragment_haircolor);
            if (fragment == null) {
                fragment = new HairColorFragment();
                bundle.putString("srcPath", resultPath);
                bundle.putString("srcUri", resultUri.toString());
                fragment.setArguments(bundle);
                ((HairColorFragment) fragment).setOnEfectClickListner(this);
            }

        } else if (FragmentsList.SKINCOLOR == screenList) {
            fragment = fragmentManager.findFragmentById(R.layout.fragment_skincolor);
            if (fragment == null) {
                fragment = new SkinColorFragment();
                bundle.putString("srcPath", resultPath);
                bundle.putString("srcUri", resultUri.toString());
                fragment.setArguments(bundle);
                ((SkinColorFragment) fragment).setOnEfectClickListner(this);
            }

        } else if (FragmentsList.BEARD == screenList) {
            fragment = fragmentManager.findFragmentById(R.layout.fragment_beard);
            if (fragment == null) {
                fragment = new BeardFragment();
                bundle.putString("srcPath", resultPath);
                bundle.putString("srcUri", resultUri.toString());
                bundle.putString("bodyType", "Beard");
                fragment.setArguments(bundle);
                ((BeardFragment) fragment).setOnEfectClickListner(this);
            }

        } else if (FragmentsList.HAIR == screenList) {
            fragment = fragmentManager.findFragmentById(R.layout.fragment_hair);
            if (fragment == null) {
                fragment = new HairFragment();
                bundle.putString("srcPath", resultPath);
                bundle.putString("srcUri", resultUri.toString());
                bundle.putString("bodyType", "Hair");
                fragment.setArguments(bundle);
                ((HairFragment) fragment).setOnEfectClickListner(this);
            }

        } else if (FragmentsList.CROP == screenList) {
            fragment = fragmentManager.findFragmentById(R.layout.fragment_crop);
            if (fragment == null) {
                fragment = new CropFragment();
                bundle.putString("srcPath", resultPath);
                bundle.putString("srcUri", resultUri.toString());
                bundle.putString("bodyType", "Beard");
                fragment.setArguments(bundle);
                ((CropFragment) fragment).setOnEfectClickListner(this);
            }

        } else if (FragmentsList.HEIGHT == screenList) {
            fragment = fragmentManager.findFragmentById(R.layout.height_fragment);
            if (fragment == null) {
                fragment = new HeightFragment();
                bundle.putString("srcPath", resultPath);
                bundle.putString("srcUri", resultUri.toString());
                bundle.putString("bodyType", "Height");
                fragment.setArguments(bundle);
                ((HeightFragment) fragment).setOnEfectClickListner(this);

            }
        } else if (FragmentsList.MUSCLE == screenList) {
            fragment = fragmentManager.findFragmentById(R.layout.fragment_muscle);
            if (fragment == null) {
                fragment = new MuscleFragment();
                bundle.putString("srcPath", resultPath);
                bundle.putString("srcUri", resultUri.toString());
                fragment.setArguments(bundle);
                ((MuscleFragment) fragment).setOnEfectClickListner(this);
            }
        } else if (FragmentsList.LIPS == screenList) {
            fragment = fragmentManager.findFragmentById(R.layout.fragment_beauty);
            if (fragment == null) {
                // LIPS, BLUSH and FOUNDATION create the same BeautyFragment, told apart only by
                // the "bodyType" value.
                fragment = new BeautyFragment();
                bundle.putString("srcPath", resultPath);
                bundle.putString("srcUri", resultUri.toString());
                bundle.putString("bodyType", "Lips");
                fragment.setArguments(bundle);
                ((BeautyFragment) fragment).setOnEfectClickListner(this);

            }
        } else if (FragmentsList.BLUSH == screenList) {
            fragment = fragmentManager.findFragmentById(R.layout.fragment_beauty);
            if (fragment == null) {
                fragment = new BeautyFragment();
                bundle.putString("srcPath", resultPath);
                bundle.putString("srcUri", resultUri.toString());
                bundle.putString("bodyType", "Blush");
                fragment.setArguments(bundle);
                ((BeautyFragment) fragment).setOnEfectClickListner(this);
            }
        } else if (FragmentsList.FOUNDATION == screenList) {
            fragment = fragmentManager.findFragmentById(R.layout.fragment_beauty);
            if (fragment == null) {
                fragment = new BeautyFragment();
                bundle.putString("srcPath", resultPath);
                bundle.putString("srcUri", resultUri.toString());
                bundle.putString("bodyType", "Foundation");
                fragment.setArguments(bundle);
                ((BeautyFragment) fragment).setOnEfectClickListner(this);
            }
        } else if (FragmentsList.BLUR == screenList) {
            fragment = fragmentManager.findFragmentById(R.layout.fragment_beauty_blur);
            if (fragment == null) {
                // BLUR and WHITTEN create the same BeautyBlurFragment, told apart by the "option"
                // value ("blur" or "whitten").
                fragment = new BeautyBlurFragment();
                bundle.putString("srcPath", resultPath);
                bundle.putString("srcUri", resultUri.toString());
                bundle.putString("option", "blur");
                fragment.setArguments(bundle);
                ((BeautyBlurFragment) fragment).setOnEfectClickListner(this);
            }
        } else if (FragmentsList.WHITTEN == screenList) {
            fragment = fragmentManager.findFragmentById(R.layout.fragment_beauty_blur);
            if (fragment == null) {
                fragment = new BeautyBlurFragment();
                bundle.putString("srcPath", resultPath);
                bundle.putString("srcUri", resultUri.toString());
                bundle.putString("option", "whitten");
                fragment.setArguments(bundle);
                ((BeautyBlurFragment) fragment).setOnEfectClickListner(this);
            }
        } else if (FragmentsList.EYES == screenList) {
            fragment = fragmentManager.findFragmentById(R.layout.fragment_eyes);
            if (fragment == null) {
                fragment = new EyesFragment();
                bundle.putString("srcPath", resultPath);
                bundle.putString("srcUri", resultUri.toString());
                bundle.putString("option", "whitten");
                fragment.setArguments(bundle);
                ((EyesFragment) fragment).setOnEfectClickListner(this);
            }
        } else {
            // TATTOO and ROTATE have no branch. onClick routes them to AccessoriesActivity and
            // UCrop and never passes them here. Passing them would throw.
            throw new IllegalStateException("Unrecognized ScreenList type");
        }

        // The transaction is not added to the back stack. replace removes whatever tool fragment
        // the container held, and the container is made visible before the fragment animates in
        // from the bottom.
        final FragmentTransaction ft = fragmentManager.beginTransaction();
        fragmentLayout.setVisibility(View.VISIBLE);
        ft.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_top);
        ft.replace(R.id.edit_fragment_layout, fragment);
        try {
            ft.commit();
        } catch (IllegalStateException ex) {
            ft.commitAllowingStateLoss();
        }
        invalidateOptionsMenu();
    }

    @Override
    public void onBackPressed() {
        confirmnDialogToCancel();
    }

    /**
     * Yes deletes the whole AppUtils.TEMP_PATH folder, which holds the working copy and rotation
     * output, then finishes the screen. If deletion fails, the stack trace is printed and finish
     * still runs. No only dismisses the dialog, and the edit goes on.
     */
    private void confirmnDialogToCancel() {
        new MaterialDialog.Builder(this)
                .title(R.string.cancel_title)
                .titleColor(ContextCompat.getColor(mContext, R.color.textColor))
                .content(R.string.cancel_message)
                .contentColor(ContextCompat.getColor(mContext, R.color.textColor))
                .positiveText(R.string.yes)
                .positiveColor(ContextCompat.getColor(mContext, R.color.activeColor))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        try {
                            deleteFolder(new File(AppUtils.TEMP_PATH));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        finish();

                    }
                })
                .negativeText(R.string.no).negativeColor(ContextCompat.getColor(mContext, R.color.activeColor))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }


    /**
     * Done and cancel behave the same: they hide the picker holder and both buttons. Stickers
     * chosen before this were already added through onStickerSelected and stay on the StickerView.
     * The picker fragment stays attached but hidden, and once the holder is gone onClick handles
     * taps again.
     */
    private View.OnClickListener floatingListner = view -> {
        findViewById(R.id.sticker_fragment_holder).setVisibility(View.GONE);
        stickerDone.setVisibility(View.GONE);
        stickerCancel.setVisibility(View.GONE);
    };
}
