/*
 * Stretches a horizontal band of a photo vertically, so the part between two draggable lines grows
 * taller while the rows above and below it are kept unchanged. Once the overlay has been laid out,
 * two line views are placed on it, and dragging either line sets which source rows form the band.
 * The seek bar's progress is the number of extra rows, and each change redraws the source into a
 * taller bitmap in three slices. Touching a line first makes the current result the new source and
 * resets the slider to 1, so stretches add up. Done saves the result on a background task and
 * reports its path to the listener; the clear button and the back key cancel and remove the
 * fragment.
 */
package com.evnonex.photoeditorformen.fragments;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.evnonex.photoeditorformen.R;
import com.evnonex.photoeditorformen.util.AppUtils;

public class HeightFragment extends FileFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    public static final int LAYOUT_ID = R.layout.height_fragment;
    private ImageView imageView, compareImg;
    /**
     * Extra rows added by the current slider progress; it starts at 1, the same value the slider
     * is reset to when a line is touched.
     */
    private int stretchvalue = 1;
    private int mImgWidth;
    /**
     * Height of the current source bitmap; it takes the committed stretched height when a line is
     * touched.
     */
    private int mImgHeight;
    /**
     * Position of the line not being dragged, both in overlay Y and in raw screen Y, taken when a
     * drag starts or when the other line is released.
     */
    private float lastUpY, lastLowY;
    private float lastUpRawY, lastLowRawY;
    private AppCompatSeekBar mSeekbar;
    private View upperLine, lowerLine;
    private FrameLayout mStrechView;
    /**
     * Set once the other line's position has been captured since the last slider release, so
     * repeated drags reuse the stored value.
     */
    private boolean hasLastUpY = false, hasLastLowY = false;
    /**
     * Rows of the source that form the band (stretchAreaHeight) and the rows above it that are
     * copied unchanged (upperAreaHeight); line offsets in the overlay are used directly as bitmap
     * rows.
     */
    private int stretchAreaHeight, upperAreaHeight;
    private int mWindowHeight;
    private int mWindowWidth;
    /**
     * Height committed by the last slider release; mImgHeight adopts it on the next line touch.
     */
    private int updatedImgeHeight;
    private RelativeLayout mOverLayWindow;
    /**
     * Pixels added to the band's initial top margin and taken from its initial bottom margin.
     */
    private int SLIDER_MARGIN_FACTOR = 25;
    private HairFragment.EffectsClickListner listner;
    /**
     * topImage is the bitmap being stretched, originalBmp is the first source shown by the compare
     * view, stretchImage is the latest result, and PreviousStrech holds the replaced result only
     * long enough to recycle it.
     */
    private Bitmap topImage, originalBmp, stretchImage,PreviousStrech;
    /**
     * Y of whichever line is lower, with isUpperLineInBottom telling which one; slider changes
     * push that line down from this base.
     */
    private int bottomLineY;
    private boolean isUpperLineInBottom = false;
    private KProgressHUD progressHUD;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The progress dialog is built once here and shown only while SaveTask runs.
        progressHUD = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

        View view = inflater.inflate(LAYOUT_ID, container, false);

        imageView = view.findViewById(R.id.height_increment_stretch_img);
        mSeekbar = view.findViewById(R.id.height_adjust_seekbar);
        mStrechView = view.findViewById(R.id.height_increment_stretch_area);
        compareImg = view.findViewById(R.id.height_increment_compare_img);

        view.findViewById(R.id.img_height_increment_clear).setOnClickListener(this);
        view.findViewById(R.id.img_height_increment_done).setOnClickListener(this);
        TextView mImgTxtView = view.findViewById(R.id.img_height_increment_text);

        // Without a source path the fragment cancels and removes itself, but the inflated view is
        // still returned.
        String srcPath = getArguments().getString("srcPath");

        if (srcPath == null) {
            removeFragment();
            return view;
        }

        mImgTxtView.setText(getArguments().getString("bodyType"));
        try {
            // A decoding failure is treated like a missing image and leads to removal below.
            topImage = getScaledBitamp(srcPath, width);
        } catch (Exception e) {
            e.printStackTrace();
            topImage = null;
        }

        if (topImage == null) {
            removeFragment();
            return view;
        }
        if (topImage != null) {
            originalBmp = topImage;
            imageView.setImageBitmap(topImage);
            compareImg.setImageBitmap(originalBmp);
        } else {
            removeFragment();
            return view;
        }

        mImgWidth = topImage.getWidth();
        mImgHeight = topImage.getHeight();
        // A temporary band height; showOverlayWindow sets it again once the lines exist. For a
        // 900-pixel image it is 300 here.
        stretchAreaHeight = mImgHeight / 3;

        mOverLayWindow = view.findViewById(R.id.height_increment_window_overlay);

        // The overlay is sized to the bitmap's pixel size, so a line's offset inside the overlay
        // can serve as a row index into the bitmap.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mOverLayWindow.getLayoutParams();
        layoutParams.height = mImgHeight;
        layoutParams.width = mImgWidth;
        updatedImgeHeight = mImgHeight;

        mOverLayWindow.setLayoutParams(layoutParams);

        // The lines need the overlay's measured size, so they are created after the first layout
        // pass; the listener removes itself so the lines are added only once.
        ViewTreeObserver treeObserver = mOverLayWindow.getViewTreeObserver();
        treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mOverLayWindow.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                showOverlayWindow();
            }
        });

        mSeekbar.setOnSeekBarChangeListener(this);

        // While the compare button is held, only the original image is shown; release restores the
        // edited image, the band and both lines. Returning true keeps the press for this view so
        // the release arrives here.
        view.findViewById(R.id.compare_height).setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    compareImg.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.INVISIBLE);
                    mStrechView.setVisibility(View.INVISIBLE);
                    upperLine.setVisibility(View.INVISIBLE);
                    lowerLine.setVisibility(View.INVISIBLE);
                    break;

                case MotionEvent.ACTION_UP:
                    compareImg.setVisibility(View.INVISIBLE);
                    imageView.setVisibility(View.VISIBLE);

                    mStrechView.setVisibility(View.VISIBLE);
                    upperLine.setVisibility(View.VISIBLE);
                    lowerLine.setVisibility(View.VISIBLE);
                    break;
            }
            return true;
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        View view = getView();

        if (view != null) {
            view.setFocusableInTouchMode(true);
            view.requestFocus();

            // Acting only on ACTION_UP makes one back press cancel once. The listener is told
            // first, and then the fragment is removed.
            view.setOnKeyListener((v, keyCode, event) -> {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (listner != null) {
                        listner.onEffectCancel();
                    }
                    try {
                        // commit throws once the activity's state has been saved; the fallback
                        // removes the fragment anyway, allowing that state to be lost.
                        getActivity().getSupportFragmentManager().beginTransaction().remove(HeightFragment.this).commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                        getActivity().getSupportFragmentManager().beginTransaction().remove(HeightFragment.this).commitAllowingStateLoss();
                    }
                    return true;
                }
                return false;
            });
        }
    }

    /**
     * The lines can cross while being dragged, so the lower one is found by position rather than
     * by role. onProgressChanged moves that line to follow the band's bottom edge.
     */
    private void getPositionOfLines() {

        //for getting which line is below
        if (upperLine.getY() > lowerLine.getY()) {
            isUpperLineInBottom = true;
            bottomLineY = (int) upperLine.getY();
        } else {
            isUpperLineInBottom = false;
            bottomLineY = (int) lowerLine.getY();
        }
    }

    private void showOverlayWindow() {

        mWindowHeight = mOverLayWindow.getHeight();
        mWindowWidth = mOverLayWindow.getWidth();

        upperLine = new View(getActivity());
        upperLine.setBackgroundResource(R.drawable.scale_new);

        // Each line spans the full overlay width and is 50 pixels tall; the touch handlers later
        // require that full width before moving a line.
        RelativeLayout.LayoutParams upperParams = new RelativeLayout.LayoutParams(mWindowWidth, 50);

        upperLine.setLayoutParams(upperParams);
        mOverLayWindow.addView(upperLine);

        // Lines start at a third and at half of the overlay height, matching the band set up
        // below.
        upperLine.setY(mWindowHeight / 3);
        upperLine.setOnTouchListener(new UpperViewTouch());

        lowerLine = new View(getActivity());
        lowerLine.setBackgroundResource(R.drawable.scale_new);

        RelativeLayout.LayoutParams lowerParams = new RelativeLayout.LayoutParams(mWindowWidth, 50);

        lowerLine.setLayoutParams(lowerParams);
        mOverLayWindow.addView(lowerLine);

        lowerLine.setY(mWindowHeight / 2);
        lowerLine.setOnTouchListener(new LowerViewTouch());

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mStrechView.getLayoutParams();
        // For a 900-pixel image the band is 450 - 300 = 150 tall, with a top margin of 325 and a
        // bottom margin of 425.
        layoutParams.height = mImgHeight / 2 - mImgHeight / 3;
        layoutParams.topMargin = mImgHeight / 3 + SLIDER_MARGIN_FACTOR;
        layoutParams.bottomMargin = mImgHeight / 2 - SLIDER_MARGIN_FACTOR;

        mStrechView.setLayoutParams(layoutParams);


        // The same split in bitmap rows: in that example rows 0–300 stay fixed and rows 300–450
        // are stretched.
        upperAreaHeight = mImgHeight / 3;
        stretchAreaHeight = mImgHeight / 2 - mImgHeight / 3;

        getPositionOfLines();
    }

    /**
     * The overlay's top on the screen, where the touches' raw Y values are measured.
     */
    private int overlayTop() {
        int[] location = new int[2];
        mOverLayWindow.getLocationOnScreen(location);
        return location[1];
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.img_height_increment_clear:
                removeFragment();
                break;

            // The views' bitmaps are released before saving. If the slider never moved,
            // stretchImage is null, SaveTask returns a null path, and the fragment is removed as a
            // cancel.
            case R.id.img_height_increment_done:
                clearBitmaps();
                new SaveTask(stretchImage).execute();
                break;
        }
    }

    /**
     * stretchImage is left alone here because SaveTask still needs it; it is recycled afterwards
     * in onPostExecute or in removeFragment.
     */
    private void clearBitmaps() {
        // The views let go of the bitmaps first: the fragment is removed later, and a redraw
        // meanwhile would draw a recycled bitmap.
        imageView.setImageBitmap(null);
        compareImg.setImageBitmap(null);
        recycleBitmap(topImage);
        recycleBitmap(originalBmp);
        recycleBitmap(PreviousStrech);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Called for user drags and also for setProgress calls made by the touch handlers.
        // Example: source 900 tall, upper area 300, band 150, progress 60 gives a 960-row bitmap;
        // rows 0–300 are copied, rows 300–450 are scaled into 300–510, and rows 450–900 are moved
        // to 510–960.
        stretchvalue = progress;

        // The previous result is recycled before the next one is allocated, so only one stretched
        // result is held at a time.
        PreviousStrech = stretchImage;
        if (PreviousStrech != null && !PreviousStrech.isRecycled()) {
            PreviousStrech.recycle();
            PreviousStrech = null;
        }

       stretchImage = Bitmap.createBitmap(mImgWidth, mImgHeight + stretchvalue, Bitmap.Config.ARGB_8888);

        // Drawing happens only while the source is alive; after clearBitmaps, a late progress
        // change allocates a bitmap but draws nothing.
        if (stretchImage != null && !stretchImage.isRecycled() && topImage != null && !topImage.isRecycled()) {

            Canvas canvas = new Canvas(stretchImage);

            Rect rect1Source = new Rect(0, 0, mImgWidth, upperAreaHeight);
            Rect rect1Destination = new Rect(0, 0, mImgWidth, upperAreaHeight);

            canvas.drawBitmap(topImage, rect1Source, rect1Destination, null);

            Rect rect2Source = new Rect(0, upperAreaHeight, mImgWidth, upperAreaHeight + stretchAreaHeight);
            Rect rect2Destination = new Rect(0, upperAreaHeight, mImgWidth, upperAreaHeight + stretchAreaHeight + stretchvalue);

            canvas.drawBitmap(topImage, rect2Source, rect2Destination, null);

            Rect rect3Source = new Rect(0, stretchAreaHeight + upperAreaHeight, mImgWidth, mImgHeight);
            Rect rect3Destination = new Rect(0, stretchAreaHeight + upperAreaHeight + stretchvalue, mImgWidth, mImgHeight + stretchvalue);

            canvas.drawBitmap(topImage, rect3Source, rect3Destination, null);

            imageView.setImageBitmap(stretchImage);

            // The overlay grows by the same number of rows, so line offsets keep matching rows of
            // the taller bitmap.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mOverLayWindow.getLayoutParams();
            layoutParams.height = mImgHeight + stretchvalue;
            layoutParams.width = mImgWidth;

            mOverLayWindow.setLayoutParams(layoutParams);

            // The lower line is placed at its recorded base plus the stretch, not at its current
            // Y. Repeated slider changes therefore do not add up: a base of 450 with progress 60
            // puts the line at 510.
            if (isUpperLineInBottom) {
                upperLine.setY(bottomLineY+stretchvalue);
            }else {
                lowerLine.setY(bottomLineY+stretchvalue);
            }

            // The band marker is hidden while the slider shows the result; the next line touch
            // shows it again.
            mStrechView.setVisibility(View.INVISIBLE);
        }

    }
    
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The stretched height is kept in updatedImgeHeight. The stretched result becomes the
        // source, and its height mImgHeight, only when either line is next touched, so a next
        // slide stretches the same source again by what the slider shows. Clearing both flags
        // lets the next drag re-read the other line's position.
        updatedImgeHeight = mImgHeight + stretchvalue;
        hasLastUpY = false;
        hasLastLowY = false;
    }

    /**
     * Drags the upper line view and, while it moves, sets the band between this line and the
     * stored position of the other line.
     */
    private class UpperViewTouch implements View.OnTouchListener {
        /**
         * dx and dy are the offset between the view and the finger in raw coordinates, so the line
         * keeps its grip point instead of jumping to the finger.
         */
        float dx, dy;
        float newX, newY;

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    dx = view.getX() - motionEvent.getRawX();
                    dy = view.getY() - motionEvent.getRawY();
                    // The stretch shown so far becomes the source, and mImgHeight must adopt the
                    // committed height, before setProgress(1). A change in progress redraws
                    // topImage at mImgHeight + progress.
                    if (stretchImage != null) {
                        // A mutable copy is taken because the next progress change recycles
                        // stretchImage, and the copy has to outlive that.
                        topImage = stretchImage.copy(stretchImage.getConfig(), true);
                    }
                    mImgHeight = updatedImgeHeight;

                    mSeekbar.setProgress(1);

                    mStrechView.setVisibility(View.VISIBLE);

                    // The other line's raw Y is derived from this touch: with upper at 300, lower
                    // at 450 and a raw touch Y of 500, lastLowRawY becomes 650.
                    if (!hasLastLowY) {
                        lastLowY = lowerLine.getY();

                        float diff = lowerLine.getY() - upperLine.getY();
                        lastLowRawY = motionEvent.getRawY() + diff;

                        hasLastLowY = true;
                    }

                    break;

                case MotionEvent.ACTION_MOVE:

                    newX = motionEvent.getRawX() + dx;
                    newY = motionEvent.getRawY() + dy;

                    // The line moves only while it spans the overlay width and newY stays strictly
                    // between 0 and the overlay height minus the line height, so for a 900-pixel
                    // overlay and a 50-pixel line, 0 < newY < 850.
                    if (mWindowWidth == view.getWidth()) {
                        if (newY > 0 && newY < (mWindowHeight - view.getHeight())) {

                            view.setY((newY));

                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mStrechView.getLayoutParams();
                            int top = overlayTop();

                            // The stretch band always spans from the higher line to the lower one,
                            // whichever line is dragged. upperAreaHeight turns a raw screen Y into
                            // an overlay offset by subtracting the overlay's top on the screen.
                            if (newY >= lastLowY) {
                                // Example: with lastLowY 450 and newY 500, the band is 50 rows
                                // tall and starts at the lower line's overlay offset.
                                layoutParams.height = (int) (newY - lastLowY);
                                layoutParams.topMargin = (int) lastLowRawY - top;
                                layoutParams.bottomMargin = top + mOverLayWindow.getHeight() - (int) motionEvent.getRawY();

                                mStrechView.setLayoutParams(layoutParams);

                                stretchAreaHeight = (int) (newY - lastLowY);
                                upperAreaHeight = (int) lastLowRawY - top;

                            } else {
                                layoutParams.height = (int) (lastLowY - newY);
                                layoutParams.topMargin = (int) motionEvent.getRawY() - top;
                                layoutParams.bottomMargin = top + mOverLayWindow.getHeight() - (int) lastLowRawY;

                                mStrechView.setLayoutParams(layoutParams);

                                stretchAreaHeight = (int) (lastLowY - newY);
                                upperAreaHeight = (int) motionEvent.getRawY() - top;
                            }
                        }
                    }

                    if (newX > 0 && newX < (mWindowWidth - view.getWidth())) {
                        if (newY > 0 && newY < (mWindowHeight - view.getHeight())) {
                            view.setX(newX);
                            view.setY(newY);
                        }
                    }

                    break;

                // The released upper line becomes the reference that the lower line's next drag
                // measures against, and the lower of the two lines is recomputed for slider
                // changes.
                case MotionEvent.ACTION_UP:
                    lastUpY = newY;
                    lastUpRawY = motionEvent.getRawY();
                    mStrechView.setVisibility(View.INVISIBLE);
                    getPositionOfLines();
                    break;

                default:
                    break;
            }
            // Redraw the overlay after each event so line and band changes show at once.
            mOverLayWindow.invalidate();
            return true;
        }
    }

    /**
     * Mirror of UpperViewTouch for the lower line, measuring against the stored upper position.
     */
    private class LowerViewTouch implements View.OnTouchListener {
        float dx, dy;
        float newX, newY;

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    dx = view.getX() - motionEvent.getRawX();
                    dy = view.getY() - motionEvent.getRawY();
                    mStrechView.setVisibility(View.VISIBLE);
                    // The stretch shown so far becomes the source, and mImgHeight must adopt the
                    // committed height, before setProgress(1). A change in progress redraws
                    // topImage at mImgHeight + progress.
                    if (stretchImage != null)
                        topImage = stretchImage.copy(stretchImage.getConfig(), true);
                    mImgHeight = updatedImgeHeight;
                    mSeekbar.setProgress(1);

                    // The upper line's raw Y is taken as this touch's raw Y minus the gap: with
                    // upper at 300, lower at 450 and a raw touch Y of 500, lastUpRawY becomes 350.
                    if (!hasLastUpY) {
                        lastUpY = upperLine.getY();

                        float diff = lowerLine.getY() - upperLine.getY();
                        lastUpRawY = motionEvent.getRawY() - diff;

                        hasLastUpY = true;
                    }
                    break;

                case MotionEvent.ACTION_MOVE:

                    newX = motionEvent.getRawX() + dx;
                    newY = motionEvent.getRawY() + dy;

                    if (mWindowWidth == view.getWidth()) {
                        if (newY > 0 && newY < (mWindowHeight - view.getHeight())) {

                            view.setY(newY);

                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mStrechView.getLayoutParams();
                            int top = overlayTop();

                            // The stretch band always spans from the higher line to the lower one,
                            // whichever line is dragged. upperAreaHeight turns a raw screen Y into
                            // an overlay offset by subtracting the overlay's top on the screen.
                            if (lastUpY >= newY) {
                                // Example: with lastUpY 300 and newY 250, the lower line is now
                                // above, so the band is 50 rows tall and starts at the touch's
                                // overlay offset.
                                layoutParams.height = (int) (lastUpY - newY);
                                layoutParams.topMargin = (int) motionEvent.getRawY() - top;
                                layoutParams.bottomMargin = top + mOverLayWindow.getHeight() - (int) lastUpRawY;

                                mStrechView.setLayoutParams(layoutParams);

                                stretchAreaHeight = (int) (lastUpY - newY);
                                upperAreaHeight = (int) motionEvent.getRawY() - top;

                            } else {
                                layoutParams.height = (int) (newY - lastUpY);
                                layoutParams.topMargin = (int) lastUpRawY - top;
                                layoutParams.bottomMargin = top + mOverLayWindow.getHeight() - (int) motionEvent.getRawY();

                                mStrechView.setLayoutParams(layoutParams);

                                stretchAreaHeight = (int) (newY - lastUpY);
                                upperAreaHeight = (int) lastUpRawY - top;
                            }
                        }
                    }

                    if (newX > 0 && newX < (mWindowWidth - view.getWidth())) {
                        if (newY > 0 && newY < (mWindowHeight - view.getHeight())) {
                            view.setX(newX);
                            view.setY(newY);
                        }
                    }
                    break;

                // The released lower line becomes the reference for the upper line's next drag.
                case MotionEvent.ACTION_UP:
                    lastLowRawY = motionEvent.getRawY();
                    lastLowY = newY;
                    mStrechView.setVisibility(View.INVISIBLE);
                    getPositionOfLines();
                    break;

                default:
                    break;
            }
            mOverLayWindow.invalidate();
            return true;
        }
    }

    /**
     * Holds the result bitmap captured at the click, so a later slider change cannot swap in a
     * different bitmap.
     */
    private class SaveTask extends AsyncTask<Void, Void, String> {
        private Bitmap resultBitmap;

        SaveTask(Bitmap resultBitmap) {
            this.resultBitmap = resultBitmap;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected String doInBackground(Void... voids) {

            // The path stays null when there is no result or when saving throws, and a null path
            // is handled as a cancel.
            String path = null;
            try {
                if (resultBitmap != null) {
                    path = saveImageToSdcard(getActivity(), AppUtils.HEIGHT, 100, resultBitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return path;
        }

        @Override
        protected void onPostExecute(String path) {
            super.onPostExecute(path);
            // The result bitmap is recycled whether or not the save succeeded, since nothing else
            // uses it afterwards.
            hideLoading();
            recycleBitmap(stretchImage);
            if (path != null) {
                setResult(path);
            } else {
                removeFragment();
            }
        }
    }

    /**
     * Reports the saved path, then removes the fragment with the same commit fallback as the back
     * key.
     */
    private void setResult(String path) {
        if (listner != null) {
            listner.onEffectApplied(path);
        }

        try {
            getActivity().getSupportFragmentManager().beginTransaction().remove(HeightFragment.this).commit();
        } catch (Exception e) {
            e.printStackTrace();
            getActivity().getSupportFragmentManager().beginTransaction().remove(HeightFragment.this).commitAllowingStateLoss();
        }
    }

    /**
     * Frees every bitmap, including the result, before notifying the listener of the cancel and
     * removing the fragment.
     */
    private void removeFragment() {
        clearBitmaps();
        recycleBitmap(stretchImage);
        if (listner != null) {
            listner.onEffectCancel();
        }
        try {
            getActivity().getSupportFragmentManager().beginTransaction().remove(HeightFragment.this).commit();
        } catch (Exception e) {
            e.printStackTrace();
            getActivity().getSupportFragmentManager().beginTransaction().remove(HeightFragment.this).commitAllowingStateLoss();
        }
    }

    private void hideLoading() {
        progressHUD.dismiss();
    }

    private void showLoading() {
        // Not cancellable, so the dialog stays up until onPostExecute dismisses it.
        progressHUD.setCancellable(false);
        progressHUD.setLabel("Please wait...");
        progressHUD.setDetailsLabel("");
        progressHUD.show();
    }

    public void setOnEfectClickListner(HairFragment.EffectsClickListner listner) {
        this.listner = listner;
    }

    public interface EffectsClickListner {
        void onEffectApplied(Uri result);

        void onEffectCancel();
    }

}
