package com.evnonex.photoeditorformen.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.evnonex.photoeditorformen.TestSupport;
import com.evnonex.photoeditorformen.activities.EditorActivity;

/** Finger strokes over a tool's photo and the file a tool hands back, for the retouch tool tests. */
final class ToolTouch {

    private ToolTouch() {
    }

    /** Drags a finger over v from bitmap point (x0, y0) to (x1, y1), mapped through v's image matrix. */
    static void stroke(ImageView v, float x0, float y0, float x1, float y1) {
        float[] ends = {x0, y0, x1, y1};
        v.getImageMatrix().mapPoints(ends);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 20; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 20 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action,
                    ends[0] + (ends[2] - ends[0]) * i / 20, ends[1] + (ends[3] - ends[1]) * i / 20, 0));
        }
    }

    /** Waits until the editor holds a file saved under name and decodes it. */
    static Bitmap handedBack(EditorActivity editor, String name) throws Exception {
        TestSupport.idleUntil(() -> String.valueOf(TestSupport.field(editor, "resultPath")).contains("/" + name + "_"));
        return BitmapFactory.decodeFile((String) TestSupport.field(editor, "resultPath"));
    }
}
