/*
 * Loads the picture named by the srcPath argument into the crop view, or cancels at once when it
 * can't be loaded. The ratio labels set the crop view's mode or custom ratio, and activeRatio
 * tints the chosen one. Done runs SaveTask: it takes the crop on the main thread and writes it on
 * a background thread. Then setResult hands the path to onEffectApplied, or a null path goes to
 * the cancel path. The listener is only notified if it was set through setOnEfectClickListner.
 */
package com.evnonex.photoeditorformen.fragments;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.isseiaoki.simplecropview.CropImageView;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.evnonex.photoeditorformen.R;
import com.evnonex.photoeditorformen.util.AppUtils;

/**
 * Crops the photo to the frame of the chosen ratio. Done saves the framed region and passes its
 * path to the listener; close or Back calls onEffectCancel. Both paths remove this fragment.
 */
public class CropFragment extends FileFragment implements View.OnClickListener {

    public static final int LAYOUT_ID = R.layout.fragment_crop;
    @BindView(R.id.cropImageView)
    CropImageView mCropView;
    @BindView(R.id.text_crop_original)
    TextView txtCropOriginal;
    @BindView(R.id.text_crop_1_1)
    TextView txtCrop1_1;
    @BindView(R.id.text_crop_2_1)
    TextView txtCrop2_1;
    @BindView(R.id.text_crop_2_3)
    TextView txtCrop2_3;
    @BindView(R.id.text_crop_4_3)
    TextView txtCrop4_3;
    @BindView(R.id.text_crop_4_5)
    TextView txtCrop4_5;
    @BindView(R.id.text_crop_16_9)
    TextView txtCrop16_9;
    @BindView(R.id.text_crop_9_16)
    TextView txtCrop9_16;
    @BindView(R.id.text_crop_3_4)
    TextView txtCrop3_4;
    @BindView(R.id.img_crop_done)
    ImageView saveCrop;
    @BindView(R.id.img_crop_clear)
    ImageView cancelCrop;
    private Bitmap srcBitmap;
    private KProgressHUD progressHUD;
    /**
     * May stay null; done and cancel then remove the fragment without telling anyone.
     */
    private EffectsClickListner listner;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LAYOUT_ID, container, false);
        ButterKnife.bind(this, view);

        progressHUD = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

        // A missing argument bundle or a failed load is caught here and leaves srcBitmap null.
        try {
            srcBitmap = getScaledBitamp(getArguments().getString("srcPath"), width);
        } catch (Exception e) {
            e.printStackTrace();
            srcBitmap = null;
        }

        if (srcBitmap != null) {
            mCropView.setImageBitmap(srcBitmap);
        } else {
            // The removal is committed, not carried out at once, so the setup below still runs on
            // the bound views.
            removeFragment();
        }

        // All ratio labels and both action buttons share this fragment's onClick.
        for (TextView ratio : ratios()) {
            ratio.setOnClickListener(this);
        }
        saveCrop.setOnClickListener(this);
        cancelCrop.setOnClickListener(this);

        // Starts on the picture's own frame, matching the original label tinted next.
        mCropView.setCropMode(CropImageView.CropMode.FIT_IMAGE);
        activeRatio(txtCropOriginal);

        return view;
    }

    private TextView[] ratios() {
        return new TextView[]{txtCropOriginal, txtCrop1_1, txtCrop2_1, txtCrop2_3, txtCrop4_3, txtCrop4_5,
                txtCrop16_9, txtCrop9_16, txtCrop3_4};
    }

    @Override
    public void onClick(View view) {
        // Close and done return before activeRatio, so their icons are never tinted as a ratio;
        // each ratio case breaks out to tint the tapped label.
        switch (view.getId()) {
            case R.id.img_crop_clear:
                removeFragment();
                return;
            case R.id.img_crop_done:
                // Disabled so a second tap can't start another save; SaveTask enables it again.
                saveCrop.setEnabled(false);
                new SaveTask().execute();
                return;
            case R.id.text_crop_original:
                mCropView.setCropMode(CropImageView.CropMode.FIT_IMAGE);
                break;
            case R.id.text_crop_1_1:
                mCropView.setCropMode(CropImageView.CropMode.SQUARE);
                break;
            case R.id.text_crop_2_1:
                // 2:1, 2:3 and 4:5 have no preset mode, so they are set as a custom
                // width-to-height ratio.
                mCropView.setCustomRatio(2, 1);
                break;
            case R.id.text_crop_2_3:
                mCropView.setCustomRatio(2, 3);
                break;
            case R.id.text_crop_4_3:
                mCropView.setCropMode(CropImageView.CropMode.RATIO_4_3);
                break;
            case R.id.text_crop_4_5:
                mCropView.setCustomRatio(4, 5);
                break;
            case R.id.text_crop_16_9:
                mCropView.setCropMode(CropImageView.CropMode.RATIO_16_9);
                break;
            case R.id.text_crop_9_16:
                mCropView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                break;
            case R.id.text_crop_3_4:
                mCropView.setCropMode(CropImageView.CropMode.RATIO_3_4);
                break;
        }
        // Only the ratio labels get here, and they are all TextViews, so the cast holds.
        activeRatio((TextView) view);
    }

    /**
     * Tints the chosen ratio and greys the others.
     */
    private void activeRatio(TextView selected) {
        for (TextView ratio : ratios()) {
            int color = ratio == selected ? activeColor : textDeactiveColor;
            ratio.setTextColor(color);
            // getCompoundDrawables gives four slots (left, top, right, bottom) and empty ones are
            // null. SRC_IN keeps each icon's shape and gives it the chosen colour.
            for (Drawable drawable : ratio.getCompoundDrawables()) {
                if (drawable != null)
                    drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        View view = getView();
        if (view != null) {
            // The root view must hold focus to receive the back key; returning true consumes it.
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.setOnKeyListener((v, keyCode, event) -> {
                // The back key reaches this listener on both press and release; acting only on
                // ACTION_UP removes the fragment once.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    removeFragment();
                    return true;
                }
                return false;
            });
        }
    }

    private void showLoading() {
        // The dialog can't be cancelled, so it stays up until onPostExecute hides it.
        progressHUD.setCancellable(false);
        progressHUD.setLabel("Please wait...");
        progressHUD.setDetailsLabel("");
        progressHUD.show();
    }

    private void hideLoading() {
        progressHUD.dismiss();
    }

    private void setResult(String path) {
        if (listner != null)
            listner.onEffectApplied(path);

        // commit throws once the activity has saved its state; the fallback still removes the
        // fragment but accepts that the removal may be lost if the state is restored.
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

        // Same removal as setResult; the two differ only in which listener method is called.
        try {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        } catch (Exception e) {
            e.printStackTrace();
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    public void setOnEfectClickListner(EffectsClickListner listner) {
        this.listner = listner;
    }

    /**
     * onEffectApplied receives the saved file's path; onEffectCancel is called for close, Back, a
     * failed load and a failed crop or save.
     */
    public interface EffectsClickListner {
        void onEffectApplied(String path);

        void onEffectCancel();
    }

    /**
     * Takes the framed region on the main thread and saves it under AppUtils.CROP off it. A null
     * path, from a failed crop or save, ends through the cancel path.
     */
    private class SaveTask extends AsyncTask<Void, Void, String> {
        /**
         * Written in onPreExecute and read in doInBackground and onPostExecute, which AsyncTask
         * calls in that order.
         */
        private Bitmap resultBitmap;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
            try {
                // An exception here leaves resultBitmap null, which doInBackground turns into a
                // null path.
                resultBitmap = mCropView.getCroppedBitmap();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            return resultBitmap != null ? saveImageToSdcard(getActivity(), AppUtils.CROP, 100, resultBitmap) : null;
        }

        @Override
        protected void onPostExecute(String path) {
            super.onPostExecute(path);
            hideLoading();
            // Recycled whether or not the save worked, since only the path is passed on.
            recycleBitmap(resultBitmap);
            saveCrop.setEnabled(true);
            if (path != null) {
                setResult(path);
            } else {
                removeFragment();
            }
        }
    }
}
