/*
 * Tests the blur and whiten tools on a 200x200 test photo whose red and blue areas let blur be
 * detected as red mixed into blue. Strokes go onto the blur_image1 overlay through
 * ToolTouch.stroke. The first test applies, erases, shrinks the radius with the slider and checks
 * the file handed back; the second checks that whiten strokes clear the overlay only along their
 * path while GPUImage is unavailable.
 */
package com.evnonex.photoeditorformen.fragments;

import static com.evnonex.photoeditorformen.TestSupport.click;
import static com.evnonex.photoeditorformen.TestSupport.drawWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnonex.photoeditorformen.R;
import com.evnonex.photoeditorformen.TestSupport;
import com.evnonex.photoeditorformen.activities.EditorActivity;
import com.evnonex.photoeditorformen.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BeautyBlurFragmentTest {

    /** Blue with red mixed in: the blur reached across the red/blue edge of the test photo. */
    private static boolean blurred(int pixel) {
        // A red channel above 30 in a blue area means red was blended in.
        return Color.red(pixel) > 30;
    }

    @Test
    public void blurStrokesEraseAndTheRadiusSlider() throws Exception {
        EditorActivity editor = TestSupport.openEditor(TestSupport.photo(200, 200));
        click(editor, R.id.text_blur);
        ImageView overlay = editor.findViewById(R.id.blur_image1);

        click(editor, R.id.text_blur_apply);
        // A stroke along y = 20 from x = 30 to 170 blurs that row; erasing from 150 to 190 then
        // brings back the sharp pixels, so x = 175 must be pure blue while x = 110 stays blurred.
        ToolTouch.stroke(overlay, 30, 20, 170, 20);
        click(editor, R.id.text_blur_erase);
        ToolTouch.stroke(overlay, 150, 20, 190, 20);
        // radius 70 at first; the slider dragged to its start blurs the next strokes by 1
        click(editor, R.id.text_blur_apply);
        View slider = editor.findViewById(R.id.blur_intensity_seekbar);
        long t = SystemClock.uptimeMillis();
        // A touch down and up at x = 0 moves the slider to its start, a radius of 1.
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 10, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 0, 10, 0));
        // With radius 1 only pixels next to the red/blue edge pick up red along y = 180, so x =
        // 100 is blurred but x = 110 is still blue.
        ToolTouch.stroke(overlay, 30, 180, 170, 180);

        // the file is handed back while the tool is still on screen, and the window draws before it leaves
        editor.findViewById(R.id.img_blur_done).performClick();
        // Main-looper tasks are run one at a time until resultPath names a BLUR file, leaving the
        // tool's views in the window for drawWindow.
        while (!String.valueOf(TestSupport.field(editor, "resultPath")).contains("/" + AppUtils.BLUR + "_")) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        drawWindow(editor);
        Bitmap result = ToolTouch.handedBack(editor, AppUtils.BLUR);
        assertTrue(blurred(result.getPixel(110, 20)));
        assertEquals(Color.BLUE, result.getPixel(175, 20));
        // The middle of the photo was never stroked and must stay pure blue.
        assertEquals(Color.BLUE, result.getPixel(150, 100));
        assertEquals(Color.BLUE, result.getPixel(110, 180));
        assertTrue(blurred(result.getPixel(100, 180)));
    }

    @Test
    public void whitenStrokesOpenTheWhitenLayerOnlyWhereTheyWent() throws Exception {
        EditorActivity editor = TestSupport.openEditor(TestSupport.photo(200, 200));
        // without OpenGL ES 2 GPUImage refuses at once (its render would need EGL, missing here)
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(new ConfigurationInfo());
        click(editor, R.id.text_whitten);
        assertEquals("Whitten", ((TextView) editor.findViewById(R.id.blur_adjust_text)).getText().toString());
        // The whiten layer starts with no image.
        assertNull(((ImageView) editor.findViewById(R.id.blur_image)).getDrawable());

        ImageView overlay = editor.findViewById(R.id.blur_image1);
        ToolTouch.stroke(overlay, 30, 20, 170, 20);
        Bitmap layer = ((BitmapDrawable) overlay.getDrawable()).getBitmap();
        // Along the stroke the overlay's pixels are fully transparent, while the untouched pixel
        // at (150, 180) keeps the photo's blue.
        assertEquals(0, Color.alpha(layer.getPixel(100, 20)));
        assertEquals(Color.BLUE, layer.getPixel(150, 180));
    }
}
