/*
 * Hosts a photo-adjustment screen that previews one GPU filter at a time over an image and saves
 * the result. onCreateView loads the image named in the arguments. Each tab click goes through
 * onClick, which sets the slider range and offset flags before switchTofilter installs a filter
 * and its adjuster, and slider moves reach that adjuster through onProgressChanged. The two done
 * buttons start SaveTask, which renders the filtered bitmap off the UI thread, saves it and
 * reloads the saved file as the new source under a plain filter, so each save bakes the current
 * adjustment in before the next one is layered on. A registered listener hears either the saved
 * path or a cancel.
 */
package com.evnonex.photoeditorformen.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.Log;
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
import com.evnonex.photoeditorformen.util.GPUImageFilterTools;

import java.io.File;
import java.lang.ref.WeakReference;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class AdjustFragment extends FileFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    public static final int LAYOUT_ID = R.layout.fragment_adjust;
    @BindView(R.id.adjust_seekbar)
    AppCompatSeekBar adjustSeekBar;
    @BindView(R.id.img_done)
    ImageView imgDone;
    @BindView(R.id.img_clear)
    ImageView imgClear;
    @BindView(R.id.img_adjust_done)
    ImageView imgAdjustDone;
    @BindView(R.id.img_adjust_clear)
    ImageView imgAdjustClear;
    @BindView(R.id.adjustLayout)
    RelativeLayout adjustLayout;
    @BindView(R.id.gpuimage)
    GPUImageView mGPUImageView;
    @BindView(R.id.text_brightness)
    TextView txtBrightness;
    @BindView(R.id.text_contrast)
    TextView txtContrast;
    @BindView(R.id.text_saturation)
    TextView txtSaturation;
    @BindView(R.id.text_hue)
    TextView txtHue;
    @BindView(R.id.text_sharpen)
    TextView txtSharpen;
    @BindView(R.id.text_highlights)
    TextView txtHighlights;
    @BindView(R.id.text_shadows)
    TextView txtShadows;
    @BindView(R.id.text_vignette)
    TextView txtVignette;
    /**
     * Receives the outcome of the screen; may be null, and every call site checks it before use.
     */
    private EffectsClickListner listner;
    /**
     * Replaced together with mFilter in switchTofilter, so slider values reach the filter
     * currently installed.
     */
    private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;
    private GPUImageFilter mFilter;
    private Context mContext;
    /**
     * Source image shown in the preview; after each save SaveTask points it at the saved file.
     */
    private Uri srcUri;
    /**
     * Slider maximum for the current tab: 50 for brightness and vignette, 75 for contrast, 100
     * otherwise; onClick resets it to 100 before each case.
     */
    private int maxProgress = 100;
    /**
     * Tell onProgressChanged to add 25 to the slider value; at most one is true at a time, because
     * onClick clears both before setting either.
     */
    private boolean isBrightness, isContrast;
    private KProgressHUD progressHUD;
    private String resultPath;
    /**
     * Set by img_done (true) and img_adjust_done (false); SaveTask reads it to decide whether to
     * stay open after saving or to hand the path to the listener and close.
     */
    private boolean isPreview;
    /**
     * Decoded only to measure the image's aspect ratio; the preview itself loads from srcUri.
     */
    private Bitmap srcBitmap;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(LAYOUT_ID, container, false);
        // Fills the @BindView fields, so it must run before any of them is used below.
        ButterKnife.bind(this, view);

        mContext = getActivity();

        progressHUD = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

        // Both "srcPath" and "srcUri" are expected in the arguments: the path is decoded to a
        // bitmap, and the URI feeds the preview.
        String srcPath = getArguments().getString("srcPath");
        srcUri = Uri.parse(getArguments().getString("srcUri"));

        // A decode failure becomes a null bitmap, so the check below closes the fragment instead
        // of crashing.
        try {
            srcBitmap = getScaledBitamp(srcPath, width);
        } catch (Exception e) {
            e.printStackTrace();
            srcBitmap = null;
        }

        if (srcUri != null && srcBitmap != null) {

            // The float cast keeps the fraction: a 1200x800 image gives 1.5, where integer
            // division would give 1.
            float ratio = ((float) srcBitmap.getWidth() / srcBitmap.getHeight());

            recycleBitmap(srcBitmap);

            mGPUImageView.setImage(srcUri);
            mGPUImageView.setRatio(ratio);

        } else {
            // Without a usable image there is nothing to preview, so the listener is told to
            // cancel and the fragment removes itself.
            removeFragment();
        }

        txtBrightness.setOnClickListener(this);
        txtContrast.setOnClickListener(this);
        txtSaturation.setOnClickListener(this);
        txtHue.setOnClickListener(this);
        txtSharpen.setOnClickListener(this);
        txtHighlights.setOnClickListener(this);
        txtShadows.setOnClickListener(this);
        txtVignette.setOnClickListener(this);

        adjustSeekBar.setOnSeekBarChangeListener(this);

        imgDone.setOnClickListener(this);
        imgClear.setOnClickListener(this);
        imgAdjustClear.setOnClickListener(this);
        imgAdjustDone.setOnClickListener(this);

        // Opens on the brightness tab so the slider panel and a filter are in place from the
        // start.
        applyBrightness();

        return view;
    }

    /**
     * Same steps as the brightness case in onClick, used for the initial tab; the 50 maximum plus
     * the 25 offset in onProgressChanged gives the adjuster 25 to 75.
     */
    private void applyBrightness() {
        isBrightness = true;
        maxProgress = 50;
        activeBrightness();
        switchTofilter(GPUImageFilterTools.createFilterForType(mContext, GPUImageFilterTools.FilterType.BRIGHTNESS),maxProgress);
    }

    /**
     * Cancel path shared by the clear button, a failed load and a failed save.
     */
    private void removeFragment() {
        if (listner != null) {
            listner.onEffectCancel();
        }
        // commit throws once the activity has saved its state; the fallback
        // commitAllowingStateLoss still removes the fragment, at the cost of that change possibly
        // being lost on restore.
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
        // The root view is made focusable in touch mode and given focus so that it receives the
        // back key.
        View view = getView();
        if (view != null) {
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.setOnKeyListener((v, keyCode, event) -> {
                // Acts on key release only, so one press, which delivers both a down and an up
                // event, cancels once; returning true consumes the event so the activity does not
                // also handle back.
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
    public void onClick(View v) {

        // Resetting the range and both offset flags first means each case starts clean and only
        // the brightness, contrast and vignette cases change them; the done buttons leave
        // maxProgress at 100 for SaveTask.
        maxProgress = 100;
        isBrightness = false;
        isContrast = false;

        switch (v.getId()) {
            case R.id.img_done:
                // Preview save: bakes the adjustment into a new file but keeps the screen open for
                // further edits.
                isPreview = true;
                new SaveTask(this).execute();
                break;

            case R.id.img_adjust_done:
                // Final save: SaveTask hands the saved path to the listener and closes the
                // fragment.
                isPreview = false;

                deactiveAll();

                new SaveTask(this).execute();
                break;

            case R.id.img_adjust_clear:

                deactiveAll();

                removeFragment();
                break;

            case R.id.text_brightness:
                isBrightness = true;
                maxProgress = 50;
                activeBrightness();
                switchTofilter(
                        GPUImageFilterTools.createFilterForType(mContext, GPUImageFilterTools.FilterType.BRIGHTNESS),maxProgress);
                break;

            case R.id.text_contrast:
                isContrast = true;
                // With the 25 offset the adjuster receives 25 to 100; the thumb starts at 75/2 =
                // 37, which sends 62.
                maxProgress = 75;
                activeContrast();
                switchTofilter(
                        GPUImageFilterTools.createFilterForType(mContext, GPUImageFilterTools.FilterType.CONTRAST),maxProgress);
                break;

            case R.id.text_saturation:
                activeSaturation();
                switchTofilter(
                        GPUImageFilterTools.createFilterForType(mContext, GPUImageFilterTools.FilterType.SATURATION), maxProgress);
                break;

            case R.id.text_sharpen:
                activeSharpen();
                switchTofilter(
                        GPUImageFilterTools.createFilterForType(mContext, GPUImageFilterTools.FilterType.SHARPEN), maxProgress);
                break;

            case R.id.text_hue:
                activeHue();
                switchTofilter(
                        GPUImageFilterTools.createFilterForType(mContext, GPUImageFilterTools.FilterType.HUE), maxProgress);
                break;

            case R.id.text_highlights:
                activeHighlights();
                // The highlights tab drives the WHITE_BALANCE filter type.
                switchTofilter(
                        GPUImageFilterTools.createFilterForType(mContext, GPUImageFilterTools.FilterType.WHITE_BALANCE),maxProgress);
                break;

            case R.id.text_shadows:
                activeShadows();
                switchTofilter(
                        GPUImageFilterTools.createFilterForType(mContext, GPUImageFilterTools.FilterType.HIGHLIGHT_SHADOW),
                        maxProgress);
                break;

            case R.id.text_vignette:
                // Vignette has a 50 maximum but no offset, so the adjuster receives 0 to 50,
                // starting at 25.
                maxProgress = 50;
                activeVignette();
                switchTofilter(
                        GPUImageFilterTools.createFilterForType(mContext, GPUImageFilterTools.FilterType.VIGNETTE), maxProgress);
                break;
            default:
                break;
        }

    }

    private void showLoading() {
        // Not cancellable, so the spinner stays up until SaveTask calls hideLoading.
        progressHUD.setCancellable(false);
        progressHUD.setLabel("Please wait...");
        progressHUD.setDetailsLabel("");
        progressHUD.show();
    }

    /**
     * Success path: the listener gets the saved path before the fragment removes itself, using the
     * same commit fallback as removeFragment.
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
     * Greys every tab; used when leaving the panel through either adjust button.
     */
    private void deactiveAll() {
        setCompoundDrawableColor(txtBrightness, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtContrast, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtSaturation, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtSharpen, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtHue, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtHighlights, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtShadows, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtVignette, textDeactiveColor, drawableDeactiveColor);
    }

    /**
     * Each active* method greys seven of the eight tabs and paints the remaining one with
     * activeColor for both its text and its icon.
     */
    private void activeVignette() {
        setCompoundDrawableColor(txtBrightness, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtContrast, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtSaturation, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtSharpen, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtHue, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtHighlights, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtShadows, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtVignette, activeColor, activeColor);
    }

    private void activeShadows() {
        setCompoundDrawableColor(txtBrightness, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtContrast, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtSaturation, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtSharpen, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtHue, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtHighlights, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtShadows, activeColor, activeColor);
        setCompoundDrawableColor(txtVignette, textDeactiveColor, drawableDeactiveColor);
    }

    private void activeHighlights() {
        setCompoundDrawableColor(txtBrightness, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtContrast, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtSaturation, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtSharpen, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtHue, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtHighlights, activeColor, activeColor);
        setCompoundDrawableColor(txtShadows, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtVignette, textDeactiveColor, drawableDeactiveColor);
    }

    private void activeSharpen() {
        setCompoundDrawableColor(txtBrightness, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtContrast, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtSaturation, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtSharpen, activeColor, activeColor);
        setCompoundDrawableColor(txtHue, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtHighlights, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtShadows, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtVignette, textDeactiveColor, drawableDeactiveColor);
    }

    private void activeHue() {
        setCompoundDrawableColor(txtBrightness, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtContrast, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtSaturation, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtSharpen, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtHue, activeColor, activeColor);
        setCompoundDrawableColor(txtHighlights, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtShadows, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtVignette, textDeactiveColor, drawableDeactiveColor);
    }

    private void activeSaturation() {
        setCompoundDrawableColor(txtBrightness, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtContrast, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtSaturation, activeColor, activeColor);
        setCompoundDrawableColor(txtSharpen, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtHue, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtHighlights, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtShadows, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtVignette, textDeactiveColor, drawableDeactiveColor);
    }

    private void activeContrast() {
        setCompoundDrawableColor(txtBrightness, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtContrast, activeColor, activeColor);
        setCompoundDrawableColor(txtSaturation, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtSharpen, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtHue, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtHighlights, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtShadows, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtVignette, textDeactiveColor, drawableDeactiveColor);
    }

    private void activeBrightness() {
        setCompoundDrawableColor(txtBrightness, activeColor, activeColor);
        setCompoundDrawableColor(txtContrast, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtSaturation, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtSharpen, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtHue, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtHighlights, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtShadows, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(txtVignette, textDeactiveColor, drawableDeactiveColor);
    }

    /**
     * Tints each non-null compound drawable of the TextView; SRC_IN keeps the icon's shape and
     * alpha and fills it with drawableColor.
     */
    private void setCompoundDrawableColor(TextView textView, int textColor, int drawableColor) {
        textView.setTextColor(textColor);
        for (Drawable drawable : textView.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(drawableColor, PorterDuff.Mode.SRC_IN));
            }
        }
    }

    /**
     * Shows the slider panel, centres the thumb at half of max, and installs the filter with
     * a fresh adjuster, set to the thumb's value, when it changes.
     */
    private void switchTofilter(GPUImageFilter filter,int max) {
        // The thumb is recentred on every call, even when the current filter is kept.
        adjustLayout.setVisibility(View.VISIBLE);
        adjustSeekBar.setMax(max);
        adjustSeekBar.setProgress(max/2);
        try {
            // A filter is replaced only when none is installed or the new one is of another class,
            // so tapping the active tab again keeps the filter and its adjuster and only recentres
            // the slider; a null filter never replaces an installed one.
            if (mFilter == null
                    || (filter != null && !mFilter.getClass().equals(filter.getClass()))) {
                mFilter = filter;
                mGPUImageView.setFilter(mFilter);
                mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(mFilter);
                // setProgress above ran before the new adjuster existed, so any change it reported
                // reached the old one; this call gives the new adjuster the current thumb value.
                onProgressChanged(adjustSeekBar, adjustSeekBar.getProgress(), false);
            }
            mGPUImageView.requestRender();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        Log.d("progress value : ",""+progress);

        // Worked example: on the brightness tab the thumb starts at 50/2 = 25 and the adjuster
        // receives 50; the whole range 0 to 50 maps to 25 to 75.
        if (isBrightness) {
            progress = 25 + progress;
        } else if (isContrast) {
            progress = 25 + progress;
        }

        // Null during the first switchTofilter call, when setProgress fires this before any
        // adjuster exists.
        if (mFilterAdjuster != null) {
            mFilterAdjuster.adjust(progress);
        }
        mGPUImageView.requestRender();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    private void hideLoading() {
        progressHUD.dismiss();
    }

    /**
     * Results and cancels are dropped while no listener is set, so this must be called before the
     * user acts.
     */
    public void setOnEfectClickListner(EffectsClickListner listner) {
        this.listner = listner;
    }

    /**
     * Callback to the host: onEffectApplied gets the saved file path after a final save, and
     * onEffectCancel fires on back, the clear button, or a failed load or save.
     */
    public interface EffectsClickListner {
        void onEffectApplied(String path);

        void onEffectCancel();
    }

    /**
     * Static with a weak reference so a running save does not keep a closed fragment alive; each
     * step rechecks that the fragment still exists.
     */
    private static class SaveTask extends AsyncTask<Void, Void, String> {

        private WeakReference<AdjustFragment> reference;
        /**
         * Filtered bitmap rendered in doInBackground; stays null if rendering fails.
         */
        private Bitmap resultBitmap;

        public SaveTask(AdjustFragment referenceNeeded) {
            reference = new WeakReference<>(referenceNeeded);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (reference.get() != null) {
                reference.get().showLoading();
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            if (reference.get() != null) {
                try {
                    // Renders the image with the currently installed filter on the background
                    // thread, away from the UI.
                    resultBitmap = reference.get().mGPUImageView.getGPUImage().getBitmapWithFilterApplied();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (resultBitmap != null) {
                        // Returns the saved file's path, or null when rendering produced nothing
                        // or saving threw.
                        return reference.get().saveImageToSdcard(reference.get().getActivity(), AppUtils.ADJUST, 100, resultBitmap);
                    } else {
                        return null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (reference.get() != null) {
                try {
                    // A failed save delivers null, and new File(null) throws NullPointerException.
                    // That failure therefore lands in the catch below, which hides the spinner and
                    // closes the fragment through removeFragment.
                    reference.get().srcUri = Uri.fromFile(new File(s));

                    // Kept so the final branch below can hand this path to the listener.
                    reference.get().resultPath = s;

                    reference.get().hideLoading();

                    // The saved file becomes the new source, so the preview now shows the
                    // adjustment baked in.
                    reference.get().mGPUImageView.setImage(reference.get().srcUri);

                    // Installs a plain GPUImageFilter so the baked adjustment is not applied a
                    // second time; because its class differs from every tab filter, the next tab
                    // tap installs a fresh filter on top of the saved image.
                    reference.get().switchTofilter(new GPUImageFilter(),reference.get().maxProgress);

                    // Hidden after switchTofilter made it visible, so no slider shows until a tab
                    // is chosen again.
                    reference.get().adjustLayout.setVisibility(View.INVISIBLE);

                    // A preview save stops here and leaves the screen open; a final save delivers
                    // the path or cancels.
                    if (!reference.get().isPreview) {
                        if (reference.get().resultPath != null) {
                            reference.get().recycleBitmap(reference.get().srcBitmap);

                            reference.get().setResult(reference.get().resultPath);
                        } else {
                            reference.get().removeFragment();
                        }
                    }
                } catch (Exception e) {
                    // Any failure here, including a null path, ends the screen as a cancel.
                    e.printStackTrace();
                    reference.get().hideLoading();
                    reference.get().removeFragment();
                }
            }
        }
    }

}
