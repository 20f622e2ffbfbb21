/*
 * Binds the blur screen's views from an inflated layout onto fields of a BeautyBlurFragment, and
 * clears them again when the binding is released. The constructor fills every field at once.
 * unbind() nulls the same fields, so the fragment's views can be collected after its view is
 * destroyed.
 */
package com.evnonex.photoeditorformen.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.glowlabels.android.ImageViewTouchAndDraw;
import com.evnonex.photoeditorformen.R;

/**
 * Viewbinding class to BeautyBlurFragment
 *
 */
public class BeautyBlurFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment being bound; unbind() sets it to null, and that null marks the binding as
   * released.
   */
  private BeautyBlurFragment target;

  /**
   * Must run on the UI thread after the layout is inflated, because every lookup searches the
   * given source view.
   */
  @UiThread
  public BeautyBlurFragment_ViewBinding(BeautyBlurFragment target, View source) {
    this.target = target;

    // Each required lookup fails with an exception naming the field if the id is missing from the
    // layout or the view has another type, so a layout change surfaces here instead of as a later
    // null.
    target.seekbarLayout = Utils.findRequiredViewAsType(source, R.id.layout_seekbar, "field 'seekbarLayout'", LinearLayout.class);
    target.blurIntensitySeekBar = Utils.findRequiredViewAsType(source, R.id.blur_intensity_seekbar, "field 'blurIntensitySeekBar'", AppCompatSeekBar.class);
    target.brushSizeSeekBar = Utils.findRequiredViewAsType(source, R.id.brush_size_seekbar, "field 'brushSizeSeekBar'", AppCompatSeekBar.class);
    target.whittenSizeSeekBar = Utils.findRequiredViewAsType(source, R.id.whitten_size_seekbar, "field 'whittenSizeSeekBar'", AppCompatSeekBar.class);
    target.btnZoom = Utils.findRequiredViewAsType(source, R.id.text_blur_zoom, "field 'btnZoom'", TextView.class);
    target.btnBlur = Utils.findRequiredViewAsType(source, R.id.text_blur_apply, "field 'btnBlur'", TextView.class);
    target.btnErase = Utils.findRequiredViewAsType(source, R.id.text_blur_erase, "field 'btnErase'", TextView.class);
    target.closeBlur = Utils.findRequiredViewAsType(source, R.id.img_blur_clear, "field 'closeBlur'", ImageView.class);
    target.saveBlur = Utils.findRequiredViewAsType(source, R.id.img_blur_done, "field 'saveBlur'", ImageView.class);
    // Two separate touch-and-draw image views are bound, one from blur_image and one from
    // blur_image1, into the blurImg and overlayImg fields.
    target.blurImg = Utils.findRequiredViewAsType(source, R.id.blur_image, "field 'blurImg'", ImageViewTouchAndDraw.class);
    target.overlayImg = Utils.findRequiredViewAsType(source, R.id.blur_image1, "field 'overlayImg'", ImageViewTouchAndDraw.class);
    target.titleText = Utils.findRequiredViewAsType(source, R.id.blur_adjust_text, "field 'titleText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BeautyBlurFragment target = this.target;
    // A second unbind() call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before its fields, so the binding counts as released even if a later
    // step fails.
    this.target = null;

    target.seekbarLayout = null;
    target.blurIntensitySeekBar = null;
    target.brushSizeSeekBar = null;
    target.whittenSizeSeekBar = null;
    target.btnZoom = null;
    target.btnBlur = null;
    target.btnErase = null;
    target.closeBlur = null;
    target.saveBlur = null;
    target.blurImg = null;
    target.overlayImg = null;
    target.titleText = null;
  }
}
