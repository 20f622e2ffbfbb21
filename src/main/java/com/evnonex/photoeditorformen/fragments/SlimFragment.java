/*
 * Lets the user reshape the image from the "srcPath" argument in a WarpView. After decoding a
 * scaled bitmap, it shows a loading dialog and, one second later, hands the bitmap to the warp
 * view in mode 2. The Refine, Reshape and Restore tabs switch the view to modes 2, 0 and 3 and
 * recolor themselves, and holding the compare button calls compareWarp(true) until release. The
 * final save captures the warp view's drawing, writes it to a file in SaveTask, reports the path
 * through EffectsClickListner and removes the fragment; cancel, back, or a failed decode or save
 * reports onEffectCancel instead.
 */
package com.evnonex.photoeditorformen.fragments;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.evnonex.photoeditorformen.R;
import com.evnonex.photoeditorformen.util.AppUtils;
import com.evnonex.photoeditorformen.wrap.WarpView;

public class SlimFragment extends FileFragment implements View.OnClickListener, View.OnTouchListener {

    public static final int LAYOUT_ID = R.layout.fragment_slim;
    @BindView(R.id.img_clear)
    ImageView imgClear;
    @BindView(R.id.img_done)
    ImageView imgDone;
    @BindView(R.id.img_slim_clear)
    ImageView closeSlim;
    @BindView(R.id.text_slim_refine)
    TextView textRefine;
    @BindView(R.id.text_slim_reshape)
    TextView textReshape;
    @BindView(R.id.text_slim_restore)
    TextView textRestore;
    @BindView(R.id.img_slim_done)
    ImageView saveSlim;
    @BindView(R.id.adjustLayout)
    RelativeLayout adjustLayout;
    @BindView(R.id.compare_slim)
    ImageView compareSlim;
    @BindView(R.id.signature_canvas)
    WarpView warpView;

    /**
     * Decoded in onCreateView, handed to the warp view by the runnable, and recycled in
     * getWarpBitmap when the result is captured.
     */
    private Bitmap srcBitmap;
    private EffectsClickListner listner;
    private KProgressHUD progressHUD;

    public SlimFragment(){
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_slim, container, false);
        ButterKnife.bind(this, view);
        progressHUD=KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
        // A failing decode leaves srcBitmap null, and the fragment is then removed before the
        // loading dialog and the delayed runnable start.
        try {
            srcBitmap=getScaledBitamp(getArguments().getString("srcPath"),width);
        }catch (Exception e){
            e.printStackTrace();
            srcBitmap=null;
        }
        if (srcBitmap==null){
            removeFragment();
            return view;
        }
        // The dialog covers the one-second wait before the warp view receives its bitmap, and the
        // runnable hides it.
        showLoading();
        handler.postDelayed(runnable,1000);
        textRefine.setOnClickListener(this);
        textReshape.setOnClickListener(this);
        textRestore.setOnClickListener(this);
        closeSlim.setOnClickListener(this);
        saveSlim.setOnClickListener(this);
        imgClear.setOnClickListener(this);
        imgDone.setOnClickListener(this);
        compareSlim.setOnTouchListener(this);
        // The Refine tab starts highlighted, matching mode 2, which the runnable sets.
        activeRefine();
        return view;
    }

    /**
     * Reports the cancel first, then removes the fragment. If commit() throws because the activity
     * has saved its state, the retry with commitAllowingStateLoss still removes it.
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

    /**
     * A Handler created without arguments is bound to the looper of the thread that constructs the
     * fragment, so the runnable runs on that thread.
     */
    private Handler handler=new Handler();
    /**
     * Number of one-second ticks before the bitmap is set. With 1, the first run finishes; with 3,
     * the runnable would repost twice and finish after about three seconds.
     */
    private int DELAY_TIME=1;
    // Counts down once per second, then hands the source bitmap to the warp view
    Runnable runnable=new Runnable() {
        @Override
        public void run() {
            DELAY_TIME--;
            if (DELAY_TIME==0){
                hideLoading();
                if (srcBitmap!=null){
                    warpView.setMode(2);
                    warpView.setWarpBitmap(srcBitmap);
                    warpView.invalidate();
                }else {
                    removeFragment();
                }

                // Drops any other pending post of this runnable, so it cannot run again after the
                // countdown has ended.
                handler.removeCallbacks(runnable);
            }else{
                handler.postDelayed(runnable,1000);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        View view = getView();
        if (view != null) {
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.setOnKeyListener((v, keyCode, event) -> {
                // Handles each back press once, on ACTION_UP, and consumes it; the focus requested
                // above is needed for the view to receive key events at all.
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
        // img_done only clears the tab highlights without saving. img_slim_done disables itself
        // until SaveTask's onPostExecute re-enables it, so only one save runs at a time.
        switch (v.getId()) {
            case R.id.img_done:
                deactiveAll();
                break;

            case R.id.img_slim_clear:
                deactiveAll();
                removeFragment();
                break;
            case R.id.img_slim_done:
                deactiveAll();
                saveSlim.setEnabled(false);
                setResult();
                break;

            // Tab-to-mode mapping: Refine is 2, Reshape is 0 and Restore is 3. Each case recolors
            // the tabs first, then sets the mode.
            case R.id.text_slim_refine:
                activeRefine();
                warpView.setMode(2);
                break;

            case R.id.text_slim_reshape:
                activeReshape();
                warpView.setMode(0);
                break;

            case R.id.text_slim_restore:
                activeRestore();
                warpView.setMode(3);
                break;

        }
    }

    /**
     * Receives an already captured bitmap and only writes it to a file off the main thread. A null
     * bitmap or a failed write gives a null path, which closes the fragment as cancelled.
     */
    private class SaveTask extends AsyncTask<Void,Void,String>{
        private Bitmap resultBitmap;

        public SaveTask(Bitmap bitmap){
            this.resultBitmap=bitmap;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            deactiveAll();
            showLoading();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                if (resultBitmap!=null)
                    return saveImageToSdcard(getActivity(),AppUtils.SLIM,100,resultBitmap);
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
            saveSlim.setEnabled(true);
            // Errors from dismissing the dialog or removing the fragment are caught and printed,
            // so they cannot escape onPostExecute.
            try {
                hideLoading();
                if (path!=null){
                    setResult(path);
                }else{
                    removeFragment();
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Captures the bitmap here on the calling thread and passes it to SaveTask, so the background
     * step does not touch the view. If the capture throws, the fragment closes as cancelled.
     */
    private void setResult(){
        try {
            new SaveTask(getWarpBitmap()).execute();
        } catch (Exception e) {
            e.printStackTrace();
            removeFragment();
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


    private void hideLoading() {
        progressHUD.dismiss();
    }

    /**
     * The dialog is not cancellable, so it stays up until hideLoading runs in the runnable or
     * after the save.
     */
    private void showLoading() {
        progressHUD.setCancellable(false);
        progressHUD.setLabel("Please wait...");
        progressHUD.setDetailsLabel("");
        progressHUD.show();
    }


    /**
     * Grays all three tabs. Each active* variant below highlights exactly one tab, using
     * activeColor for both its text and its icon.
     */
    private void deactiveAll() {
        setCompoundDrawableColor(textRefine, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(textReshape, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(textRestore, textDeactiveColor, drawableDeactiveColor);
    }

    private void activeRefine() {
        setCompoundDrawableColor(textRefine, activeColor, activeColor);
        setCompoundDrawableColor(textReshape, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(textRestore, textDeactiveColor, drawableDeactiveColor);
    }

    private void activeReshape() {
        setCompoundDrawableColor(textRefine, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(textReshape, activeColor, activeColor);
        setCompoundDrawableColor(textRestore, textDeactiveColor, drawableDeactiveColor);
    }

    private void activeRestore() {
        setCompoundDrawableColor(textRefine, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(textReshape, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(textRestore, activeColor, activeColor);
    }

    /**
     * getCompoundDrawables returns four slots (left, top, right, bottom) and uses null for empty
     * ones, hence the check. SRC_IN tints each icon's shape with colorIcon while keeping its
     * transparency.
     */
    private void setCompoundDrawableColor(TextView tv, int colorText, int colorIcon) {
        tv.setTextColor(colorText);
        for (Drawable drawable : tv.getCompoundDrawables()) {
            if (drawable != null) {

                drawable.setColorFilter(new PorterDuffColorFilter(colorIcon, PorterDuff.Mode.SRC_IN));
            }
        }
    }

    /**
     * Reads the warp view's current drawing through its drawing cache. It also recycles srcBitmap,
     * so after a capture the source bitmap cannot be drawn again; here it is called from
     * setResult() on the save path.
     */
    public Bitmap getWarpBitmap() {
        warpView.postInvalidate();
        warpView.setDrawingCacheEnabled(true);
        warpView.buildDrawingCache();
        Bitmap b = Bitmap.createBitmap(warpView.getDrawingCache());
        warpView.destroyDrawingCache();
        recycleBitmap(srcBitmap);
        return b;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Pressing calls compareWarp(true) and releasing calls compareWarp(false). Returning true
        // consumes ACTION_DOWN, which the view needs in order to receive the matching ACTION_UP.
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                warpView.compareWarp(true);
                break;

            case MotionEvent.ACTION_UP:
                warpView.compareWarp(false);
                break;
        }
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
