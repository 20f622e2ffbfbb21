/*
 * Binds the fragment's annotated view fields: the constructor looks each one up by id in the
 * inflated layout and stores it on the fragment, and unbind clears them again. It writes the
 * fragment's package-private fields directly, so a field renamed or retyped on one side and not
 * the other stops this from compiling.
 */
package com.evnonex.photoeditorformen.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnonex.photoeditorformen.R;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Holds the fragment only between construction and unbind; a null target marks the bindings as
 * cleared.
 */
public class AdjustFragment_ViewBinding implements Unbinder {
  private AdjustFragment target;

  @UiThread
  public AdjustFragment_ViewBinding(AdjustFragment target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of another class raises an error naming the
    // quoted field, so the layout and the fields must stay in step.
    target.adjustSeekBar = Utils.findRequiredViewAsType(source, R.id.adjust_seekbar, "field 'adjustSeekBar'", AppCompatSeekBar.class);
    target.txtBrightness = Utils.findRequiredViewAsType(source, R.id.text_brightness, "field 'txtBrightness'", TextView.class);
    target.txtContrast = Utils.findRequiredViewAsType(source, R.id.text_contrast, "field 'txtContrast'", TextView.class);
    target.txtSaturation = Utils.findRequiredViewAsType(source, R.id.text_saturation, "field 'txtSaturation'", TextView.class);
    target.txtHue = Utils.findRequiredViewAsType(source, R.id.text_hue, "field 'txtHue'", TextView.class);
    target.txtSharpen = Utils.findRequiredViewAsType(source, R.id.text_sharpen, "field 'txtSharpen'", TextView.class);
    target.txtHighlights = Utils.findRequiredViewAsType(source, R.id.text_highlights, "field 'txtHighlights'", TextView.class);
    target.txtShadows = Utils.findRequiredViewAsType(source, R.id.text_shadows, "field 'txtShadows'", TextView.class);
    target.txtVignette = Utils.findRequiredViewAsType(source, R.id.text_vignette, "field 'txtVignette'", TextView.class);
    target.imgDone = Utils.findRequiredViewAsType(source, R.id.img_done, "field 'imgDone'", ImageView.class);
    target.imgClear = Utils.findRequiredViewAsType(source, R.id.img_clear, "field 'imgClear'", ImageView.class);
    target.imgAdjustDone = Utils.findRequiredViewAsType(source, R.id.img_adjust_done, "field 'imgAdjustDone'", ImageView.class);
    target.imgAdjustClear = Utils.findRequiredViewAsType(source, R.id.img_adjust_clear, "field 'imgAdjustClear'", ImageView.class);
    target.adjustLayout = Utils.findRequiredViewAsType(source, R.id.adjustLayout, "field 'adjustLayout'", RelativeLayout.class);
    target.mGPUImageView = Utils.findRequiredViewAsType(source, R.id.gpuimage, "field 'mGPUImageView'", GPUImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdjustFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped first, then every view field is nulled, so the fragment holds no views
    // once its layout is gone.
    this.target = null;

    target.adjustSeekBar = null;
    target.txtBrightness = null;
    target.txtContrast = null;
    target.txtSaturation = null;
    target.txtHue = null;
    target.txtSharpen = null;
    target.txtHighlights = null;
    target.txtShadows = null;
    target.txtVignette = null;
    target.imgDone = null;
    target.imgClear = null;
    target.imgAdjustDone = null;
    target.imgAdjustClear = null;
    target.adjustLayout = null;
    target.mGPUImageView = null;
  }
}
