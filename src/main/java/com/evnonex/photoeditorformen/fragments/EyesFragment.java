/*
 * Runs an eye-retouching screen: it loads a scaled copy of the source image into a MakeUpView,
 * finds face landmarks with dlib in two chained background tasks, then lets the user apply eye
 * colour, enlargement, brightening or dark-circle removal with one strength slider. Each effect
 * task first repaints sessionBitmap from savedSessionBitmap and draws one effect on top, so moving
 * the slider replaces the effect instead of stacking it. Confirming an option saves the session
 * and decodes it back as the new savedSessionBitmap baseline. The done button writes filterBitmap
 * to a file in a third task and hands the path to the EffectsClickListner, while closing, the back
 * key or a failure reports a cancel; either way the fragment then removes itself.
 */
package com.evnonex.photoeditorformen.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.evnonex.photoeditorformen.R;
import com.evnonex.photoeditorformen.beautylib.BeautyHelper;
import com.evnonex.photoeditorformen.beautylib.ColorAdapter;
import com.evnonex.photoeditorformen.beautylib.Face;
import com.evnonex.photoeditorformen.beautylib.Landmark;
import com.evnonex.photoeditorformen.beautylib.MakeUpView;
import com.evnonex.photoeditorformen.util.AppUtils;
import com.evnonex.photoeditorformen.util.RecyclerItemClickListener;
import com.tzutalin.dlib.FaceDet;
import com.tzutalin.dlib.VisionDetRet;

import dmax.dialog.SpotsDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the touch listener of the compare button and the click listener of all eight buttons
 * bound below, dispatching on the view id in onClick.
 */
public class EyesFragment extends FileFragment implements View.OnTouchListener, View.OnClickListener {


    public static final int LAYOUT_ID = R.layout.fragment_eyes;

    @BindView(R.id.compare_eyes)
    ImageView compareEyes;
    @BindView(R.id.img_eyes_done)
    ImageView mEyesDone;
    @BindView(R.id.img_eyes_clear)
    ImageView mEyesClear;
    @BindView(R.id.text_eye_color)
    TextView btnEyeColor;

    @BindView(R.id.text_eye_enlarge)
    TextView btnEyeEnlarge;
    @BindView(R.id.text_eye_brighten)
    TextView btnEyeBrighten;

    @BindView(R.id.text_eye_dark_circle)
    TextView btnEyeDarkCircle;
    @BindView(R.id.beautyContainer)
    LinearLayout beautyLayout;

    @BindView(R.id.img_eye_option_done)
    ImageView btnEyeOptionDone;
    @BindView(R.id.img_eye_option_clear)
    ImageView btnEyeOptionClose;

    @BindView(R.id.eye_color_recycler_view)
    RecyclerView eyesListView;

    @BindView(R.id.eye_intensity_seekbar)
    AppCompatSeekBar eyesAdjustSeekbar;
    @BindView(R.id.eyes_root_layout)
    RelativeLayout rootLayout;

    @BindView(R.id.adjustLayout)
    RelativeLayout adjustLayout;

    @BindView(R.id.eye_option_text)
    TextView txtEyeOption;
    @BindView(R.id.edit_bottom_beauty_layout)
    HorizontalScrollView eyeEditorLayout;

    private KProgressHUD progressHUD;
    private Animation slide_up;
    private Context mContext;
    private Bitmap srcBitmap;
    private EffectsClickListner listner;

    public MakeUpView makeUpView;
    public MakeUpView.BEAUTY_MODE beautyModePrev;
    public MakeUpView.BEAUTY_MODE beautyMode;
    int FOOTER_MODE_PANEL;
    int FOOTER_MODE_PANEL_ACNE;
    int SAVE_FINISH;
    int SAVE_NORMAL;

    int footerMode;

    boolean isBeautyDetecting;
    boolean isFaceDetecting, isSmoothDetecting, isAnimShowed, isFaceDetected, savedCanvasChanged;
    private String datFilePath;
    /**
     * INDEX_FX (2) and INDEX_COLOR (5) also act as arithmetic factors in the tasks: INDEX_FX
     * halves eyeRadius, sets the top margin of the face box to half its height and doubles the
     * brighten strength, while INDEX_COLOR turns the slider value into a paint alpha.
     */
    int INDEX_AUTO_FILTER = 3;
    int INDEX_COLOR = 5;
    int INDEX_EDIT = 1;
    int INDEX_FX = 2;
    int INDEX_INVISIBLE_VIEW = 4;

    /**
     * Index into BeautyHelper.colorPaletteEyeColor used by EyeColorAsyncTask; a palette tap sets
     * it and opening the colour option resets it to 5.
     */
    int colorindex = 0;
    /**
     * The slider runs from 0 to MAX_PROGRESS, and colorProgress is the strength read by all four
     * effect tasks, not only the colour one; at the maximum of 35 the colour alpha becomes 35 * 5
     * = 175 of 255.
     */
    int MAX_PROGRESS = 35;
    int colorProgress = 23;
    private ColorAdapter mAdapter;
    /**
     * Records the open option, 1 colour, 2 enlarge, 3 brighten, 4 dark circles, and stays 0 until
     * one is first chosen; the slider and the palette use it to pick which task to rerun.
     */
    int eyeClick = 0;
    String resultPath;
    boolean eyeLashClick = false;
    int[] faceRect;
    /**
     * FaceLandmarksTask fills faceLandmarks, faceRects (left, top, right, bottom) and rect;
     * FaceDetectionTask then reads faceRects and faceLandmarks to build the Face.
     */
    private List<Landmark> faceLandmarks = new ArrayList<>();
    private int[] faceRects = null;
    private Rect rect = null;
    /**
     * Starts true and is cleared when landmark detection, face building or enlargement fails;
     * checkDetection and the enlarge task read it to show a warning.
     */
    private boolean hasFaceFound = true;



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /** Set default params **/
        mContext = getActivity();
        // Only resets mode and flag fields; views, the bitmap and detection are set up in
        // onCreateView, which runs after this.
        beautyMode = MakeUpView.BEAUTY_MODE.NONE;
        beautyModePrev = MakeUpView.BEAUTY_MODE.NONE;
        isFaceDetecting = true;
        isSmoothDetecting = false;
        isBeautyDetecting = false;
        isAnimShowed = false;

        isFaceDetected = true;
        savedCanvasChanged = false;
        // The footer and save modes take their values from the INDEX_ constants, so
        // FOOTER_MODE_PANEL is 1, FOOTER_MODE_PANEL_ACNE and SAVE_NORMAL are 3 and SAVE_FINISH is
        // 4.
        FOOTER_MODE_PANEL = INDEX_EDIT;
        FOOTER_MODE_PANEL_ACNE = INDEX_AUTO_FILTER;
        footerMode = FOOTER_MODE_PANEL;
        SAVE_NORMAL = INDEX_AUTO_FILTER;
        SAVE_FINISH = INDEX_INVISIBLE_VIEW;


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LAYOUT_ID, container, false);
        ButterKnife.bind(this, view);
        mContext = getActivity();
        // The HUD is built once here and reused by showLoading and hideLoading around the save.
        progressHUD = KProgressHUD.create(mContext)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
        // The caller passes the image to edit as the "srcPath" argument.
        String srcPath = getArguments().getString("srcPath");
        // Without a usable source the fragment removes itself once and returns the bare view, so
        // neither makeUpView nor face detection starts.
        if (srcPath == null) {
            removeFragment();
            return view;
        }
        try {
            // getScaledBitamp and width come from the base class; any exception, such as an
            // unreadable file, leaves srcBitmap null, which the check below handles.
            srcBitmap = getScaledBitamp(srcPath, width);
        } catch (Exception e) {
            e.printStackTrace();
            srcBitmap = null;
        }
        // Fresh detection containers are made on each view creation so the tasks never find them
        // null; faceRects holds exactly one box of four ints.
        faceLandmarks = new ArrayList<>();
        faceRects = new int[4];
        rect = new Rect();
        slide_up = AnimationUtils.loadAnimation(mContext, R.anim.slide_up);

        // A null or recycled bitmap ends the fragment before MakeUpView is built, because
        // MakeUpView is constructed from it and the compare button and detection read it.
        if (srcBitmap == null || srcBitmap.isRecycled()) {
            removeFragment();
            return view;
        } else {
            // MakeUpView owns the working bitmaps (sessionBitmap, savedSessionBitmap,
            // filterBitmap) and the canvases that the tasks below draw on.
            makeUpView = new MakeUpView(mContext, srcBitmap);
            beautyLayout.addView(makeUpView);
        }
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        eyesListView.setLayoutManager(layoutManager);
        // The same palette adapter is made again each time the colour option opens.
        mAdapter = new ColorAdapter(mContext, BeautyHelper.colorPaletteEyeColor, false);
        eyesListView.setAdapter(mAdapter);
        // A tap always stores the index but reruns the colour task only while eyeClick is 1.
        eyesListView.addOnItemTouchListener(new RecyclerItemClickListener(mContext, new RecyclerItemClickListener.OnItemClickListener() {
            public void onItemClick(View view, int position) {
                colorindex = position;
                if (eyeClick == 1) {
                    new EyeColorAsyncTask(EyesFragment.this).execute();
                }
            }
        }));

        if (srcBitmap == null || srcBitmap.isRecycled()) {
            removeFragment();
        } else {
            // Landmark detection starts here behind a non-cancelable dialog and, on success,
            // chains FaceDetectionTask, which initialises the four effects.
            new FaceLandmarksTask(this).execute();
        }
        // A touch listener rather than a click listener lets the original image show for as long
        // as the button is held.
        compareEyes.setOnTouchListener(this);
        mEyesDone.setOnClickListener(this);
        mEyesClear.setOnClickListener(this);
        btnEyeBrighten.setOnClickListener(this);
        btnEyeColor.setOnClickListener(this);
        btnEyeDarkCircle.setOnClickListener(this);
        btnEyeEnlarge.setOnClickListener(this);
        btnEyeOptionDone.setOnClickListener(this);
        btnEyeOptionClose.setOnClickListener(this);
        // The option panel starts hidden; the done and close buttons check its visibility and do
        // nothing while an option is open.
        adjustLayout.setVisibility(View.GONE);


        // setProgress fires onProgressChanged, so colorProgress follows programmatic changes as
        // well as user drags.
        eyesAdjustSeekbar.setMax(MAX_PROGRESS);
        eyesAdjustSeekbar.setProgress(colorProgress);
        eyesAdjustSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                colorProgress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                switch (eyeClick) {
                    case 1:
                        new EyeColorAsyncTask(EyesFragment.this).execute();
                        break;
                    case 2:
                        new EnlargeEyeAsyncTask(EyesFragment.this).execute();
                        break;
                    case 3:
                        new BrightenEyeAsyncTask(EyesFragment.this).execute();
                        break;
                    case 4:
                        new DarkCircleTask(EyesFragment.this).execute();
                        break;
                    // eyeClick 0 means no option has been opened yet, so nothing runs.
                    default:
                        break;
                }
            }
        });
        return view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                makeUpView.filterCanvas.drawBitmap(srcBitmap, 0, 0, null);
                makeUpView.invalidate();
                break;
            case MotionEvent.ACTION_UP:
                makeUpView.filterCanvas.drawBitmap(makeUpView.sessionBitmap, 0, 0, null);
                makeUpView.invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                makeUpView.filterCanvas.drawBitmap(srcBitmap, 0, 0, null);
                makeUpView.invalidate();
                break;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Saving is refused while an option panel is open, so the user must confirm or cancel
            // the option first.
            case R.id.img_eyes_done:
                if (adjustLayout.getVisibility() == View.VISIBLE) {
                    return;
                }
                deactiveAll();
                eyeLashClick = false;
                eyesAdjustSeekbar.setMax(MAX_PROGRESS);
                // Disabled until SaveTask.onPostExecute enables it again, so a second tap cannot
                // start another save.
                mEyesDone.setEnabled(false);
                // saveBitmap returns a file path, as its use with BitmapFactory.decodeFile in the
                // option-done branch shows; SaveTask separately writes filterBitmap.
                resultPath = makeUpView.saveBitmap();
                setResult();
                break;
            case R.id.img_eyes_clear:
                if (adjustLayout.getVisibility() == View.VISIBLE) {
                    return;
                }
                // Discards all edits: removeFragment reports a cancel and removes the fragment.
                deactiveAll();
                removeFragment();
                break;
            case R.id.text_eye_color:
                // checkDetection only warns; the option still opens and its task still runs when
                // no face was found.
                checkDetection(v);
                activeEyeColor();
                txtEyeOption.setText(getActivity().getResources().getString(R.string.color));
                adjustLayout.setVisibility(View.VISIBLE);
                adjustLayout.startAnimation(slide_up);
                eyeEditorLayout.setVisibility(View.INVISIBLE);
                // Through the slider listener this also sets colorProgress to 15 before the task
                // reads it; the other three options do the same.
                eyesAdjustSeekbar.setProgress(15);
                if (eyesListView.getVisibility() == View.GONE || eyesListView.getVisibility() == View.INVISIBLE) {
                    eyesListView.setVisibility(View.VISIBLE);
                }
                mAdapter = new ColorAdapter(mContext, BeautyHelper.colorPaletteEyeColor, false);
                eyesListView.setAdapter(mAdapter);
                eyesAdjustSeekbar.setVisibility(View.VISIBLE);
                beautyMode = MakeUpView.BEAUTY_MODE.APPLY;
                eyeClick = 1;
                // Opening colour always starts from palette entry 5, whatever was tapped before.
                colorindex = 5;
                new EyeColorAsyncTask(this).execute();
                break;
            case R.id.text_eye_enlarge:
                checkDetection(v);
                activeEyeEnlarge();
                txtEyeOption.setText(getActivity().getResources().getString(R.string.enlarge));
                adjustLayout.setVisibility(View.VISIBLE);
                adjustLayout.startAnimation(slide_up);
                eyeEditorLayout.setVisibility(View.INVISIBLE);
                eyesAdjustSeekbar.setProgress(15);
                // Enlarge, brighten and dark circles hide the palette and keep only the slider.
                if (eyesListView.getVisibility() == View.VISIBLE) {
                    eyesListView.setVisibility(View.GONE);
                }
                if (eyesAdjustSeekbar.getVisibility() == View.INVISIBLE) {
                    eyesAdjustSeekbar.setVisibility(View.VISIBLE);
                }
                eyeClick = 2;
                new EnlargeEyeAsyncTask(this).execute();
                break;

            case R.id.text_eye_brighten:
                checkDetection(v);
                activeEyeBrighten();
                txtEyeOption.setText(getActivity().getResources().getString(R.string.brighten));
                adjustLayout.setVisibility(View.VISIBLE);
                adjustLayout.startAnimation(slide_up);
                eyeEditorLayout.setVisibility(View.INVISIBLE);
                eyesAdjustSeekbar.setProgress(15);
                if (eyesListView.getVisibility() == View.VISIBLE) {
                    eyesListView.setVisibility(View.GONE);
                }
                if (eyesAdjustSeekbar.getVisibility() == View.INVISIBLE) {
                    eyesAdjustSeekbar.setVisibility(View.VISIBLE);
                }
                eyeClick = 3;
                new BrightenEyeAsyncTask(this).execute();
                break;
            case R.id.text_eye_dark_circle:
                checkDetection(v);
                activeEyeDarkCircle();
                txtEyeOption.setText(getActivity().getResources().getString(R.string.dark_circle));
                adjustLayout.setVisibility(View.VISIBLE);
                adjustLayout.startAnimation(slide_up);
                eyeEditorLayout.setVisibility(View.INVISIBLE);
                eyesAdjustSeekbar.setProgress(15);
                eyeClick = 4;
                if (eyesListView.getVisibility() == View.VISIBLE) {
                    eyesListView.setVisibility(View.GONE);
                }
                if (eyesAdjustSeekbar.getVisibility() == View.INVISIBLE) {
                    eyesAdjustSeekbar.setVisibility(View.VISIBLE);
                }
                new DarkCircleTask(this).execute();
                break;
            case R.id.img_eye_option_clear:
                // Cancelling an option repaints both filterCanvas and sessionCanvas from
                // savedSessionBitmap, dropping that option's preview.
                adjustLayout.setVisibility(View.GONE);
                eyeEditorLayout.setVisibility(View.VISIBLE);
                eyeEditorLayout.startAnimation(slide_up);
                eyesAdjustSeekbar.setMax(MAX_PROGRESS);
                makeUpView.filterCanvas.drawBitmap(makeUpView.savedSessionBitmap, 0, 0, null);
                makeUpView.sessionCanvas.drawBitmap(makeUpView.savedSessionBitmap, 0, 0, null);
                break;
            case R.id.img_eye_option_done:
                adjustLayout.setVisibility(View.GONE);
                eyeEditorLayout.setVisibility(View.VISIBLE);
                eyeEditorLayout.startAnimation(slide_up);
                eyesAdjustSeekbar.setMax(MAX_PROGRESS);
                // Confirming writes the current MakeUpView image through saveBitmap and decodes it
                // as the new savedSessionBitmap, so later options start from this result.
                makeUpView.savedSessionBitmap = BitmapFactory.decodeFile(makeUpView.saveBitmap());
                break;
        }
    }


    /**
     * Warns when an earlier detection step cleared hasFaceFound; it does not stop the caller.
     */
    private void checkDetection(View v) {
        if(!hasFaceFound)
        Snackbar.make(v, "Could not find eyes...", Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Starts the save; if starting the task throws, the edit is given up through removeFragment.
     */
    private void setResult() {

        try {
            new SaveTask(this).execute();
        } catch (Exception e) {
            e.printStackTrace();
            removeFragment();
        }
    }


    /**
     * Releases the source and the three MakeUpView bitmaps with the base class clearBitmap; the
     * four calls share one try, so one exception stops the rest.
     */
    private void clearBitmaps() {
        try {
            clearBitmap(srcBitmap);
            clearBitmap(makeUpView.sessionBitmap);
            clearBitmap(makeUpView.savedSessionBitmap);
            clearBitmap(makeUpView.filterBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The HUD cannot be cancelled, so it stays until SaveTask.onPostExecute hides it.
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
     * Resets all four option labels to the inactive text and icon colours; the active methods
     * below do the same but mark one label with activeColor.
     */
    private void deactiveAll() {
        setCompoundDrawableColor(btnEyeColor, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(btnEyeEnlarge, textDeactiveColor, drawableDeactiveColor);

        setCompoundDrawableColor(btnEyeBrighten, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(btnEyeDarkCircle, textDeactiveColor, drawableDeactiveColor);

    }

    /**
     * Marks the colour label as active and the other three as inactive.
     */
    private void activeEyeColor() {
        setCompoundDrawableColor(btnEyeColor, activeColor, activeColor);
        setCompoundDrawableColor(btnEyeEnlarge, textDeactiveColor, drawableDeactiveColor);

        setCompoundDrawableColor(btnEyeBrighten, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(btnEyeDarkCircle, textDeactiveColor, drawableDeactiveColor);
    }

    private void activeEyeBrighten() {
        setCompoundDrawableColor(btnEyeColor, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(btnEyeEnlarge, textDeactiveColor, drawableDeactiveColor);

        setCompoundDrawableColor(btnEyeBrighten, activeColor, activeColor);
        setCompoundDrawableColor(btnEyeDarkCircle, textDeactiveColor, drawableDeactiveColor);
    }

    private void activeEyeEnlarge() {
        setCompoundDrawableColor(btnEyeColor, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(btnEyeEnlarge, activeColor, activeColor);

        setCompoundDrawableColor(btnEyeBrighten, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(btnEyeDarkCircle, textDeactiveColor, drawableDeactiveColor);
    }

    private void activeEyeDarkCircle() {
        setCompoundDrawableColor(btnEyeColor, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(btnEyeEnlarge, textDeactiveColor, drawableDeactiveColor);

        setCompoundDrawableColor(btnEyeBrighten, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(btnEyeDarkCircle, activeColor, activeColor);
    }

    /**
     * @param tv          - text view for setting color filer
     * @param textColor   - color for text
     * @param filterColor - color filter for drawable
     *                    <p>
     *                    Sets drawables and text color
     */
    private void setCompoundDrawableColor(TextView tv, int textColor, int filterColor) {
        tv.setTextColor(textColor);
        // getCompoundDrawables returns four slots (left, top, right, bottom) with null for sides
        // without an icon, hence the null check.
        Drawable[] drawables = tv.getCompoundDrawables();
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                // SRC_IN keeps each icon's shape and alpha and replaces its colour with
                // filterColor.
                drawable.setColorFilter(new PorterDuffColorFilter(filterColor,
                        PorterDuff.Mode.SRC_IN));
            }
        }
    }

    /**
     * Reports the saved path, then removes this fragment; commit throws IllegalStateException once
     * the activity has saved its state, and then the removal is retried with
     * commitAllowingStateLoss.
     */
    private void setResult(String imagePath) {
        if (listner != null)
            listner.onEffectApplied(imagePath);
        try {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        } catch (Exception e) {
            e.printStackTrace();
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /**
     * Same removal as setResult(String), reporting a cancel instead of a path.
     */
    private void removeFragment() {
        if (listner != null)
            listner.onEffectCancel();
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
        View view = getView();
        if (view == null)
            return;
        // The root view must be focusable in touch mode and hold focus to receive key events,
        // which is how the back key reaches this listener.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener((v, keyCode, event) -> {
            // Only the key release acts; the press falls through with false.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    if (listner != null)
                        listner.onEffectCancel();
                    try {
                        getActivity().getSupportFragmentManager().beginTransaction().remove(EyesFragment.this).commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                        getActivity().getSupportFragmentManager().beginTransaction().remove(EyesFragment.this).commitAllowingStateLoss();
                    }
                    // Returning true consumes the release so the back key is handled here rather
                    // than passed on.
                    return true;
                }
            }
            return false;
        });

    }


    /**
     * Recolours both irises: tints the lens mask with the chosen palette colour, cuts each eye
     * region to its outline, lays the lens over the pupil and blends each region back onto
     * sessionCanvas. A null or recycled input ends the work early, and onPostExecute still
     * refreshes the view.
     */
    private static class EyeColorAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * The weak reference lets a closed fragment be collected while a task is pending; each
         * task skips its work once the reference is cleared.
         */
        private WeakReference<EyesFragment> reference;

        EyeColorAsyncTask(EyesFragment fragment) {
            this.reference = new WeakReference<>(fragment);

        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                if (reference.get() != null) {

                    // Starting from savedSessionBitmap discards the previous colour preview, so a
                    // new colour or strength replaces it.
                    reference.get().makeUpView.sessionCanvas.drawBitmap(reference.get().makeUpView.savedSessionBitmap, 0, 0, null);

                    if (reference.get().makeUpView.eyeLensMaskPix == null)
                        return null;

                    // The palette colour is blended into the mask's pixel array, which setPixels
                    // then writes back over all of eyeLensMask using the mask width as stride.
                    BeautyHelper.eyeColorBlendMultiply(reference.get().makeUpView.eyeLensMaskPix, BeautyHelper.colorPaletteEyeColor[reference.get().colorindex]);
                    reference.get().makeUpView.eyeLensMask.setPixels(reference.get().makeUpView.eyeLensMaskPix, 0, reference.get().makeUpView.eyeLensMask.getWidth(),
                            0, 0, reference.get().makeUpView.eyeLensMask.getWidth(),
                            reference.get().makeUpView.eyeLensMask.getHeight()
                    );

                    if (reference.get().makeUpView.eyeLens == null || reference.get().makeUpView.eyeLens.isRecycled())
                        return null;

                    // The mask is drawn onto eyeLens through a new canvas with no paint, so the
                    // default source-over mode applies.
                    reference.get().makeUpView.eyeLensCanvas = new Canvas(reference.get().makeUpView.eyeLens);
                    Paint pp = new Paint();
                    pp.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
                    if (reference.get().makeUpView.eyeLensMask == null || reference.get().makeUpView.eyeLensMask.isRecycled())
                        return null;
                    reference.get().makeUpView.eyeLensCanvas.drawBitmap(reference.get().makeUpView.eyeLensMask, 0, 0, null);

                    // Decorative layer of the left eye
                    if (reference.get().makeUpView.eyeColorLeftBp == null || reference.get().makeUpView.eyeColorLeftBp.isRecycled())
                        return null;
                    // The left eye area of savedSessionBitmap, leftMaskRect, is copied to the
                    // origin of eyeColorLeftBp, so the following steps work in that area's own
                    // coordinates.
                    Canvas canvasLeftColor = new Canvas(reference.get().makeUpView.eyeColorLeftBp);
                    canvasLeftColor.drawBitmap(reference.get().makeUpView.savedSessionBitmap, reference.get().makeUpView.leftMaskRect,
                            new Rect(0, 0, reference.get().makeUpView.leftMaskRect.width(), reference.get().makeUpView.leftMaskRect.height()), null);

                    if (reference.get().makeUpView.eyeLeftLandmarks == null || reference.get().makeUpView.eyeLeftLandmarks.size() == 0)
                        return null;
                    // The eye outline is shifted by the area's top-left to match those
                    // coordinates; INVERSE_EVEN_ODD makes the path cover everything outside the
                    // outline, and the CLEAR paint erases that to transparent, leaving only the
                    // eye.
                    reference.get().makeUpView.eyeLeftPath = BeautyHelper.drawPath(reference.get().makeUpView.eyeLeftLandmarks);
                    reference.get().makeUpView.eyeLeftPath.offset(-reference.get().makeUpView.leftMaskRect.left, -reference.get().makeUpView.leftMaskRect.top);
                    reference.get().makeUpView.eyeLeftPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
                    Paint paintTran = new Paint();
                    paintTran.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                    canvasLeftColor.drawPath(reference.get().makeUpView.eyeLeftPath, paintTran);

                    Paint paintLens = new Paint();
                    // SRC_IN draws the lens only where eye pixels survived, so the colour stays
                    // inside the outline.
                    paintLens.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    if (reference.get().makeUpView.eyeLens == null || reference.get().makeUpView.eyeLens.isRecycled())
                        return null;

                    if (reference.get().makeUpView.pupilLeft == null)
                        return null;
                    // The lens is placed at the pupil minus half of eyeRadius, in area
                    // coordinates: for pupil x 400, eyeRadius 40 and area left 350, x = 400 - 40 /
                    // 2 - 350 = 30; y follows the same rule with the top edge.
                    canvasLeftColor.drawBitmap(reference.get().makeUpView.eyeLens, reference.get().makeUpView.pupilLeft.x - reference.get().makeUpView.eyeRadius / reference.get().INDEX_FX - reference.get().makeUpView.leftMaskRect.left, reference.get().makeUpView.pupilLeft.y - reference.get().makeUpView.eyeRadius / reference.get().INDEX_FX - reference.get().makeUpView.leftMaskRect.top, paintLens);

                    // The session is repainted from the baseline again just before compositing,
                    // then the left area goes back at leftMaskRect's top-left.
                    reference.get().makeUpView.sessionCanvas.drawBitmap(reference.get().makeUpView.savedSessionBitmap, 0, 0, null);
                    Paint eyecolorPaint = new Paint();
                    reference.get().makeUpView.progress = reference.get().colorProgress;

                    // Alpha is the slider value times INDEX_COLOR: a progress of 15 gives 75 of
                    // 255 and the maximum of 35 gives 175, so the colour never fully covers the
                    // eye.
                    eyecolorPaint.setAlpha(reference.get().makeUpView.progress * reference.get().INDEX_COLOR);
                    // A 2-pixel normal blur softens the cut edge of each eye area.
                    eyecolorPaint.setMaskFilter(new BlurMaskFilter(2, BlurMaskFilter.Blur.NORMAL));
                    if (reference.get().makeUpView.eyeColorLeftBp == null || reference.get().makeUpView.eyeColorLeftBp.isRecycled())
                        return null;
                    reference.get().makeUpView.sessionCanvas.drawBitmap(reference.get().makeUpView.eyeColorLeftBp, reference.get().makeUpView.leftMaskRect.left, reference.get().makeUpView.leftMaskRect.top, eyecolorPaint);

                    // Decorative layer of right eye
                    if (reference.get().makeUpView.eyeColorRightBp == null || reference.get().makeUpView.eyeColorRightBp.isRecycled())
                        return null;
                    // The right eye repeats the left steps with rightMaskRect, eyeRightLandmarks
                    // and pupilRight, reusing paintTran, paintLens and the same alpha paint.
                    Canvas canvasRightColor = new Canvas(reference.get().makeUpView.eyeColorRightBp);
                    canvasRightColor.drawBitmap(reference.get().makeUpView.savedSessionBitmap, reference.get().makeUpView.rightMaskRect,
                            new Rect(0, 0, reference.get().makeUpView.rightMaskRect.width(), reference.get().makeUpView.rightMaskRect.height()), null);

                    if (reference.get().makeUpView.eyeRightLandmarks == null || reference.get().makeUpView.eyeRightLandmarks.size() == 0)
                        return null;
                    reference.get().makeUpView.eyeRightPath = BeautyHelper.drawPath(reference.get().makeUpView.eyeRightLandmarks);
                    reference.get().makeUpView.eyeRightPath.offset(-reference.get().makeUpView.rightMaskRect.left, -reference.get().makeUpView.rightMaskRect.top);
                    reference.get().makeUpView.eyeRightPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
                    canvasRightColor.drawPath(reference.get().makeUpView.eyeRightPath, paintTran);

                    if (reference.get().makeUpView.eyeLens == null || reference.get().makeUpView.eyeLens.isRecycled())
                        return null;

                    if (reference.get().makeUpView.pupilRight == null)
                        return null;
                    canvasRightColor.drawBitmap(reference.get().makeUpView.eyeLens, reference.get().makeUpView.pupilRight.x - reference.get().makeUpView.eyeRadius / reference.get().INDEX_FX - reference.get().makeUpView.rightMaskRect.left, reference.get().makeUpView.pupilRight.y - reference.get().makeUpView.eyeRadius / reference.get().INDEX_FX - reference.get().makeUpView.rightMaskRect.top, paintLens);

                    if (reference.get().makeUpView.eyeColorRightBp == null || reference.get().makeUpView.eyeColorRightBp.isRecycled())
                        return null;
                    reference.get().makeUpView.sessionCanvas.drawBitmap(reference.get().makeUpView.eyeColorRightBp, reference.get().makeUpView.rightMaskRect.left, reference.get().makeUpView.rightMaskRect.top, eyecolorPaint);
                }
            } catch (Exception e) {
                // A failure part way leaves whatever was already drawn on sessionCanvas; the error
                // is only logged.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            if (reference.get() != null) {

                // Runs even when doInBackground returned early, so the view refreshes from
                // whatever sessionCanvas holds.
                reference.get().makeUpView.applyFilter();
                reference.get().makeUpView.invalidate();
            }
        }
    }

    /**
     * Redraws the baseline, then enlarges each eye whose enlarge rectangle is not empty, passing
     * colorProgress as the strength; a side with an empty rectangle stays as in the baseline.
     */
    private static class EnlargeEyeAsyncTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<EyesFragment> reference;

        EnlargeEyeAsyncTask(EyesFragment fragment) {
            this.reference = new WeakReference<>(fragment);

        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                if (reference.get() != null) {
                    reference.get().makeUpView.progress = reference.get().colorProgress;

                    reference.get().makeUpView.sessionCanvas.drawBitmap(reference.get().makeUpView.savedSessionBitmap, 0, 0, null);
                    if (!reference.get().makeUpView.enlargeLeftRect.isEmpty()) {
                        BeautyHelper.enlargeEyes(reference.get().makeUpView.sessionCanvas, reference.get().makeUpView.sessionBitmap, reference.get().makeUpView.eyeLeftLandmarks, reference.get().makeUpView.enlargeLeftRect, reference.get().makeUpView.progress, reference.get().makeUpView.paintBtm);
                    }

                    if (!reference.get().makeUpView.enlargeRightRect.isEmpty()) {
                        BeautyHelper.enlargeEyes(reference.get().makeUpView.sessionCanvas, reference.get().makeUpView.sessionBitmap, reference.get().makeUpView.eyeRightLandmarks, reference.get().makeUpView.enlargeRightRect, reference.get().makeUpView.progress, reference.get().makeUpView.paintBtm);
                    }

                }
            } catch (Exception e) {
                // An exception is taken as failed eye detection; hasFaceFound stays false
                // afterwards, so later option taps also warn.
                reference.get().hasFaceFound = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (reference.get() != null) {
                // Warns first, then refreshes the view in either case.
                if(!reference.get().hasFaceFound)
                    Snackbar.make(reference.get().rootLayout, "Could not detect eyes...", Snackbar.LENGTH_SHORT).show();
                reference.get().makeUpView.applyFilter();
                reference.get().makeUpView.invalidate();
            }
        }
    }

    /**
     * Redraws the baseline, then brightens each eye whose outline path exists, passing
     * savedSessionBitmap as the source and tmpCanvas, the two brighten paints and paintBtm from
     * MakeUpView.
     */
    private static class BrightenEyeAsyncTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<EyesFragment> reference;

        BrightenEyeAsyncTask(EyesFragment fragment) {
            this.reference = new WeakReference<>(fragment);

        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                if (reference.get() != null) {
                    reference.get().makeUpView.progress = reference.get().colorProgress;


                    reference.get().makeUpView.sessionCanvas.drawBitmap(reference.get().makeUpView.savedSessionBitmap, 0, 0, null);
                    // The strength is INDEX_FX * colorProgress: a slider value of 15 gives 30 and
                    // the maximum 35 gives 70.
                    if (reference.get().makeUpView.eyeLeftPath != null)
                        BeautyHelper.brightenEyes(reference.get().makeUpView.sessionCanvas, reference.get().makeUpView.tmpCanvas,
                                reference.get().makeUpView.savedSessionBitmap, reference.get().makeUpView.eyeLeftPath, reference.get().makeUpView.brightLeftRect,
                                reference.get().makeUpView.brightPathPaint, reference.get().makeUpView.brightRectPaint, reference.get().makeUpView.paintBtm, reference.get().INDEX_FX * reference.get().makeUpView.progress);
                    if (reference.get().makeUpView.eyeRightPath != null)
                        BeautyHelper.brightenEyes(reference.get().makeUpView.sessionCanvas, reference.get().makeUpView.tmpCanvas,
                                reference.get().makeUpView.savedSessionBitmap, reference.get().makeUpView.eyeRightPath, reference.get().makeUpView.brightRightRect,
                                reference.get().makeUpView.brightPathPaint, reference.get().makeUpView.brightRectPaint, reference.get().makeUpView.paintBtm, reference.get().INDEX_FX * reference.get().makeUpView.progress);
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (reference.get() != null) {
                reference.get().makeUpView.applyFilter();
                reference.get().makeUpView.invalidate();
            }

        }
    }


    /**
     * Turns raw detection output into the Face used by the effects: picks the largest box, builds
     * a Face from the landmarks, copies its eye landmarks into MakeUpView and widens the face
     * rectangle. On success onPostExecute initialises each effect whose isInit flag is false.
     */
    private static class FaceDetectionTask extends AsyncTask<Void, Void, Boolean> {
        private WeakReference<EyesFragment> reference;

        FaceDetectionTask(EyesFragment fragment) {
            this.reference = new WeakReference<>(fragment);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                if (reference.get() == null)
                    return false;
                // faceRect starts at zero, so if no box has a positive area the Face gets an empty
                // rectangle.
                reference.get().faceRect = new int[]{0, 0, 0, 0};

                int maxSize = 0;
                // faceRects holds boxes in groups of four; with the four-slot array from
                // onCreateView the loop runs once. A box (100, 120, 300, 360) has area 200 * 240 =
                // 48000, wins over any smaller one and is then clamped to the bitmap.
                for (int i = 0; i < reference.get().faceRects.length / 4; i++) {
                    int size = (reference.get().faceRects[4 * i + 2] - reference.get().faceRects[4 * i])
                            * (reference.get().faceRects[4 * i + 3] - reference.get().faceRects[4 * i + 1]);
                    if (size > maxSize) {
                        reference.get().faceRect[0] = Math.max(0, reference.get().faceRects[4 * i]);
                        reference.get().faceRect[1] = Math.max(0, reference.get().faceRects[4 * i + 1]);
                        reference.get().faceRect[2] = Math.min(reference.get().faceRects[4 * i + 2], reference.get().srcBitmap.getWidth());
                        reference.get().faceRect[3] = Math.min(reference.get().faceRects[4 * i + 3], reference.get().srcBitmap.getHeight());

                        maxSize = size;
                    }
                }
                reference.get().makeUpView.face = new Face(reference.get().faceLandmarks, reference.get().faceRect);

                // addAll appends, so the eye landmark lists grow if this task runs again on the
                // same MakeUpView.
                reference.get().makeUpView.eyeLeftLandmarks.addAll(reference.get().makeUpView.face.getLeftEyeLandmarks());
                reference.get().makeUpView.eyeRightLandmarks.addAll(reference.get().makeUpView.face.getRightEyeLandmarks());

                reference.get().makeUpView.faceRect = reference.get().makeUpView.face.getFaceRect();
                // The box grows by an eighth of its width on each side, half its height on top and
                // an eighth of its height below, clamped to the bitmap; each side reads width() or
                // height() after earlier sides moved. For 100..300 by 120..360: left 100 - 200/8 =
                // 75, top 120 - 240/2 = 0, right 300 + 225/8 = 328, bottom 360 + 360/8 = 405,
                // before clamping.
                reference.get().makeUpView.faceRect.left = Math.max(0, (reference.get().makeUpView.faceRect.left - reference.get().makeUpView.faceRect.width() / 8));
                reference.get().makeUpView.faceRect.top = Math.max(0, (reference.get().makeUpView.faceRect.top - reference.get().makeUpView.faceRect.height() / reference.get().INDEX_FX));
                reference.get().makeUpView.faceRect.right = Math.max(0, Math.min(reference.get().srcBitmap.getWidth(), reference.get().makeUpView.faceRect.right + reference.get().makeUpView.faceRect.width() / 8));
                reference.get().makeUpView.faceRect.bottom = Math.max(0, Math.min(reference.get().srcBitmap.getHeight(), reference.get().makeUpView.faceRect.bottom + reference.get().makeUpView.faceRect.height() / 8));
            } catch (Exception e) {
                return false;
            }

            return true;
        }

        @Override
        protected void onPreExecute() {
            // Marks detection as running before the background work starts.
            if (reference.get() != null)
                reference.get().isFaceDetecting = true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (reference.get() != null) {
                if (success) {
                    reference.get().isFaceDetected = true;
                    reference.get().isFaceDetecting = false;
                    reference.get().isFaceDetected = false;

                    // Each init runs only when its isInit flag is false, so a repeated detection
                    // does not rebuild effects already set up.
                    if (!reference.get().makeUpView.isInitEyeColor)
                        reference.get().makeUpView.EyeColorInit();
                    if (!reference.get().makeUpView.isInitEnlarge)
                        reference.get().makeUpView.EnlargeEyesInit();
                    if (!reference.get().makeUpView.isInitBrighten)
                        reference.get().makeUpView.BrightenEyesInit();
                    if (!reference.get().makeUpView.isInitDarkCircle)
                        reference.get().makeUpView.DarkCirclesInit();
                } else {
                    try {
                        // On failure the user is warned and hasFaceFound is cleared; the catch
                        // only logs if the snackbar cannot be shown.
                        Snackbar.make(reference.get().rootLayout, "Could not detect eyes...", Snackbar.LENGTH_SHORT).show();
                        reference.get().hasFaceFound = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Redraws the baseline, then for each eye bag, left first, has removeDarkCircles build a patch
     * from the bag and its path at strength colorProgress and draws it at the bag rectangle's
     * top-left. A null or recycled patch stops the task, so a failed left patch also skips the
     * right one.
     */
    private static class DarkCircleTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<EyesFragment> reference;

        DarkCircleTask(EyesFragment fragment) {
            this.reference = new WeakReference<>(fragment);

        }


        @Override
        protected Void doInBackground(Void... voids) {

            try {
                if (reference.get() != null) {


                    reference.get().makeUpView.sessionCanvas.drawBitmap(reference.get().makeUpView.savedSessionBitmap, 0, 0, null);

                    Bitmap bitmap = BeautyHelper.removeDarkCircles(reference.get().makeUpView.tmpCanvas, reference.get().makeUpView.leftEyeBag, reference.get().makeUpView.leftEyeBagPath, reference.get().makeUpView.brightPathPaint, reference.get().makeUpView.brightRectPaint, reference.get().colorProgress);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        reference.get().makeUpView.sessionCanvas.drawBitmap(bitmap, reference.get().makeUpView.leftRectBag.left, reference.get().makeUpView.leftRectBag.top, null);
                    } else {
                        return null;
                    }
                    bitmap = BeautyHelper.removeDarkCircles(reference.get().makeUpView.tmpCanvas, reference.get().makeUpView.rightEyeBag, reference.get().makeUpView.rightEyeBagPath, reference.get().makeUpView.brightPathPaint, reference.get().makeUpView.brightRectPaint, reference.get().colorProgress);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        reference.get().makeUpView.sessionCanvas.drawBitmap(bitmap, reference.get().makeUpView.rightRectBag.left, reference.get().makeUpView.rightRectBag.top, null);
                        bitmap.recycle();
                    } else {
                        return null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (reference.get() != null) {
                reference.get().makeUpView.applyFilter();
                reference.get().makeUpView.invalidate();
            }
        }
    }


    /**
     * Writes filterBitmap to storage off the UI thread behind the HUD, then frees the bitmaps and
     * hands the path to the listener, or cancels when no path came back.
     */
    private static class SaveTask extends AsyncTask<Void, Void, String> {
        private WeakReference<EyesFragment> reference;

        SaveTask(EyesFragment fragment) {
            this.reference = new WeakReference<>(fragment);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (reference.get() != null)
                reference.get().showLoading();
        }

        @Override
        protected String doInBackground(Void... voids) {
            String path = null;
            try {
                if (reference.get() != null) {
                    // saveImageToSdcard comes from the base class and gets the activity,
                    // AppUtils.EYES and 100; path stays null if it throws.
                    path = reference.get().saveImageToSdcard(reference.get().getActivity(), AppUtils.EYES, 100, reference.get().makeUpView.filterBitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return path;
        }

        @Override
        protected void onPostExecute(String path) {
            super.onPostExecute(path);
            if (reference.get() != null) {
                reference.get().hideLoading();
                try {
                    // Bitmaps are freed whether or not the save produced a path.
                    reference.get().clearBitmaps();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Re-enables the done button that onClick disabled before the save.
                reference.get().mEyesDone.setEnabled(true);
                if (path != null) {
                    reference.get().setResult(path);
                } else
                    reference.get().removeFragment();
            }
        }
    }


    /**
     * Runs dlib landmark detection on srcBitmap behind a non-cancelable progress dialog and chains
     * FaceDetectionTask when detection returns a list.
     */
    private static class FaceLandmarksTask extends AsyncTask<Void, Void, List<Landmark>> {
        private WeakReference<EyesFragment> reference;
        AlertDialog dialog;

        FaceLandmarksTask(EyesFragment fragment) {
            this.reference = new WeakReference<>(fragment);

            // The dialog is built on the thread creating the task, the UI thread in onCreateView,
            // and shown in onPreExecute.
            if (reference.get() != null) {
                dialog = new SpotsDialog(reference.get().getContext(),
                        "Detecting Face...");
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (dialog != null) {
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            }
        }

        @Override
        protected List<Landmark> doInBackground(Void... voids) {
            try {
                if (reference.get() == null)
                    return null;
                // The model file lives in the app's files directory and is copied from raw
                // resources only when absent, so the copy happens on the first run.
                reference.get().datFilePath = new File(reference.get().getActivity().getFilesDir().getAbsolutePath() + "/shape_detector.dat").toString();
                if (!new File(reference.get().datFilePath).exists()) {
                    reference.get().copyDatToSdcard();
                }

                // FaceDet loads the model from datFilePath for this run and detects faces in
                // srcBitmap.
                FaceDet mFaceDet = new FaceDet(reference.get().datFilePath);
                List<VisionDetRet> results = mFaceDet.detect(reference.get().srcBitmap);
                // Each detected face overwrites the same four faceRects slots and rect, so only
                // the last face's box remains, while landmarks of every face are appended to
                // faceLandmarks with indices restarting at 0 per face.
                if (results != null) {
                    for (final VisionDetRet ret : results) {
                        reference.get().faceRects[0] = ret.getLeft();
                        reference.get().faceRects[1] = ret.getTop();
                        reference.get().faceRects[2] = ret.getRight();
                        reference.get().faceRects[3] = ret.getBottom();


                        reference.get().rect.left = reference.get().faceRects[0];
                        reference.get().rect.top = reference.get().faceRects[1];
                        reference.get().rect.right = reference.get().faceRects[2];
                        reference.get().rect.bottom = reference.get().faceRects[3];


                        ArrayList<Point> landmarks = ret.getFaceLandmarks();
                        for (int i = 0; i != landmarks.size(); i++) {
                            PointF landmark = new PointF();
                            landmark.set(landmarks.get(i).x, landmarks.get(i).y);
                            reference.get().faceLandmarks.add(new Landmark(landmark, i));
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            // When no face is found the list is empty but not null and so still chains
            // FaceDetectionTask; only an exception returns null.
            return reference.get().faceLandmarks;
        }

        @Override
        protected void onPostExecute(List<Landmark> landmarks) {
            super.onPostExecute(landmarks);
            if (dialog != null)
                dialog.dismiss();
            if (reference.get() != null) {
                // Null means detection threw; the user is warned, hasFaceFound is cleared and no
                // effect is initialised.
                if (landmarks == null) {
                    Snackbar.make(reference.get().rootLayout, "Could not detect eyes...", Snackbar.LENGTH_SHORT).show();
                    reference.get().hasFaceFound = false;
                } else
                    new FaceDetectionTask(reference.get()).execute();
            }
        }
    }


    /**
     * Copies the raw landmark model to datFilePath, which must already be set; FaceLandmarksTask
     * sets it under the app's files directory before calling. Errors are logged and the partial
     * file removed.
     */
    private void copyDatToSdcard() {
        InputStream in = getActivity().getResources().openRawResource(R.raw.shape_predictor_68_face_landmarks);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(datFilePath);
            // Copies in 4 KB chunks until read returns -1 at the end of the stream.
            byte[] buff = new byte[1024 * 4];
            int read = 0;
            while ((read = in.read(buff)) > 0) {
                out.write(buff, 0, read);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A partial model would pass the exists() check of the next run, so it is removed.
            new File(datFilePath).delete();
        } finally {
            // The streams are closed here whether or not the copy succeeded.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * @param listner effect listner
     *                set fragment effect listner
     */
    public void setOnEfectClickListner(EffectsClickListner listner) {
        this.listner = listner;
    }

    // Call Back methods for get the Message form fragment//
    public interface EffectsClickListner {
        void onEffectApplied(String path);

        void onEffectCancel();

    }
}
