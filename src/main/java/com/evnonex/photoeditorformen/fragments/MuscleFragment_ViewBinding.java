/*
 * Assigns MuscleFragment's annotated view fields from the inflated layout when ButterKnife.bind is
 * called, and sets them back to null in unbind. Each lookup throws, with a message naming the
 * field, if its ID is missing from the layout or the view has another type.
 */
package com.evnonex.photoeditorformen.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnonex.photoeditorformen.R;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class MuscleFragment_ViewBinding implements Unbinder {
  private MuscleFragment target;

  /**
   * Must run on the UI thread, and it sets all seven view fields before the fragment uses any of
   * them.
   */
  @UiThread
  public MuscleFragment_ViewBinding(MuscleFragment target, View source) {
    this.target = target;

    target.muscleSeekBar = Utils.findRequiredViewAsType(source, R.id.muscle_seekbar, "field 'muscleSeekBar'", AppCompatSeekBar.class);
    target.imgDone = Utils.findRequiredViewAsType(source, R.id.img_done, "field 'imgDone'", ImageView.class);
    target.imgClear = Utils.findRequiredViewAsType(source, R.id.img_clear, "field 'imgClear'", ImageView.class);
    target.imgmuscleDone = Utils.findRequiredViewAsType(source, R.id.img_muscle_done, "field 'imgmuscleDone'", ImageView.class);
    target.imgmuscleClear = Utils.findRequiredViewAsType(source, R.id.img_muscle_clear, "field 'imgmuscleClear'", ImageView.class);
    target.muscleLayout = Utils.findRequiredViewAsType(source, R.id.muscleLayout, "field 'muscleLayout'", RelativeLayout.class);
    target.mGPUImageView = Utils.findRequiredViewAsType(source, R.id.gpuimage, "field 'mGPUImageView'", GPUImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MuscleFragment target = this.target;
    // Unbinding works only once: the target reference is cleared first, so a second call throws
    // instead of clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.muscleSeekBar = null;
    target.imgDone = null;
    target.imgClear = null;
    target.imgmuscleDone = null;
    target.imgmuscleClear = null;
    target.muscleLayout = null;
    target.mGPUImageView = null;
  }
}
