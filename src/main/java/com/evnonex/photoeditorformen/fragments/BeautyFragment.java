/*
 * Hosts one makeup pass (lips, blush or foundation) over a single photo, chosen by the "bodyType"
 * argument. Creation loads and scales the source bitmap into a MakeUpView and fills the colour
 * strip with the matching palette. It then chains background tasks: landmark detection fills the
 * shared face fields, face setup copies the needed landmark groups into the view, and a colour
 * task redraws the effect. Every later palette tap or seek-bar release reruns only the colour
 * task. Done saves the view's filtered bitmap and reports its path to the listener; clear, back
 * and failures report a cancel and remove the fragment.
 */
package com.evnonex.photoeditorformen.fragments;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.evnonex.photoeditorformen.R;
import com.evnonex.photoeditorformen.beautylib.BeautyHelper;
import com.evnonex.photoeditorformen.beautylib.ColorAdapter;
import com.evnonex.photoeditorformen.beautylib.Face;
import com.evnonex.photoeditorformen.beautylib.Landmark;
import com.evnonex.photoeditorformen.beautylib.MakeUpView;
import com.evnonex.photoeditorformen.util.AppUtils;
import com.evnonex.photoeditorformen.util.RecyclerItemClickListener;
import com.tzutalin.dlib.FaceDet;
import com.tzutalin.dlib.VisionDetRet;

import dmax.dialog.SpotsDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that owns the source bitmap and the MakeUpView, and is the touch listener for the
 * compare button and the click listener for done and clear.
 */
public class BeautyFragment extends FileFragment implements View.OnTouchListener, View.OnClickListener {

    public static final int LAYOUT_ID = R.layout.fragment_beauty;
    @BindView(R.id.beautyContainer)
    LinearLayout beautyLayout;

    @BindView(R.id.beauty_recycler_view)
    RecyclerView beautyListView;

    @BindView(R.id.img_beauty_done)
    ImageView mbeautyDone;

    @BindView(R.id.img_beauty_clear)
    ImageView mbeautyClear;

    @BindView(R.id.compare_beauty)
    ImageView comparebeauty;

    @BindView(R.id.beauty_root_layout)
    RelativeLayout rootLayout;


    @BindView(R.id.beauty_title_text)
    TextView titleText;

    @BindView(R.id.beauty_intensity_seekbar)
    AppCompatSeekBar beautyAdjustSeekbar;
    @BindView(R.id.beauty_adjustLayout)
    RelativeLayout adjustLayout;

    /**
     * Scaled copy of the photo at "srcPath". It is the landmark detector's input and the image
     * shown while compare is held; clearBitmaps clears it after a save.
     */
    private Bitmap srcBitmap;
    private ColorAdapter colorAdapter;
    public MakeUpView makeUpView;

    @BindView(R.id.beauty_img_clear)
    ImageView clearFragment;


    /**
     * Clamped face box built by FaceDetectionTask from faceRects as {left, top, right, bottom},
     * then handed to the Face constructor.
     */
    int[] faceRect;
    int measuredWidth;
    int measuredHeight;
    /**
     * Palette index from the last tapped item; each colour task reads it to pick its entry from
     * the matching BeautyHelper palette.
     */
    int colorindex = 0;
    boolean isFaceDetecting;
    boolean isFaceDetected;
    boolean isMouthOpen;
    boolean savedCanvasChanged;

    /**
     * Landmarks gathered by FaceLandmarksTask, numbered in detection order; FaceDetectionTask
     * passes this same list to Face.
     */
    private List<Landmark> faceLandmarks = new ArrayList<Landmark>();
    /**
     * Raw box of the last detected face as {left, top, right, bottom}; sized to four ints in
     * onCreateView before detection runs.
     */
    private int[] faceRects = null;
    private Rect rect = null;

    /**
     * Path of the landmark model in the app's files directory; set on the worker thread before
     * copyDatToSdcard reads it.
     */
    private String datFilePath;

    private EffectsClickListner listner;

    private String bodyType;

    /**
     * Effect strength on a 0 to MAX_PROGRESS scale, copied into makeUpView.progress by each colour
     * task and multiplied into a paint alpha.
     */
    int colorProgress=15;
    private KProgressHUD progressHUD;

    /**
     * Seek-bar maximum; with the alpha factors of the colour tasks, 25 gives at most 6 × 25 = 150
     * for lips and blush and 10 × 25 = 250 for foundation, both within 255.
     */
    int MAX_PROGRESS=25;
    /**
     * Callback for the host: onEffectApplied gets the saved file path after a successful save, and
     * onEffectCancel is called when the fragment closes without a result.
     */
    public interface EffectsClickListner {
        public void onEffectApplied(String path);

        public void onEffectCancel();
    }

    /**
     * Must be set before the fragment closes, or removeFragment, the back key and
     * setResult(String) report nothing.
     */
    public void setOnEfectClickListner(EffectsClickListner listner) {
        this.listner = listner;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Besides these fields, onCreate sets the three face flags to true and the canvas flag to
        // false before any view or task exists.
        measuredWidth = 0;
        measuredHeight = 0;

        isFaceDetecting = true;
        isFaceDetected = true;
        isMouthOpen = true;

        savedCanvasChanged = false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Binds views first so every @BindView field is usable below; the progress HUD is built
        // here but shown only by SaveTask.
        View view = inflater.inflate(LAYOUT_ID, container, false);
        ButterKnife.bind(this, view);
        FragmentActivity mActivity = getActivity();
        progressHUD=KProgressHUD.create(mActivity)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);


        // Without a source path there is nothing to edit, so the fragment reports a cancel and
        // returns the bare view.
        String srcPath = getArguments().getString("srcPath");
        if (srcPath == null) {
            removeFragment();
            return view;
        }

        bodyType = getArguments().getString("bodyType");
        titleText.setText(bodyType);
        try {
            // Loading may throw; any failure leaves srcBitmap null, and the check below then
            // removes the fragment.
            srcBitmap = getScaledBitamp(srcPath, width);

        } catch (Exception e) {
            e.printStackTrace();
            srcBitmap=null;
        }

        // Fresh containers are made before detection starts, because FaceLandmarksTask writes into
        // faceRects and rect by index and appends to faceLandmarks.
        faceLandmarks = new ArrayList<Landmark>();
        faceRects = new int[4];
        rect = new Rect();

        if(srcBitmap!=null && !srcBitmap.isRecycled()) {
            makeUpView = new MakeUpView(mActivity, srcBitmap);
            beautyLayout.addView(makeUpView);
        }else{
            removeFragment();
            return view;
        }


        // Picks the palette for the effect; "Lips" keeps the raw bodyType as the title, while the
        // other two replace it with a string resource. Any other value leaves colorAdapter null.
        switch (bodyType) {
            case "Lips":
                colorAdapter = new ColorAdapter(mActivity, BeautyHelper.colorPaletteLip,false);
                break;
            case "Blush":
                colorAdapter = new ColorAdapter(mActivity, BeautyHelper.colorPaletteBlush,false);
                titleText.setText(R.string.blush);
                break;
            case "Foundation":
                colorAdapter = new ColorAdapter(mActivity, BeautyHelper.colorPaletteBase,false);
                titleText.setText(R.string.foundation);
                break;
        }
        beautyListView.setAdapter(colorAdapter);


        // Detection starts only for a usable bitmap; its task chain later runs the first colour
        // pass with colorindex 0 and the default progress.
        if(srcBitmap!=null && !srcBitmap.isRecycled()) {
            new FaceLandmarksTask(this).execute();
        }else{
            removeFragment();
        }

        // Compare uses touch rather than click so the original shows only while the finger is
        // down.
        comparebeauty.setOnTouchListener(this);
        mbeautyDone.setOnClickListener(this);
        mbeautyClear.setOnClickListener(this);

        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
        beautyListView.setLayoutManager(horizontalLayoutManager);

        // A tap only stores the position and starts a new colour pass; the pass reads colorindex
        // when it runs on its worker thread.
        beautyListView.addOnItemTouchListener(new RecyclerItemClickListener(mActivity, (view1, position) -> {
            colorindex = position;
            switch (bodyType) {
                case "Lips":
                    // Each colour pass runs on the default serial executor, so passes never draw
                    // into the shared canvases, pixel arrays and masks at the same time.
                    new LipColorAsyncTask(BeautyFragment.this).execute();
                    break;
                case "Blush":
                    new BlushAsyncTask(BeautyFragment.this).execute();
                    break;
                case "Foundation":
                    new BaseTask(BeautyFragment.this).execute();
                    break;
            }
        }));

        // Starts at 15 of 25, so the first pass draws lips or blush at alpha 6 × 15 = 90 and
        // foundation at 10 × 15 = 150.
        beautyAdjustSeekbar.setMax(MAX_PROGRESS);
        beautyAdjustSeekbar.setProgress(colorProgress);
        beautyAdjustSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Dragging only records the value; the effect is redrawn once, when tracking
                // stops, so a drag does not queue one pass per step.
                colorProgress=progress;

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                switch (bodyType) {
                    case "Lips":
                        new LipColorAsyncTask(BeautyFragment.this).execute();
                        break;
                    case "Blush":
                        new BlushAsyncTask(BeautyFragment.this).execute();
                        break;
                    case "Foundation":
                        new BaseTask(BeautyFragment.this).execute();
                        break;
                }
            }
        });

        return view;
    }

    /**
     * Swaps what the view shows by drawing into its filter canvas: the untouched source while
     * pressed or moving, and the session bitmap with the effect on release.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                makeUpView.filterCanvas.drawBitmap(srcBitmap, 0, 0, null);
                makeUpView.invalidate();
                break;
            }
            case MotionEvent.ACTION_UP:{
                makeUpView.filterCanvas.drawBitmap(makeUpView.sessionBitmap, 0, 0, null);
                makeUpView.invalidate();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                makeUpView.filterCanvas.drawBitmap(srcBitmap, 0, 0, null);
                makeUpView.invalidate();
                break;
            }
        }
        // Returning true claims the gesture, so the move and up events of the same touch reach
        // this listener.
        return true;
    }

    @Override
    public void onClick(View view) {
        // Done is disabled at once so a second tap cannot start a second save; SaveTask enables it
        // again when it finishes.
        switch (view.getId()) {
            case R.id.img_beauty_done:
                mbeautyDone.setEnabled(false);
                setResult();
                break;
            case R.id.img_beauty_clear:
                removeFragment();
                break;
        }
    }

    /**
     * Starts the save; if starting it throws, the edit is dropped and the fragment closes as
     * cancelled.
     */
    private void setResult() {
        try {
            new SaveTask(BeautyFragment.this).execute();
        } catch (Exception e) {
            e.printStackTrace();
            removeFragment();
        }
    }


    /**
     * First task of the chain: loads the landmark model, runs the dlib detector on srcBitmap and
     * fills the fragment's face fields. A null result means failure; a non-null one, even empty,
     * starts FaceDetectionTask.
     */
    private static class FaceLandmarksTask extends AsyncTask<Void, Void, List<Landmark>> {

        /**
         * Weak so a task that outlives the fragment does not keep it alive; every step checks
         * get() before use.
         */
        private WeakReference<BeautyFragment> reference;
        AlertDialog dialog;

        /**
         * Built on the main thread, where onCreateView creates the task, so the dialog can be made
         * here.
         */
        FaceLandmarksTask(BeautyFragment reference) {
            this.reference = new WeakReference<>(reference);

            if (this.reference.get() != null) {
                dialog = new SpotsDialog(this.reference.get().getContext(), "Detecting Face...");
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (dialog != null) {
                // Not cancellable, so the user cannot dismiss it while detection is still running.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            }
        }

        @Override
        protected List<Landmark> doInBackground(Void... voids) {
            try {
                if (reference.get() == null) {
                    return null;
                }
                // The model is copied from raw resources only when no file exists at this path, so
                // later runs reuse the copy.
                reference.get().datFilePath = new File(reference.get().getActivity().getFilesDir().getAbsolutePath() + "/shape_detector.dat").toString();
                if (!new File(reference.get().datFilePath).exists()) {
                    reference.get().copyDatToSdcard();
                }

                FaceDet faceDet = new FaceDet(reference.get().datFilePath);
                List<VisionDetRet> results = faceDet.detect(reference.get().srcBitmap);

                if (results != null) {
                    // Each result overwrites faceRects and rect, so only the last face's box is
                    // kept, while landmarks from every face are appended to the same list.
                    for (final VisionDetRet ret : results) {
                        reference.get().faceRects[0] = ret.getLeft();
                        reference.get().faceRects[1] = ret.getTop();
                        reference.get().faceRects[2] = ret.getRight();
                        reference.get().faceRects[3] = ret.getBottom();
                        reference.get().rect.left = reference.get().faceRects[0];
                        reference.get().rect.top = reference.get().faceRects[1];
                        reference.get().rect.right = reference.get().faceRects[2];
                        reference.get().rect.bottom = reference.get().faceRects[3];

                        ArrayList<Point> landmarks = ret.getFaceLandmarks();
                        // A landmark's index is its position within its own face's list, starting
                        // at 0 again for each face.
                        for (int i = 0; i != landmarks.size(); i++) {
                            PointF point = new PointF();
                            point.set(landmarks.get(i).x, landmarks.get(i).y);
                            Landmark landmark = new Landmark(point, i);
                            reference.get().faceLandmarks.add(landmark);
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including a missing activity or a model error, returns null so
                // onPostExecute shows the "could not detect" message.
                return null;
            }

            return reference.get().faceLandmarks;
        }

        @Override
        protected void onPostExecute(List<Landmark> landmarks) {
            super.onPostExecute(landmarks);

            if (dialog != null) {
                dialog.dismiss();
            }

            if (reference.get() != null) {
                if (landmarks == null) {
                    Snackbar.make(reference.get().rootLayout, "Could not detect face...", Snackbar.LENGTH_SHORT).show();
                } else {
                    new FaceDetectionTask(reference.get()).execute();
                }
            }
        }
    }


    /**
     * Method to clear saved bitmaps
     */
    private void clearBitmaps() {
        try {
            clearBitmap(srcBitmap);
            clearBitmap(makeUpView.sessionBitmap);
            clearBitmap(makeUpView.savedSessionBitmap);
            clearBitmap(makeUpView.filterBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to show loading dialog
     */
    private void showLoading() {
        // The save HUD is not cancellable, so it stays up until SaveTask.onPostExecute dismisses
        // it.
        progressHUD.setCancellable(false);
        progressHUD.setLabel("Please wait...");
        progressHUD.setDetailsLabel("");
        progressHUD.show();
    }

    /**
     * Method to hide loading dialog
     */
    private void hideLoading() {
        progressHUD.dismiss();
    }

    /**
     * Success path: reports the saved path, then removes the fragment with a plain commit. If that
     * commit throws, for example after the activity has saved its state, it retries with
     * commitAllowingStateLoss.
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
     * Cancel path, with the same two-step removal as setResult(String) but reporting
     * onEffectCancel instead of a path.
     */
    private void removeFragment() {
        if (listner != null) {
            listner.onEffectCancel();
        }

        try {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        } catch (Exception e) {
            e.printStackTrace();
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /**
     * The root view is made focusable in touch mode and given focus on each resume, so its key
     * listener receives the back key.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener((v, keyCode, event) -> {
                // Acts only on the key release, so one back press closes the fragment once; other
                // keys return false and pass on.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (listner != null) {
                        listner.onEffectCancel();
                    }

                    try {
                        getActivity().getSupportFragmentManager().beginTransaction().remove(BeautyFragment.this).commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                        getActivity().getSupportFragmentManager().beginTransaction().remove(BeautyFragment.this).commitAllowingStateLoss();
                    }

                    return true;
                }

                return false;
            });
        }
    }

    /**
     * Second task of the chain: picks the face box, builds the Face, copies the landmark groups
     * the chosen effect needs into the MakeUpView, and widens the face box the view works in.
     */
    private static class FaceDetectionTask extends AsyncTask<Void, Void, Boolean> {

        private WeakReference<BeautyFragment> reference;

        FaceDetectionTask(BeautyFragment reference) {
            this.reference = new WeakReference<>(reference);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                if (reference.get() == null) {
                    return false;
                }

                // A fresh array each run, so a repeated detection never keeps edges from an
                // earlier face.
                reference.get().faceRect = new int[4];

                int bigFace = 0;
                // faceRects holds a single four-int box, so this loop runs once. It keeps the box
                // with the largest area, with its edges held inside the source bitmap.
                for (int i = 0; i < reference.get().faceRects.length / 4; i++) {
                    int area = (reference.get().faceRects[4 * i + 2] - reference.get().faceRects[4 * i]) *
                            (reference.get().faceRects[4 * i + 3] - reference.get().faceRects[4 * i + 1]);
                    if (area > bigFace) {
                        reference.get().faceRect[0] = Math.max(0, reference.get().faceRects[4 * i]);
                        reference.get().faceRect[1] = Math.max(0, reference.get().faceRects[4 * i + 1]);
                        reference.get().faceRect[2] = Math.min(reference.get().faceRects[4 * i + 2], reference.get().srcBitmap.getWidth());
                        reference.get().faceRect[3] = Math.min(reference.get().faceRects[4 * i + 3], reference.get().srcBitmap.getHeight());
                        bigFace = area;
                    }
                }

                // Only the landmark groups read by the chosen effect are copied; "Foundation"
                // takes both mouth outlines and both eyes.
                reference.get().makeUpView.face = new Face(reference.get().faceLandmarks, reference.get().faceRect);
                switch (reference.get().bodyType) {
                    case "Lips":
                        reference.get().makeUpView.mouthOutLandmarks.addAll(reference.get().makeUpView.face.getOuterMouthLandmarks());
                        reference.get().makeUpView.mouthInLandmarks.addAll(reference.get().makeUpView.face.getInnerMouthLandmarks());
                        break;
                    case "Blush":
                        reference.get().makeUpView.slimLeftLandmarks.addAll(reference.get().makeUpView.face.getLeftSlimLandmarks());
                        reference.get().makeUpView.slimRightLandmarks.addAll(reference.get().makeUpView.face.getRightSlimLandmarks());
                        break;
                    case "Foundation":
                        reference.get().makeUpView.mouthOutLandmarks.addAll(reference.get().makeUpView.face.getOuterMouthLandmarks());
                        reference.get().makeUpView.mouthInLandmarks.addAll(reference.get().makeUpView.face.getInnerMouthLandmarks());
                        reference.get().makeUpView.eyeRightLandmarks.addAll(reference.get().makeUpView.face.getRightEyeLandmarks());
                        reference.get().makeUpView.eyeLeftLandmarks.addAll(reference.get().makeUpView.face.getLeftEyeLandmarks());
                        break;
                }

                // The view keeps the Rect returned by the Face and widens it in place. Each edge
                // uses width() or height() after the edges before it have moved. Example: left
                // 100, top 80, right 300, bottom 320 gives left 100 − 200/8 = 75, then top max(0,
                // 80 − 240/2) = 0, then right 300 + 225/8 = 328, then bottom 320 + 320/8 = 360,
                // with right and bottom capped at the bitmap's size.
                reference.get().makeUpView.faceRect = reference.get().makeUpView.face.getFaceRect();

                reference.get().makeUpView.faceRect.left = Math.max(0, reference.get().makeUpView.faceRect.left - reference.get().makeUpView.faceRect.width() / 8);
                reference.get().makeUpView.faceRect.top = Math.max(0, reference.get().makeUpView.faceRect.top - reference.get().makeUpView.faceRect.height() / 2);
                reference.get().makeUpView.faceRect.right = Math.max(0, Math.min(reference.get().srcBitmap.getWidth(), reference.get().makeUpView.faceRect.right + reference.get().makeUpView.faceRect.width() / 8));
                reference.get().makeUpView.faceRect.bottom = Math.max(0, Math.min(reference.get().srcBitmap.getHeight(), reference.get().makeUpView.faceRect.bottom + reference.get().makeUpView.faceRect.height() / 8));

            } catch (Exception e) {
                // Any exception, such as too few landmarks for a Face group, reports failure, and
                // onPostExecute shows the snackbar instead of drawing.
                return false;
            }

            return true;
        }

        @Override
        protected void onPreExecute() {
            if (reference.get() != null) {
                reference.get().isFaceDetecting = true;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (reference.get() != null) {
                if (success) {
                    reference.get().isFaceDetected = true;
                    reference.get().isFaceDetecting = false;
                    reference.get().isFaceDetected = false;
                    reference.get().isMouthOpen = true;
                    switch (reference.get().bodyType) {
                        case "Lips":
                            if (!reference.get().makeUpView.isInitLip) {
                                reference.get().makeUpView.LipInit();
                            }

                            new LipColorAsyncTask(reference.get()).execute();
                            break;
                        case "Blush":
                            if (!reference.get().makeUpView.isInitBlush) {
                                reference.get().makeUpView.BlushInit(1);
                            }

                            new BlushAsyncTask(reference.get()).execute();
                            break;
                        case "Foundation":
                            if (!reference.get().makeUpView.isInitBase) {
                                reference.get().makeUpView.baseInit();
                            }
                            new BaseTask(reference.get()).execute();
                            break;
                    }
                } else {
                    try {
                        // The message is wrapped because the fragment may still be referenced
                        // while its root view can no longer show a snackbar.
                        Snackbar.make(reference.get().rootLayout, "Could not detect face...", Snackbar.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Draws the lip colour: paints the lip paths into the lip mask, multiply-blends the mask with
     * the view's lip pixels, and lays the result over a fresh copy of the saved session. The pass
     * does nothing until the view's lip paint and outer path exist.
     */
    private static class LipColorAsyncTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<BeautyFragment> reference;

        LipColorAsyncTask(BeautyFragment reference) {
            this.reference = new WeakReference<>(reference);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (reference.get() != null) {
                if (reference.get().makeUpView.lipOuterPaint != null && reference.get().makeUpView.lipOutPath != null) {
                    // Colour and strength are read now, on the worker thread, so a pass uses
                    // whatever colorindex and colorProgress hold when it starts.
                    reference.get().makeUpView.lipOuterPaint.setColor(BeautyHelper.colorPaletteLip[reference.get().colorindex]);
                    reference.get().makeUpView.progress=reference.get().colorProgress;
                    reference.get().makeUpView.lipCanvas.drawPath(reference.get().makeUpView.lipOutPath, reference.get().makeUpView.lipOuterPaint);

                    if (reference.get().isMouthOpen) {
                        // The inner-mouth path is drawn after the outer one, so inner paint covers
                        // the open mouth area.
                        reference.get().makeUpView.lipCanvas.drawPath(reference.get().makeUpView.lipInPath, reference.get().makeUpView.lipInnerPaint);
                    }

                    // The buffer is sized to the lip rectangle, with its width as the row stride;
                    // a 40 × 20 rectangle gives 800 pixels.
                    int[] lipPix = new int[reference.get().makeUpView.lipRect.width() * reference.get().makeUpView.lipRect.height()];
                    reference.get().makeUpView.lipMaskBitmap.getPixels(lipPix, 0, reference.get().makeUpView.lipRect.width(), 0, 0, reference.get().makeUpView.lipRect.width(), reference.get().makeUpView.lipRect.height());

                    BeautyHelper.colorBlendMultiply(reference.get().makeUpView.lipPixels, lipPix);
                    reference.get().makeUpView.lipMaskBitmap.setPixels(lipPix, 0, reference.get().makeUpView.lipRect.width(), 0, 0, reference.get().makeUpView.lipRect.width(), reference.get().makeUpView.lipRect.height());
                    // Resets the session to the saved image before drawing, so each pass replaces
                    // the last colour rather than stacking on it.
                    reference.get().makeUpView.sessionCanvas.drawBitmap(reference.get().makeUpView.savedSessionBitmap, 0, 0, reference.get().makeUpView.paintBtm);
                    // Alpha is 6 × progress, so the seek bar's range of 0 to 25 maps to alpha 0 to
                    // 150.
                    reference.get().makeUpView.lipDrawPaint.setAlpha(6 * reference.get().makeUpView.progress );

                    if (reference.get().makeUpView.lipMaskBitmap != null && !reference.get().makeUpView.lipMaskBitmap.isRecycled()) {
                        reference.get().makeUpView.sessionCanvas.drawBitmap(reference.get().makeUpView.lipMaskBitmap, reference.get().makeUpView.lipRect.left, reference.get().makeUpView.lipRect.top, reference.get().makeUpView.lipDrawPaint);
                        // The mask is zeroed after use so the next pass starts from an empty mask
                        // and draws the paths again.
                        for (int i = 0; i < lipPix.length; i++) {
                            lipPix[i] = 0;
                        }
                        reference.get().makeUpView.lipMaskBitmap.setPixels(lipPix, 0, reference.get().makeUpView.lipRect.width(), 0, 0, reference.get().makeUpView.lipRect.width(), reference.get().makeUpView.lipRect.height());
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (reference.get() != null) {
                reference.get().makeUpView.applyFilter();
                reference.get().makeUpView.invalidate();
            }
        }
    }

    /**
     * Draws blush on each cheek: paints the cheek path, soft-light blends it with the matching
     * area of the saved session, draws it over a fresh copy of the session, then clears the cheek
     * bitmap. The right cheek is drawn only when the left cheek bitmap is usable.
     */
    private static class BlushAsyncTask extends AsyncTask<Void, Void, Void> {

        private WeakReference<BeautyFragment> reference;

        BlushAsyncTask(BeautyFragment reference) {
            this.reference = new WeakReference<>(reference);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (reference.get() != null) {
                if (reference.get().makeUpView.blushDrawPaint != null) {
                    // Resets the session from the saved image first, so a new colour or strength
                    // replaces the previous blush.
                    reference.get().makeUpView.sessionCanvas.drawBitmap(reference.get().makeUpView.savedSessionBitmap, 0, 0, null);
                    reference.get().makeUpView.progress=reference.get().colorProgress;
                    // Alpha is 6 × progress, matching the lip pass, so the 0 to 25 range gives
                    // alpha 0 to 150.
                    reference.get().makeUpView.blushDrawPaint.setAlpha(6 * reference.get().makeUpView.progress );

                    int[] leftPix = new int[reference.get().makeUpView.blushLeftRect.width() * reference.get().makeUpView.blushLeftRect.height()];

                    reference.get().makeUpView.blushPaint.setColor(BeautyHelper.colorPaletteBlush[reference.get().colorindex]);
                    reference.get().makeUpView.blushLeftCanvas.drawPath(reference.get().makeUpView.blushLeftPath, reference.get().makeUpView.blushPaint);

                    // Reads the untouched photo pixels under the left cheek, offset by the
                    // rectangle's left and top, into leftPix; the view's own array gets the
                    // painted cheek pixels.
                    reference.get().makeUpView.savedSessionBitmap.getPixels(leftPix, 0, reference.get().makeUpView.blushLeftRect.width(), reference.get().makeUpView.blushLeftRect.left, reference.get().makeUpView.blushLeftRect.top, reference.get().makeUpView.blushLeftRect.width(), reference.get().makeUpView.blushLeftRect.height());
                    reference.get().makeUpView.blushLeftBitmap.getPixels(reference.get().makeUpView.blushLeftPix, 0, reference.get().makeUpView.blushLeftRect.width(), 0, 0, reference.get().makeUpView.blushLeftRect.width(), reference.get().makeUpView.blushLeftRect.height());

                    // Blends the photo pixels with the cheek pixels, and the blended cheek array
                    // is written back into the cheek bitmap before drawing.
                    BeautyHelper.colorBlendSoftLight(leftPix, reference.get().makeUpView.blushLeftPix);
                    reference.get().makeUpView.blushLeftBitmap.setPixels(reference.get().makeUpView.blushLeftPix, 0, reference.get().makeUpView.blushLeftRect.width(), 0, 0, reference.get().makeUpView.blushLeftRect.width(), reference.get().makeUpView.blushLeftRect.height());

                    if (reference.get().makeUpView.blushLeftBitmap != null && !reference.get().makeUpView.blushLeftBitmap.isRecycled()) {
                        reference.get().makeUpView.sessionCanvas.drawBitmap(reference.get().makeUpView.blushLeftBitmap, reference.get().makeUpView.blushLeftRect.left, reference.get().makeUpView.blushLeftRect.top, reference.get().makeUpView.blushDrawPaint);

                        // leftPix is reused as an all-zero buffer to wipe the left cheek bitmap
                        // for the next pass.
                        for (int i = 0; i < leftPix.length; i++) {
                            leftPix[i] = 0;
                        }

                        reference.get().makeUpView.blushLeftBitmap.setPixels(leftPix, 0, reference.get().makeUpView.blushLeftRect.width(), 0, 0, reference.get().makeUpView.blushLeftRect.width(), reference.get().makeUpView.blushLeftRect.height());

                        // The right cheek repeats the left-cheek steps with its own rectangle,
                        // path, bitmap and pixel array, sharing the same blush paint and colour.
                        int[] rightPix = new int[reference.get().makeUpView.blushRightRect.width() * reference.get().makeUpView.blushRightRect.height()];
                        reference.get().makeUpView.blushRightCanvas.drawPath(reference.get().makeUpView.blushRightPath, reference.get().makeUpView.blushPaint);
                        reference.get().makeUpView.savedSessionBitmap.getPixels(rightPix, 0, reference.get().makeUpView.blushRightRect.width(), reference.get().makeUpView.blushRightRect.left, reference.get().makeUpView.blushRightRect.top, reference.get().makeUpView.blushRightRect.width(), reference.get().makeUpView.blushRightRect.height());
                        reference.get().makeUpView.blushRightBitmap.getPixels(reference.get().makeUpView.blushRightPix, 0, reference.get().makeUpView.blushRightRect.width(), 0, 0, reference.get().makeUpView.blushRightRect.width(), reference.get().makeUpView.blushRightRect.height());

                        BeautyHelper.colorBlendSoftLight(rightPix, reference.get().makeUpView.blushRightPix);
                        reference.get().makeUpView.blushRightBitmap.setPixels(reference.get().makeUpView.blushRightPix, 0, reference.get().makeUpView.blushRightRect.width(), 0, 0, reference.get().makeUpView.blushRightRect.width(), reference.get().makeUpView.blushRightRect.height());

                        if (reference.get().makeUpView.blushRightBitmap != null && !reference.get().makeUpView.blushRightBitmap.isRecycled()) {
                            reference.get().makeUpView.sessionCanvas.drawBitmap(reference.get().makeUpView.blushRightBitmap, reference.get().makeUpView.blushRightRect.left, reference.get().makeUpView.blushRightRect.top, reference.get().makeUpView.blushDrawPaint);

                            for (int i = 0; i < rightPix.length; i++) {
                                rightPix[i] = 0;
                            }

                            reference.get().makeUpView.blushRightBitmap.setPixels(rightPix, 0, reference.get().makeUpView.blushRightRect.width(), 0, 0, reference.get().makeUpView.blushRightRect.width(), reference.get().makeUpView.blushRightRect.height());
                        }
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (reference.get() != null) {
                reference.get().makeUpView.applyFilter();
                reference.get().makeUpView.invalidate();
            }
        }
    }

    /**
     * Draws foundation: fills an oval over the widened face box with the chosen colour, covers
     * eyes, mouth and the face edges with blurred white strokes, blends that layer with the saved
     * photo and draws it over a fresh session. It needs the view's base paint and left jaw border.
     */
    private static class BaseTask extends AsyncTask<Void, Void, Void> {

        private WeakReference<BeautyFragment> reference;

        BaseTask(BeautyFragment reference) {
            this.reference = new WeakReference<>(reference);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (reference.get() != null) {
                if (reference.get().makeUpView.baseDrawPaint != null && reference.get().makeUpView.leftJawBorder != null) {
                    reference.get().makeUpView.sessionCanvas.drawBitmap(reference.get().makeUpView.savedSessionBitmap, 0, 0, null);
                    reference.get().makeUpView.progress=reference.get().colorProgress;
                    // Foundation uses alpha 10 × progress, so the default 15 gives 150 and the
                    // maximum 25 gives 250.
                    reference.get().makeUpView.baseDrawPaint.setAlpha(10 * reference.get().makeUpView.progress);

                    int[] basePix = new int[reference.get().makeUpView.faceRect.width() * reference.get().makeUpView.faceRect.height()];
                    reference.get().makeUpView.basePaint.setColor(BeautyHelper.colorPaletteBase[reference.get().colorindex]);
                    // The oval fills the whole base canvas, which is sized to the face box, so
                    // earlier colour in it is painted over.
                    reference.get().makeUpView.baseCanvas.drawOval(new RectF(0, 0, reference.get().makeUpView.faceRect.width(), reference.get().makeUpView.faceRect.height()), reference.get().makeUpView.basePaint);

                    Paint strokePaint = new Paint();
                    strokePaint.setColor(Color.WHITE);
                    strokePaint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL));
                    // Eyes and mouth get a fixed blur radius of 10, softening the edges of the
                    // white cover drawn over them.
                    reference.get().makeUpView.baseCanvas.drawPath(reference.get().makeUpView.baseEyePathLeft, strokePaint);
                    reference.get().makeUpView.baseCanvas.drawPath(reference.get().makeUpView.baseEyePathRight, strokePaint);
                    reference.get().makeUpView.baseCanvas.drawPath(reference.get().makeUpView.baseMouthPath, strokePaint);

                    // The face-edge blur scales with face width; a 240-pixel-wide box gives a
                    // radius of 20.
                    strokePaint.setMaskFilter(new BlurMaskFilter(reference.get().makeUpView.faceRect.width() / 12, BlurMaskFilter.Blur.NORMAL));
                    reference.get().makeUpView.baseCanvas.drawPath(reference.get().makeUpView.leftJawBorder, strokePaint);
                    reference.get().makeUpView.baseCanvas.drawPath(reference.get().makeUpView.rightJawBorder, strokePaint);
                    reference.get().makeUpView.baseCanvas.drawPath(reference.get().makeUpView.leftTopBorder, strokePaint);
                    reference.get().makeUpView.baseCanvas.drawPath(reference.get().makeUpView.rightTopBorder, strokePaint);

                    // Reads the photo under the face box, from the saved session at the box's
                    // offset, into basePix; the view's own array gets the painted layer.
                    reference.get().makeUpView.savedSessionBitmap.getPixels(basePix, 0, reference.get().makeUpView.faceRect.width(), reference.get().makeUpView.faceRect.left, reference.get().makeUpView.faceRect.top, reference.get().makeUpView.faceRect.width(), reference.get().makeUpView.faceRect.height());

                    reference.get().makeUpView.baseBitmap.getPixels(reference.get().makeUpView.basePix, 0, reference.get().makeUpView.faceRect.width(), 0, 0, reference.get().makeUpView.faceRect.width(), reference.get().makeUpView.faceRect.height());

                    // The last argument is 2 for the first palette entry and 1 for the others; the
                    // blended result goes into the view's base pixels.
                    BeautyHelper.colorBlendBase(basePix, reference.get().makeUpView.basePix, reference.get().makeUpView.faceRect.width(), reference.get().makeUpView.faceRect.height(), reference.get().colorindex == 0 ? 2 : 1);
                    reference.get().makeUpView.baseBitmap.setPixels(reference.get().makeUpView.basePix, 0, reference.get().makeUpView.faceRect.width(), 0, 0, reference.get().makeUpView.faceRect.width(), reference.get().makeUpView.faceRect.height());

                    if (reference.get().makeUpView.baseBitmap != null && !reference.get().makeUpView.baseBitmap.isRecycled()) {
                        // Placed at the face box's corner, since the base bitmap covers only that
                        // box.
                        reference.get().makeUpView.sessionCanvas.drawBitmap(reference.get().makeUpView.baseBitmap, reference.get().makeUpView.faceRect.left, reference.get().makeUpView.faceRect.top, reference.get().makeUpView.baseDrawPaint);
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (reference.get() != null) {
                reference.get().makeUpView.applyFilter();
                reference.get().makeUpView.invalidate();
            }
        }
    }

    /**
     * Writes the view's filtered bitmap to storage under the folder constant for the chosen
     * effect, then finishes the fragment with the saved path or as a cancel.
     */
    private static class SaveTask extends AsyncTask<Void, Void, String> {
        private WeakReference<BeautyFragment> reference;

        public SaveTask(BeautyFragment reference) {
            this.reference = new WeakReference<>(reference);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (reference.get() != null) {
                reference.get().showLoading();
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Stays null for an unmatched bodyType or a failed save, which onPostExecute treats as
            // a cancel.
            String path = null;

            try {
                if (reference.get() != null) {
                    switch (reference.get().bodyType) {
                        case "Lips":
                            // Quality 100 is passed for every effect; the three cases differ only
                            // in the AppUtils constant.
                            path = reference.get().saveImageToSdcard(reference.get().getActivity(), AppUtils.LIPS, 100, reference.get().makeUpView.filterBitmap);
                            break;
                        case "Blush":
                            path = reference.get().saveImageToSdcard(reference.get().getActivity(), AppUtils.BLUSH, 100, reference.get().makeUpView.filterBitmap);
                            break;
                        case "Foundation":
                            path = reference.get().saveImageToSdcard(reference.get().getActivity(), AppUtils.FOUNDATION, 100, reference.get().makeUpView.filterBitmap);
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return path;
        }

        @Override
        protected void onPostExecute(String path) {
            super.onPostExecute(path);

            if (reference.get() != null) {
                reference.get().hideLoading();

                try {
                    // Bitmaps are cleared before the fragment closes, because only the saved file
                    // path is passed on.
                    reference.get().clearBitmaps();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                reference.get().mbeautyDone.setEnabled(true);

                if (path != null) {
                    reference.get().setResult(path);
                } else {
                    reference.get().removeFragment();
                }
            }
        }
    }

    /**
     * Method to copy the face landmark model from raw resources to datFilePath
     */
    private void copyDatToSdcard() {
        // Streams the raw model resource into datFilePath, creating or overwriting that file.
        InputStream inputStream = getActivity().getResources().openRawResource(R.raw.shape_predictor_68_face_landmarks);
        FileOutputStream fileOutputStream = null;

        try {
            fileOutputStream = new FileOutputStream(datFilePath);

            byte[] buffer = new byte[4096];
            int n = 0;

            // Copies in 4 KB chunks until read returns no more bytes, so files of any size are
            // copied without loading them whole.
            while ((n = inputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A partial model would pass the exists() check of the next run, so it is removed.
            new File(datFilePath).delete();
        } finally {
            // Both streams are closed here on success or failure; a close error is only printed.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
