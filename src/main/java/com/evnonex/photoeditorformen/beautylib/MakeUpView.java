package com.evnonex.photoeditorformen.beautylib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.View;

import com.evnonex.photoeditorformen.activities.FileHandlerActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The picture the beauty tools work on. sessionBitmap takes the tool's work on top of savedSessionBitmap (the
 * kept state); applyFilter shows it through filterBitmap, which is what the view draws and what is saved. The
 * init methods make each tool's masks, paths and rectangles from the landmark lists; a tool whose landmarks
 * are missing stays uninitialised and its task skips it.
 */
public class MakeUpView extends View {

    public enum BEAUTY_MODE {NONE, APPLY}

    public Bitmap sessionBitmap, savedSessionBitmap, filterBitmap;
    public Canvas sessionCanvas, filterCanvas, tmpCanvas;
    public Paint paintBtm;
    public int progress;
    public Face face;
    public Rect faceRect;

    public List<Landmark> mouthOutLandmarks = new ArrayList<>();
    public List<Landmark> mouthInLandmarks = new ArrayList<>();
    public List<Landmark> slimLeftLandmarks = new ArrayList<>();
    public List<Landmark> slimRightLandmarks = new ArrayList<>();
    public List<Landmark> eyeLeftLandmarks = new ArrayList<>();
    public List<Landmark> eyeRightLandmarks = new ArrayList<>();

    public boolean isInitLip, isInitBlush, isInitBase, isInitEyeColor, isInitEnlarge, isInitBrighten, isInitDarkCircle;

    public Rect lipRect;
    public Bitmap lipMaskBitmap;
    public Canvas lipCanvas;
    public Path lipOutPath, lipInPath;
    public Paint lipOuterPaint, lipInnerPaint, lipDrawPaint;
    public int[] lipPixels;

    public Rect blushLeftRect, blushRightRect;
    public Bitmap blushLeftBitmap, blushRightBitmap;
    public Canvas blushLeftCanvas, blushRightCanvas;
    public Path blushLeftPath, blushRightPath;
    public Paint blushPaint, blushDrawPaint;
    public int[] blushLeftPix, blushRightPix;

    public Bitmap baseBitmap;
    public Canvas baseCanvas;
    public Paint basePaint, baseDrawPaint;
    public Path baseEyePathLeft, baseEyePathRight, baseMouthPath, leftJawBorder, rightJawBorder, leftTopBorder, rightTopBorder;
    public int[] basePix;

    /** The lens is eyeRadius pixels square, centred on the pupil. */
    public int eyeRadius;
    public PointF pupilLeft, pupilRight;
    public Rect leftMaskRect, rightMaskRect;
    public Bitmap eyeLens, eyeLensMask, eyeColorLeftBp, eyeColorRightBp;
    public Canvas eyeLensCanvas;
    public int[] eyeLensMaskPix;
    public Path eyeLeftPath, eyeRightPath;

    public Rect enlargeLeftRect = new Rect(), enlargeRightRect = new Rect();

    public Rect brightLeftRect, brightRightRect;
    public Paint brightPathPaint, brightRectPaint;

    public Rect leftRectBag, rightRectBag;
    public Bitmap leftEyeBag, rightEyeBag;
    public Path leftEyeBagPath, rightEyeBagPath;

    public MakeUpView(Context context, Bitmap bitmap) {
        super(context);
        sessionBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        sessionCanvas = new Canvas(sessionBitmap);
        savedSessionBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        filterBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        filterCanvas = new Canvas(filterBitmap);
        paintBtm = new Paint(Paint.FILTER_BITMAP_FLAG);
    }

    public void LipInit() {
        if (mouthOutLandmarks.isEmpty()) {
            return;
        }
        lipRect = bounds(mouthOutLandmarks, 3);
        lipMaskBitmap = Bitmap.createBitmap(lipRect.width(), lipRect.height(), Bitmap.Config.ARGB_8888);
        lipCanvas = new Canvas(lipMaskBitmap);
        lipOutPath = localPath(mouthOutLandmarks, lipRect);
        lipInPath = localPath(mouthInLandmarks, lipRect);
        lipOuterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lipOuterPaint.setMaskFilter(new BlurMaskFilter(2, BlurMaskFilter.Blur.NORMAL));
        lipInnerPaint = clearPaint();
        lipDrawPaint = new Paint();
        lipPixels = new int[lipRect.width() * lipRect.height()];
        savedSessionBitmap.getPixels(lipPixels, 0, lipRect.width(), lipRect.left, lipRect.top, lipRect.width(), lipRect.height());
        isInitLip = true;
    }

    /**
     * A round blush on each cheek, inside the upper jaw line; size scales its radius.
     */
    public void BlushInit(int size) {
        if (slimLeftLandmarks.isEmpty() || slimRightLandmarks.isEmpty()) {
            return;
        }
        float[] left = cheek(slimLeftLandmarks, 1, size), right = cheek(slimRightLandmarks, -1, size);
        blushLeftRect = around(left[0], left[1], 2 * left[2]);
        blushRightRect = around(right[0], right[1], 2 * right[2]);
        blushLeftPath = new Path();
        blushLeftPath.addCircle(left[0] - blushLeftRect.left, left[1] - blushLeftRect.top, left[2], Path.Direction.CW);
        blushRightPath = new Path();
        blushRightPath.addCircle(right[0] - blushRightRect.left, right[1] - blushRightRect.top, right[2], Path.Direction.CW);
        blushLeftBitmap = Bitmap.createBitmap(blushLeftRect.width(), blushLeftRect.height(), Bitmap.Config.ARGB_8888);
        blushRightBitmap = Bitmap.createBitmap(blushRightRect.width(), blushRightRect.height(), Bitmap.Config.ARGB_8888);
        blushLeftCanvas = new Canvas(blushLeftBitmap);
        blushRightCanvas = new Canvas(blushRightBitmap);
        blushLeftPix = new int[blushLeftRect.width() * blushLeftRect.height()];
        blushRightPix = new int[blushRightRect.width() * blushRightRect.height()];
        blushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        blushPaint.setMaskFilter(new BlurMaskFilter(Math.max(1, left[2] / 2), BlurMaskFilter.Blur.NORMAL));
        blushDrawPaint = new Paint();
        isInitBlush = true;
    }

    /**
     * The foundation covers faceRect; the eyes, the mouth and the four border regions outside the jaw line
     * are the parts it leaves alone.
     */
    public void baseInit() {
        List<Landmark> jaw = face == null ? Collections.<Landmark>emptyList() : face.getJawLandmarks();
        if (jaw.size() < 17 || faceRect.isEmpty() || mouthOutLandmarks.isEmpty() || eyeLeftLandmarks.isEmpty()
                || eyeRightLandmarks.isEmpty()) {
            return;
        }
        baseBitmap = Bitmap.createBitmap(faceRect.width(), faceRect.height(), Bitmap.Config.ARGB_8888);
        baseCanvas = new Canvas(baseBitmap);
        basePix = new int[faceRect.width() * faceRect.height()];
        basePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        baseDrawPaint = new Paint();
        baseEyePathLeft = localPath(eyeLeftLandmarks, faceRect);
        baseEyePathRight = localPath(eyeRightLandmarks, faceRect);
        baseMouthPath = localPath(mouthOutLandmarks, faceRect);
        List<Landmark> rightJaw = new ArrayList<>(jaw.subList(8, 17));
        Collections.reverse(rightJaw);
        leftJawBorder = belowJaw(jaw.subList(0, 9), 0);
        rightJawBorder = belowJaw(rightJaw, faceRect.width());
        PointF top0 = jaw.get(0).getPosition(), top16 = jaw.get(16).getPosition();
        leftTopBorder = new Path();
        leftTopBorder.addRect(0, 0, top0.x - faceRect.left, top0.y - faceRect.top, Path.Direction.CW);
        rightTopBorder = new Path();
        rightTopBorder.addRect(top16.x - faceRect.left, 0, faceRect.width(), top16.y - faceRect.top, Path.Direction.CW);
        isInitBase = true;
    }

    /**
     * The lens mask: an opaque iris with a clear pupil, about half as wide as the eyes.
     */
    public void EyeColorInit() {
        if (eyeLeftLandmarks.isEmpty() || eyeRightLandmarks.isEmpty()) {
            return;
        }
        leftMaskRect = bounds(eyeLeftLandmarks, 2);
        rightMaskRect = bounds(eyeRightLandmarks, 2);
        pupilLeft = BeautyHelper.centre(eyeLeftLandmarks);
        pupilRight = BeautyHelper.centre(eyeRightLandmarks);
        eyeRadius = Math.max(4, Math.round((eyeWidth(eyeLeftLandmarks) + eyeWidth(eyeRightLandmarks)) * 0.45f / 2));
        eyeColorLeftBp = Bitmap.createBitmap(leftMaskRect.width(), leftMaskRect.height(), Bitmap.Config.ARGB_8888);
        eyeColorRightBp = Bitmap.createBitmap(rightMaskRect.width(), rightMaskRect.height(), Bitmap.Config.ARGB_8888);
        eyeLens = Bitmap.createBitmap(eyeRadius, eyeRadius, Bitmap.Config.ARGB_8888);
        eyeLensMask = Bitmap.createBitmap(eyeRadius, eyeRadius, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(eyeLensMask);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(eyeRadius / 2f, eyeRadius / 2f, eyeRadius / 2f, paint);
        canvas.drawCircle(eyeRadius / 2f, eyeRadius / 2f, eyeRadius / 6f, clearPaint());
        eyeLensMaskPix = new int[eyeRadius * eyeRadius];
        eyeLensMask.getPixels(eyeLensMaskPix, 0, eyeRadius, 0, 0, eyeRadius, eyeRadius);
        isInitEyeColor = true;
    }

    /**
     * Each eye is enlarged within a circle as wide as twice the eye, centred on it.
     */
    public void EnlargeEyesInit() {
        if (!eyeLeftLandmarks.isEmpty()) {
            PointF c = BeautyHelper.centre(eyeLeftLandmarks);
            enlargeLeftRect = around(c.x, c.y, eyeWidth(eyeLeftLandmarks));
        }
        if (!eyeRightLandmarks.isEmpty()) {
            PointF c = BeautyHelper.centre(eyeRightLandmarks);
            enlargeRightRect = around(c.x, c.y, eyeWidth(eyeRightLandmarks));
        }
        isInitEnlarge = true;
    }

    /**
     * Each eye path is laid in its bright rect and covers what is outside the eye, as the eye colour task
     * lays it too.
     */
    public void BrightenEyesInit() {
        tmpCanvas = new Canvas();
        brightPathPaint = clearPaint();
        brightRectPaint = new Paint();
        if (!eyeLeftLandmarks.isEmpty()) {
            brightLeftRect = bounds(eyeLeftLandmarks, 2);
            eyeLeftPath = outsidePath(eyeLeftLandmarks, brightLeftRect);
        }
        if (!eyeRightLandmarks.isEmpty()) {
            brightRightRect = bounds(eyeRightLandmarks, 2);
            eyeRightPath = outsidePath(eyeRightLandmarks, brightRightRect);
        }
        isInitBrighten = true;
    }

    /**
     * The bag under each eye: from the lower lid down by 0.4 of the eye's width, taken from the kept picture
     * (and again by saveBitmap, as the saved picture becomes the kept one).
     */
    public void DarkCirclesInit() {
        if (eyeLeftLandmarks.size() < 6 || eyeRightLandmarks.size() < 6) {
            return;
        }
        List<Landmark> leftBag = bag(eyeLeftLandmarks), rightBag = bag(eyeRightLandmarks);
        leftRectBag = bounds(leftBag, 2);
        rightRectBag = bounds(rightBag, 2);
        leftEyeBagPath = outsidePath(leftBag, leftRectBag);
        rightEyeBagPath = outsidePath(rightBag, rightRectBag);
        cutEyeBags(savedSessionBitmap);
        isInitDarkCircle = true;
    }

    private void cutEyeBags(Bitmap picture) {
        leftEyeBag = Bitmap.createBitmap(picture, leftRectBag.left, leftRectBag.top, leftRectBag.width(), leftRectBag.height());
        rightEyeBag = Bitmap.createBitmap(picture, rightRectBag.left, rightRectBag.top, rightRectBag.width(), rightRectBag.height());
    }

    /**
     * Shows the session picture, and empties the foundation layer so that the next foundation pass starts from
     * a clear layer, as the lip and blush masks are emptied after each pass.
     */
    public void applyFilter() {
        filterCanvas.drawBitmap(sessionBitmap, 0, 0, null);
        if (baseBitmap != null) {
            baseBitmap.eraseColor(0);
        }
    }

    /**
     * Writes the shown picture to the cache folder and returns its path, or null when it could not be written.
     */
    public String saveBitmap() {
        if (isInitDarkCircle) {
            cutEyeBags(filterBitmap);
        }
        try {
            return FileHandlerActivity.saveBitmap(getContext().getCacheDir().getAbsolutePath(), filterBitmap);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (filterBitmap == null || filterBitmap.isRecycled()) {
            return;
        }
        float scale = Math.min(getWidth() / (float) filterBitmap.getWidth(), getHeight() / (float) filterBitmap.getHeight());
        canvas.translate((getWidth() - filterBitmap.getWidth() * scale) / 2, (getHeight() - filterBitmap.getHeight() * scale) / 2);
        canvas.scale(scale, scale);
        canvas.drawBitmap(filterBitmap, 0, 0, paintBtm);
    }

    private static Paint clearPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        return paint;
    }

    private static float eyeWidth(List<Landmark> eye) {
        PointF a = eye.get(0).getPosition(), b = eye.get(3).getPosition();
        return PointF.length(a.x - b.x, a.y - b.y);
    }

    /**
     * Centre x, y and radius of a cheek's blush: inward from the jaw points (dir 1 to the right, -1 to the
     * left) and up, scaled by the length of that jaw line.
     */
    private static float[] cheek(List<Landmark> slim, int dir, int size) {
        PointF c = BeautyHelper.centre(slim);
        PointF a = slim.get(0).getPosition(), b = slim.get(slim.size() - 1).getPosition();
        float span = PointF.length(a.x - b.x, a.y - b.y);
        return new float[]{c.x + dir * span * 0.35f, c.y - span * 0.25f, size * span / 4};
    }

    /** Outer eye corner, lower lid, inner corner, then the lid again lowered by 0.4 of the eye's width. */
    private static List<Landmark> bag(List<Landmark> eye) {
        float drop = eyeWidth(eye) * 0.4f;
        List<Landmark> bag = new ArrayList<>();
        for (int i : new int[]{0, 5, 4, 3}) {
            bag.add(eye.get(i));
        }
        for (int i : new int[]{4, 5}) {
            PointF p = eye.get(i).getPosition();
            bag.add(new Landmark(new PointF(p.x, p.y + drop), i));
        }
        return bag;
    }

    /** The smallest rect holding the landmarks, widened by pad, within the picture. */
    private Rect bounds(List<Landmark> landmarks, int pad) {
        float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
        for (Landmark landmark : landmarks) {
            PointF p = landmark.getPosition();
            left = Math.min(left, p.x);
            top = Math.min(top, p.y);
            right = Math.max(right, p.x);
            bottom = Math.max(bottom, p.y);
        }
        return clip(new Rect((int) left - pad, (int) top - pad, (int) Math.ceil(right) + pad, (int) Math.ceil(bottom) + pad));
    }

    private Rect around(float x, float y, float half) {
        return clip(new Rect(Math.round(x - half), Math.round(y - half), Math.round(x + half), Math.round(y + half)));
    }

    private Rect clip(Rect rect) {
        if (!rect.intersect(0, 0, sessionBitmap.getWidth(), sessionBitmap.getHeight())) {
            rect.setEmpty();
        }
        return rect;
    }

    private static Path localPath(List<Landmark> landmarks, Rect rect) {
        Path path = BeautyHelper.drawPath(landmarks);
        path.offset(-rect.left, -rect.top);
        return path;
    }

    private static Path outsidePath(List<Landmark> landmarks, Rect rect) {
        Path path = localPath(landmarks, rect);
        path.setFillType(Path.FillType.INVERSE_EVEN_ODD);
        return path;
    }

    /** The region between the jaw line and the side of faceRect at sideX, below the jaw's first point. */
    private Path belowJaw(List<Landmark> jaw, float sideX) {
        Path path = new Path();
        path.moveTo(sideX, jaw.get(0).getPosition().y - faceRect.top);
        for (Landmark landmark : jaw) {
            path.lineTo(landmark.getPosition().x - faceRect.left, landmark.getPosition().y - faceRect.top);
        }
        path.lineTo(jaw.get(jaw.size() - 1).getPosition().x - faceRect.left, faceRect.height());
        path.lineTo(sideX, faceRect.height());
        path.close();
        return path;
    }
}
