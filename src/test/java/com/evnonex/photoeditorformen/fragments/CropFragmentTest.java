/*
 * Drives the crop tool of the editor under Robolectric with native graphics. It opens a 300 by 200
 * photo, turns on the crop screen through its label, and checks each ratio label against the
 * cropped bitmap's shape and the label's highlight colour. It then confirms that the done button
 * writes a new file the size of the last cropped frame. Finally it checks that both the close
 * button and the back key remove the crop fragment, hide its container and leave the activity's
 * result path unchanged.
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
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.evnonex.photoeditorformen.R;
import com.evnonex.photoeditorformen.activities.EditorActivity;
import com.evnonex.photoeditorformen.util.AppUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropFragmentTest {

    /**
     * Clicks the crop entry and reads back whichever fragment now fills the edit container. The
     * cast expects that click to have put a CropFragment there by the time it returns.
     */
    private static CropFragment crop(EditorActivity activity) {
        click(activity, R.id.text_crop);
        return (CropFragment) activity.getSupportFragmentManager().findFragmentById(R.id.edit_fragment_layout);
    }

    @Test
    public void eachRatioGivesItsFrameAndDoneHandsBackTheRegion() throws Exception {
        EditorActivity activity = openEditor(photo(300, 200));
        CropFragment crop = crop(activity);
        // Each row holds a label id and the width and height the frame should keep. The original
        // row expects 3:2 because the photo is 300 by 200.
        int[][] ratios = {{R.id.text_crop_1_1, 1, 1}, {R.id.text_crop_2_1, 2, 1}, {R.id.text_crop_2_3, 2, 3},
                {R.id.text_crop_4_3, 4, 3}, {R.id.text_crop_4_5, 4, 5}, {R.id.text_crop_16_9, 16, 9},
                {R.id.text_crop_9_16, 9, 16}, {R.id.text_crop_3_4, 3, 4}, {R.id.text_crop_original, 3, 2}};
        Bitmap frame = null;
        for (int[] ratio : ratios) {
            TextView label = crop.getView().findViewById(ratio[0]);
            label.performClick();
            frame = crop.mCropView.getCroppedBitmap();
            // The 0.01 tolerance absorbs pixel rounding. For 16:9, for example, the cropped width
            // over height must land within 0.01 of 1.778.
            assertEquals((float) ratio[1] / ratio[2], (float) frame.getWidth() / frame.getHeight(), 0.01f);
            assertEquals(crop.activeColor, label.getCurrentTextColor());
        }
        // The loop ends on the original ratio, so 4:5 is picked again here and frame records the
        // region the saved file must match.
        crop.txtCrop4_5.performClick();
        frame = crop.mCropView.getCroppedBitmap();
        // resultPath is read by reflection before saving. The new path shows up only after the
        // click returns, so the test idles until the value changes.
        Object before = field(activity, "resultPath");
        crop.saveCrop.performClick();
        idleUntil(() -> !before.equals(field(activity, "resultPath")));
        File result = new File((String) field(activity, "resultPath"));
        assertTrue(result.getName().startsWith(AppUtils.CROP));
        Bitmap saved = BitmapFactory.decodeFile(result.getPath());
        assertEquals(frame.getWidth(), saved.getWidth());
        assertEquals(frame.getHeight(), saved.getHeight());
    }

    @Test
    public void closeAndBackCancel() throws Exception {
        EditorActivity activity = openEditor(photo(300, 200));
        Object before = field(activity, "resultPath");
        crop(activity).cancelCrop.performClick();
        // Idling the main looper lets the fragment removal run before the container is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.edit_fragment_layout));
        assertEquals(View.GONE, activity.findViewById(R.id.edit_fragment_layout).getVisibility());

        // Opens the tool a second time and sends only a back-key release to its root view, which
        // must close it just as the close button did.
        crop(activity).getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.edit_fragment_layout));
        assertEquals(View.GONE, activity.findViewById(R.id.edit_fragment_layout).getVisibility());
        // Neither way of leaving produced a result, so the path read before both still stands.
        assertEquals(before, field(activity, "resultPath"));
    }
}
