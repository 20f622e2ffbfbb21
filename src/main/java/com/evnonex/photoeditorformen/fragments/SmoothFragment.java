/*
 * Applies a fixed 3x3 smoothing convolution to a picture and lets the user save either the whole
 * smoothed result or a hand-painted mix of smoothed and original pixels. onCreateView loads the
 * scaled source, copies it into topImage and starts SmoothTask, which convolves off the main
 * thread and then, in onPostExecute, builds the drawing layers through initFunction and switches
 * to auto mode. In manual mode the foreground view shows the editable bitmap over smoothLayer;
 * onTouch maps finger positions into bitmap space, and touch_move erases each stroke from bitmap
 * while also recording it in dummyLayerBmp. Done flattens the layers in createFinalBmp, and
 * SaveTask writes the chosen bitmap to storage. The listener then gets onEffectApplied with the
 * saved path, or onEffectCancel when loading or saving fails.
 */
package com.evnonex.photoeditorformen.fragments;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.glowlabels.android.ImageViewTouch;
import com.glowlabels.android.ImageViewTouchAndDraw;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.evnonex.photoeditorformen.R;
import com.evnonex.photoeditorformen.util.AppUtils;
import com.evnonex.photoeditorformen.util.ConvolutionMatrix;

/**
 * Smoothing screen with two modes. Auto shows the convolved copy of the whole picture. Manual
 * stacks the smoothed image (backgroundImg) under an editable copy of the original
 * (foregroundImg), and finger strokes erase the copy so the smoothed pixels show through.
 */
public class SmoothFragment extends FileFragment implements View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

    public static final int LAYOUT_ID = R.layout.fragment_smooth;
    /**
     * Starting stroke width for both paints. touch_start resets the paints to it on each touch
     * down, but touch_move sets brushSize again before anything is drawn, so visible strokes
     * always use brushSize.
     */
    private static int brushwidth = 30;

    @BindView(R.id.text_smooth_auto)
    TextView textAutoSmooth;
    @BindView(R.id.text_smooth_manual)
    TextView textManualSmooth;
    @BindView(R.id.smooth_imageview_background)
    ImageViewTouch backgroundImg;
    @BindView(R.id.smooth_imageview_foreground)
    ImageViewTouch foregroundImg;
    @BindView(R.id.img_smooth_clear)
    ImageView closesmooth;
    @BindView(R.id.compare_smooth)
    ImageView compareSmooth;
    @BindView(R.id.smooth_imageview_compare)
    ImageViewTouch compareView;
    @BindView(R.id.img_smooth_done)
    ImageView savesmooth;
    @BindView(R.id.img_clear)
    ImageView imgClear;
    @BindView(R.id.smooth_intensity_seekbar)
    AppCompatSeekBar mBrushSizeSeekBar;

    /**
     * smoothLayer is the convolved picture shown under the foreground in manual mode; smoothBitmap
     * is a separate copy that auto mode shows and saves.
     */
    private Bitmap smoothLayer, smoothBitmap;
    /**
     * Set as a pair by setAutoSmooth and by the manual branch of onClick; setResult reads them to
     * choose which bitmap to save, and both are false until SmoothTask finishes.
     */
    private boolean isAutoSelected, isManualSelected;
    private KProgressHUD progressHUD;
    private Bitmap srcBitmap;
    /**
     * Scratch result of combinedTopImage, kept in a field so the next call and clearBitmaps can
     * recycle it.
     */
    private Bitmap myCombinedBitmap;
    private Canvas myCombineCanvas = null;
    private EffectsClickListner listner;
    /**
     * Last point the current stroke reached, in view coordinates; touch_move measures new movement
     * from here.
     */
    private float mX, mY;
    /**
     * Minimum movement in pixels, along either axis, before touch_move adds a segment.
     */
    private final float TOUCH_TOLERANCE = 1;
    private float startX, startY;
    /**
     * Holds only the segment being drawn; touch_move draws it and starts a fresh one each time.
     */
    private Path tmpPath;
    /**
     * dummyLayerPaint records strokes onto dummyLayerBmp, while mPaint erases the same strokes
     * from bitmap.
     */
    private Paint dummyLayerPaint, mPaint;
    private Canvas dummyLayerCanvas;
    /**
     * Transparent layer, the same size as topImage, that keeps every stroke so settingsForDrawMode
     * can reapply them.
     */
    private Bitmap dummyLayerBmp;
    /**
     * topImage is the mutable working copy of the source and later the flattened result; bitmap is
     * the editable foreground layer that strokes erase.
     */
    private Bitmap topImage, bitmap;
    /**
     * Pixel size of topImage rather than of any view; every layer bitmap is created at this size
     * so they all line up when drawn at (0,0).
     */
    private int imageViewHeight = 0, imageViewWidth = 0;
    /**
     * Set by initFunction so that the next drawMode call performs the first display and returns.
     */
    private boolean isFirstTimeLaunch = false;
    /**
     * Always seekbar progress plus 30, so it starts at 30 to match progress 0.
     */
    private int brushSize = 30;
    /**
     * Draws into bitmap and is rebuilt whenever bitmap is recreated.
     */
    private Canvas pcanvas;

    @BindView(R.id.smooth_fingerpoint)
    ImageView fingerPaint;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LAYOUT_ID, container, false);
        ButterKnife.bind(this, view);
        // Built once and reused by both background tasks through showLoading and hideLoading.
        progressHUD = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
        try {
            // getScaledBitamp and width are inherited; any exception is treated the same as a
            // missing picture.
            srcBitmap = getScaledBitamp(getArguments().getString("srcPath"), width);
        } catch (Exception e) {
            e.printStackTrace();
            srcBitmap = null;
        }

        // With no source there is nothing to smooth, so the screen removes itself before any
        // listener is attached.
        if (srcBitmap == null) {
            removeFragment();
            return view;
        }

        textAutoSmooth.setOnClickListener(this);
        textManualSmooth.setOnClickListener(this);
        closesmooth.setOnClickListener(this);
        savesmooth.setOnClickListener(this);
        imgClear.setOnClickListener(this);
        mBrushSizeSeekBar.setOnSeekBarChangeListener(this);
        // While the compare button is held, compareView shows the untouched source. On release it
        // goes back to smoothBitmap in auto mode, or hides in manual mode so the layers are seen
        // again.
        compareSmooth.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    compareView.setVisibility(View.VISIBLE);
                    compareView.setImageBitmap(srcBitmap);
                    break;
                case MotionEvent.ACTION_UP:
                    if (isAutoSelected) {
                        compareView.setVisibility(View.VISIBLE);
                        compareView.setImageBitmap(smoothBitmap);
                    } else {
                        compareView.setVisibility(View.INVISIBLE);
                    }
                    break;
            }
            return true;
        });
        if (srcBitmap != null) {
            // A mutable ARGB_8888 copy, so the layers can be drawn from it while srcBitmap stays
            // unchanged for the compare view.
            topImage = srcBitmap.copy(Bitmap.Config.ARGB_8888, true);
            backgroundImg.setScaleType(ImageView.ScaleType.MATRIX);
            foregroundImg.setScaleType(ImageView.ScaleType.MATRIX);
            compareView.setScaleType(ImageView.ScaleType.MATRIX);
            compareView.setImageBitmap(srcBitmap);
            imageViewWidth = topImage.getWidth();
            imageViewHeight = topImage.getHeight();
            // The foreground takes no touches until manual mode is chosen.
            foregroundImg.setOnTouchListener(null);
            // Cursor image for the default 30-pixel brush: a 30x30 bitmap with an outlined circle
            // of radius 13.
            fingerPaint.setImageBitmap(createbrush(brushSize, brushSize / 2, Paint.Style.STROKE));
            fingerPaint.setVisibility(View.GONE);
        } else {
            removeFragment();
        }
        // Starts the convolution; the result reaches the views only in SmoothTask.onPostExecute.
        new SmoothTask().execute();
        return view;
    }

    /**
     * Draws a white anti-aliased circle outline, stroke width 2, centred in a square bitmap of
     * side brushSize. With brushSize 50 and radius 25, the circle sits at (25,25) with radius 23,
     * so the stroke ends at 24 and stays inside the 50-pixel square.
     */
    private Bitmap createbrush(int brushSize, int brushRadius, Paint.Style pStyle) {
        Bitmap bg = Bitmap.createBitmap(brushSize, brushSize, Bitmap.Config.ARGB_8888);
        Bitmap canvasBitmap = bg.copy(bg.getConfig(), true);
        Canvas patternCanvas = new Canvas(canvasBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(pStyle);
        paint.setStrokeWidth(2);
        patternCanvas.drawCircle(brushSize / 2, brushSize / 2, brushRadius - 2, paint);
        return canvasBitmap;
    }

    /**
     * Cancel path: frees the bitmaps, tells the listener the effect was cancelled, then removes
     * this fragment.
     */
    private void removeFragment() {
        clearBitmaps();
        if (listner != null)
            listner.onEffectCancel();
        try {
            // commit throws IllegalStateException once the activity has saved its state, and the
            // fallback then removes the fragment allowing state loss.
            getActivity().getSupportFragmentManager().beginTransaction().remove(SmoothFragment.this).commit();
        } catch (Exception e) {
            e.printStackTrace();
            getActivity().getSupportFragmentManager().beginTransaction().remove(SmoothFragment.this).commitAllowingStateLoss();
        }
    }

    /**
     * Frees the bitmaps this screen created; removeFragment and SaveTask.onPostExecute both call
     * it.
     */
    private void clearBitmaps() {
        recycleBitmap(srcBitmap);
        recycleBitmap(topImage);
        recycleBitmap(bitmap);
        recycleBitmap(smoothLayer);
        recycleBitmap(myCombinedBitmap);
        recycleBitmap(dummyLayerBmp);
    }

    @Override
    public void onResume() {
        super.onResume();
        View viewsmooth = getView();
        if (viewsmooth != null) {
            // The root view must be focusable in touch mode and focused, or it receives no key
            // events and the back listener below never runs.
            viewsmooth.setFocusableInTouchMode(true);
            viewsmooth.requestFocus();
            viewsmooth.setOnKeyListener((v, keyCode, event) -> {
                // Reacting only to ACTION_UP means one back press cancels once instead of on both
                // down and up.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (listner != null)
                        listner.onEffectCancel();
                    try {
                        getActivity().getSupportFragmentManager().beginTransaction().remove(SmoothFragment.this).commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                        getActivity().getSupportFragmentManager().beginTransaction().remove(SmoothFragment.this).commitAllowingStateLoss();

                    }
                    return true;
                }
                return false;
            });
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_smooth_clear: // close
                deactiveAll();
                removeFragment();
                break;
            case R.id.img_smooth_done:
                // Blocks repeated taps while saving runs; SaveTask.onPostExecute enables the
                // button again.
                savesmooth.setEnabled(false);
                try {
                    deactiveAll();
                    setResult();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.text_smooth_auto: //auto
                try {
                    // The brush size has no use in auto mode.
                    mBrushSizeSeekBar.setVisibility(View.INVISIBLE);
                    setAutoSmooth();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.text_smooth_manual: //manual
                try {
                    isAutoSelected = false;
                    isManualSelected = true;
                    activeManualSmooth();
                    fingerPaint.setVisibility(View.VISIBLE);
                    compareView.setVisibility(View.INVISIBLE);
                    mBrushSizeSeekBar.setVisibility(View.VISIBLE);
                    // Must run before the views get their bitmaps, because it replaces bitmap with
                    // a fresh layer built from topImage and the recorded strokes.
                    settingsForDrawMode();
                    if (smoothLayer != null && !smoothLayer.isRecycled()) {
                        backgroundImg.setImageBitmap(smoothLayer);
                    }
                    if (bitmap != null && !bitmap.isRecycled()) {
                        foregroundImg.setImageBitmap(bitmap);
                    }
                    // From here on, finger strokes on the foreground reach onTouch.
                    foregroundImg.setOnTouchListener(SmoothFragment.this);
                    // Keeps stroke recording in the default source-over mode, so strokes simply
                    // pile up in dummyLayerBmp.
                    dummyLayerPaint.setXfermode(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Auto mode is shown through compareView holding smoothBitmap; fingerPaint is hidden because
     * nothing is drawn in this mode. The manual layers keep their state.
     */
    private void setAutoSmooth() {
        isAutoSelected = true;
        isManualSelected = false;
        activeAutoSmooth();
        fingerPaint.setVisibility(View.GONE);
        compareView.setVisibility(View.VISIBLE);
        compareView.setImageBitmap(smoothBitmap);
    }

    /**
     * Auto mode saves smoothBitmap, a separate copy of smoothLayer, so it stays usable after
     * createFinalBmp recycles the view bitmaps. Manual mode saves the flattened topImage.
     */
    private void setResult() {
        try {
            createFinalBmp();
            // Any failure while flattening, such as views that hold no bitmap yet, falls through
            // to the catch, which cancels the screen.
            if (isAutoSelected) {
                new SaveTask(smoothBitmap).execute();
            } else if (isManualSelected) {
                new SaveTask(topImage).execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
            removeFragment();
        }
    }

    /**
     * Flattens the background and the erased foreground into topImage. It then takes the bitmaps
     * both views display (here smoothLayer and bitmap) off them, as the views stay on screen until
     * the removal runs, and recycles them.
     */
    private void createFinalBmp() {
        // Background first, then foreground, so any pixel the strokes erased in the foreground
        // shows the smoothed background in the result.
        Bitmap bitmap1 = ((BitmapDrawable) backgroundImg.getDrawable()).getBitmap();
        Bitmap bitmap2 = ((BitmapDrawable) foregroundImg.getDrawable()).getBitmap();
        Bitmap combined = Bitmap.createBitmap(imageViewWidth, imageViewHeight, Bitmap.Config.ARGB_8888);
        Canvas combineCanvas = new Canvas();
        combineCanvas.setBitmap(combined);
        combineCanvas.drawBitmap(bitmap1, 0, 0, null);
        combineCanvas.drawBitmap(bitmap2, 0, 0, null);
        // topImage becomes a mutable copy of the flattened image before the source bitmaps are
        // recycled.
        topImage = combined.copy(Bitmap.Config.ARGB_8888, true);
        // The views are cleared before their bitmaps are recycled, since they would otherwise
        // still draw recycled bitmaps.
        backgroundImg.setImageBitmap(null);
        foregroundImg.setImageBitmap(null);
        recycleBitmap(bitmap1);
        recycleBitmap(bitmap2);
        recycleBitmap(combined);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Example: progress 20 gives brushSize 50, used by both paints on the next stroke and for
        // a 50x50 cursor.
        brushSize = progress + 30;
        dummyLayerPaint.setStrokeWidth(brushSize);
        mPaint.setStrokeWidth(brushSize);
        fingerPaint.setImageBitmap(createbrush(brushSize, brushSize / 2, Paint.Style.STROKE));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }


    private class SmoothTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            // Frees any earlier result before convolving again.
            if (smoothLayer != null) {
                smoothLayer.recycle();
                smoothLayer = null;
            }
            // Runs off the main thread; it reads topImage, which nothing else changes until
            // onPostExecute.
            smoothLayer = smooth(topImage, 5);
            // Kept apart from smoothLayer, which the manual layers later display and recycle.
            smoothBitmap = smoothLayer.copy(Bitmap.Config.ARGB_8888, true);
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            hideLoading();
            // Order matters: initFunction needs smoothLayer and the image size set above before it
            // builds the layers and shows them through drawMode.
            activeAutoSmooth();
            initFunction();
            setAutoSmooth();
        }
    }

    private void hideLoading() {
        progressHUD.dismiss();
    }

    private void showLoading() {
        // The HUD cannot be dismissed by the user, so the screen stays blocked until the task
        // hides it.
        progressHUD.setCancellable(false);
        progressHUD.setLabel("Please wait...");
        progressHUD.setDetailsLabel("");
        progressHUD.show();
    }

    private class SaveTask extends AsyncTask<Void, Void, String> {

        private Bitmap resultBitmap;

        public SaveTask(Bitmap finalBitmap) {
            this.resultBitmap = finalBitmap;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears the mode highlight while saving.
            deactiveAll();
            showLoading();
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                if (resultBitmap != null) {
                    // saveImageToSdcard is inherited and returns the saved path; any exception
                    // leaves the result null, which onPostExecute treats as a failure.
                    return saveImageToSdcard(getActivity(), AppUtils.SMOOTH, 100, resultBitmap);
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
            // Recycling waits until the save has finished, because in manual mode resultBitmap is
            // topImage, which clearBitmaps recycles.
            clearBitmaps();
            savesmooth.setEnabled(true);
            if (path != null) {
                setResult(path);
            } else {
                removeFragment();
            }
        }
    }

    /**
     * Success path: hands the saved path to the listener, then removes the fragment with the same
     * commit fallback as removeFragment.
     */
    private void setResult(String path) {
        if (listner != null)
            listner.onEffectApplied(path);
        try {
            getActivity().getSupportFragmentManager().beginTransaction().remove(SmoothFragment.this).commit();
        } catch (Exception e) {
            e.printStackTrace();
            getActivity().getSupportFragmentManager().beginTransaction().remove(SmoothFragment.this).commitAllowingStateLoss();
        }
    }

    private void deactiveAll() {
        setCompoundDrawableColor(textAutoSmooth, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(textManualSmooth, textDeactiveColor, drawableDeactiveColor);
    }

    private void activeAutoSmooth() {
        setCompoundDrawableColor(textAutoSmooth, activeColor, activeColor);
        setCompoundDrawableColor(textManualSmooth, textDeactiveColor, drawableDeactiveColor);
    }

    private void activeManualSmooth() {
        setCompoundDrawableColor(textAutoSmooth, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(textManualSmooth, activeColor, activeColor);
    }

    /**
     * Sets the text colour and tints every non-null compound drawable, out of the four sides, with
     * SRC_IN, which keeps each icon's shape but replaces its colour.
     */
    private void setCompoundDrawableColor(TextView textView, int textColor, int drawbleColor) {
        textView.setTextColor(textColor);
        Drawable[] drawables = textView.getCompoundDrawables();
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(drawbleColor, PorterDuff.Mode.SRC_IN));
            }
        }
    }

    public void setOnEfectClickListner(EffectsClickListner listner) {
        this.listner = listner;
    }

    public interface EffectsClickListner {
        void onEffectApplied(String path);

        void onEffectCancel();
    }

    private Bitmap smooth(Bitmap bitmap, double radius) {
        // The kernel weights sum to 13, eight ones plus the centre five, and Factor is set to that
        // same 13; the centre weight of 5 outweighs each single neighbour.
        ConvolutionMatrix convMatrix = new ConvolutionMatrix(3);
        convMatrix.applyConfig(new double[][]{
                {1, 1, 1},
                {1, 5, 1},
                {1, 1, 1}});
        convMatrix.Factor = 13;
        convMatrix.Offset = 1;
        return ConvolutionMatrix.computeConvolution3x3(bitmap, convMatrix);
    }

    /**
     * Must run before manual mode is used: the manual branch of onClick and settingsForDrawMode
     * both use the paints and layers built here. It also needs smoothLayer and the image size
     * already set.
     */
    public void initFunction() {
        dummyLayerPaint = new Paint();
        dummyLayerPaint.setColor(Color.RED);
        dummyLayerPaint.setAntiAlias(true);
        dummyLayerPaint.setStyle(Paint.Style.STROKE);
        dummyLayerPaint.setStrokeWidth(brushwidth);
        dummyLayerPaint.setStrokeJoin(Paint.Join.ROUND);
        dummyLayerPaint.setStrokeCap(Paint.Cap.ROUND);
        // The 15-pixel normal blur softens stroke coverage, so the erased areas get feathered
        // edges instead of hard ones.
        dummyLayerPaint.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL));
        dummyLayerPaint.setFilterBitmap(false);
        mPaint = new Paint();
        // With alpha 0 and DST_IN, each covered pixel keeps its alpha times the source alpha of 0,
        // so it becomes transparent. Partly covered blur edges keep part of their alpha.
        mPaint.setAlpha(0);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(brushwidth);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL));
        mPaint.setFilterBitmap(false);
        tmpPath = new Path();
        // Starts empty; strokes only add to it, and settingsForDrawMode reads it back.
        dummyLayerBmp = Bitmap.createBitmap(imageViewWidth, imageViewHeight, Bitmap.Config.ARGB_8888);
        dummyLayerCanvas = new Canvas();
        dummyLayerCanvas.setBitmap(dummyLayerBmp);
        bitmap = Bitmap.createBitmap(imageViewWidth, imageViewHeight, Bitmap.Config.ARGB_8888);
        pcanvas = new Canvas();
        pcanvas.setBitmap(bitmap);
        // The foreground starts as an exact copy of the working image, so manual mode first looks
        // unchanged until strokes erase it.
        pcanvas.drawBitmap(topImage, 0, 0, null);
        // The flag makes drawMode take its first-display branch, which uses setImageBitmapReset;
        // later switches use plain setImageBitmap.
        isFirstTimeLaunch = true;
        drawMode(0, 1);
    }

    /**
     * Starts a new stroke at the touch point; nothing is drawn until the finger moves.
     */
    private void touch_start(float x, float y) {
        tmpPath.reset();
        tmpPath.moveTo(x, y);
        mX = x;
        mY = y;
        mPaint.setStrokeWidth(brushwidth);
        dummyLayerPaint.setStrokeWidth(brushwidth);
    }

    /**
     * Draws one quadratic segment, with its control point at the previous point and its end at the
     * midpoint to the new point. Example: previous (10,10) and touch (14,18) give control (10,10),
     * end (12,14), and the next segment starts at (12,14).
     */
    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            tmpPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            dummyLayerPaint.setStrokeWidth(brushSize);
            mPaint.setStrokeWidth(brushSize);
            // The same segment goes to both layers, erasing it from bitmap and recording it in
            // dummyLayerBmp.
            pcanvas.drawPath(tmpPath, mPaint);
            dummyLayerCanvas.drawPath(tmpPath, dummyLayerPaint);
            // Only the new segment is kept in the path, so each part of the stroke is drawn once
            // and the erase and blur are not applied again over earlier parts.
            tmpPath.reset();
            tmpPath.moveTo((x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;
        }
    }

    private void touch_up() {
        tmpPath.reset();
    }

    /**
     * Mode 1 puts smoothLayer behind the foreground and mode 2 puts topImage there. The first call
     * after initFunction only sets the images, and later calls also attach the touch listener.
     */
    public void drawMode(int oldmode, int newmode) {
        if (isFirstTimeLaunch) {
            isFirstTimeLaunch = false;
            switch (newmode) {
                case 1: // smooth
                    if (smoothLayer != null && !smoothLayer.isRecycled()) {
                        backgroundImg.setImageBitmapReset(smoothLayer, true, null);
                    }
                    if (bitmap != null && !bitmap.isRecycled()) {
                        foregroundImg.setImageBitmapReset(bitmap, true, null);
                    }
                    break;
                case 2:
                    if (topImage != null && !topImage.isRecycled()) {
                        backgroundImg.setImageBitmapReset(topImage, true, null);
                    }
                    if (bitmap != null && !bitmap.isRecycled()) {
                        foregroundImg.setImageBitmapReset(bitmap, true, null);
                    }
                    break;
            }
            return;
        } else {
            // A non-zero old mode first merges what both views show into bitmap, so edits made
            // under the previous background survive the switch.
            if (oldmode != 0) {
                Bitmap bitmap1 = ((BitmapDrawable) backgroundImg.getDrawable()).getBitmap();
                Bitmap bitmap2 = ((BitmapDrawable) foregroundImg.getDrawable()).getBitmap();
                combinedTopImage(bitmap1, bitmap2);
            }
            switch (newmode) {
                case 1:
                    if (smoothLayer != null && !smoothLayer.isRecycled()) {
                        backgroundImg.setImageBitmap(smoothLayer);
                    }
                    if (bitmap != null && !bitmap.isRecycled()) {
                        foregroundImg.setImageBitmap(bitmap);
                    }
                    foregroundImg.setOnTouchListener(this);
                    break;

                case 2:
                    if (topImage != null && !topImage.isRecycled()) {
                        backgroundImg.setImageBitmap(topImage);
                    }
                    if (bitmap != null && !bitmap.isRecycled()) {
                        foregroundImg.setImageBitmap(bitmap);
                    }
                    foregroundImg.setOnTouchListener(this);
                    break;
            }

        }
    }

    /**
     * Draws bitmap1 and then bitmap2 into a fresh combined image, then rebuilds bitmap from it so
     * the foreground holds both layers merged.
     */
    protected void combinedTopImage(Bitmap bitmap1, Bitmap bitmap2) {
        // create a bitmap that we can write to, and pass it to a canvas,
        // so we can draw into it
        if (myCombinedBitmap != null) {
            myCombinedBitmap.recycle();
            myCombinedBitmap = null;
        }
        myCombinedBitmap = Bitmap.createBitmap(imageViewWidth, imageViewHeight, Bitmap.Config.ARGB_8888);

        // a canvas to draw into the combined image
        myCombineCanvas = new Canvas();
        myCombineCanvas.setBitmap(myCombinedBitmap);

        // draw the image on to Canvas
        myCombineCanvas.drawBitmap(bitmap1, 0, 0, null);

        myCombineCanvas.drawBitmap(bitmap2, 0, 0, null);

        // bitmap is recycled only after both draws above, because bitmap2 is normally the
        // foreground's bitmap itself. A null bitmap is not recreated here.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
            bitmap = Bitmap.createBitmap(imageViewWidth, imageViewHeight,
                    Bitmap.Config.ARGB_8888);
        }

        pcanvas = new Canvas();
        pcanvas.setBitmap(bitmap);
        pcanvas.drawBitmap(myCombinedBitmap, 0, 0, null);
    }

    /**
     * Returns the nine matrix values in row-major order, so Matrix.MSCALE_X, MTRANS_X and the
     * other index constants read them directly.
     */
    public static float[] getMatrixValues(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // The cast requires the touched view to be an ImageViewTouchAndDraw.
        ImageViewTouchAndDraw img = (ImageViewTouchAndDraw) v;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The canvases get a matrix that maps view coordinates onto bitmap pixels, so the raw
        // event coordinates can be drawn directly. Example: an image matrix with scale 2 and
        // translation (100,50) maps touch (300,250) to (200,200) and then, scaled by 0.5, to
        // bitmap pixel (100,100).
        Matrix matrix = new Matrix(), savedMatrix = new Matrix();
        savedMatrix.set(img.getImageMatrix());

        matrix.reset();
        float[] values = getMatrixValues(savedMatrix);

        savedMatrix.invert(savedMatrix);
        float[] invertedValues = getMatrixValues(savedMatrix);

        // map view coordinates back onto the bitmap
        matrix.postTranslate(-values[Matrix.MTRANS_X],
                -values[Matrix.MTRANS_Y]);
        matrix.postScale(invertedValues[Matrix.MSCALE_X], invertedValues[Matrix.MSCALE_Y]);
        // The canvas matrix also scales stroke width, so a 30-pixel brush at zoom 2 covers 15
        // bitmap pixels and still looks 30 pixels wide on screen.
        pcanvas.setMatrix(matrix);
        dummyLayerCanvas.setMatrix(matrix);

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                touch_start(startX, startY);

                // Centres the cursor on the finger. With x 200 and brushSize 30, the left margin
                // is 185.
                lp.leftMargin = (int) (startX - brushSize / 2);
                lp.topMargin = (int) (startY - brushSize / 2);
                fingerPaint.setLayoutParams(lp);
                break;
            case MotionEvent.ACTION_UP:
                touch_up();

                break;

            case MotionEvent.ACTION_MOVE:
                startX = event.getX();
                startY = event.getY();
                touch_move(startX, startY);

                lp.leftMargin = (int) (startX - brushSize / 2);
                lp.topMargin = (int) (startY - brushSize / 2);
                fingerPaint.setLayoutParams(lp);
                break;
        }
        // Shows the updated bitmap again so each stroke appears while it is drawn.
        img.setImageBitmap(bitmap);
        // Returning true claims the gesture, so the later move and up events also arrive here.
        return true;
    }

    /**
     * Rebuilds bitmap as topImage with every recorded stroke erased again, so strokes from an
     * earlier manual session reappear when manual mode is chosen again.
     */
    protected void settingsForDrawMode() {

        Paint xorPaint = new Paint();
        xorPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));

        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
            bitmap = Bitmap.createBitmap(imageViewWidth, imageViewHeight, Bitmap.Config.ARGB_8888);
        }
        pcanvas = new Canvas();
        pcanvas.setBitmap(bitmap);
        pcanvas.drawBitmap(topImage, 0, 0, null);
        // Porter-Duff XOR makes alpha Sa(1-Da)+Da(1-Sa). Where an opaque recorded stroke meets an
        // opaque image pixel, the result is 0 and the pixel becomes transparent; where no stroke
        // was recorded, the image stays as it was.
        pcanvas.drawBitmap(dummyLayerBmp, 0, 0, xorPaint);
    }
}
