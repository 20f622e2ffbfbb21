/*
 * Connects each @BindView field of BlurFragment to its view in the inflated layout;
 * ButterKnife.bind(this, view) in onCreateView creates it. Each lookup fails with an exception if
 * the id is absent or the view has another type. unbind nulls the same fields so the fragment no
 * longer holds its views.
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
import com.evnonex.photoeditorformen.view.SquareImageView;
import com.evnonex.photoeditorformen.view.SquareRelativeLayout;

public class BlurFragment_ViewBinding implements Unbinder {
  private BlurFragment target;

  @UiThread
  public BlurFragment_ViewBinding(BlurFragment target, View source) {
    this.target = target;

    // The description string names the field in the error raised when the view is missing or
    // mistyped.
    target.photo = Utils.findRequiredViewAsType(source, R.id.blur_photo, "field 'photo'", SquareImageView.class);
    target.squareLayout = Utils.findRequiredViewAsType(source, R.id.blur_layout_photo, "field 'squareLayout'", SquareRelativeLayout.class);
    target.blurIntensitySeekBar = Utils.findRequiredViewAsType(source, R.id.blur_intensity_seekbar, "field 'blurIntensitySeekBar'", AppCompatSeekBar.class);
    target.circularBlur = Utils.findRequiredViewAsType(source, R.id.text_blur_round, "field 'circularBlur'", TextView.class);
    target.linearBlur = Utils.findRequiredViewAsType(source, R.id.text_blur_linear, "field 'linearBlur'", TextView.class);
    target.blurLayout = Utils.findRequiredViewAsType(source, R.id.layout_blur, "field 'blurLayout'", RelativeLayout.class);
    target.adjustLayout = Utils.findRequiredViewAsType(source, R.id.adjustLayout, "field 'adjustLayout'", RelativeLayout.class);
    target.closeBlur = Utils.findRequiredViewAsType(source, R.id.img_blur_clear, "field 'closeBlur'", ImageView.class);
    target.saveBlur = Utils.findRequiredViewAsType(source, R.id.img_blur_done, "field 'saveBlur'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BlurFragment target = this.target;
    // Clearing target first makes a second unbind throw instead of silently running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.photo = null;
    target.squareLayout = null;
    target.blurIntensitySeekBar = null;
    target.circularBlur = null;
    target.linearBlur = null;
    target.blurLayout = null;
    target.adjustLayout = null;
    target.closeBlur = null;
    target.saveBlur = null;
  }
}
