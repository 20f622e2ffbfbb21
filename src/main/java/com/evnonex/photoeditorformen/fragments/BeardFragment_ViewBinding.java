/*
 * Wires a BeardFragment's view fields to views found in a layout, and clears them again on unbind.
 * The constructor looks up each view by resource id and casts it to the field's type. unbind may
 * then run once: it drops the stored target and nulls every field the constructor set.
 */
package com.evnonex.photoeditorformen.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.glowlabels.android.ImageViewTouch;
import com.evnonex.photoeditorformen.R;
import com.xiaopo.flying.sticker.StickerView;

public class BeardFragment_ViewBinding implements Unbinder {
  /**
   * Set from construction until unbind; null means the bindings were cleared, which unbind checks
   * to reject a second call.
   */
  private BeardFragment target;

  @UiThread
  public BeardFragment_ViewBinding(BeardFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if source has no view with this id or the view is of another
    // type; the quoted field name is used in that error message.
    target.stickerContainer = Utils.findRequiredViewAsType(source, R.id.beardContainer, "field 'stickerContainer'", RelativeLayout.class);
    target.stickerView = Utils.findRequiredViewAsType(source, R.id.beard_sticker_view, "field 'stickerView'", StickerView.class);
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.beard_frameImageview, "field 'mImageView'", ImageViewTouch.class);
    target.mBeardClear = Utils.findRequiredViewAsType(source, R.id.img_beard_clear, "field 'mBeardClear'", ImageView.class);
    target.mBeardDone = Utils.findRequiredViewAsType(source, R.id.img_beard_done, "field 'mBeardDone'", ImageView.class);
    target.clearFragment = Utils.findRequiredViewAsType(source, R.id.beard_img_clear, "field 'clearFragment'", ImageView.class);
    target.comparebeard = Utils.findRequiredViewAsType(source, R.id.compare_beard, "field 'comparebeard'", ImageView.class);
    target.adjustLayout = Utils.findRequiredViewAsType(source, R.id.beard_adjustLayout, "field 'adjustLayout'", RelativeLayout.class);
    target.beardListView = Utils.findRequiredViewAsType(source, R.id.beard_recycler_view, "field 'beardListView'", RecyclerView.class);
    target.beardCatTexts = Utils.findRequiredViewAsType(source, R.id.beard_category_recycler_view, "field 'beardCatTexts'", RecyclerView.class);
    target.stickerOpacitySeekbar = Utils.findRequiredViewAsType(source, R.id.beard_intensity_seekbar, "field 'stickerOpacitySeekbar'", AppCompatSeekBar.class);
    target.titleText = Utils.findRequiredViewAsType(source, R.id.beard_title_text, "field 'titleText'", TextView.class);
    target.closeStcker = Utils.findRequiredViewAsType(source, R.id.close_sticker_view, "field 'closeStcker'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BeardFragment target = this.target;
    // A repeated unbind finds target already null and fails here, so callers must unbind exactly
    // once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so this binding no longer refers to the fragment, even while the
    // nulling below runs.
    this.target = null;

    // Each field set in the constructor is nulled, so the fragment keeps no references to these
    // views.
    target.stickerContainer = null;
    target.stickerView = null;
    target.mImageView = null;
    target.mBeardClear = null;
    target.mBeardDone = null;
    target.clearFragment = null;
    target.comparebeard = null;
    target.adjustLayout = null;
    target.beardListView = null;
    target.beardCatTexts = null;
    target.stickerOpacitySeekbar = null;
    target.titleText = null;
    target.closeStcker = null;
  }
}
