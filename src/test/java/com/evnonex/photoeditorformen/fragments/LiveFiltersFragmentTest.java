/*
 * Checks that the live filters tool offers sixteen looks in a fixed order, and that tapping each
 * thumbnail sets the matching filter class on the tool's GPUImageView. For each position the test
 * scrolls the list and lets the main looper run 100 ms so the item is laid out. It then taps the
 * item's centre with a down and up pair dispatched to the list.
 */
package com.evnonex.photoeditorformen.fragments;

import static com.evnonex.photoeditorformen.TestSupport.click;
import static com.evnonex.photoeditorformen.TestSupport.openEditor;
import static com.evnonex.photoeditorformen.TestSupport.photo;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.evnonex.photoeditorformen.R;
import com.evnonex.photoeditorformen.activities.EditorActivity;
import com.evnonex.photoeditorformen.util.GPUImageFilterTools;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveFiltersFragmentTest {

    @Test
    public void eachThumbnailSetsItsLook() throws Exception {
        EditorActivity activity = openEditor(photo(300, 200));
        click(activity, R.id.img_edit_category_filters);
        LiveFiltersFragment filters = (LiveFiltersFragment) activity.getSupportFragmentManager().findFragmentById(R.id.edit_fragment_layout);
        // Array index i must match adapter position i. Adding, removing or reordering a look in
        // the tool means changing this array, and the count check below fails first if the lengths
        // differ.
        Class<?>[] looks = {GPUImageFilterTools.Old.class, GPUImageFilterTools.Amaro.class, GPUImageFilterTools.Brannan.class,
                GPUImageFilterTools.Earlybird.class, GPUImageFilterTools.Hefe.class, GPUImageFilterTools.Hudson.class,
                GPUImageFilterTools.Inkwell.class, GPUImageFilterTools.Lomo.class, GPUImageFilterTools.LordKelvin.class,
                GPUImageFilterTools.Nashville.class, GPUImageFilterTools.Rise.class, GPUImageFilterTools.Sierra.class,
                GPUImageFilterTools.Sutro.class, GPUImageFilterTools.Toaster.class, GPUImageFilterTools.Valencia.class,
                GPUImageFilterTools.XproII.class};
        RecyclerView list = filters.filtersList;
        assertEquals(looks.length, list.getAdapter().getItemCount());
        for (int i = 0; i < looks.length; i++) {
            // scrollToPosition only requests a scroll. Layout happens when the looper runs, and
            // until then findViewHolderForAdapterPosition returns null for an item off screen.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            // getX and getY are the item's position inside the RecyclerView. The centre is
            // therefore in the list's own coordinates, as dispatchTouchEvent on the list expects.
            float x = item.getX() + item.getWidth() / 2f, y = item.getY() + item.getHeight() / 2f;
            long time = SystemClock.uptimeMillis();
            // Down and up share one timestamp and one point, so the list sees a plain tap rather
            // than a drag or a long press.
            list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
            assertEquals(looks[i], filters.mGPUImageView.getFilter().getClass());
        }
    }
}
