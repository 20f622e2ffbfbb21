/*
 * Checks that the download screen fills its progress bar over simulated time and returns RESULT_OK
 * when done is pressed. At 4 seconds progress is 40 with done still invisible. At 8 seconds it is
 * 80 with done visible.
 */
package com.evnonex.photoeditorformen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.evnonex.photoeditorformen.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadStickerActivityTest {

    @Test
    public void progressFillsThenDoneReturnsOk() {
        DownloadStickerActivity activity = Robolectric.buildActivity(DownloadStickerActivity.class).setup().get();
        View done = activity.findViewById(R.id.download_sticker_done);
        ProgressBar progress = activity.findViewById(R.id.download_sticker_progress);
        // idleFor runs timed posts by moving the looper's clock, so eight seconds of progress pass
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(40, progress.getProgress());
        assertEquals(View.INVISIBLE, done.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(80, progress.getProgress());
        assertEquals(View.VISIBLE, done.getVisibility());
        done.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
