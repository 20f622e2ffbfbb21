/*
 * Loads the photo named by the srcPath argument, scaled to the screen width, and keeps three
 * bitmaps: an unchanged source, an editable copy shown in the ImageView and a tinted texture for
 * the brush. Touches are mapped into bitmap coordinates and drawn as round strokes whose shader
 * samples the tinted texture, so each stroke reveals tinted pixels at the same place. Picking a
 * swatch rebuilds the texture. Done runs SaveTask. Clear, back, a failed load and a failed save
 * all go through removeFragment, which tells any listener the effect was cancelled and then
 * removes the fragment through removeSelf.
 */
package com.evnonex.photoeditorformen.fragments;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.evnonex.photoeditorformen.R;
import com.evnonex.photoeditorformen.util.AppUtils;

/**
 * Colour brush: a tap on the strip picks a colour, and the finger paints it over the photo,
 * overlaid so the shading stays. The compare button shows the photo as it came while held;
 * img_skin_done saves the painted photo and passes its path to the listener.
 */
public class SkinColorFragment extends FileFragment implements View.OnClickListener, View.OnTouchListener {

    public static final int LAYOUT_ID = R.layout.fragment_skincolor;
    /**
     * These are the skin defaults; a subclass constructor can replace them before onCreateView
     * reads them.
     */
    int layoutId = LAYOUT_ID;
    int[] colors = AppUtils.skinColor;
    String saveName = AppUtils.SKINCOLOR;

    private ImageView photo;
    /**
     * srcBitmap stays unpainted for compare and tinting, resultBitmap receives the strokes through
     * resultCanvas, and tintBitmap is the brush texture, which is replaced on each colour change.
     */
    private Bitmap srcBitmap, resultBitmap, tintBitmap;
    private Canvas resultCanvas;
    private final Paint brush = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX, lastY;
    private EffectsClickListner listner;
    private KProgressHUD progressHUD;

    @SuppressLint("ClickableViewAccessibility")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutId, container, false);
        progressHUD = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
        photo = view.findViewById(R.id.skin_photo);
        try {
            // If the argument bundle is missing or the load fails, the exception is caught and the
            // result is treated like a null bitmap.
            srcBitmap = getScaledBitamp(getArguments().getString("srcPath"), width);
        } catch (Exception e) {
            e.printStackTrace();
            srcBitmap = null;
        }
        if (srcBitmap == null) {
            // Without a photo the fragment cancels itself at once. The view is still returned, but
            // it has no touch or button handlers.
            removeFragment();
            return view;
        }
        // A mutable ARGB_8888 copy is needed because a Canvas can only draw into a mutable bitmap,
        // and the source has to stay unchanged for compare and tinting.
        resultBitmap = srcBitmap.copy(Bitmap.Config.ARGB_8888, true);
        resultCanvas = new Canvas(resultBitmap);
        photo.setImageBitmap(resultBitmap);
        photo.setOnTouchListener(this);

        brush.setStyle(Paint.Style.STROKE);
        brush.setStrokeCap(Paint.Cap.ROUND);
        // The stroke is a fifteenth of the screen width: a 1080 px wide screen gives 72 px.
        brush.setStrokeWidth(width / 15f);
        LinearLayout colorList = view.findViewById(R.id.skin_color_list);
        // Each swatch is 40 dp square, converted to pixels; at density 2.0 that is 80 px.
        int size = Math.round(40 * getResources().getDisplayMetrics().density);
        for (int color : colors) {
            View item = new View(getActivity());
            item.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            item.setBackgroundColor(color);
            item.setOnClickListener(v -> setColor(color));
            colorList.addView(item);
        }
        // The first palette entry is the starting colour; an empty colors array would throw here.
        setColor(colors[0]);

        view.findViewById(R.id.img_skin_clear).setOnClickListener(this);
        view.findViewById(R.id.img_skin_done).setOnClickListener(this);
        // Only down and up switch the image; returning true keeps the remaining events of the
        // press coming to this listener.
        view.findViewById(R.id.compare_skin).setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                photo.setImageBitmap(srcBitmap);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                photo.setImageBitmap(resultBitmap);
            }
            return true;
        });
        return view;
    }

    /**
     * The brush draws from a copy of the photo covered at about 80 % by its grey version with the
     * colour overlaid, so the shading stays and strokes over the same place do not add up.
     */
    private void setColor(int color) {
        // The old texture is freed only after the brush has its new shader, so the brush never
        // samples a recycled bitmap.
        Bitmap previous = tintBitmap;
        tintBitmap = srcBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(tintBitmap);
        ColorMatrix grey = new ColorMatrix();
        grey.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(grey));
        // Alpha 200 of 255 (about 78 %) is applied to the grey-and-colour layer when restore
        // composites it over the untouched copy.
        canvas.saveLayerAlpha(null, 200, Canvas.ALL_SAVE_FLAG);
        canvas.drawBitmap(srcBitmap, 0, 0, paint);
        // OVERLAY blends the colour with the grey pixels already in the layer, so the light and
        // dark areas of the grey show through the colour.
        canvas.drawColor(color, PorterDuff.Mode.OVERLAY);
        canvas.restore();
        // The shader samples at canvas coordinates, and tintBitmap has the size of resultBitmap,
        // so a stroke at (x, y) copies the tinted pixel at (x, y).
        brush.setShader(new BitmapShader(tintBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        recycleBitmap(previous);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The touch is mapped from the view onto the bitmap through the inverse image matrix.
        float[] point = {event.getX(), event.getY()};
        Matrix inverse = new Matrix();
        photo.getImageMatrix().invert(inverse);
        inverse.mapPoints(point);
        // A down starts a new stroke at the touch point instead of joining it to the end of the
        // previous stroke.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = point[0];
            lastY = point[1];
        }
        // Every event, including up, draws a segment from the last point; on a down the segment
        // has zero length, and the round cap paints it as a dot.
        resultCanvas.drawLine(lastX, lastY, point[0], point[1], brush);
        // Drawing into the bitmap does not redraw the ImageView by itself, so it is invalidated.
        photo.invalidate();
        lastX = point[0];
        lastY = point[1];
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_skin_clear:
                removeFragment();
                break;
            case R.id.img_skin_done:
                // Disabling the button stops a second tap from starting another save while the
                // first is running.
                v.setEnabled(false);
                new SaveTask().execute();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        View view = getView();
        if (view != null) {
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            // The root view takes focus so that it receives the back key; on release, back cancels
            // the effect, and returning true consumes the key.
            view.setOnKeyListener((v, keyCode, event) -> {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    removeFragment();
                    return true;
                }
                return false;
            });
        }
    }

    /**
     * Writes the painted bitmap under saveName at quality 100 off the main thread; a failure
     * yields a null path and cancels the effect.
     */
    private class SaveTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                return saveImageToSdcard(getActivity(), saveName, 100, resultBitmap);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String path) {
            super.onPostExecute(path);
            hideLoading();
            // A successful save reports the path; a null path cancels the effect instead.
            if (path != null) {
                setResult(path);
            } else {
                removeFragment();
            }
        }
    }

    private void setResult(String path) {
        // The listener is optional; the fragment removes itself whether or not one is set.
        if (listner != null)
            listner.onEffectApplied(path);
        removeSelf();
    }

    private void removeFragment() {
        if (listner != null)
            listner.onEffectCancel();
        removeSelf();
    }

    private void removeSelf() {
        try {
            // commit throws IllegalStateException once the activity has saved its state, for
            // example when a save finishes in the background. The fallback removes the fragment
            // anyway, and that removal can be lost if the state is restored.
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        } catch (Exception e) {
            e.printStackTrace();
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    private void hideLoading() {
        progressHUD.dismiss();
    }

    private void showLoading() {
        // The dialog cannot be cancelled, so the user waits until the save ends.
        progressHUD.setCancellable(false);
        progressHUD.setLabel("Please wait...");
        progressHUD.setDetailsLabel("");
        progressHUD.show();
    }

    /**
     * The listener has to be set before any exit path runs, or that outcome goes unreported.
     */
    public void setOnEfectClickListner(EffectsClickListner listner) {
        this.listner = listner;
    }

    /**
     * The two callbacks are exclusive: removeFragment calls only onEffectCancel and setResult
     * calls only onEffectApplied.
     */
    public interface EffectsClickListner {
        void onEffectApplied(String path);

        void onEffectCancel();
    }
}
