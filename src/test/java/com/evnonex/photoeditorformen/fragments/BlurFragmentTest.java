package com.evnonex.photoeditorformen.fragments;

import static com.evnonex.photoeditorformen.TestSupport.click;
import static com.evnonex.photoeditorformen.TestSupport.field;
import static com.evnonex.photoeditorformen.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evnonex.photoeditorformen.R;
import com.evnonex.photoeditorformen.TestSupport;
import com.evnonex.photoeditorformen.activities.EditorActivity;
import com.evnonex.photoeditorformen.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlurFragmentTest {

    private static Bitmap shot(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** Waits, with the main looper still, until a background pass has done what condition asks; its result has not landed yet. */
    private static void background(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            Thread.sleep(50);
        }
    }

    private static int saved() {
        String[] names = new File(AppUtils.FOLDER_PATH).list();
        return names == null ? 0 : names.length;
    }

    /** Far from the sharp colour: the blur of the test photo (scaled 1.6 into the 320 px square) mixed others in. */
    private static boolean blurred(int pixel, int sharp) {
        return Math.abs(Color.red(pixel) - Color.red(sharp)) + Math.abs(Color.green(pixel) - Color.green(sharp))
                + Math.abs(Color.blue(pixel) - Color.blue(sharp)) > 40;
    }

    @Test
    public void circularAndLinearKeepTheAreaSharpTheSliderSetsTheBlurAndDoneHandsBackTheFile() throws Exception {
        EditorActivity editor = TestSupport.openEditor(TestSupport.photo(200, 200));
        click(editor, R.id.text_focus);
        View square = editor.findViewById(R.id.blur_layout_photo);
        idleUntil(() -> ((ViewGroup) editor.findViewById(R.id.layout_blur)).getChildCount() > 0);
        assertEquals(320, square.getHeight());

        // circular: sharp near the middle, blurred further out
        Bitmap circular = shot(square);
        assertEquals(Color.WHITE, circular.getPixel(170, 130));
        assertTrue(blurred(circular.getPixel(170, 300), Color.BLUE));
        assertTrue(blurred(circular.getPixel(230, 150), Color.BLUE));

        // linear: a band across the whole width, dragged from the middle down to y = 300
        click(editor, R.id.text_blur_linear);
        assertEquals(Color.BLUE, shot(square).getPixel(230, 150));
        drag(editor.findViewById(R.id.blur_photo), 160, 160, 160, 300);
        Bitmap linear = shot(square);
        assertTrue(blurred(linear.getPixel(170, 130), Color.WHITE));
        assertEquals(Color.BLUE, linear.getPixel(170, 300));

        // the slider at its start blurs by 0; until that blur lands, the one before stays on screen
        Object tool = editor.getSupportFragmentManager().findFragmentById(R.id.edit_fragment_layout);
        Object before = field(tool, "finalBitmap");
        drag(editor.findViewById(R.id.blur_intensity_seekbar), 0, 10, 0, 10);
        background(() -> field(tool, "finalBitmap") != before);
        assertTrue(blurred(shot(square).getPixel(170, 130), Color.WHITE));
        idleUntil(() -> shot(square).getPixel(170, 130) == Color.WHITE);

        // the screen still draws while the file is written
        int files = saved();
        editor.findViewById(R.id.img_blur_done).performClick();
        background(() -> saved() > files);
        shot(square);
        Bitmap result = ToolTouch.handedBack(editor, AppUtils.BLUR);
        assertEquals(Color.WHITE, result.getPixel(170, 130));
        assertEquals(Color.BLUE, result.getPixel(170, 300));
    }
}
