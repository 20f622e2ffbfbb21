/*
 * Lets the user tap spots on a photo to cover blemishes, then saves the edited image and reports
 * its path. Each tap cuts a small square from the source bitmap near the tap and clips it to a
 * circle. It then appends a path, a corner point, the spot bitmap and the brush size to four
 * parallel lists, and hands all four to the image view to redraw. Undo pops the last entry from
 * each list. Done renders the container's drawing cache and writes it to storage in a background
 * task. The outcome goes to the registered listener, and the fragment then removes itself.
 */
package com.evnonex.photoeditorformen.fragments;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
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
import com.evnonex.photoeditorformen.view.ImageViewSpotSingleTap;

import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.util.ArrayList;

/**
 * Acts as the click, touch, seekbar and tap listener for its own views, so all user input arrives
 * through the methods of this class.
 */
public class BlemishFragment extends FileFragment implements View.OnClickListener, View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener,  ImageViewSpotSingleTap.OnTapListener {
    /**
     * The layout inflated in onCreateView; its ids must match the bound fields and the binding
     * class.
     */
    public static final int LAYOUT_ID = R.layout.fragment_blemish;

    // required filds for UIT
    @BindView(R.id.blemish_container)
    RelativeLayout blemishContainer; // for getting result image

    @BindView(R.id.img_blemish_clear)
    ImageView closeblemish; // close button

    @BindView(R.id.img_blemish_done)
    ImageView saveblemish;

    @BindView(R.id.img_done)
    ImageView imgDone; // done button

    @BindView(R.id.img_clear)
    ImageView imgClear; // close button

    @BindView(R.id.compare_blemish)
    ImageView compareblemish; // compare button

    @BindView(R.id.undo_blemish)
    ImageView undoBlemish; // undo button

    @BindView(R.id.blemish_intensity_seekbar)
    AppCompatSeekBar brushSizeSeekbar; // brush size seekbar

    @BindView(R.id.blemish_removal_view)
    ImageViewSpotSingleTap blemishClearView; //main image view

    /**
     * Passed to the image view while the compare button is held and again when it is released.
     */
    Bitmap bitmap= null;

    private Uri srcUri; //input uri

    private Bitmap srcBitmap; // input bitmap

    private EffectsClickListner listner; // interface for call back

    // following variables used for saving canvas operations
    private ArrayList<Path> paths = new ArrayList<>();
    /**
     * The four lists are parallel: index i in each describes the same spot. Every add or remove
     * must touch all four together, or undo and redraw pair the wrong entries.
     */
    private Path path;

    private ArrayList<Point> coPoints = new ArrayList<>();
    private Point point;
    private ArrayList<Bitmap> blemishSpots = new ArrayList<>();
    private ArrayList<Integer> brushSizes = new ArrayList<>();

    /**
     * Stays false during editing; getResultBitmap sets it to true before the final render, and it
     * is passed with every removeBlemish call.
     */
    private boolean IsDone = false;

    private  Bitmap spotBitmap =null;
    /**
     * Side length in pixels of the square cut per tap; it starts at 10 and is updated from the
     * seekbar.
     */
    private int brushSize = 10;
    private KProgressHUD progressHUD;

    /**
     * Views are bound before anything touches them. If the arguments are missing or the bitmap
     * cannot be loaded, the fragment cancels itself, but the listeners below are still attached.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LAYOUT_ID, container, false);
        ButterKnife.bind(this, rootView);
        progressHUD = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

        // get the input src Bitmap
        try {
            // Missing arguments or a missing key throw here, and the catch turns any such failure
            // into a null source bitmap.
            srcUri = Uri.parse(getArguments().getString("srcUri"));
            srcBitmap = getScaledBitamp(getArguments().getString("srcPath"), width);
        } catch (Exception e) {
            e.printStackTrace();
            srcBitmap = null;
        }

        // The image view is set up only when a source bitmap exists; otherwise removeFragment
        // reports a cancel.
        if (srcBitmap != null) {  // if bitmap is not empty then start the uit
            initBlemishView();
        } else {
            removeFragment();
        }


        brushSizeSeekbar.setOnSeekBarChangeListener(this);
        closeblemish.setOnClickListener(this);
        saveblemish.setOnClickListener(this);
        imgClear.setOnClickListener(this);
        imgDone.setOnClickListener(this);
        compareblemish.setOnTouchListener(this);
        undoBlemish.setOnClickListener(this);
        return rootView;
    }

    /**
     * method to set up the blemish view and show the input bitmap
     */
    private void initBlemishView() {
        blemishClearView.setBrushSize(brushSize);
        blemishClearView.setOnTapListener(this);
        blemishClearView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        blemishClearView.setImageBitmap(srcBitmap);
    }

    /**
     * Reports a cancel first, then removes the fragment. commit() throws once the activity has
     * saved its state, so the fallback commits while allowing state loss.
     */
    private void removeFragment() {
        if (listner != null) {
            listner.onEffectCancel();
        }
        try {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        } catch (Exception ex) {
            ex.printStackTrace();
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        View rootView = getView();
        if (rootView != null) {
            rootView.setFocusableInTouchMode(true);
            rootView.requestFocus();
            rootView.setOnKeyListener((v, keyCode, event) -> {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (listner != null) {
                        listner.onEffectCancel();
                    }
                    try {
                        getActivity().getSupportFragmentManager().beginTransaction().remove(BlemishFragment.this).commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                        getActivity().getSupportFragmentManager().beginTransaction().remove(BlemishFragment.this).commitAllowingStateLoss();
                    }
                    return true;
                }
                return false;
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_blemish_clear: // cancel button clicked
                removeFragment();
                break;
            case R.id.img_blemish_done: // done button clicked
                // Disabling done stops a second save from starting while one is running; SaveTask
                // re-enables it when it finishes.
                saveblemish.setEnabled(false);
                setResult();
                break;
            case R.id.undo_blemish: // undo button clicked
                undo();
                break;
        }
    }

    /**
     * method to apply effect using async task
     */
    private void setResult() {
        try {
            Bitmap resultBitmap = getResultBitmap();
            new SaveTask(resultBitmap).execute();
        } catch (Exception ex) {
            ex.printStackTrace();
            removeFragment();
        }
    }

    /**
     * Renders all spots one last time with IsDone set, resets the zoom and pan matrix so the
     * capture is unscaled, and returns the container's drawing cache as the result image.
     */
    private Bitmap getResultBitmap() {
        IsDone = true;
        blemishClearView.removeBlemish(IsDone,paths,coPoints,blemishSpots,brushSizes);
        blemishClearView.resetMatrix();
        blemishContainer.setDrawingCacheEnabled(true);
        return blemishContainer.getDrawingCache();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The seekbar progress is added to a minimum of 10, so progress 0 gives 10 px and progress
        // 25 gives 35 px; later taps use the new size, and existing spots keep theirs.
        brushSize = 10 + progress;
        blemishClearView.setBrushSize(brushSize);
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
     * Shows a spinner that the user cannot dismiss while the save runs.
     */
    private void showLoading() {
        progressHUD.setCancellable(false);
        progressHUD.setLabel("Please wait...");
        progressHUD.setDetailsLabel("");
        progressHUD.show();
    }

    /**
     * Reports the saved path, then removes the fragment, using the same commit fallback as
     * removeFragment.
     */
    private void setResult(String resultUri) {
        if (listner != null) {
            listner.onEffectApplied(resultUri);
        }
        try {
            getActivity().getSupportFragmentManager().beginTransaction().remove(BlemishFragment.this).commit();
        } catch (Exception ex) {
            ex.printStackTrace();
            getActivity().getSupportFragmentManager().beginTransaction().remove(BlemishFragment.this).commitAllowingStateLoss();
        }
    }
    /**
     * Does nothing when no spot exists. Otherwise it drops the newest entry from all four parallel
     * lists and redraws from what remains.
     */
    private void undo() {
        if (paths.size() > 0) {
            paths.remove(paths.size() - 1);
            coPoints.remove(coPoints.size() - 1);
            blemishSpots.remove(blemishSpots.size() - 1);
            brushSizes.remove(brushSizes.size()-1);
            blemishClearView.removeBlemish(IsDone,paths,coPoints,blemishSpots,brushSizes);
        }
    }

    /**
     * Runs the file write off the UI thread. onPreExecute and onPostExecute run on the UI thread,
     * so they may touch views and the progress HUD.
     */
    private class SaveTask extends AsyncTask<Void, Void, String> {
        /**
         * The drawing-cache bitmap captured in getResultBitmap, to be written in doInBackground.
         */
        private Bitmap resultBitmap;

        public SaveTask(Bitmap resultBitmap) {
            this.resultBitmap = resultBitmap;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Any exception and a null bitmap both leave the path null, which onPostExecute treats
            // as failure.
            String resultPath = null;
            try {
                if (resultBitmap != null) {
                    resultPath = saveImageToSdcard(getActivity(), AppUtils.ACNE, 100, resultBitmap);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            return resultPath;
        }

        @Override
        protected void onPostExecute(String resultPath) {
            super.onPostExecute(resultPath);
            hideLoading();
            // The source bitmap is recycled once saving has finished, whether or not it succeeded,
            // and the fragment is removed on both paths.
            recycleBitmap(srcBitmap);
            saveblemish.setEnabled(true);
            if (resultPath != null) {
                setResult(resultPath);
            } else {
                removeFragment();
            }
        }

    }
    /**
     * Draws a white circle on a transparent bitmap of the same size, then draws the input through
     * SRC_IN, so only pixels inside the circle survive. With a 10 px square the centre is (5.7,
     * 5.7) and the radius is 5.1, because the halves use integer division. The input and the
     * intermediate bitmap are both recycled, and a mutable copy is returned.
     */
    private Bitmap getCroppedBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0,0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        canvas.drawARGB(0,0,0,0);
        paint.setColor(Color.WHITE);
        canvas.drawCircle((float) ((bitmap.getWidth()/2)+0.7),(float) ((bitmap.getHeight() / 2)+0.7),(float) ((bitmap.getWidth() / 2)+0.1), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(10.0f);
        paint.setFilterBitmap(false);
        canvas.drawBitmap(bitmap, rect, rect, paint);
        Bitmap croppedBitmap = output.copy(Bitmap.Config.ARGB_8888, true);
        recycleBitmap(bitmap);
        recycleBitmap(output);
        return croppedBitmap;
    }


    @Override
    public void onTap(float[] coord,float bitmapBrushSize) {
        try{
            applyBlemish(coord);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch(motionEvent.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                blemishClearView.isBeforeAndAfter(true,bitmap);
                break;

            case MotionEvent.ACTION_UP:
                blemishClearView.isBeforeAndAfter(false,bitmap);
                break;
            case MotionEvent.ACTION_MOVE:
                blemishClearView.isBeforeAndAfter(true,bitmap);
                break;
        }
        return true;
    }

    /**
     * Tap coordinates are truncated to integers and must lie within the source bitmap, edges
     * included. The square's corner is moved 4 px up and left, but never below 0. For example, a
     * tap at (20.6, 3.2) becomes (20, 3), giving a corner of (16, 0).
     */
    private void applyBlemish(float[] coord) {
        int coordinateX = (int) coord[0];
        int coordinateY = (int) coord[1];
        int x,y;
        if (coordinateX >= 0 && coordinateY >= 0 && coordinateX <= srcBitmap.getWidth() && coordinateY <= srcBitmap.getHeight())
        {
            if(coordinateX>4)
                x = coordinateX -4;
            else
                x=0;
            if(coordinateY>4)
                y = coordinateY -4;
            else
                y=0;
            // The square spans from (x, y) to (x + brushSize, y + brushSize) and must fit inside
            // srcBitmap, or createBitmap throws before any of the parallel lists grows.
            spotBitmap = Bitmap.createBitmap(srcBitmap, x, y, brushSize, brushSize);
            spotBitmap = getCroppedBitmap(spotBitmap);

            // The path only records the spot's corner with moveTo; the same corner is also stored
            // as a point.
            path = new Path();
            path.reset();

            point = new Point();
            point.x = x;
            point.y = y;
            coPoints.add(point);
            path.moveTo(x, y);
            paths.add(path);

            brushSizes.add(brushSize);

            blemishSpots.add(spotBitmap);
            // The view gets the whole lists on each tap and redraws every spot, not only the new
            // one.
            blemishClearView.removeBlemish(IsDone,paths,coPoints,blemishSpots,brushSizes);
        }
    }

    /**
     * Callback to the host. onEffectApplied receives the saved file path, and onEffectCancel is
     * called on cancel, back, or failure.
     */
    public interface EffectsClickListner {

        void onEffectApplied(String uri);

        void onEffectCancel();
    }

    /**
     * Must be set before the user acts; while it is null, results and cancels are dropped, though
     * the fragment still removes itself.
     */
    public void setOnEfectClickListner(EffectsClickListner listner) {
        this.listner = listner;
    }
}
