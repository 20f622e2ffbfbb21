/*
 * Tests the slim tool on the 200x200 red-and-blue test photo, split at x = 100. The warp view is
 * sampled by drawing it into a bitmap. Reshape drags move red pixels to the right. A restore
 * stroke undoes the warp under it, and holding the compare view shows the original photo. Done
 * saves the warped photo. A second test empties the photo file so it cannot be decoded, then
 * requires the tool to close.
 */
package com.evnonex.photoeditorformen.fragments;

import static com.evnonex.photoeditorformen.TestSupport.click;
import static com.evnonex.photoeditorformen.TestSupport.field;
import static com.evnonex.photoeditorformen.TestSupport.idleUntil;
import static com.evnonex.photoeditorformen.TestSupport.openEditor;
import static com.evnonex.photoeditorformen.TestSupport.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.evnonex.photoeditorformen.R;
import com.evnonex.photoeditorformen.activities.EditorActivity;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlimFragmentTest {

    /** Touches v with a down, a move per point after the first, and an up, in bitmap pixels of a 200 px photo. */
    static void drag(View v, float... xy) {
        // s converts photo pixels to view pixels, assuming the photo spans the view's width at 200
        // px.
        float s = v.getWidth() / 200f;
        int n = xy.length / 2;
        // n points give n + 1 events. For 3 points the events are a down at (90, 40), moves at
        // (110, 40) and (130, 40), and an up at k = min(3, 2) * 2 = 4, which repeats the last
        // point.
        for (int i = 0; i <= n; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == n ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            int k = Math.min(i, n - 1) * 2;
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xy[k] * s, xy[k + 1] * s, 0));
        }
    }

    private static int pixel(View v, int x, int y) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        float s = v.getWidth() / 200f;
        // Rounding picks the view pixel nearest to the scaled photo pixel.
        return b.getPixel(Math.round(x * s), Math.round(y * s));
    }

    @Test
    public void reshapeMovesPixelsRestoreAndCompareShowOriginalDoneSavesWarp() throws Exception {
        String path = photo(200, 200);
        EditorActivity activity = openEditor(path);
        click(activity, R.id.text_slim);
        // One second of looper time lets the tool load and lay out the photo. Without it the width
        // is 0, and both the scale and the drawn bitmap would fail.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        View warp = activity.findViewById(R.id.signature_canvas);
        assertTrue(warp.getWidth() > 0);
        // (110, 40) lies right of the edge at x = 100, so it starts blue.
        assertEquals(Color.BLUE, pixel(warp, 110, 40));

        click(activity, R.id.text_slim_reshape);
        // Each drag crosses the edge from red at 90 to blue at 130. Pixel 110 on rows 40 and 160
        // must then show red pulled rightward.
        drag(warp, 90, 40, 110, 40, 130, 40);
        drag(warp, 90, 160, 110, 160, 130, 160);
        assertEquals(Color.RED, pixel(warp, 110, 40));
        assertEquals(Color.RED, pixel(warp, 110, 160));

        click(activity, R.id.text_slim_restore);
        // A restore stroke at a single point on row 160 must undo only the lower warp. Row 40
        // stays red, which shows that restore is local.
        drag(warp, 110, 160, 110, 160);
        assertEquals(Color.BLUE, pixel(warp, 110, 160));
        assertEquals(Color.RED, pixel(warp, 110, 40));

        View compare = activity.findViewById(R.id.compare_slim);
        // While compare is held, the view shows the unwarped photo. The up event switches back to
        // the warp.
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(Color.BLUE, pixel(warp, 110, 40));
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));

        Object before = field(activity, "resultPath");
        click(activity, R.id.img_slim_done);
        idleUntil(() -> !before.equals(field(activity, "resultPath")));
        Bitmap saved = BitmapFactory.decodeFile((String) field(activity, "resultPath"));
        // The saved photo may not be 200 px wide, so the sample points are rescaled to its width.
        float s = saved.getWidth() / 200f;
        assertEquals(Color.RED, saved.getPixel(Math.round(110 * s), Math.round(40 * s)));
        assertEquals(Color.BLUE, saved.getPixel(Math.round(110 * s), Math.round(160 * s)));
    }

    @Test
    public void aPhotoThatCannotBeDecodedClosesTheToolOnce() throws Exception {
        EditorActivity activity = openEditor(photo(200, 200));
        // FileOutputStream truncates the file, so the photo path now holds zero bytes and cannot
        // be decoded.
        new FileOutputStream((String) field(activity, "resultPath")).close();
        click(activity, R.id.text_slim);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.edit_fragment_layout));
    }
}
