/*
 * Checks the face tools on a generated 600 by 600 skin-coloured photo with two dark ovals for
 * eyes. For the lips, blush and foundation tools it checks several things: each pass changes
 * pixels only inside its expected region, another palette colour and the strongest slider deepen
 * the change, the compare button shows the source while held, and done writes the shown bitmap to
 * a new result file. For the eye tools it chains colour, enlarge, brighten and dark-circle passes
 * and checks each against the view's mask rects. Ticked passes become the session bitmap, a
 * crossed one is dropped, and the final file equals the last pass. Small pixel helpers measure
 * changed areas, lightness, darkness and colour distance.
 */
package com.evnonex.photoeditorformen.fragments;

import static com.evnonex.photoeditorformen.TestSupport.click;
import static com.evnonex.photoeditorformen.TestSupport.field;
import static com.evnonex.photoeditorformen.TestSupport.idleUntil;
import static com.evnonex.photoeditorformen.TestSupport.openEditor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.evnonex.photoeditorformen.R;
import com.evnonex.photoeditorformen.activities.EditorActivity;
import com.evnonex.photoeditorformen.beautylib.BeautyHelper;
import com.evnonex.photoeditorformen.beautylib.Landmark;
import com.evnonex.photoeditorformen.beautylib.MakeUpView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xhdpi")
public class FaceToolsTest {

    /**
     * The channel sums are 500 for SKIN and 120 for EYE, so under the 300 threshold in dark() only
     * the drawn eyes start out dark.
     */
    private static final int SKIN = Color.rgb(200, 160, 140), EYE = Color.rgb(40, 40, 40);

    /** A skin-coloured square with two dark eyes where the stand-in detector's face box puts them. */
    private static String facePhoto() throws Exception {
        // The two ovals sit at fixed coordinates, mirrored about the photo's centre line. The
        // nanoTime suffix gives each call its own file, so every run of a tool starts from a fresh
        // image.
        Bitmap bitmap = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(SKIN);
        Paint paint = new Paint();
        paint.setColor(EYE);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawOval(205, 205, 254, 219, paint);
        canvas.drawOval(346, 205, 395, 219, paint);
        File file = new File(Environment.getExternalStorageDirectory(), "face-" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG at full quality is lossless, so the pixels the tests compare against come back
            // from the file unchanged.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static Fragment tool(EditorActivity editor) {
        // Returns whatever fragment fills the edit container, which is null once a tool has
        // closed.
        return editor.getSupportFragmentManager().findFragmentById(R.id.edit_fragment_layout);
    }

    private static void touch(View view, int action, float x, float y) {
        // Builds a one-pointer event whose down time and event time are both now, with no meta
        // state, and dispatches it straight to the view.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void tapPalette(RecyclerView palette, int position) {
        // The palette is measured and laid out by hand at 1000 by 120 so that it creates its item
        // views and findViewByPosition can return the one wanted. The down and up then land 5 px
        // inside that item's top-left corner.
        palette.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        palette.layout(0, 0, 1000, 120);
        View item = palette.getLayoutManager().findViewByPosition(position);
        touch(palette, MotionEvent.ACTION_DOWN, item.getLeft() + 5, item.getTop() + 5);
        touch(palette, MotionEvent.ACTION_UP, item.getLeft() + 5, item.getTop() + 5);
    }

    private static void release(SeekBar seekBar, int progress) {
        seekBar.setProgress(progress);
        // setProgress alone reports a programmatic change. The listener's onStopTrackingTouch is
        // therefore called directly, as a finger lift would, and the test expects a new pass only
        // after that.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
    }

    /** Waits for the tool's pass to show something other than previous, and returns a copy of it. */
    private static Bitmap shown(MakeUpView view, Bitmap previous) throws Exception {
        // sameAs compares pixel content, not identity. The copy keeps the returned snapshot fixed
        // even if filterBitmap's pixels change later.
        idleUntil(() -> !view.filterBitmap.sameAs(previous));
        return view.filterBitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    /** The smallest rect holding every pixel that differs. */
    private static Rect changed(Bitmap a, Bitmap b) {
        // Both bitmaps must be the same size. The rect starts empty, and its first union adopts
        // that 1 by 1 pixel rect, so identical bitmaps give back an empty rect.
        Rect rect = new Rect();
        for (int y = 0; y < a.getHeight(); y++) {
            for (int x = 0; x < a.getWidth(); x++) {
                if (a.getPixel(x, y) != b.getPixel(x, y)) rect.union(x, y, x + 1, y + 1);
            }
        }
        return rect;
    }

    private static Rect around(List<Landmark> points, int pad) {
        Rect rect = new Rect();
        for (Landmark landmark : points) {
            PointF p = landmark.getPosition();
            // Each landmark adds a 1 by 1 rect at its truncated position. The negative inset then
            // grows the box on every side; with pad 4, for example, a box spanning x 100 to 150
            // becomes 96 to 154.
            rect.union((int) p.x, (int) p.y, (int) p.x + 1, (int) p.y + 1);
        }
        rect.inset(-pad, -pad);
        return rect;
    }

    private static PointF at(List<Landmark> points, int i) {
        return points.get(i).getPosition();
    }

    private static int light(int color) {
        // The sum of the three channels, from 0 for black to 765 for white.
        return Color.red(color) + Color.green(color) + Color.blue(color);
    }

    /** The largest change in lightness from a to b at the pixels of box outside the oval it holds, past its soft edge. */
    private static int changeOutsideOval(Bitmap a, Bitmap b, Rect box) {
        int most = 0;
        for (int y = box.top; y < box.bottom; y++) {
            for (int x = box.left; x < box.right; x++) {
                // Maps each pixel centre into the box's normalised coordinates, where the
                // inscribed ellipse has radius 1. In a 100 px wide box, the pixel at box.left
                // gives dx = (0.5 - 50) * 2 / 100 = -0.99. Only points past 1.01 in squared
                // distance count, which skips the oval's soft edge.
                float dx = (x + 0.5f - box.exactCenterX()) * 2 / box.width(), dy = (y + 0.5f - box.exactCenterY()) * 2 / box.height();
                if (dx * dx + dy * dy > 1.01f) most = Math.max(most, Math.abs(light(a.getPixel(x, y)) - light(b.getPixel(x, y))));
            }
        }
        return most;
    }

    @Test
    public void lipsBlushAndFoundationTintOnlyTheirAreaAndHandBackTheFile() throws Exception {
        // Each tool gets a fresh editor and photo, so one tool's passes never end up in the next
        // tool's source.
        for (int button : new int[]{R.id.text_lips, R.id.text_blush, R.id.text_foundation}) {
            EditorActivity editor = openEditor(facePhoto());
            String opened = (String) field(editor, "resultPath");
            click(editor, button);
            BeautyFragment beauty = (BeautyFragment) tool(editor);
            MakeUpView view = beauty.makeUpView;
            // Right after opening, the session bitmap is the untouched photo. The first pass is
            // awaited against it before any checks.
            Bitmap source = view.savedSessionBitmap;
            Bitmap first = shown(view, source);

            List<Landmark> eyes = view.face.getLeftEyeLandmarks(), mouth = view.face.getOuterMouthLandmarks();
            // The cheek sample sits under left-eye landmark 5, halfway down to outer-mouth
            // landmark 0. The lip sample lies halfway between outer-mouth landmark 9 and
            // inner-mouth landmark 6, on the lip itself.
            PointF eye = at(eyes, 5), cheek = new PointF(eye.x, (eye.y + at(mouth, 0).y) / 2);
            PointF lip = new PointF(at(mouth, 9).x, (at(mouth, 9).y + at(view.face.getInnerMouthLandmarks(), 6).y) / 2);
            // Lips may only change inside the mouth landmarks padded by 4. Blush may only change
            // inside a band across the detected face from just below the eye to outer-mouth
            // landmark 3. Foundation may change anywhere in the view's faceRect.
            Rect area = button == R.id.text_lips ? around(mouth, 4)
                    : button == R.id.text_blush ? new Rect(view.face.getFaceRect().left, (int) eye.y + 1, view.face.getFaceRect().right, (int) at(mouth, 3).y)
                    : view.faceRect;
            int px = (int) (button == R.id.text_lips ? lip.x : cheek.x), py = (int) (button == R.id.text_lips ? lip.y : cheek.y);
            assertTrue(area.contains(changed(source, first)));
            assertTrue(source.getPixel(px, py) != first.getPixel(px, py));

            // another palette colour, then the strongest slider
            tapPalette(beauty.beautyListView, 3);
            Bitmap recoloured = shown(view, first);
            assertTrue(area.contains(changed(source, recoloured)));
            // Records how far the recoloured pass moved the sample from the source, so the
            // strongest slider setting must move it further.
            int weak = Math.abs(light(recoloured.getPixel(px, py)) - light(source.getPixel(px, py)));
            release(beauty.beautyAdjustSeekbar, 25);
            Bitmap strong = shown(view, recoloured);
            assertTrue(Math.abs(light(strong.getPixel(px, py)) - light(source.getPixel(px, py))) > weak);
            // Past the face oval's edge the summed channels may differ by at most 3, for example
            // one step in each channel.
            assertTrue(changeOutsideOval(source, strong, view.faceRect) <= 3); // rounding only

            // compare shows the source while held
            touch(beauty.comparebeauty, MotionEvent.ACTION_DOWN, 0, 0);
            // While compare is held the view must show exactly the source. After release it must
            // return to the last pass, not to an earlier one.
            assertTrue(view.filterBitmap.sameAs(source));
            touch(beauty.comparebeauty, MotionEvent.ACTION_UP, 0, 0);
            assertTrue(view.filterBitmap.sameAs(strong));

            // Done must write the shown pass to a new path and then close the tool. Both are
            // awaited because they finish after the click.
            click(editor, R.id.img_beauty_done);
            idleUntil(() -> !opened.equals(field(editor, "resultPath")));
            assertTrue(strong.sameAs(BitmapFactory.decodeFile((String) field(editor, "resultPath"))));
            idleUntil(() -> tool(editor) == null);
        }

        // A last run on lips uses the clear button instead, which must close the tool at once,
        // leave the opened path unchanged and hide the container.
        EditorActivity editor = openEditor(facePhoto());
        String opened = (String) field(editor, "resultPath");
        click(editor, R.id.text_lips);
        MakeUpView view = ((BeautyFragment) tool(editor)).makeUpView;
        shown(view, view.savedSessionBitmap);
        click(editor, R.id.img_beauty_clear);
        assertNull(tool(editor));
        assertEquals(opened, field(editor, "resultPath"));
        assertEquals(View.GONE, editor.findViewById(R.id.edit_fragment_layout).getVisibility());
    }

    private static boolean dark(int color) {
        // Fewer than 300 summed out of 765 counts as dark, so the eye ovals at 120 are dark and
        // the skin at 500 is not.
        return light(color) < 300;
    }

    private static int darkCount(Bitmap bitmap, Rect rect) {
        int count = 0;
        for (int y = rect.top; y < rect.bottom; y++) {
            for (int x = rect.left; x < rect.right; x++) {
                if (dark(bitmap.getPixel(x, y))) count++;
            }
        }
        return count;
    }

    private static int towards(int color, int target) {
        // The Manhattan distance in RGB. A smaller value means the colour is closer to target.
        return Math.abs(Color.red(color) - Color.red(target)) + Math.abs(Color.green(color) - Color.green(target))
                + Math.abs(Color.blue(color) - Color.blue(target));
    }

    private static Rect both(Rect left, Rect right) {
        Rect rect = new Rect(left);
        rect.union(right);
        return rect;
    }

    @Test
    public void eyeToolsKeepTickedChangesDropCrossedOnesAndHandBackTheFile() throws Exception {
        EditorActivity editor = openEditor(facePhoto());
        String opened = (String) field(editor, "resultPath");
        click(editor, R.id.text_eyes);
        EyesFragment eyes = (EyesFragment) tool(editor);
        MakeUpView view = eyes.makeUpView;
        Bitmap source = view.savedSessionBitmap;
        // Waits until isInitDarkCircle turns true before reading the pupils, radius and rects that
        // the checks below rely on.
        idleUntil(() -> view.isInitDarkCircle);
        // the photo shows between the top bar and the tool panel
        assertTrue(view.getHeight() > 0);
        assertTrue(editor.findViewById(R.id.eyes_bottom_layout).getTop() >= editor.findViewById(R.id.eyes_top_bar).getBottom());
        // The iris sample lies a third of the eye radius to the right of the left pupil's centre,
        // on the same row.
        int ix = (int) (view.pupilLeft.x + view.eyeRadius / 3), iy = (int) view.pupilLeft.y;

        click(editor, R.id.text_eye_color);
        Bitmap coloured = shown(view, source);
        assertTrue(both(view.leftMaskRect, view.rightMaskRect).contains(changed(source, coloured)));
        // After the colour pass the sample must be closer, in RGB distance, to entry 5 of the eye
        // colour palette than the source pixel was.
        int lens = BeautyHelper.colorPaletteEyeColor[5];
        assertTrue(towards(coloured.getPixel(ix, iy), lens) < towards(source.getPixel(ix, iy), lens));
        // Ticking the colour pass makes it the session bitmap, which the enlarge pass then starts
        // from.
        click(editor, R.id.img_eye_option_done);

        Bitmap kept = view.savedSessionBitmap;
        click(editor, R.id.text_eye_enlarge);
        Bitmap enlarged = shown(view, kept);
        assertTrue(both(view.enlargeLeftRect, view.enlargeRightRect).contains(changed(kept, enlarged)));
        // Enlarging must grow the number of dark pixels inside each eye's rect, since the drawn
        // eyes are the only dark pixels.
        assertTrue(darkCount(enlarged, view.enlargeLeftRect) > darkCount(kept, view.enlargeLeftRect));
        assertTrue(darkCount(enlarged, view.enlargeRightRect) > darkCount(kept, view.enlargeRightRect));
        click(editor, R.id.img_eye_option_done);
        Bitmap enlargedKept = view.savedSessionBitmap;
        // Ticking must store exactly the bitmap that was shown.
        assertTrue(enlargedKept.sameAs(enlarged));

        click(editor, R.id.text_eye_brighten);
        Bitmap bright = shown(view, enlargedKept);
        assertTrue(both(view.brightLeftRect, view.brightRightRect).contains(changed(enlargedKept, bright)));
        assertTrue(light(bright.getPixel(ix, iy)) > light(enlargedKept.getPixel(ix, iy)));
        // The cross drops the brighten pass. Compare then shows the source while held, and on
        // release shows the kept enlarged bitmap rather than the bright one.
        click(editor, R.id.img_eye_option_clear);
        touch(eyes.compareEyes, MotionEvent.ACTION_DOWN, 0, 0);
        assertTrue(view.filterBitmap.sameAs(source));
        touch(eyes.compareEyes, MotionEvent.ACTION_UP, 0, 0);
        assertTrue(view.filterBitmap.sameAs(enlargedKept));

        PointF lid = at(view.eyeLeftLandmarks, 4);
        // The under-eye sample sits a third of the eye radius below left-eye landmark 4.
        int ux = (int) lid.x, uy = (int) (lid.y + view.eyeRadius / 3);
        click(editor, R.id.text_eye_dark_circle);
        // The dark-circle pass is compared with enlargedKept, which also proves the crossed
        // brighten left no trace.
        Bitmap circles = shown(view, enlargedKept);
        Rect bags = both(view.leftRectBag, view.rightRectBag);
        assertTrue(bags.contains(changed(enlargedKept, circles)));
        assertTrue(light(circles.getPixel(ux, uy)) > light(enlargedKept.getPixel(ux, uy)));
        // each pixel is the kept one (enlarged eye included) lightened by at most the slider's 15 a channel
        for (int y = bags.top; y < bags.bottom; y++) {
            for (int x = bags.left; x < bags.right; x++) {
                assertTrue(light(circles.getPixel(x, y)) - light(enlargedKept.getPixel(x, y)) <= 45);
            }
        }
        click(editor, R.id.img_eye_option_done);

        // The eyes done button must write the last ticked pass, the dark circles, to the new
        // result file.
        click(editor, R.id.img_eyes_done);
        idleUntil(() -> !opened.equals(field(editor, "resultPath")));
        Bitmap result = BitmapFactory.decodeFile((String) field(editor, "resultPath"));
        assertTrue(result.sameAs(circles));

        // the colour lens button opens the same tool, and its close cancels
        idleUntil(() -> tool(editor) == null);
        // Reopening through the colour lens button must give another EyesFragment, whose clear
        // button closes it without waiting and hides the container.
        click(editor, R.id.text_color_lens);
        EyesFragment lensTool = (EyesFragment) tool(editor);
        idleUntil(() -> lensTool.makeUpView.isInitDarkCircle);
        click(editor, R.id.img_eyes_clear);
        assertNull(tool(editor));
        assertEquals(View.GONE, editor.findViewById(R.id.edit_fragment_layout).getVisibility());
    }
}
