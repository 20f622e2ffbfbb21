/*
 * Stand-in for com.glowlabels ImageViewTouchAndDraw (not served from a registry here): in IMAGE mode it zooms
 * and pans like ImageViewTouch; in DRAW mode touches are left to the caller's touch listener.
 */
package com.glowlabels.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ImageViewTouchAndDraw extends ImageViewTouch {

    public enum TouchMode {
        IMAGE, DRAW
    }

    private TouchMode mode = TouchMode.IMAGE;

    public ImageViewTouchAndDraw(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawMode(TouchMode mode) {
        this.mode = mode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mode == TouchMode.DRAW || super.onTouchEvent(event);
    }
}
