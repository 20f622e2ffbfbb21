/*
 * Binds and releases the four views of LiveFiltersFragment for ButterKnife. The constructor looks
 * each view up by id in the inflated layout and assigns it to the matching fragment field, and
 * unbind clears those fields again.
 */
package com.evnonex.photoeditorformen.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnonex.photoeditorformen.R;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class LiveFiltersFragment_ViewBinding implements Unbinder {
  private LiveFiltersFragment target;

  @UiThread
  public LiveFiltersFragment_ViewBinding(LiveFiltersFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if an id is missing or the view has another type, naming the
    // quoted field in its message.
    target.mGPUImageView = Utils.findRequiredViewAsType(source, R.id.gpu_livefilter, "field 'mGPUImageView'", GPUImageView.class);
    target.filterCancelBtn = Utils.findRequiredViewAsType(source, R.id.img_livefilters_clear, "field 'filterCancelBtn'", ImageView.class);
    target.filterDoneBtn = Utils.findRequiredViewAsType(source, R.id.img_livefilters_done, "field 'filterDoneBtn'", ImageView.class);
    target.filtersList = Utils.findRequiredViewAsType(source, R.id.live_filters_gallery, "field 'filtersList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LiveFiltersFragment target = this.target;
    // A second unbind throws, because the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGPUImageView = null;
    target.filterCancelBtn = null;
    target.filterDoneBtn = null;
    target.filtersList = null;
  }
}
