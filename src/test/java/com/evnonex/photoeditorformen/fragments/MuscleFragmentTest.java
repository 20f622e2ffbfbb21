/*
 * Checks the muscles tool's bulge filter on the editor's GPUImageView. A new filter starts at
 * strength 0.5. A touch stores its centre as a fraction of the view's size, and the seek bar sets
 * the strength as progress / 100. The private filter fields are read by reflection through
 * TestSupport.field.
 */
package com.evnonex.photoeditorformen.fragments;

import static com.evnonex.photoeditorformen.TestSupport.click;
import static com.evnonex.photoeditorformen.TestSupport.field;
import static com.evnonex.photoeditorformen.TestSupport.openEditor;
import static com.evnonex.photoeditorformen.TestSupport.photo;
import static org.junit.Assert.assertEquals;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.evnonex.photoeditorformen.R;
import com.evnonex.photoeditorformen.activities.EditorActivity;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MuscleFragmentTest {

    @Test
    public void touchSetsBulgeCentreAndSliderItsStrength() throws Exception {
        EditorActivity activity = openEditor(photo(200, 200));
        click(activity, R.id.text_muscles);
        GPUImageView view = activity.findViewById(R.id.gpuimage);
        GPUImageFilter filter = view.getFilter();
        // The strength is 0.5 before any slider change.
        assertEquals(0.5f, (float) field(filter, "mScale"), 1e-6);

        // The touch lands at a quarter of the width and half of the height. An mCenter of (0.25,
        // 0.5) shows the centre is kept as a fraction of the view, not in pixels.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, view.getWidth() / 4f, view.getHeight() / 2f, 0));
        PointF centre = (PointF) field(filter, "mCenter");
        assertEquals(0.25f, centre.x, 1e-6);
        assertEquals(0.5f, centre.y, 1e-6);

        ((SeekBar) activity.findViewById(R.id.muscle_seekbar)).setProgress(80);
        // Progress 80 gives a scale of 80 / 100 = 0.8.
        assertEquals(0.8f, (float) field(filter, "mScale"), 1e-6);
    }
}
