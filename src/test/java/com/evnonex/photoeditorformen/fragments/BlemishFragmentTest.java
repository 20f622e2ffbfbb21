/*
 * Tests the cleanser tool on a 200x200 skin-coloured image holding a round 8 px spot and a 6x6
 * spot. The image is saved, opened in the editor, and tapped: once near the edge where nothing may
 * happen, once at the default brush, once after the slider changes the brush. Then undo must
 * restore only the last patch, and done must hand back a file with the first spot covered. tap()
 * maps bitmap coordinates through the view's image matrix, so taps land on the intended pixels
 * whatever the scaling.
 */
package com.evnonex.photoeditorformen.fragments;

import static com.evnonex.photoeditorformen.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.evnonex.photoeditorformen.R;
import com.evnonex.photoeditorformen.TestSupport;
import com.evnonex.photoeditorformen.activities.EditorActivity;
import com.evnonex.photoeditorformen.activities.FileHandlerActivity;
import com.evnonex.photoeditorformen.util.AppUtils;
import com.evnonex.photoeditorformen.view.ImageViewSpotSingleTap;

import it.sephiroth.android.library.imagezoom.graphics.IBitmapDrawable;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlemishFragmentTest {

    private static final int SKIN = Color.rgb(220, 180, 150);
    private static final int SPOT = Color.rgb(60, 40, 30);

    /**
     * Set by the test once the cleanser tool is open; tap and shown both read it.
     */
    private ImageViewSpotSingleTap view;

    private void tap(float x, float y) {
        float[] point = {x, y};
        // mapPoints turns bitmap coordinates into view coordinates in place.
        view.getImageMatrix().mapPoints(point);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, point[0], point[1], 0));
        // A second of idling lets work posted by the tap run before the next check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private int shown(int x, int y) {
        // Reads the bitmap the view currently shows, not the file on disk.
        return ((IBitmapDrawable) view.getDrawable()).getBitmap().getPixel(x, y);
    }

    /** True when every pixel of the size x size spot at (x, y) is within 12 per channel of the skin. */
    private boolean coveredBySkin(int x, int y, int size) {
        for (int i = x; i < x + size; i++) {
            for (int j = y; j < y + size; j++) {
                int p = shown(i, j);
                if (Math.abs(Color.red(p) - Color.red(SKIN)) > 12 || Math.abs(Color.green(p) - Color.green(SKIN)) > 12
                        || Math.abs(Color.blue(p) - Color.blue(SKIN)) > 12) {
                    return false;
                }
            }
        }
        return true;
    }

    @Test
    public void tapsCoverSpotsAtEachBrushUndoRestoresTheLastAndDoneHandsBackTheFile() throws Exception {
        Bitmap skin = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        skin.eraseColor(SKIN);
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                // Keeps cells within radius 4 of the centre (3.5, 3.5): corner (0, 0) gives 24.5
                // and is skipped, (0, 3) gives 12.5 and is drawn.
                if ((i - 3.5) * (i - 3.5) + (j - 3.5) * (j - 3.5) <= 16) {
                    skin.setPixel(56 + i, 56 + j, SPOT); // round, 8 px wide, at the default brush
                }
                if (i < 6 && j < 6) {
                    // The second spot is a full 6x6 square from 137 to 142.
                    skin.setPixel(137 + i, 137 + j, SPOT);
                }
            }
        }
        EditorActivity editor = TestSupport.openEditor(
                FileHandlerActivity.saveBitmap(Environment.getExternalStorageDirectory().getPath(), skin));
        click(editor, R.id.text_cleanser);
        view = editor.findViewById(R.id.blemish_removal_view);

        tap(197, 100); // no patch fits within a brush of the edge: the tap is left out
        tap(60, 60);
        ((SeekBar) editor.findViewById(R.id.blemish_intensity_seekbar)).setProgress(20);
        tap(140, 140);
        assertTrue(coveredBySkin(56, 56, 8));
        assertTrue(coveredBySkin(137, 137, 6));
        // A pixel far from both taps must keep the exact skin colour.
        assertEquals(SKIN, shown(100, 100));

        // Undo removes only the last patch: the first spot stays covered while the 6x6 spot shows
        // again.
        click(editor, R.id.undo_blemish);
        assertTrue(coveredBySkin(56, 56, 8));
        assertEquals(SPOT, shown(140, 140));

        click(editor, R.id.img_blemish_done);
        Bitmap result = ToolTouch.handedBack(editor, AppUtils.ACNE);
        // The saved image is read at the view position of bitmap point (60, 60); red above 200
        // there, against 60 in the spot, shows the patch was kept.
        float[] spot = {60, 60};
        view.getImageMatrix().mapPoints(spot);
        assertTrue(Color.red(result.getPixel((int) spot[0], (int) spot[1])) > 200);
    }
}
