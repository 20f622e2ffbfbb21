/*
 * Binds the blemish screen's views onto a BlemishFragment's fields, so its click, touch and
 * seekbar setup can run right after binding. The constructor looks up each view by id in the
 * inflated layout. unbind() nulls the same fields, letting the fragment's old view be collected.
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
import com.evnonex.photoeditorformen.view.ImageViewSpotSingleTap;

/**
 * Viewbinding class to BlemishFragment
 *
 */
public class BlemishFragment_ViewBinding implements Unbinder {
  /**
   * Reference to the bound fragment; null after unbind(), which is how a second release is
   * detected.
   */
  private BlemishFragment target;

  /**
   * Runs on the UI thread with the inflated root. Every id must exist with the stated class, or
   * the lookup throws with the field's name in its message.
   */
  @UiThread
  public BlemishFragment_ViewBinding(BlemishFragment target, View source) {
    this.target = target;

    target.blemishContainer = Utils.findRequiredViewAsType(source, R.id.blemish_container, "field 'blemishContainer'", RelativeLayout.class);
    target.closeblemish = Utils.findRequiredViewAsType(source, R.id.img_blemish_clear, "field 'closeblemish'", ImageView.class);
    target.saveblemish = Utils.findRequiredViewAsType(source, R.id.img_blemish_done, "field 'saveblemish'", ImageView.class);
    target.imgDone = Utils.findRequiredViewAsType(source, R.id.img_done, "field 'imgDone'", ImageView.class);
    target.imgClear = Utils.findRequiredViewAsType(source, R.id.img_clear, "field 'imgClear'", ImageView.class);
    target.compareblemish = Utils.findRequiredViewAsType(source, R.id.compare_blemish, "field 'compareblemish'", ImageView.class);
    target.undoBlemish = Utils.findRequiredViewAsType(source, R.id.undo_blemish, "field 'undoBlemish'", ImageView.class);
    target.brushSizeSeekbar = Utils.findRequiredViewAsType(source, R.id.blemish_intensity_seekbar, "field 'brushSizeSeekbar'", AppCompatSeekBar.class);
    // The spot view is bound as ImageViewSpotSingleTap, so the layout must declare that class for
    // this id.
    target.blemishClearView = Utils.findRequiredViewAsType(source, R.id.blemish_removal_view, "field 'blemishClearView'", ImageViewSpotSingleTap.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BlemishFragment target = this.target;
    // Releasing twice throws rather than passing unnoticed.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is cleared here; the two lists must stay in step.
    target.blemishContainer = null;
    target.closeblemish = null;
    target.saveblemish = null;
    target.imgDone = null;
    target.imgClear = null;
    target.compareblemish = null;
    target.undoBlemish = null;
    target.brushSizeSeekbar = null;
    target.blemishClearView = null;
  }
}
