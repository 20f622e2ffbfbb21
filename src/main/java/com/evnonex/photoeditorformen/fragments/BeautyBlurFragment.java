/*
 * Lets the user paint a blur or a GPU-filtered "Whitten" effect onto parts of a photo by cutting
 * holes in an overlay. Two stacked image views work together: the lower one shows the effect layer
 * or the original picture, and the upper one shows a working copy of the picture that finger
 * strokes make transparent, so the lower image shows through. Apply and Erase switch the lower
 * image after flattening both layers into the overlay, so earlier strokes stay fixed, while Zoom
 * sends touches to both views so they pan and zoom together. Done renders both layers into one
 * bitmap, saves it on a background task and reports the file name to the listener; Close, Back or
 * a failed save report a cancel instead, and in every case the fragment then removes itself.
 */
package com.evnonex.photoeditorformen.fragments;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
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
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.glowlabels.android.ImageViewTouchAndDraw;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.evnonex.photoeditorformen.R;
import com.evnonex.photoeditorformen.util.AppUtils;
import com.evnonex.photoeditorformen.util.GPUImageFilterTools;
import com.evnonex.photoeditorformen.util.GaussianBlur;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * Acts as its own click, touch and seek bar listener; the fields below hold the shared drawing
 * state that the touch handlers, mode switches and save task all read and replace.
 */
public class BeautyBlurFragment extends FileFragment implements View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
    public static final int LAYOUT_ID = R.layout.fragment_beauty_blur;
    /**
     * Lower view: shows effectLayer or topImage, whichever the current mode reveals.
     */
    @BindView(R.id.blur_image)
    ImageViewTouchAndDraw blurImg;
    /**
     * Upper view: shows the working bitmap and receives every touch.
     */
    @BindView(R.id.blur_image1)
    ImageViewTouchAndDraw overlayImg;

    @BindView(R.id.text_blur_zoom)
    TextView btnZoom;
    @BindView(R.id.text_blur_apply)
    TextView btnBlur;
    @BindView(R.id.text_blur_erase)
    TextView btnErase;

    @BindView(R.id.whitten_size_seekbar)
    AppCompatSeekBar whittenSizeSeekBar;

    @BindView(R.id.brush_size_seekbar)
    AppCompatSeekBar brushSizeSeekBar;
    @BindView(R.id.blur_intensity_seekbar)
    AppCompatSeekBar blurIntensitySeekBar;

    @BindView(R.id.img_blur_done)
    ImageView saveBlur;
    @BindView(R.id.img_blur_clear)
    ImageView closeBlur;

    @BindView(R.id.layout_seekbar)
    LinearLayout seekbarLayout;


    @BindView(R.id.blur_adjust_text)
    TextView titleText;

    /**
     * Stroke paint for pcanvas; initFunction sets it up so that strokes clear pixels instead of
     * adding colour.
     */
    private Paint mPaint;
    private Path tmpPath;

    /**
     * Size of topImage; every working bitmap is allocated at this size so the layers line up when
     * drawn at (0, 0).
     */
    private int imageViewWidth = 0;
    private int imageViewHeight = 0;
    /**
     * True after Zoom is pressed; onTouch then forwards events to the views instead of drawing.
     */
    boolean isZoomRequired = false;
    /**
     * True only in Erase mode for the blur option; it stops the intensity bar from rebuilding the
     * blur.
     */
    boolean isEaraseClicked = false;
    /**
     * Working overlay that pcanvas draws into; it is replaced by a new bitmap each time the layers
     * are flattened.
     */
    private Bitmap bitmap = null;
    /**
     * Result of the last flatten, kept until the next flatten or clearBitmaps.
     */
    private Bitmap myCombinedBitmap = null;
    private Canvas myCombineCanvas = null;
    private Canvas pcanvas;
    /**
     * Pending seek bar values, stored while dragging and applied when the user lets go.
     */
    private int blurRadius = 0;
    private int brushSize = 70;
    /**
     * Blurred or filtered copy of topImage that mode 1 reveals; it is null if the filter failed.
     */
    private Bitmap effectLayer = null;

    /**
     * Last stroke point, in view coordinates.
     */
    private float mX, mY;
    /**
     * Set by initFunction so that the first drawMode call resets both views instead of flattening.
     */
    private boolean isFirstTimeLaunch = false;
    /**
     * 1 reveals effectLayer and 2 reveals topImage; only its starting value is ever read.
     */
    private int currentMode = 1;
    private String selectedOption;

    private EffectsClickListner listner;

    private boolean isWhittenSelected;

    /**
     * Smallest move, in view pixels on either axis, that touch_move accepts before extending the
     * stroke.
     */
    private final float TOUCH_TOLERANCE = 1.0f;
    private KProgressHUD progressHUD;

    /**
     * Receives the outcome: a saved file name, or a cancel from Close, Back, a source that could
     * not be loaded, or a failed save.
     */
    public interface EffectsClickListner {
        void onEffectApplied(String filename);

        void onEffectCancel();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_beauty_blur, container, false);

        // Binds the annotated fields to views inside v; all later view access depends on this.
        ButterKnife.bind(this, v);
        progressHUD = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

        // Any failure while reading the arguments or loading the image leaves topImage null, which
        // is handled below.
        try {
            // Loads the picture at srcPath, scaled using the inherited width.
            topImage = getScaledBitamp(getArguments().getString("srcPath"), width);
            selectedOption = getArguments().getString("option");
        } catch (Exception e) {
            e.printStackTrace();
            topImage = null;
        }

        // With no picture there is nothing to edit, so the fragment cancels and returns its view
        // without wiring any listeners.
        if (topImage == null) {
            removeFragment();
            return v;
        }

        // MATRIX scale type lets each view keep its own pan and zoom matrix, which onTouch reads
        // back.
        blurImg.setScaleType(ImageView.ScaleType.MATRIX);
        overlayImg.setScaleType(ImageView.ScaleType.MATRIX);

        imageViewWidth = topImage.getWidth();
        imageViewHeight = topImage.getHeight();
        btnZoom.setOnClickListener(this);
        btnBlur.setOnClickListener(this);
        btnErase.setOnClickListener(this);

        saveBlur.setOnClickListener(this);

        closeBlur.setOnClickListener(this);
        // Only the upper view takes touches; the lower view is driven from onTouch in zoom mode.
        overlayImg.setOnTouchListener(this);


        // Each listener is attached before setProgress, so the starting value also reaches
        // onProgressChanged. The intensity bar runs up to 70 and the brush bars up to 55, which is
        // also the starting stroke width.
        blurIntensitySeekBar.setOnSeekBarChangeListener(this);
        blurIntensitySeekBar.setProgress(1);
        blurIntensitySeekBar.setMax(70);

        brushSizeSeekBar.setOnSeekBarChangeListener(this);
        brushSizeSeekBar.setProgress(55);
        brushSizeSeekBar.setMax(55);

        whittenSizeSeekBar.setOnSeekBarChangeListener(this);
        whittenSizeSeekBar.setProgress(55);
        whittenSizeSeekBar.setMax(55);

        // The seek bars stay hidden until Apply or Erase picks a drawing mode.
        seekbarLayout.setVisibility(View.GONE);
        whittenSizeSeekBar.setVisibility(View.GONE);

        // Any option other than "blur" is treated as Whitten.
        if (selectedOption.equals("blur")) {
            isWhittenSelected = false;
            titleText.setText("Blur");
            // Starts the blur at 70, the largest radius the intensity bar allows.
            effectLayer = GaussianBlur.fastblur(topImage, 70);
        } else {
            isWhittenSelected = true;
            titleText.setText("Whitten");
            btnBlur.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_action_beauty_whitten), null, null);
            btnBlur.setText("Whitten");
            effectLayer = toColor(topImage);
        }

        // Must run after topImage and effectLayer exist, because it copies the first and shows the
        // second.
        initFunction();
        deactiveAll();
        return v;
    }


    /**
     * Prepares the stroke paint and the working overlay, then shows the first pair of layers.
     */
    public void initFunction() {


        {
            mPaint = new Paint();
            // DST_IN multiplies the destination alpha by the source alpha, and the source alpha is
            // 0, so wherever a stroke lands the overlay turns transparent and the lower view shows
            // through.
            mPaint.setAlpha(0);
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.STROKE);
            // Both options start at 55, matching the starting progress of the brush seek bars.
            if (selectedOption.equals("blur")) {
                mPaint.setStrokeWidth(55);
            } else {
                mPaint.setStrokeWidth(55);
            }


            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            // A normal blur of radius 15 on the stroke mask softens its edge, so the reveal fades
            // in instead of ending at a hard line.
            mPaint.setMaskFilter(new BlurMaskFilter(15,
                    android.graphics.BlurMaskFilter.Blur.NORMAL));
            mPaint.setFilterBitmap(false);

            tmpPath = new Path();

            // The overlay starts as a full copy of topImage, so before any stroke the screen looks
            // like the original.
            bitmap = Bitmap.createBitmap(imageViewWidth, imageViewHeight,
                    Bitmap.Config.ARGB_8888);
            pcanvas = new Canvas();
            pcanvas.setBitmap(bitmap);
            pcanvas.drawBitmap(topImage, 0, 0, null);

            isFirstTimeLaunch = true;
            drawMode(0, currentMode);

        }
    }


    private void hideLoading() {
        progressHUD.dismiss();
    }

    private void showLoading() {
        // Not cancellable, so the user cannot dismiss it while the save runs.
        progressHUD.setCancellable(false);
        progressHUD.setLabel("Please wait...");
        progressHUD.setDetailsLabel("");

        progressHUD.show();
    }

    // handle all click event
    public void onClick(View v) {
        switch (v.getId()) {
            // Zoom hides the bars; from now on touches pan and zoom both views together instead of
            // drawing.
            case R.id.text_blur_zoom:
                activeBlurZoom();
                seekbarLayout.setVisibility(View.INVISIBLE);
                whittenSizeSeekBar.setVisibility(View.INVISIBLE);
                if (!isZoomRequired)
                    isZoomRequired = true;

                break;
            // Apply flattens the layers, then puts effectLayer underneath so new strokes reveal
            // the effect. The blur option shows the seekbarLayout bars, and Whitten shows only its
            // own brush bar.
            case R.id.text_blur_apply:
                activeBlurApply();
                isZoomRequired = false;
                if (!isWhittenSelected) {
                    isEaraseClicked = false;
                    seekbarLayout.setVisibility(View.VISIBLE);
                    whittenSizeSeekBar.setVisibility(View.INVISIBLE);
                } else {
                    seekbarLayout.setVisibility(View.INVISIBLE);
                    whittenSizeSeekBar.setVisibility(View.VISIBLE);
                }




                drawMode(1, 1);

                break;
            // Erase flattens the layers, then puts topImage underneath so new strokes bring back
            // the original. isEaraseClicked is set only for the blur option.
            case R.id.text_blur_erase:

                activeBlurErase();
                isZoomRequired = false;
                if (!isWhittenSelected) {
                    isEaraseClicked = true;
                    seekbarLayout.setVisibility(View.VISIBLE);
                    whittenSizeSeekBar.setVisibility(View.INVISIBLE);
                } else {
                    seekbarLayout.setVisibility(View.INVISIBLE);
                    whittenSizeSeekBar.setVisibility(View.VISIBLE);
                }

                drawMode(1, 2);
                break;
            // Done stays disabled until the save finishes, so repeated taps cannot start a second
            // SaveTask.
            case R.id.img_blur_done:
                deactiveAll();
                saveBlur.setEnabled(false);
                setResult();
                break;
            case R.id.img_blur_clear:
                deactiveAll();
                removeFragment();
                break;
        }
    }

    /**
     * Runs the picture through a GPUImage filter built by GPUImageFilterTools and returns the
     * filtered bitmap; any exception or out-of-memory error returns null instead of crashing.
     */
    public Bitmap toColor(Bitmap img) {

        try {
            GPUImageFilterTools tools = new GPUImageFilterTools();
            GPUImage image = new GPUImage(getActivity());

            image.setFilter(tools.ApplyColorBlending(getActivity()));
            image.setImage(img);
            return image.getBitmapWithFilterApplied(img);
        } catch (Exception e) {
            return null;
        } catch (OutOfMemoryError memoryError) {
            return null;
        }

    }

    private void deactiveAll() {

        setCompoundDrawableColor(btnZoom, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(btnBlur, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(btnErase, textDeactiveColor, drawableDeactiveColor);

    }


    /**
     * Each of the three active* methods highlights one tool button and greys the other two.
     */
    private void activeBlurZoom() {

        setCompoundDrawableColor(btnZoom, activeColor, activeColor);
        setCompoundDrawableColor(btnBlur, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(btnErase, textDeactiveColor, drawableDeactiveColor);

    }

    private void activeBlurApply() {

        setCompoundDrawableColor(btnZoom, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(btnBlur, activeColor, activeColor);
        setCompoundDrawableColor(btnErase, textDeactiveColor, drawableDeactiveColor);
    }

    private void activeBlurErase() {

        setCompoundDrawableColor(btnZoom, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(btnBlur, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(btnErase, activeColor, activeColor);

    }

    /**
     * SRC_IN keeps each icon's own alpha and replaces its colour, so the icon shape is tinted a
     * flat colour. Sides with no drawable are null and are skipped.
     */
    private void setCompoundDrawableColor(TextView textView, int textColor, int drawableColor) {

        textView.setTextColor(textColor);
        Drawable[] compounds = textView.getCompoundDrawables();
        for (Drawable drawable : compounds) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(drawableColor, PorterDuff.Mode.SRC_IN));
            }
        }
    }

    /**
     * A nonzero combine flattens the current layers into the overlay first. Mode 1 then puts
     * effectLayer underneath, mode 2 puts topImage underneath, and any other mode changes nothing
     * after the flatten.
     */
    public void drawMode(int combine, int mode) {
        // The first call, from initFunction, uses setImageBitmapReset on both views and never
        // flattens, since no strokes exist yet.
        if (isFirstTimeLaunch) {
            isFirstTimeLaunch = false;

            switch (mode) {
                case 1:
                    blurImg.setImageBitmapReset(effectLayer, true,
                            null);
                    overlayImg.setImageBitmapReset(bitmap, true,
                            null);
                    break;
                case 2:
                    blurImg.setImageBitmapReset(topImage, true,
                            null);
                    overlayImg.setImageBitmapReset(bitmap, true,
                            null);
                    break;
                default:
                    break;
            }
            return;
        }
        // Flattens the current background and the holed overlay into a new overlay before
        // switching background. Earlier strokes stay baked in, and new strokes reveal only the
        // newly chosen layer. With no effect layer (toColor returned null) the background is
        // empty and flattening would give the overlay as it is, so that step is skipped.
        if (combine != 0 && blurImg.getDrawable() != null) {
            combinedTopImage(
                    ((BitmapDrawable) blurImg.getDrawable()).getBitmap(),
                    ((BitmapDrawable) overlayImg.getDrawable()).getBitmap());
        }
        // After a flatten, bitmap is a new object, so the overlay view must be pointed at it here.
        switch (mode) {
            case 1:
                blurImg.setImageBitmap(effectLayer);
                overlayImg.setImageBitmap(bitmap);
                overlayImg.setOnTouchListener(this);
                break;
            case 2:
                blurImg.setImageBitmap(topImage);
                overlayImg.setImageBitmap(bitmap);
                overlayImg.setOnTouchListener(this);
                break;
            default:
                break;
        }
    }

    /**
     * bmp1 is the lower layer and bmp2 the overlay with holes; drawing bmp2 over bmp1 fills the
     * holes with whatever the lower view showed. For example, a stroke over the face in Apply mode
     * leaves blurred pixels there in the flattened result.
     */
    protected void combinedTopImage(Bitmap bmp1, Bitmap bmp2) {
        // The previous flatten result is released before a new one is allocated.
        if (myCombinedBitmap != null) {
            myCombinedBitmap.recycle();
            myCombinedBitmap = null;
        }
        myCombinedBitmap = Bitmap.createBitmap(imageViewWidth, imageViewHeight,
                Bitmap.Config.ARGB_8888);
        myCombineCanvas = new Canvas();
        myCombineCanvas.setBitmap(myCombinedBitmap);
        // The order matters: bmp2 is normally bitmap itself, so both draws must finish before
        // bitmap is recycled below.
        myCombineCanvas.drawBitmap(bmp1, 0, 0, null);
        myCombineCanvas.drawBitmap(bmp2, 0, 0, null);

        // A new overlay replaces the recycled one, and pcanvas is rebuilt because it was bound to
        // the old bitmap.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;

            bitmap = Bitmap.createBitmap(imageViewWidth, imageViewHeight,
                    Bitmap.Config.ARGB_8888);
        }
        pcanvas = new Canvas();
        pcanvas.setBitmap(bitmap);
        // The new overlay holds the flattened picture, so later strokes cut into it instead of
        // into the old holes.
        pcanvas.drawBitmap(myCombinedBitmap, 0, 0, null);

    }

    /**
     * In draw mode, converts touch points to bitmap coordinates and passes them to the stroke
     * helpers; in zoom mode, forwards the event to both views.
     */
    public boolean onTouch(View v, MotionEvent event) {
        ImageViewTouchAndDraw img = ((ImageViewTouchAndDraw) v);
        // The bars hide during any touch; touch_up shows them again, but only in draw mode.
        seekbarLayout.setVisibility(View.INVISIBLE);
        whittenSizeSeekBar.setVisibility(View.INVISIBLE);

        if (!isZoomRequired) {
            // Inverts the view matrix by hand: first undo the translation, then divide by the
            // scale. Example: scale 2 and translation (100, 50) take a touch at (300, 250) to
            // (200, 200) and then to bitmap point (100, 100). Only scale and translation are
            // inverted, so the view matrix must not rotate or skew.
            Matrix matrix = new Matrix();

            Matrix savedMatrix = new Matrix(img.getImageMatrix());

            matrix.reset();
            float[] values = getMatrixValues(savedMatrix);
            savedMatrix.invert(savedMatrix);

            float[] invertedValues = getMatrixValues(savedMatrix);
            matrix.postTranslate(-values[Matrix.MTRANS_X],
                    -values[Matrix.MTRANS_Y]);
            matrix.postScale(invertedValues[Matrix.MSCALE_X],
                    invertedValues[Matrix.MSCALE_Y]);
            // The canvas matrix also scales the stroke width, so a 55-unit brush covers 55 screen
            // pixels at any zoom.
            pcanvas.setMatrix(matrix);
            // Other actions, such as cancel or extra pointers, draw nothing.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touch_start(event.getX(), event.getY());
                    break;

                case MotionEvent.ACTION_MOVE:
                    touch_move(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_UP:
                    touch_up();
                    break;
                default:
                    break;
            }
            // Setting the bitmap again makes the view show the new strokes.
            img.setImageBitmap(bitmap);

            return true;
        } else {
            // Both views switch to image touch mode and get the same event so they pan and zoom
            // together; the upper view's result decides whether the event counts as handled.
            img.setScaleType(ImageView.ScaleType.MATRIX);
            blurImg.setScaleType(ImageView.ScaleType.MATRIX);
            try {
                blurImg.setDrawMode(ImageViewTouchAndDraw.TouchMode.IMAGE);
                overlayImg.setDrawMode(ImageViewTouchAndDraw.TouchMode.IMAGE);
                blurImg.onTouchEvent(event);
                return img.onTouchEvent(event);
            } catch (IllegalArgumentException e) {
                return false;
            }
        }

    }

    // get float array of matrix values
    public static float[] getMatrixValues(Matrix matrix) {
        // Returns the 3x3 matrix as a row-major array of 9 values, indexed by the Matrix.M*
        // constants.
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    // start touch position
    private void touch_start(float x, float y) {

        // Nothing is drawn until the finger moves.
        tmpPath.reset();
        tmpPath.moveTo(x, y);
        mX = x;
        mY = y;
    }

    // Move touch position
    private void touch_move(float x, float y) {
        // Each move draws one quadratic segment from the previous midpoint, curving through the
        // last point, to the new midpoint, then restarts the path there so only the new piece is
        // drawn. Example: moving from mX=10 to x=20 ends the segment at 15, where the next one
        // begins. Moves below the tolerance on both axes are ignored and the anchor stays put, so
        // small steps add up until one passes.
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            tmpPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            pcanvas.drawPath(tmpPath, mPaint);
            tmpPath.reset();
            tmpPath.moveTo((x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;

        }
    }

    // Up Touch Position
    private void touch_up() {
        // Ends the stroke; the stretch after the last midpoint is never drawn.
        tmpPath.reset();
        if (!isWhittenSelected) {
            seekbarLayout.setVisibility(View.VISIBLE);
            whittenSizeSeekBar.setVisibility(View.INVISIBLE);
        } else {
            seekbarLayout.setVisibility(View.INVISIBLE);
            whittenSizeSeekBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Source picture for the whole session, never drawn on; it is the lower layer in Erase mode
     * and the source of effectLayer.
     */
    private Bitmap topImage = null;


    /**
     * Starts the save; if the task cannot start, the fragment cancels and closes.
     */
    private void setResult() {
        try {
            new SaveTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
            removeFragment();
        }
    }

    /**
     * Recycles each working bitmap that is not already recycled, nulls its field, and hints a
     * garbage collection after each. It must run only after the views stop showing these bitmaps.
     */
    private void clearBitmaps() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
            System.gc();
        }

        if (myCombinedBitmap != null && !myCombinedBitmap.isRecycled()) {
            myCombinedBitmap.recycle();
            myCombinedBitmap = null;
            System.gc();
        }
        if (effectLayer != null && !effectLayer.isRecycled()) {
            effectLayer.recycle();
            effectLayer = null;
            System.gc();
        }

        if (topImage != null && !topImage.isRecycled()) {
            topImage.recycle();
            topImage = null;
            System.gc();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.blur_intensity_seekbar:
                if (selectedOption.equals("blur")) {
                    blurRadius = progress;
                }
                break;
            case R.id.brush_size_seekbar:
                if (selectedOption.equals("blur")) {
                    brushSize = progress;
                }
                break;
            case R.id.whitten_size_seekbar:
                if (isWhittenSelected) {
                    brushSize = progress;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        switch (seekBar.getId()) {
            case R.id.blur_intensity_seekbar:

                // Blurs the unchanged topImage again with the new radius, so strength never builds
                // up, then flattens the layers and shows the result. A radius of 0 is raised to 1
                // first.
                if (selectedOption.equals("blur") && !isEaraseClicked) {
                    if (blurRadius == 0) {
                        blurRadius = 1;
                    }
                    // copy returns a mutable ARGB_8888 bitmap that is separate from the one
                    // fastblur returned.
                    effectLayer = GaussianBlur.fastblur(topImage, blurRadius).copy(
                            Bitmap.Config.ARGB_8888, true);
                    drawMode(1, 1);
                }
                break;
            case R.id.brush_size_seekbar:

                if (selectedOption.equals("blur")) {
                    // The new width applies only to later strokes; strokes already drawn keep
                    // their width.
                    mPaint.setStrokeWidth(brushSize);
                }
                break;
            case R.id.whitten_size_seekbar:

                mPaint.setStrokeWidth(brushSize);

                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        View v = getView();

        if (v != null) {
            v.setFocusableInTouchMode(true);
            v.requestFocus();
            v.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (listner != null)
                                listner.onEffectCancel();

                            try {
                                // commit throws once the activity has saved its state; the
                                // fallback removes the fragment anyway and accepts that the change
                                // may be lost on restore.
                                getActivity().getSupportFragmentManager().beginTransaction()
                                        .remove(BeautyBlurFragment.this).commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                                getActivity().getSupportFragmentManager().beginTransaction()
                                        .remove(BeautyBlurFragment.this).commitAllowingStateLoss();
                            }

                            return true;
                        }
                    }

                    return false;
                }
            });
        }
    }

    /**
     * Renders what the screen shows for the current layers: the lower view's bitmap, then the
     * overlay with holes on top, at topImage's size. The lower layer is topImage after Erase and
     * effectLayer after Apply.
     */
    private Bitmap createFinalImage() {
        Bitmap finalBitmap = Bitmap.createBitmap(topImage.getWidth(), topImage.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap background = ((BitmapDrawable) blurImg.getDrawable()).getBitmap();

        Canvas canvas = new Canvas();
        canvas.setBitmap(finalBitmap);

        canvas.drawBitmap(background, 0, 0, null);
        canvas.drawBitmap(bitmap, 0, 0, null);

        return finalBitmap;
    }

    /**
     * Reports success, then removes the fragment the same way removeFragment does.
     */
    private void setResult(String filename) {
        if (listner != null) {
            listner.onEffectApplied(filename);
        }

        try {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .remove(BeautyBlurFragment.this).commit();
        } catch (Exception e) {
            e.printStackTrace();
            getActivity().getSupportFragmentManager().beginTransaction()
                    .remove(BeautyBlurFragment.this).commitAllowingStateLoss();
        }
    }

    /**
     * Cancel path: notifies the listener first, then removes the fragment.
     */
    private void removeFragment() {
        if (listner != null) {
            listner.onEffectCancel();
        }

        try {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .remove(BeautyBlurFragment.this).commit();
        } catch (Exception e) {
            e.printStackTrace();
            getActivity().getSupportFragmentManager().beginTransaction()
                    .remove(BeautyBlurFragment.this).commitAllowingStateLoss();
        }
    }

    /**
     * With no listener set, the fragment still closes but reports nothing.
     */
    public void setOnEfectClickListner(EffectsClickListner callback) {
        listner = callback;
    }

    /**
     * Saves the final image off the main thread, then reports success or a cancel back on the main
     * thread.
     */
    private class SaveTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected String doInBackground(Void... voids) {

            // Any exception leaves filename null, which onPostExecute treats as a cancel; quality
            // is 100 and the target comes from the option.
            String filename = null;
            try {
                if (selectedOption.equals("blur")) {
                    filename = saveImageToSdcard(getActivity(), AppUtils.BLUR, 100, createFinalImage());
                } else {
                    filename = saveImageToSdcard(getActivity(), AppUtils.WHITTEN, 100, createFinalImage());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return filename;
        }

        @Override
        protected void onPostExecute(String filename) {
            super.onPostExecute(filename);
            hideLoading();
            try {
                // All working bitmaps are released before the fragment leaves, and first taken off
                // both views, which stay on screen until the removal runs. A failure here is
                // logged, and the result is still delivered.
                blurImg.setImageBitmap(null);
                overlayImg.setImageBitmap(null);
                clearBitmaps();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Undoes the disable from the Done click.
            saveBlur.setEnabled(true);
            if (filename != null) {
                setResult(filename);
            } else {
                removeFragment();
            }
        }
    }
}
