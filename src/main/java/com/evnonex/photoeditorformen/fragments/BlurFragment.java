/*
 * Shows a photo, lets the user blur it in a circular or linear shape, and saves the result. The
 * image comes from the "srcPath" argument. BlurTask copies and blurs it off the main thread and
 * hands the result to BlurUtil, which draws it over blurLayout and handles touches on the photo.
 * Releasing the seek bar starts a fresh BlurTask at the new intensity. The blur-type flags and
 * blurIntensity are shared state that each BlurTask reads when it finishes. "Done" runs SaveTask,
 * which captures squareLayout and reports the saved path to the listener; close and the back key
 * report a cancel instead.
 */
package com.evnonex.photoeditorformen.fragments;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.evnonex.photoeditorformen.R;
import com.evnonex.photoeditorformen.util.AppUtils;
import com.evnonex.photoeditorformen.util.BlurUtil;
import com.evnonex.photoeditorformen.util.GaussianBlur;
import com.evnonex.photoeditorformen.view.SquareImageView;
import com.evnonex.photoeditorformen.view.SquareRelativeLayout;

import java.lang.ref.WeakReference;

public class BlurFragment extends FileFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    public static final int LAYOUT_ID = R.layout.fragment_blur;
    /**
     * Second argument to GaussianBlur.fastblur. The default of 30 matches the seek bar's initial
     * progress, so the first blur and the slider agree.
     */
    private int blurIntensity = 30;
    /**
     * Read by BlurTask.onPostExecute to pick the type passed to BlurUtil, checked in the order
     * none, circular, linear. isCircularBlur starts true so the first blur is circular.
     * isProgressChanged is passed to BlurUtil.setBitmaps; once the slider moves it stays true.
     */
    private boolean isCircularBlur = true, isLinearBlur, isProgressChanged, isBlurNone;

    private BlurUtil blurUtil;
    /**
     * srcBitmap is the scaled original and is never blurred in place. tempBitmap is a mutable copy
     * made for each blur. finalBitmap is the blurred result now held by BlurUtil.
     */
    private Bitmap srcBitmap, finalBitmap, tempBitmap;
    private EffectsClickListner listner;

    private KProgressHUD progressHUD;

    @BindView(R.id.blur_photo)
    SquareImageView photo;
    @BindView(R.id.blur_layout_photo)
    SquareRelativeLayout squareLayout;
    @BindView(R.id.blur_intensity_seekbar)
    AppCompatSeekBar blurIntensitySeekBar;
    @BindView(R.id.text_blur_round)
    TextView circularBlur;
    @BindView(R.id.text_blur_linear)
    TextView linearBlur;
    @BindView(R.id.layout_blur)
    RelativeLayout blurLayout;
    @BindView(R.id.adjustLayout)
    RelativeLayout adjustLayout;
    @BindView(R.id.img_blur_clear)
    ImageView closeBlur;
    @BindView(R.id.img_blur_done)
    ImageView saveBlur;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LAYOUT_ID, container, false);

        ButterKnife.bind(this, view);

        // Built once and reused; showLoading and hideLoading bracket both BlurTask and SaveTask.
        progressHUD = KProgressHUD.create(getActivity()).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

        try {
            // Any failure, including missing arguments, leaves srcBitmap null and leads to removal
            // below.
            srcBitmap = getScaledBitamp(getArguments().getString("srcPath"), this.width);
        } catch (Exception e) {
            e.printStackTrace();
            srcBitmap = null;
        }

        if (srcBitmap != null) {
            photo.setImageBitmap(srcBitmap);
        } else {
            // Reports a cancel to the listener and removes the fragment, but setup below still
            // runs and the view is still returned.
            removeFragment();
        }

        blurUtil = new BlurUtil(this, blurLayout);

        photo.setOnTouchListener((view1, event) -> blurUtil.handleTouchEvent(event));

        // Highlights the circular option to match isCircularBlur's initial true before the first
        // blur finishes.
        activeCircular();

        new BlurTask().execute();

        closeBlur.setOnClickListener(this);
        saveBlur.setOnClickListener(this);
        circularBlur.setOnClickListener(this);
        linearBlur.setOnClickListener(this);
        // The listener is registered only after progress and max are set, so these calls do not
        // mark isProgressChanged. The slider range becomes 0 to 70.
        blurIntensitySeekBar.setProgress(30);
        blurIntensitySeekBar.setMax(70);
        blurIntensitySeekBar.setOnSeekBarChangeListener(this);

        return view;
    }


    private void clearBitmaps() {

        recycleBitmap(tempBitmap);
        recycleBitmap(finalBitmap);

    }

    private void hideLoading() {
        progressHUD.dismiss();
    }

    private void showLoading() {
        progressHUD.setCancellable(false);
        progressHUD.setLabel("Please wait...");
        progressHUD.setDetailsLabel("");
        progressHUD.show();
    }

    // Blur types passed to BlurUtil: 0 none, 1 linear, 2 circular
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_blur_clear: {
                deactiveAll();
                removeFragment();
            }
            break;
            case R.id.img_blur_done: {
                deactiveAll();
                // Stays disabled until SaveTask.onPostExecute, so a second tap cannot start a
                // parallel save.
                saveBlur.setEnabled(false);
                setResult();
            }
            break;
            case R.id.text_blur_round: {
                activeCircular();
                isBlurNone = false;
                isCircularBlur = true;
                isLinearBlur = false;
                adjustLayout.setVisibility(View.VISIBLE);
                // If blurLayout already has children, BlurUtil is already set up and only the type
                // needs changing. Otherwise a BlurTask runs, and its onPostExecute applies the
                // type from the flags set above.
                if (blurLayout.getChildCount() > 0) {
                    blurUtil.setBlurType(2);
                } else {
                    new BlurTask().execute();
                }

            }
            break;
            case R.id.text_blur_linear: {
                activeLinear();
                isBlurNone = false;
                isCircularBlur = false;
                isLinearBlur = true;
                adjustLayout.setVisibility(View.VISIBLE);
                if (blurLayout.getChildCount() > 0) {
                    blurUtil.setBlurType(1);
                } else {
                    new BlurTask().execute();
                }

            }
            break;
        }
    }


    private void deactiveAll() {
        setCompoundDrawableColor(circularBlur, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(linearBlur, textDeactiveColor, drawableDeactiveColor);
    }

    private void activeCircular() {

        setCompoundDrawableColor(circularBlur, activeColor, activeColor);
        setCompoundDrawableColor(linearBlur, textDeactiveColor, drawableDeactiveColor);

    }

    private void activeLinear() {
        setCompoundDrawableColor(circularBlur, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(linearBlur, activeColor, activeColor);
    }

    /**
     * SRC_IN paints each drawable's shape in a solid colour. getCompoundDrawables returns the four
     * side slots, and empty slots are null, so they are skipped.
     */
    private void setCompoundDrawableColor(TextView view, int textColor, int drawableColor) {
        view.setTextColor(textColor);
        for (Drawable drawable : view.getCompoundDrawables()) {
            if (drawable != null)
                drawable.setColorFilter(new PorterDuffColorFilter(drawableColor, PorterDuff.Mode.SRC_IN));
        }
    }


    /**
     * Inner class, so it reads and writes the fragment's bitmaps, intensity and flags directly.
     * Each run blurs the untouched srcBitmap, so results never compound.
     */
    private class BlurTask extends AsyncTask<Void, Void, Bitmap[]> {
        private Bitmap shown;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected Bitmap[] doInBackground(Void... voids) {
            try {
                // The previous result stays on screen until onPostExecute hands over this one and
                // recycles it there, so repeated drags don't keep old bitmaps around.
                shown = finalBitmap;
                // A mutable ARGB_8888 copy keeps srcBitmap unchanged for later blurs at other
                // intensities.
                tempBitmap = srcBitmap.copy(Bitmap.Config.ARGB_8888, true);
                finalBitmap = GaussianBlur.fastblur(tempBitmap, blurIntensity);
                recycleBitmap(tempBitmap);
                return new Bitmap[]{finalBitmap, finalBitmap};
            } catch (Exception e) {
                e.printStackTrace();
                // On failure BlurUtil keeps its previous bitmaps and type; onPostExecute only
                // hides the loader.
                return null;
            }

        }

        @Override
        protected void onPostExecute(Bitmap[] result) {
            super.onPostExecute(result);

            hideLoading();

            if (result != null) {
                // setBitmaps must come before initBlurUtil and setBlurType, which work on the
                // bitmaps just handed over.
                blurUtil.setBitmaps(isProgressChanged, result[0], result[1]);
                recycleBitmap(shown);
                blurUtil.initBlurUtil();

                if (isBlurNone) {
                    blurUtil.setBlurType(0);
                } else if (isCircularBlur) {
                    blurUtil.setBlurType(2);
                } else if (isLinearBlur) {
                    blurUtil.setBlurType(1);
                }
            }

        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only records the value; the blur reruns once in onStopTrackingTouch rather than on every
        // step of a drag.
        blurIntensity = progress;

        isProgressChanged = true;

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        new BlurTask().execute();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Back key cancels the effect and removes this fragment
        View mainView = getView();

        if (mainView != null) {
            // The root view must be focusable in touch mode and hold focus, or its key listener
            // gets no events.
            mainView.setFocusableInTouchMode(true);
            mainView.requestFocus();
            mainView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Acting only on ACTION_UP handles one press once. Returning true consumes the
                    // back key so the activity does not also handle it.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                        if (listner != null)
                            listner.onEffectCancel();
                        try {
                            // commit throws once the activity's state is saved; the fallback
                            // commitAllowingStateLoss still removes the fragment.
                            getActivity().getSupportFragmentManager().beginTransaction().remove(BlurFragment.this).commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                            getActivity().getSupportFragmentManager().beginTransaction().remove(BlurFragment.this).commitAllowingStateLoss();
                        }
                        return true;
                    } else {
                        return false;
                    }

                }
            });
        }
    }

    private class SaveTask extends AsyncTask<Void, Void, String> {

        private Bitmap resultBitmap;
        /**
         * Only a weak reference is held until onPreExecute; the strong field below is set there
         * for onPostExecute.
         */
        private final WeakReference<SquareRelativeLayout> reference;
        private SquareRelativeLayout layout;

        public SaveTask(SquareRelativeLayout layout) {
            this.reference = new WeakReference<>(layout);
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showLoading();

            layout = reference.get();
            if (layout != null) {

                // The capture happens on the main thread before the background save. It includes
                // the photo and the blur overlay drawn inside squareLayout. The cache must live
                // until onPostExecute, where it is destroyed.
                layout.setDrawingCacheEnabled(true);
                resultBitmap = layout.getDrawingCache();

            }
        }

        @Override
        protected String doInBackground(Void... params) {
            String filePath = null;
            try {
                if (resultBitmap != null) {

                    // Quality 100. filePath stays null if saving throws or nothing was captured.
                    filePath = saveImageToSdcard(getActivity(), AppUtils.BLUR, 100, resultBitmap);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return filePath;

        }

        @Override
        protected void onPostExecute(String filePath) {
            super.onPostExecute(filePath);

            hideLoading();

            // Runs whether or not the save succeeded. srcBitmap is taken off the photo first,
            // which stays on screen until the removal runs; the saved image came from the cache.
            photo.setImageBitmap(null);
            recycleBitmap(srcBitmap);
            clearBitmaps();
            saveBlur.setEnabled(true);

            if (layout != null) {
                layout.destroyDrawingCache();
            }

            // A saved path is reported as applied. A null path goes through removeFragment, which
            // the listener sees as a cancel.
            if (filePath != null)

                setResult(filePath);

            else
                removeFragment();


        }
    }


    private void setResult() {
        try {
            // Any exception while starting the save is treated as a cancel and removes the
            // fragment.
            new SaveTask(squareLayout).execute();
        } catch (Exception e) {
            e.printStackTrace();
            removeFragment();
        }
    }


    /**
     * Differs from removeFragment only in the callback: onEffectApplied with the saved path
     * instead of onEffectCancel.
     */
    private void setResult(String filePath) {
        if (listner != null)
            listner.onEffectApplied(filePath);

        try {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        } catch (Exception e) {
            e.printStackTrace();
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }

    }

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

    /**
     * Optional; every callback site checks for null, so the fragment works without a listener.
     */
    public void setOnEfectClickListner(EffectsClickListner listner) {
        this.listner = listner;
    }

    public interface EffectsClickListner {
        void onEffectCancel();

        void onEffectApplied(String filePath);
    }

}
