/*
 * Tests the skin colour tool on the 200x200 test photo, whose left half is red and right half
 * blue. The first test taps swatch 8 and strokes across the red top-left area. It then taps done
 * and requires the saved file to carry the SKINCOLOR marker in its path. That file must be nearer
 * the swatch colour under the stroke and unchanged elsewhere. The second test checks that the
 * close button and the back key each remove the tool without saving.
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
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evnonex.photoeditorformen.R;
import com.evnonex.photoeditorformen.activities.EditorActivity;
import com.evnonex.photoeditorformen.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkinColorFragmentTest {

    /**
     * Sum of absolute red, green and blue differences, ignoring alpha. For example, red against
     * white gives 0 + 255 + 255 = 510.
     */
    private static int distance(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b));
    }

    @Test
    public void strokeTintsStrokedPixelsTowardsTappedColourAndDoneHandsItBack() throws Exception {
        String path = photo(200, 200);
        EditorActivity activity = openEditor(path);
        click(activity, R.id.text_skin_color);
        ((ViewGroup) activity.findViewById(R.id.skin_color_list)).getChildAt(8).performClick();
        ImageView photo = activity.findViewById(R.id.skin_photo);
        float[] line = {20, 40, 80, 40};
        // The stroke is given in photo pixels. mapPoints moves it into view coordinates through
        // the image matrix, so the touches hit pixels (20, 40) to (80, 40) however the view scales
        // the photo.
        photo.getImageMatrix().mapPoints(line);
        // There is only a down and an up, with no move between them. The tool must take the span
        // from down to up as the stroke for (50, 40) to be tinted.
        photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, line[0], line[1], 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, line[2], line[3], 0));

        Object before = field(activity, "resultPath");
        click(activity, R.id.img_skin_done);
        // Waits until done has swapped in a new resultPath, so the file decoded below is the
        // tool's output.
        idleUntil(() -> !before.equals(field(activity, "resultPath")));
        String saved = (String) field(activity, "resultPath");
        assertTrue(saved.contains(AppUtils.SKINCOLOR));
        Bitmap result = BitmapFactory.decodeFile(saved);
        int colour = AppUtils.skinColor[8];
        // The stroked pixel only has to have moved nearer to swatch 8's colour than the original
        // red was, not to match it exactly.
        assertTrue(distance(result.getPixel(50, 40), colour) < distance(Color.RED, colour));
        // Row 160 and the blue right half lie away from the stroke, so they must come back exactly
        // as they were.
        assertEquals(Color.RED, result.getPixel(50, 160));
        assertEquals(Color.BLUE, result.getPixel(150, 40));
    }

    @Test
    public void closeAndBackCancel() throws Exception {
        String path = photo(200, 200);
        EditorActivity activity = openEditor(path);
        Object before = field(activity, "resultPath");
        click(activity, R.id.text_skin_color);
        click(activity, R.id.img_skin_clear);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.edit_fragment_layout));

        click(activity, R.id.text_skin_color);
        // The back key is sent as ACTION_UP to the tool's own view, and idling the main looper
        // lets the resulting fragment removal run.
        activity.getSupportFragmentManager().findFragmentById(R.id.edit_fragment_layout).getView()
                .dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.edit_fragment_layout));
        // Cancelling leaves resultPath unchanged and hides the tool's container as well as
        // emptying it.
        assertEquals(before, field(activity, "resultPath"));
        assertEquals(View.GONE, activity.findViewById(R.id.edit_fragment_layout).getVisibility());
    }
}
