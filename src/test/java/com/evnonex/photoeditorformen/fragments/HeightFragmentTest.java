/*
 * Tests the height tool on a 120x180 test photo. The tool is opened through the scale entry. The
 * tests drive its two guide lines, the stretch seek bar and the done and clear buttons, then read
 * the saved photo back. Done writes a new file and replaces the activity's resultPath with it. A
 * clear, or a done before any stretch, leaves resultPath as it was, so each test compares that
 * field before and after. After closing, the draw helper renders the image view the tool left on
 * screen, so a bitmap recycled too early makes the test throw.
 */
package com.evnonex.photoeditorformen.fragments;

import static com.evnonex.photoeditorformen.TestSupport.click;
import static com.evnonex.photoeditorformen.TestSupport.field;
import static com.evnonex.photoeditorformen.TestSupport.idleUntil;
import static com.evnonex.photoeditorformen.TestSupport.openEditor;
import static com.evnonex.photoeditorformen.TestSupport.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.evnonex.photoeditorformen.R;
import com.evnonex.photoeditorformen.activities.EditorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HeightFragmentTest {

    /** Draws v as a redraw of the screen would; a recycled bitmap in it throws. */
    private static void draw(View v) {
        // Bitmap.createBitmap throws for a zero width or height, so v must already be laid out
        // when this runs.
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Taps done and returns the photo it saves. */
    private static Bitmap done(EditorActivity activity) throws Exception {
        // The old path is captured before the tap. The wait can then tell the new save apart from
        // the file already there. resultPath must be non-null here, or the equals call in the wait
        // fails.
        Object before = field(activity, "resultPath");
        click(activity, R.id.img_height_increment_done);
        // idleUntil keeps polling until the field changes, so the decode below reads the file this
        // tap wrote and not the previous one.
        idleUntil(() -> !before.equals(field(activity, "resultPath")));
        return BitmapFactory.decodeFile((String) field(activity, "resultPath"));
    }

    @Test
    public void sliderStretchesBandBetweenLinesDoneSavesTallerPhotoCloseKeepsIt() throws Exception {
        String path = photo(120, 180);
        EditorActivity activity = openEditor(path);
        click(activity, R.id.text_scale);
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.edit_fragment_layout);
        View upper = (View) field(fragment, "upperLine"), lower = (View) field(fragment, "lowerLine");
        View shown = activity.findViewById(R.id.height_increment_stretch_img);
        RelativeLayout.LayoutParams band = (RelativeLayout.LayoutParams)
                activity.findViewById(R.id.height_increment_stretch_area).getLayoutParams();
        // The default lines sit one third and one half of the way down the 180 rows: 180 / 3 = 60
        // and 180 / 2 = 90.
        assertEquals(60, upper.getY(), 0);
        assertEquals(90, lower.getY(), 0);
        // The band is placed 25 px below each line's top. That is the line's middle, as the drag
        // test's touch at 115 = 90 + 25 also relies on.
        assertEquals(upper.getY() + 25, band.topMargin, 0);
        assertEquals(lower.getY() + 25, band.topMargin + band.height, 0);

        ((SeekBar) activity.findViewById(R.id.height_adjust_seekbar)).setProgress(30);
        Bitmap result = done(activity);
        String saved = (String) field(activity, "resultPath");
        // A progress of 30 adds exactly 30 rows: 180 + 30 = 210. The width of 120 is untouched.
        assertEquals(120, result.getWidth());
        assertEquals(210, result.getHeight());
        // the white square (rows 67-112) starts lower inside the doubled band and ends 30 rows lower below it
        assertEquals(Color.RED, result.getPixel(50, 70));
        assertEquals(Color.WHITE, result.getPixel(50, 140));
        assertEquals(Color.RED, result.getPixel(50, 145));
        // The tool has closed, but the image view it showed is still drawn. This call fails if the
        // tool recycled the bitmap that view still holds.
        draw(shown);

        // Opening the tool again builds a fresh layout, so the image view is looked up again
        // rather than reused.
        click(activity, R.id.text_scale);
        shown = activity.findViewById(R.id.height_increment_stretch_img);
        ((SeekBar) activity.findViewById(R.id.height_adjust_seekbar)).setProgress(30);
        click(activity, R.id.img_height_increment_clear);
        draw(shown);
        // Clear after a slide discards the stretch. The tool closes and resultPath stays the file
        // saved by the earlier done.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.edit_fragment_layout));
        assertEquals(saved, field(activity, "resultPath"));
    }

    @Test
    public void aTapAndASecondSlideStretchTheBandByWhatTheSliderShows() throws Exception {
        EditorActivity activity = openEditor(photo(120, 180));
        click(activity, R.id.text_scale);
        SeekBar.OnSeekBarChangeListener fragment = (SeekBar.OnSeekBarChangeListener)
                activity.getSupportFragmentManager().findFragmentById(R.id.edit_fragment_layout);
        SeekBar seekBar = activity.findViewById(R.id.height_adjust_seekbar);
        // Calling the listener directly mimics a tap on the bar before any setProgress, then two
        // slides ending at 40 and 60.
        fragment.onStopTrackingTouch(seekBar);
        seekBar.setProgress(40);
        fragment.onStopTrackingTouch(seekBar);
        seekBar.setProgress(60);
        fragment.onStopTrackingTouch(seekBar);
        Bitmap result = done(activity);
        // the band (rows 60-90) grew by the slider's last value, 60; every row below it moved down with it
        assertEquals(240, result.getHeight());
        // The band of rows 60-90 becomes 90 rows, a factor of 3. Row 67 maps to 60 + 3 * 7 = 81.
        // Row 112 lies below the band and shifts by 60 to 172. Row 170 is therefore white, row 175
        // is red, and so is the last row, 239.
        assertEquals(Color.WHITE, result.getPixel(50, 170));
        assertEquals(Color.RED, result.getPixel(50, 175));
        assertEquals(Color.RED, result.getPixel(50, 239));
    }

    @Test
    public void doneBeforeAnyStretchClosesTheToolAndLeavesNoRecycledPhotoOnScreen() throws Exception {
        EditorActivity activity = openEditor(photo(120, 180));
        Object before = field(activity, "resultPath");
        click(activity, R.id.text_scale);
        View shown = activity.findViewById(R.id.height_increment_stretch_img);
        // Done with the slider untouched saves nothing. The view is drawn at once, before idling,
        // so the image view must not hold a recycled bitmap even right after the tap.
        click(activity, R.id.img_height_increment_done);
        draw(shown);
        // The wait ends only once the tool's fragment has been removed from the container.
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.edit_fragment_layout) == null);
        assertEquals(before, field(activity, "resultPath"));
    }

    @Test
    public void aDraggedLineStretchesTheRowsUnderItWhereverTheToolSitsOnTheScreen() throws Exception {
        EditorActivity activity = openEditor(photo(120, 180));
        // the tool sits 50 px down the screen, as under a status bar
        activity.findViewById(R.id.edit_fragment_layout).setPadding(0, 50, 0, 0);
        click(activity, R.id.text_scale);
        View lower = (View) field(activity.getSupportFragmentManager().findFragmentById(R.id.edit_fragment_layout), "lowerLine");
        int[] at = new int[2];
        // The overlay's on-screen position includes the 50 px padding. Adding it turns photo rows
        // into the screen rows the touches carry. The expected photo results only if the tool
        // subtracts that same offset again.
        activity.findViewById(R.id.height_increment_window_overlay).getLocationOnScreen(at);
        // the finger takes the lower line (row 90) by its middle and moves it 30 rows down; touches carry screen rows
        int[][] touches = {{MotionEvent.ACTION_DOWN, 115}, {MotionEvent.ACTION_MOVE, 145}, {MotionEvent.ACTION_UP, 145}};
        for (int[] touch : touches) {
            // Column 60 is the middle of the 120 px wide photo. The same x is used for all three
            // events, so only the vertical motion counts.
            lower.dispatchTouchEvent(MotionEvent.obtain(0, 0, touch[0], 60, at[1] + touch[1], 0));
        }
        ((SeekBar) activity.findViewById(R.id.height_adjust_seekbar)).setProgress(30);
        Bitmap result = done(activity);
        // the band from the upper line's middle (about row 85) to the finger's (about row 145) is stretched by half, so
        // the white square (rows 67-112) now ends at about row 126
        assertEquals(210, result.getHeight());
        // Row 67 lies above the band at 85 and stays put. Row 112 maps to 85 + (112 - 85) * 1.5 ≈
        // 125.5. Row 120 is therefore inside the white square and row 130 is past it.
        assertEquals(Color.WHITE, result.getPixel(50, 120));
        assertEquals(Color.RED, result.getPixel(50, 130));
    }
}
