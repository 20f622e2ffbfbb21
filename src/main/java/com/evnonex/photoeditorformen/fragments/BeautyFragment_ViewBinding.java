/*
 * Binds the beauty screen's views, including its list and intensity seekbar, onto fields of a
 * BeautyFragment, and releases them again. The constructor looks up each view by id in the
 * inflated layout. unbind() nulls the same fields in the same order, so the fragment holds no view
 * references afterwards.
 */
package com.evnonex.photoeditorformen.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnonex.photoeditorformen.R;

/**
 * Viewbinding class to BeautyFragment
 *
 */
public class BeautyFragment_ViewBinding implements Unbinder {
  /**
   * The bound fragment; null after unbind(), which is how repeated unbinding is detected.
   */
  private BeautyFragment target;

  /**
   * Call once on the UI thread with the inflated root view; every id below must exist in that
   * layout.
   */
  @UiThread
  public BeautyFragment_ViewBinding(BeautyFragment target, View source) {
    this.target = target;

    // A missing id or a view of the wrong class makes the required lookup throw, with the field
    // name in its message.
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.beauty_root_layout, "field 'rootLayout'", RelativeLayout.class);
    target.mbeautyClear = Utils.findRequiredViewAsType(source, R.id.img_beauty_clear, "field 'mbeautyClear'", ImageView.class);
    target.mbeautyDone = Utils.findRequiredViewAsType(source, R.id.img_beauty_done, "field 'mbeautyDone'", ImageView.class);
    target.clearFragment = Utils.findRequiredViewAsType(source, R.id.beauty_img_clear, "field 'clearFragment'", ImageView.class);
    target.comparebeauty = Utils.findRequiredViewAsType(source, R.id.compare_beauty, "field 'comparebeauty'", ImageView.class);
    target.adjustLayout = Utils.findRequiredViewAsType(source, R.id.beauty_adjustLayout, "field 'adjustLayout'", RelativeLayout.class);
    target.beautyListView = Utils.findRequiredViewAsType(source, R.id.beauty_recycler_view, "field 'beautyListView'", RecyclerView.class);
    target.beautyAdjustSeekbar = Utils.findRequiredViewAsType(source, R.id.beauty_intensity_seekbar, "field 'beautyAdjustSeekbar'", AppCompatSeekBar.class);
    target.titleText = Utils.findRequiredViewAsType(source, R.id.beauty_title_text, "field 'titleText'", TextView.class);
    target.beautyLayout = Utils.findRequiredViewAsType(source, R.id.beautyContainer, "field 'beautyLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BeautyFragment target = this.target;
    // Calling unbind() twice throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each field assigned in the constructor is reset here; a field added there must also be
    // cleared here, or the fragment keeps a reference to its old view.
    target.rootLayout = null;
    target.mbeautyClear = null;
    target.mbeautyDone = null;
    target.clearFragment = null;
    target.comparebeauty = null;
    target.adjustLayout = null;
    target.beautyListView = null;
    target.beautyAdjustSeekbar = null;
    target.titleText = null;
    target.beautyLayout = null;
  }
}
