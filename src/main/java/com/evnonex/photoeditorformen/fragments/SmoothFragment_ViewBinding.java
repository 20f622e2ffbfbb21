/*
 * Binds the views of a smoothing screen's layout to fields of a SmoothFragment, and clears them
 * again. The constructor looks up each view by id in the given root view and stores it, cast to
 * its type, on the fragment. unbind() later sets those same fields to null, so the fragment holds
 * no views once its layout is gone. The constructor must run before the fragment reads any of
 * these fields, and unbind() may run only once per binding.
 */
package com.evnonex.photoeditorformen.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.glowlabels.android.ImageViewTouch;
import com.evnonex.photoeditorformen.R;

public class SmoothFragment_ViewBinding implements Unbinder {
  private SmoothFragment target;

  /**
   * Must run on the UI thread. Each lookup throws IllegalStateException naming the field if the id
   * is missing from source or the view has another type, so the layout and these fields must
   * change together.
   */
  @UiThread
  public SmoothFragment_ViewBinding(SmoothFragment target, View source) {
    this.target = target;

    target.textAutoSmooth = Utils.findRequiredViewAsType(source, R.id.text_smooth_auto, "field 'textAutoSmooth'", TextView.class);
    target.textManualSmooth = Utils.findRequiredViewAsType(source, R.id.text_smooth_manual, "field 'textManualSmooth'", TextView.class);
    target.closesmooth = Utils.findRequiredViewAsType(source, R.id.img_smooth_clear, "field 'closesmooth'", ImageView.class);
    target.savesmooth = Utils.findRequiredViewAsType(source, R.id.img_smooth_done, "field 'savesmooth'", ImageView.class);
    target.imgClear = Utils.findRequiredViewAsType(source, R.id.img_clear, "field 'imgClear'", ImageView.class);
    target.fingerPaint = Utils.findRequiredViewAsType(source, R.id.smooth_fingerpoint, "field 'fingerPaint'", ImageView.class);
    target.compareSmooth = Utils.findRequiredViewAsType(source, R.id.compare_smooth, "field 'compareSmooth'", ImageView.class);
    target.backgroundImg = Utils.findRequiredViewAsType(source, R.id.smooth_imageview_background, "field 'backgroundImg'", ImageViewTouch.class);
    target.foregroundImg = Utils.findRequiredViewAsType(source, R.id.smooth_imageview_foreground, "field 'foregroundImg'", ImageViewTouch.class);
    target.compareView = Utils.findRequiredViewAsType(source, R.id.smooth_imageview_compare, "field 'compareView'", ImageViewTouch.class);
    target.mBrushSizeSeekBar = Utils.findRequiredViewAsType(source, R.id.smooth_intensity_seekbar, "field 'mBrushSizeSeekBar'", AppCompatSeekBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SmoothFragment target = this.target;
    // A second unbind() ends up here, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textAutoSmooth = null;
    target.textManualSmooth = null;
    target.closesmooth = null;
    target.savesmooth = null;
    target.imgClear = null;
    target.fingerPaint = null;
    target.compareSmooth = null;
    target.backgroundImg = null;
    target.foregroundImg = null;
    target.compareView = null;
    target.mBrushSizeSeekBar = null;
  }
}
