package com.evnonex.photoeditorformen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GaussianBlurTest {

    @Test
    public void blursIntoANewBitmapWithColoursWeighedByAlphaAndRadiusZeroCopies() {
        Bitmap src = Bitmap.createBitmap(10, 1, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.TRANSPARENT);
        for (int x = 5; x < 10; x++) {
            src.setPixel(x, 0, Color.RED);
        }

        Bitmap blurred = GaussianBlur.fastblur(src, 2);
        assertNotSame(src, blurred);
        assertEquals(Color.TRANSPARENT, src.getPixel(4, 0));
        int edge = blurred.getPixel(4, 0);
        assertTrue(Color.alpha(edge) > 0 && Color.alpha(edge) < 255);
        assertEquals(Color.RED, edge | 0xff000000);

        Bitmap copy = GaussianBlur.fastblur(src, 0);
        assertNotSame(src, copy);
        assertTrue(copy.sameAs(src));
    }
}
