/*
 * Tests the smooth tool on the 200x200 red-and-blue test photo. The setup opens the editor, taps
 * the smooth entry and waits until the tool has built its dummyLayerBmp, so each test starts with
 * the tool ready. Auto must blend the red/blue edge along its whole length. Manual must blend only
 * along the stroke on row 20 and leave row 180 untouched. A deleted photo must close the tool,
 * hide its container and leave the latest dialog closed.
 */
package com.evnonex.photoeditorformen.fragments;

import static com.evnonex.photoeditorformen.TestSupport.click;
import static com.evnonex.photoeditorformen.TestSupport.drawWindow;
import static com.evnonex.photoeditorformen.TestSupport.field;
import static com.evnonex.photoeditorformen.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.evnonex.photoeditorformen.R;
import com.evnonex.photoeditorformen.TestSupport;
import com.evnonex.photoeditorformen.activities.EditorActivity;
import com.evnonex.photoeditorformen.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmoothFragmentTest {

    private EditorActivity editor;
    private SmoothFragment smooth;

    @Before
    public void openSmooth() throws Exception {
        editor = TestSupport.openEditor(TestSupport.photo(200, 200));
        click(editor, R.id.text_smooth);
        smooth = (SmoothFragment) editor.getSupportFragmentManager().findFragmentById(R.id.edit_fragment_layout);
        idleUntil(() -> field(smooth, "dummyLayerBmp") != null);
    }

    /** The red/blue edge at x = 100 of the test photo: 1 1 1 / 1 5 1 / 1 1 1 over 13 mixes both sides. */
    private static boolean smoothed(int pixel) {
        // Pixel 99 sits beside the edge, so its three neighbours at x = 100 are blue. With the
        // weights above, red is about 10 * 255 / 13 ≈ 196 and blue about 3 * 255 / 13 ≈ 59. Both
        // limits pass with room to spare.
        return Color.red(pixel) < 230 && Color.blue(pixel) > 30;
    }

    @Test
    public void autoHandsBackTheSmoothedPhoto() throws Exception {
        click(editor, R.id.text_smooth_auto);
        click(editor, R.id.img_smooth_done);
        Bitmap result = ToolTouch.handedBack(editor, AppUtils.SMOOTH);
        assertTrue(smoothed(result.getPixel(99, 20)));
        assertTrue(smoothed(result.getPixel(99, 180)));
        // The exact value is pinned at a point 80 px from the edge, so any change in how auto
        // treats plain areas shows here.
        assertEquals(Color.rgb(255, 1, 1), result.getPixel(20, 20));
    }

    @Test
    public void manualSmoothsOnlyWhereTheFingerWent() throws Exception {
        click(editor, R.id.text_smooth_manual);
        // The stroke runs along row 20 from x 60 to x 140, across the edge. Only that row's edge
        // pixels should be blended.
        ToolTouch.stroke((ImageView) editor.findViewById(R.id.smooth_imageview_foreground), 60, 20, 140, 20);
        // the window still draws while the file is written
        editor.findViewById(R.id.img_smooth_done).performClick();
        drawWindow(editor);
        Bitmap result = ToolTouch.handedBack(editor, AppUtils.SMOOTH);
        assertTrue(smoothed(result.getPixel(99, 20)));
        // Row 180 was never stroked in manual mode, so its edge pixel must still be exact red.
        assertEquals(Color.RED, result.getPixel(99, 180));
    }

    @Test
    public void aPhotoThatCannotBeReadClosesTheToolAndLeavesNoDialogUp() throws Exception {
        EditorActivity other = TestSupport.openEditor(TestSupport.photo(200, 200));
        // Deleting the file behind resultPath leaves the tool nothing to read when it opens.
        new File((String) field(other, "resultPath")).delete();
        click(other, R.id.text_smooth);
        // These checks run straight after the tap, with no idling. The tool must close, and the
        // latest dialog be left not showing, during the click itself.
        assertNull(other.getSupportFragmentManager().findFragmentById(R.id.edit_fragment_layout));
        assertEquals(View.GONE, other.findViewById(R.id.edit_fragment_layout).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
