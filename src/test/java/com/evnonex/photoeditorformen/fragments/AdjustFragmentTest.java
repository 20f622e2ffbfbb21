/*
 * A Robolectric test opens the editor on a 300x200 photo, switches to the adjust tool, and walks
 * its eight labels in turn. For each label it checks which GPUImage filter the image view gets,
 * the slider's maximum and its midpoint start, and the filter's private value both at that start
 * and after the slider is set to 0. Filter values are read by reflection through
 * TestSupport.field.
 */
package com.evnonex.photoeditorformen.fragments;

import static com.evnonex.photoeditorformen.TestSupport.click;
import static com.evnonex.photoeditorformen.TestSupport.field;
import static com.evnonex.photoeditorformen.TestSupport.openEditor;
import static com.evnonex.photoeditorformen.TestSupport.photo;
import static org.junit.Assert.assertEquals;

import com.evnonex.photoeditorformen.R;
import com.evnonex.photoeditorformen.activities.EditorActivity;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdjustFragmentTest {

    @Test
    public void eachLabelSetsItsFilterAndTheSliderItsValue() throws Exception {
        EditorActivity activity = openEditor(photo(300, 200));
        click(activity, R.id.text_adjust);
        // The adjust tool is the fragment placed in edit_fragment_layout after its label is
        // clicked.
        AdjustFragment adjust = (AdjustFragment) activity.getSupportFragmentManager().findFragmentById(R.id.edit_fragment_layout);
        // label, filter, slider max, the filter's value, what it takes at the thumb's start and with the slider at 0
        Object[][] tools = {
                {R.id.text_brightness, GPUImageBrightnessFilter.class, 50, "mBrightness", 0f, -0.5f},
                {R.id.text_contrast, GPUImageContrastFilter.class, 75, "mContrast", 1.24f, 0.5f},
                {R.id.text_saturation, GPUImageSaturationFilter.class, 100, "mSaturation", 1f, 0f},
                {R.id.text_hue, GPUImageHueFilter.class, 100, "mHue", 180f, 0f},
                {R.id.text_sharpen, GPUImageSharpenFilter.class, 100, "mSharpness", 0f, -4f},
                {R.id.text_highlights, GPUImageWhiteBalanceFilter.class, 100, "mTemperature", 5000f, 2000f},
                {R.id.text_shadows, GPUImageHighlightShadowFilter.class, 100, "mShadows", 0.5f, 0f},
                {R.id.text_vignette, GPUImageVignetteFilter.class, 50, "mVignetteStart", 0.25f, 0f}};
        // Each row pairs a label with its filter; for contrast, max 75 gives a start of 37, where
        // mContrast must be 1.24, and progress 0 must give 0.5.
        for (Object[] tool : tools) {
            adjust.getView().findViewById((int) tool[0]).performClick();
            GPUImageFilter filter = adjust.mGPUImageView.getFilter();
            assertEquals(tool[1], filter.getClass());
            assertEquals(tool[2], adjust.adjustSeekBar.getMax());
            // Integer division sets the start: 50 gives 25, 75 gives 37, 100 gives 50.
            assertEquals((int) tool[2] / 2, adjust.adjustSeekBar.getProgress());
            assertEquals((float) tool[4], (float) field(filter, (String) tool[3]), 1e-4f);
            // setProgress reaches the fragment's listener without a touch, so the filter value
            // must update for calls made in code as well.
            adjust.adjustSeekBar.setProgress(0);
            assertEquals((float) tool[5], (float) field(filter, (String) tool[3]), 1e-4f);
        }
    }
}
