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
import android.graphics.Color;
import android.support.v4.app.Fragment;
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

    @Test
    public void sliderStretchesBandBetweenLinesDoneSavesTallerPhotoCloseKeepsIt() throws Exception {
        String path = photo(120, 180);
        EditorActivity activity = openEditor(path);
        click(activity, R.id.text_scale);
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.edit_fragment_layout);
        View upper = (View) field(fragment, "upperLine"), lower = (View) field(fragment, "lowerLine");
        RelativeLayout.LayoutParams band = (RelativeLayout.LayoutParams)
                activity.findViewById(R.id.height_increment_stretch_area).getLayoutParams();
        assertEquals(60, upper.getY(), 0);
        assertEquals(90, lower.getY(), 0);
        assertEquals(upper.getY() + 25, band.topMargin, 0);
        assertEquals(lower.getY() + 25, band.topMargin + band.height, 0);

        ((SeekBar) activity.findViewById(R.id.height_adjust_seekbar)).setProgress(30);
        Object before = field(activity, "resultPath");
        click(activity, R.id.img_height_increment_done);
        idleUntil(() -> !before.equals(field(activity, "resultPath")));
        String saved = (String) field(activity, "resultPath");
        Bitmap result = BitmapFactory.decodeFile(saved);
        assertEquals(120, result.getWidth());
        assertEquals(210, result.getHeight());
        // the white square (rows 67-112) starts lower inside the doubled band and ends 30 rows lower below it
        assertEquals(Color.RED, result.getPixel(50, 70));
        assertEquals(Color.WHITE, result.getPixel(50, 140));
        assertEquals(Color.RED, result.getPixel(50, 145));

        click(activity, R.id.text_scale);
        ((SeekBar) activity.findViewById(R.id.height_adjust_seekbar)).setProgress(30);
        click(activity, R.id.img_height_increment_clear);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.edit_fragment_layout));
        assertEquals(saved, field(activity, "resultPath"));
    }

    @Test
    public void aSecondSlideKeepsEveryRowAndDoneSavesWhatTheScreenShows() throws Exception {
        EditorActivity activity = openEditor(photo(120, 180));
        click(activity, R.id.text_scale);
        SeekBar.OnSeekBarChangeListener fragment = (SeekBar.OnSeekBarChangeListener)
                activity.getSupportFragmentManager().findFragmentById(R.id.edit_fragment_layout);
        SeekBar seekBar = activity.findViewById(R.id.height_adjust_seekbar);
        seekBar.setProgress(40);
        fragment.onStopTrackingTouch(seekBar);
        seekBar.setProgress(60);
        fragment.onStopTrackingTouch(seekBar);
        Object before = field(activity, "resultPath");
        click(activity, R.id.img_height_increment_done);
        idleUntil(() -> !before.equals(field(activity, "resultPath")));
        Bitmap result = BitmapFactory.decodeFile((String) field(activity, "resultPath"));
        // the band (rows 60-90) grew by 40, then by 60; every row below it moved down with it
        assertEquals(280, result.getHeight());
        assertEquals(Color.WHITE, result.getPixel(50, 210));
        assertEquals(Color.RED, result.getPixel(50, 215));
        assertEquals(Color.RED, result.getPixel(50, 279));
    }
}
