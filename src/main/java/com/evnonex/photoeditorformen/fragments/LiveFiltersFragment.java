/*
 * Lets the user preview GPU filters on an image and save the filtered result. onCreateView reads
 * the source path and uri from the arguments and decodes a scaled bitmap only to set the preview's
 * aspect ratio. It then shows a spinner and loads the uri into the GPU view after a one-second
 * delay. Tapping a thumbnail in the horizontal list builds a filter for that position and sets it
 * on the view, while the done button saves the rendered bitmap on a background task. Results reach
 * the host through EffectsClickListner, and the fragment then removes itself.
 */
package com.evnonex.photoeditorformen.fragments;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.evnonex.photoeditorformen.R;
import com.evnonex.photoeditorformen.adapters.FiltersAdapter;
import com.evnonex.photoeditorformen.util.AppUtils;
import com.evnonex.photoeditorformen.util.GPUImageFilterTools;
import com.evnonex.photoeditorformen.util.RecyclerItemClickListener;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class LiveFiltersFragment extends FileFragment
        implements View.OnClickListener {
    public static final int LAYOUT_ID = R.layout.fragment_livefilters;
    @BindView(R.id.gpu_livefilter)
    GPUImageView mGPUImageView;
    @BindView(R.id.img_livefilters_clear)
    ImageView filterCancelBtn;
    @BindView(R.id.img_livefilters_done)
    ImageView filterDoneBtn;
    /**
     * Filter currently on the view; it stays null until the first thumbnail tap.
     */
    GPUImageFilter mFilter;
    @BindView(R.id.live_filters_gallery)
    RecyclerView filtersList;
    private Uri srcUri;
    private String srcPath;
    private Bitmap srcBitmap;
    private KProgressHUD progressHUD;
    /**
     * Optional host callback. When it is null the fragment still removes itself but reports
     * nothing.
     */
    private EffectsClickListner listner;
    private int[] image_effects = {
            R.drawable.old,
            R.drawable.amaro,
            R.drawable.brannan,
            R.drawable.earlybird,
            R.drawable.hefe,
            R.drawable.hudson,
            R.drawable.inkwell,
            R.drawable.lomo,
            R.drawable.lord_kelvin,
            R.drawable.nashville,
            R.drawable.rise,
            R.drawable.sierra,
            R.drawable.sutro,
            R.drawable.toaster,
            R.drawable.valencial,
            R.drawable.xproll};


    private Handler handler = new Handler();
    /**
     * Countdown in seconds before the image loads. Starting at 1, the first run hides the spinner
     * and loads the image; the else branch reposts every second only when the count starts higher.
     */
    private int DELAY_TIME = 1;
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {

            DELAY_TIME--;
            if (DELAY_TIME == 0) {
                hideLoading();
                // Loads the full image from the uri into the GPU view; only the aspect ratio came
                // from the decoded bitmap.
                mGPUImageView.setImage(srcUri);
                handler.removeCallbacks(runnable);

            } else {
                handler.postDelayed(runnable, 1000);
            }
        }
    };
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_livefilters, container, false);

        // Binding must come before initViews, which sets listeners on the bound views.
        ButterKnife.bind(this, v);

        initViews();

        // One spinner is shared by the initial load and SaveTask, and showLoading makes it
        // non-cancellable.
        progressHUD = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

        srcPath = getArguments().getString("srcPath");
        srcUri = Uri.parse(getArguments().getString("srcUri"));

        try {
            // width is inherited from FileFragment. Any decode failure leaves srcBitmap null, so
            // the fragment closes below.
            srcBitmap = getScaledBitamp(srcPath, width);
        } catch (Exception e) {
            e.printStackTrace();
            srcBitmap = null;
        }

        if (srcUri == null || srcBitmap == null) {
            removeFragment();
        } else {
            // Ratio is width over height; for example, 1200 x 800 gives 1.5. The bitmap is handed
            // to recycleBitmap right after, since only its size was needed.
            float ratio = (float) srcBitmap.getWidth() / srcBitmap.getHeight();
            recycleBitmap(srcBitmap);
            mGPUImageView.setRatio(ratio);
        }
        showLoading();
        handler.postDelayed(runnable,1000);//Will call runnable after 1 second

        return v;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initViews() {
        filterCancelBtn.setOnClickListener(this);
        filterDoneBtn.setOnClickListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        filtersList.setLayoutManager(linearLayoutManager);
        FiltersAdapter filtersAdapter = new FiltersAdapter(getActivity(), image_effects);
        filtersList.setAdapter(filtersAdapter);
        // The tapped position goes unchanged to GPUImageFilterTools, so the list position decides
        // which filter a thumbnail applies.
        filtersList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), (view1, position) -> Image_effect(position)));
    }

    /**
     * Reports the cancel to the listener before removing the fragment.
     */
    private void removeFragment() {
        if (listner != null)
            listner.onEffectCancel();

        // commit throws once the activity has saved its state. The fallback,
        // commitAllowingStateLoss, still removes the fragment, but that removal can be lost if the
        // state is restored.
        try {
            getActivity().getSupportFragmentManager().
                    beginTransaction().remove(this).commit();
        } catch (Exception ex) {
            ex.printStackTrace();
            getActivity().getSupportFragmentManager().
                    beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        View view = getView();

        if (view != null) {
            // The view must be focusable and focused to receive key events; otherwise back would
            // go straight to the activity.
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.setOnKeyListener((v, keyCode, event) -> {
                // Acts on key-up only. Back closes the fragment as removeFragment does and returns
                // true to consume the event; other keys return false and pass on.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (listner != null)
                            listner.onEffectCancel();

                        try {
                            getActivity().getSupportFragmentManager().
                                    beginTransaction().remove(LiveFiltersFragment.this).commit();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            getActivity().getSupportFragmentManager().
                                    beginTransaction().remove(LiveFiltersFragment.this).commitAllowingStateLoss();
                        }
                        return true;
                    }
                }
                return false;
            });
        }
    }

    /**
     * Returns a same-size copy with corners rounded at a 12 px radius. An opaque rounded rectangle
     * is drawn first, then SRC_IN draws the bitmap only where that shape has alpha, leaving the
     * corners transparent.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // Under SRC_IN only this color's full alpha matters; its RGB is covered by the bitmap.
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = 12;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_livefilters_clear:
                removeFragment();
                break;

            case R.id.img_livefilters_done:
                // The button stays disabled until SaveTask finishes, so repeated taps cannot start
                // several saves.
                filterDoneBtn.setEnabled(false);
                new SaveTask().execute();
                break;
        }
    }

    /**
     * Hands the saved file path to the listener, then removes the fragment with the same commit
     * fallback as removeFragment.
     */
    private void setResult(String path) {
        
        if (listner != null)
            listner.onEffectApplied(path);

        try {
            getActivity().getSupportFragmentManager().
                    beginTransaction().remove(this).commit();
        } catch (Exception ex) {
            ex.printStackTrace();
            getActivity().getSupportFragmentManager().
                    beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    protected void Image_effect(int position) {
        // The filter arrives through a callback. requestRender then redraws the preview with
        // whatever filter is current after the switch.
        new GPUImageFilterTools().Applyeffects(position, getActivity().getApplicationContext(), filter -> {
            switchFilterTo(filter);
            mGPUImageView.requestRender();
        });
    }

    private void switchFilterTo(final GPUImageFilter filter) {
        try {
            // The filter is replaced only if none is set yet, or the new one is non-null and of a
            // different class. A null filter, or one of the same class, keeps the current filter.
            if (mFilter == null
                    || (filter != null && !mFilter.getClass().equals(filter.getClass()))) {
                mFilter = filter;
                mGPUImageView.setFilter(mFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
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

    public void setOnEfectClickListner(EffectsClickListner listner) {
        this.listner = listner;
    }

    /**
     * Host callbacks: onEffectApplied gets the saved file path. onEffectCancel runs on the cancel
     * button, the back key, a failed load or a failed save.
     */
    public interface EffectsClickListner {
        void onEffectApplied(String path);

        void onEffectCancel();
    }

    /**
     * Renders and saves the filtered image off the UI thread, with the spinner shown from
     * onPreExecute until onPostExecute.
     */
    private class SaveTask extends AsyncTask<Void, Void, String> {
        private Bitmap resultBitmap;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                // Any render failure leaves resultBitmap null, which becomes a null result below.
                resultBitmap = mGPUImageView.getGPUImage().getBitmapWithFilterApplied();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Returns the saved path, or null when rendering or saving failed.
                return resultBitmap != null ? saveImageToSdcard(
                        getActivity(),AppUtils.FILTERS,100,resultBitmap) : null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            hideLoading();
            // Bitmaps are released whether or not the save worked, and the button is re-enabled
            // before the fragment closes.
            recycleBitmap(srcBitmap);
            recycleBitmap(resultBitmap);
            filterDoneBtn.setEnabled(true);
            // A path means success and is reported to the listener; a null result is handled like
            // a cancel.
            if (s != null) {
                setResult(s);
            } else {
                removeFragment();
            }
        }
    }
}
