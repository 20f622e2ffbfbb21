/*
 * Shows the image from the "srcPath" and "srcUri" arguments in a GPUImageView with a
 * bulge-distortion filter. Touching the image moves the bulge center, and a seek bar changes its
 * strength. The decoded bitmap is used only to size the view to the picture's aspect ratio,
 * because the view itself loads the image from the URI. SaveTask writes the filtered image to a
 * file: a preview save reloads that file as the new source, while the final save also reports the
 * path through EffectsClickListner and removes the fragment. Cancelling, the back key or a failed
 * decode reports onEffectCancel and removes it instead.
 */
package com.evnonex.photoeditorformen.fragments;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.evnonex.photoeditorformen.R;
import com.evnonex.photoeditorformen.util.AppUtils;
import com.evnonex.photoeditorformen.util.GPUImageFilterTools;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.GPUImageBulgeDistortionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class MuscleFragment extends FileFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener {
    public static final int LAYOUT_ID = R.layout.fragment_muscle;

    @BindView(R.id.img_clear)
    ImageView imgClear;
    @BindView(R.id.img_done)
    ImageView imgDone;
    @BindView(R.id.img_muscle_clear)
    ImageView imgmuscleClear;
    @BindView(R.id.img_muscle_done)
    ImageView imgmuscleDone;
    @BindView(R.id.muscleLayout)
    RelativeLayout muscleLayout;
    @BindView(R.id.muscle_seekbar)
    AppCompatSeekBar muscleSeekBar;

    @BindView(R.id.gpuimage)
    GPUImageView mGPUImageView;

    /**
     * Path of the source file, read from the arguments and used only to decode a scaled bitmap for
     * the aspect ratio.
     */
    private String srcPath;
    /**
     * The URI the GPUImageView loads; after each successful save it points at the saved file, so
     * later edits start from the saved result.
     */
    private Uri srcUri;
    /**
     * Recycled as soon as its width and height have given the ratio, so it must not be drawn
     * afterwards.
     */
    private Bitmap srcBitmap;
    /**
     * Upper end of the seek bar range; the start position is half of it, 50.
     */
    private int maxProgress=100;
    /**
     * The current filter. switchTofilter replaces it only when the class changes, and applyBulge
     * acts on it only while it is a GPUImageBulgeDistortionFilter.
     */
    private GPUImageFilter mFilter;
    private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;
    /**
     * Optional host callback; every use checks it for null, so without one the fragment still
     * removes itself.
     */
    private EffectsClickListner listner;
    private KProgressHUD progressHUD;
    /**
     * Set by onClick before each SaveTask: true keeps the fragment open after saving, and false
     * hands the path to the listener and closes.
     */
    private boolean isPreview;

    public MuscleFragment(){
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_muscle, container, false);
        ButterKnife.bind(this, view);
        progressHUD=KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
        // getArguments() is used without a null check, so the fragment must be created with a
        // bundle that holds both strings.
        srcPath =getArguments().getString("srcPath");
        srcUri=Uri.parse(getArguments().getString("srcUri"));
        try {
            // Any decode failure is treated like a missing image and leads to removal below.
            srcBitmap=getScaledBitamp(srcPath,width);
        }catch (Exception e){
            e.printStackTrace();
            srcBitmap=null;
        }
        if (srcUri!=null&&srcBitmap!=null){
            // For example, a 1080×1920 decode gives a ratio of 0.5625, which setRatio uses to
            // shape the view like the picture.
            float ratio=(float)srcBitmap.getWidth()/ srcBitmap.getHeight();
            recycleBitmap(srcBitmap);
            mGPUImageView.setRatio(ratio);
            mGPUImageView.setImage(srcUri);
            mGPUImageView.setOnTouchListener(this);
        }else{
            removeFragment();
        }
        GPUImageFilter filter= GPUImageFilterTools.createFilterForType(getActivity(), GPUImageFilterTools.FilterType.BULGE_DISTORTION);
        // switchTofilter with 100 creates the filter and adjusts it to 100, and the next lines
        // move both the seek bar and the filter back to 50. The seek bar listener is attached only
        // afterwards, so these setProgress calls reach no listener and the adjuster must be called
        // directly.
        switchTofilter(filter,maxProgress);
        muscleSeekBar.setProgress(maxProgress/2);
        if (mFilterAdjuster != null) {
            mFilterAdjuster.adjust(maxProgress/2);
        }
        mGPUImageView.requestRender();
        muscleSeekBar.setOnSeekBarChangeListener(this);
        imgDone.setColorFilter(new PorterDuffColorFilter(textDeactiveColor,PorterDuff.Mode.SRC_IN));
        imgDone.setOnClickListener(this);
        imgClear.setOnClickListener(this);
        imgmuscleClear.setOnClickListener(this);
        imgmuscleDone.setOnClickListener(this);
        return view;
    }

    /**
     * Reports the cancel first, then removes the fragment. commit() throws IllegalStateException
     * once the activity has saved its state, and the retry with commitAllowingStateLoss still
     * removes the fragment in that case.
     */
    private void removeFragment(){
        if (listner!=null)
            listner.onEffectCancel();
        try {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        }catch (Exception e){
            e.printStackTrace();
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        View view = getView();
        if (view != null) {
            // The root view must be focusable and hold focus to receive key events; otherwise the
            // back key listener never fires.
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.setOnKeyListener((v, keyCode, event) -> {
                // Acting only on ACTION_UP handles each back press once. Returning true consumes
                // it, so the activity does not also handle back.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (listner!=null)
                        listner.onEffectCancel();
                    try {
                        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
                    }catch (Exception e){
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
        // img_muscle_done is the final save and stays disabled until its task succeeds, so it
        // cannot start a second save. img_done saves as a preview and leaves the fragment open.
        switch (v.getId()) {
            case R.id.img_muscle_clear:
                removeFragment();
                break;
            case R.id.img_muscle_done:
                isPreview=false;
                imgmuscleDone.setEnabled(false);
                new SaveTask().execute();
                break;

            case R.id.img_done:
                isPreview=true;
                new SaveTask().execute();
                break;
        }
    }

    /**
     * Renders the view's image with its filter and writes it to a file off the main thread.
     * onPostExecute then applies the outcome on the main thread.
     */
    private  class SaveTask extends AsyncTask<Void,Void,String>{
        private Bitmap resultBitmap;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // A failure here leaves resultBitmap null, which the next block turns into a null
                // path.
                resultBitmap=mGPUImageView.getGPUImage().getBitmapWithFilterApplied();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (resultBitmap!=null)
                    return saveImageToSdcard(getActivity(), AppUtils.MUSCLE,100,resultBitmap);
                else
                    return null;
            }catch (Exception e){
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String path) {
            super.onPostExecute(path);
            hideLoading();
            // With a non-null path the saved file is always reloaded, and a final save also
            // reports it and closes. With a null path only the final save closes, while a failed
            // preview just hides the dialog.
            if (path!=null){
                srcUri=Uri.fromFile(new File(path));
                mGPUImageView.setImage(srcUri);
                imgmuscleDone.setEnabled(true);
                if (!isPreview){

                    if (path!=null){
                        recycleBitmap(srcBitmap);
                        setResult(path);
                    }else{
                        removeFragment();
                    }

                }
            }else if (!isPreview){
                removeFragment();
            }

        }
    }

    /**
     * Removes the fragment the same way as removeFragment, but reports the saved path through
     * onEffectApplied instead of a cancel.
     */
    private void setResult(String path){
        if (listner!=null)
            listner.onEffectApplied(path);
    try {
        this.getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }catch (Exception e){
        e.printStackTrace();
        this.getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
    }

    /**
     * Installs the filter and a new adjuster set to progress only when no filter is set or the
     * class differs. For a filter of the same class, or a null one after a filter is set, the
     * current filter and adjuster stay and only the seek bar moves.
     */
    private void switchTofilter(GPUImageFilter filter,int progress) {
        muscleLayout.setVisibility(View.VISIBLE);
        muscleSeekBar.setProgress(progress);
        if (mFilter == null
                || (filter != null && !mFilter.getClass().equals(filter.getClass()))) {
            mFilter = filter;
            mGPUImageView.setFilter(mFilter);
            mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(mFilter);
            mFilterAdjuster.adjust(progress);
        }
        mGPUImageView.requestRender();

    }

    /**
     * Takes the center as fractions of the view size; while any other filter type is active,
     * touches are ignored.
     */
    void applyBulge(PointF point) {
        if (mFilter instanceof GPUImageBulgeDistortionFilter) {
            ((GPUImageBulgeDistortionFilter) mFilter).setCenter(point);
            mGPUImageView.requestRender();
        }

    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The adjuster is null only until switchTofilter has installed a filter, so the render
        // request still runs.
        if (mFilterAdjuster != null) {
            mFilterAdjuster.adjust(progress);
        }
        mGPUImageView.requestRender();
    }

    private void hideLoading() {
        progressHUD.dismiss();
    }

    /**
     * The dialog is not cancellable, so the user cannot dismiss it while the save task runs.
     */
    private void showLoading() {
        progressHUD.setCancellable(false);
        progressHUD.setLabel("Please wait...");
        progressHUD.setDetailsLabel("");
        progressHUD.show();
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Converts pixel coordinates to fractions of the view size; for example, a touch at (270,
        // 480) on a 540×960 view centers the bulge at (0.5, 0.5). Returning true consumes every
        // event of the gesture, so dragging keeps moving the center.
        applyBulge(new PointF(event.getX()/v.getWidth(),event.getY()/v.getHeight()));
        return true;
    }

    public void  setOnEfectClickListner(EffectsClickListner listner){
        this.listner=listner;
    }

    /**
     * Host callback: onEffectApplied receives the saved file path, and onEffectCancel signals a
     * close without a result.
     */
    public interface  EffectsClickListner{
        void onEffectApplied(String path);
        void onEffectCancel();
    }

}
