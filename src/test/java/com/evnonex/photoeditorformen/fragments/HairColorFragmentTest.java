/*
 * Checks the hair colour tool on a photo of one known colour. The setup saves a uniform grey
 * 200x200 bitmap, opens the editor on it and taps the hair colour entry, so every test starts
 * inside that tool. The test taps a palette swatch, drags a stroke across the photo and taps done.
 * It then requires the handed-back photo to be clearly green under the stroke and still exactly
 * grey away from it.
 */
package com.evnonex.photoeditorformen.fragments;

import static com.evnonex.photoeditorformen.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evnonex.photoeditorformen.R;
import com.evnonex.photoeditorformen.TestSupport;
import com.evnonex.photoeditorformen.activities.EditorActivity;
import com.evnonex.photoeditorformen.activities.FileHandlerActivity;
import com.evnonex.photoeditorformen.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HairColorFragmentTest {

    /**
     * Mid grey has three equal channels. Any tint therefore shows as one channel rising above the
     * others, and an untouched pixel can be compared for exact equality.
     */
    private static final int GREY = Color.rgb(128, 128, 128);
    private EditorActivity editor;

    @Before
    public void openEditorOnGreyPhoto() throws Exception {
        Bitmap grey = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        grey.eraseColor(GREY);
        // saveBitmap writes the grey bitmap under external storage, and the editor opens whatever
        // it returns, just as it opens the path from TestSupport.photo in the other tests.
        editor = TestSupport.openEditor(FileHandlerActivity.saveBitmap(Environment.getExternalStorageDirectory().getPath(), grey));
        click(editor, R.id.text_hair_color);
    }

    @Test
    public void colourTapAndStrokeTintTheStrokedPixelsAndDoneHandsBackTheFile() throws Exception {
        // "#077c11", a green of the hair palette
        ((ViewGroup) editor.findViewById(R.id.skin_color_list)).getChildAt(20).performClick();
        // The coordinates put the stroke on row 100, from column 20 to column 180. Pixel (100,
        // 100) therefore lies under it, while (100, 20) lies 80 rows above it.
        ToolTouch.stroke((ImageView) editor.findViewById(R.id.skin_photo), 20, 100, 180, 100);
        click(editor, R.id.img_skin_done);
        Bitmap result = ToolTouch.handedBack(editor, AppUtils.HAIRCOLOR);
        int tinted = result.getPixel(100, 100);
        // Green must beat red and blue by more than 30 each. A partial blend of green into grey
        // still passes, but grey itself fails, because its channels are equal.
        assertTrue(Color.green(tinted) > Color.red(tinted) + 30 && Color.green(tinted) > Color.blue(tinted) + 30);
        assertEquals(GREY, result.getPixel(100, 20));
    }
}
