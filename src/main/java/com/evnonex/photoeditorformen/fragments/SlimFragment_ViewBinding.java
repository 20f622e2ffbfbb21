/*
 * Binds the views of a slim-editing fragment from its inflated layout into that fragment's fields,
 * and clears them again on unbind. The constructor must run on the UI thread with the fragment's
 * root view, and unbind may be called only once per binding.
 */
package com.evnonex.photoeditorformen.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnonex.photoeditorformen.R;
import com.evnonex.photoeditorformen.wrap.WarpView;

public class SlimFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind, so a null here marks a binding that is already
   * cleared.
   */
  private SlimFragment target;

  @UiThread
  public SlimFragment_ViewBinding(SlimFragment target, View source) {
    this.target = target;

    // Each lookup fails with an exception if the id is absent or the view has another type. The
    // quoted field name is used in that error message.
    target.textRefine = Utils.findRequiredViewAsType(source, R.id.text_slim_refine, "field 'textRefine'", TextView.class);
    target.textReshape = Utils.findRequiredViewAsType(source, R.id.text_slim_reshape, "field 'textReshape'", TextView.class);
    target.textRestore = Utils.findRequiredViewAsType(source, R.id.text_slim_restore, "field 'textRestore'", TextView.class);
    target.closeSlim = Utils.findRequiredViewAsType(source, R.id.img_slim_clear, "field 'closeSlim'", ImageView.class);
    target.saveSlim = Utils.findRequiredViewAsType(source, R.id.img_slim_done, "field 'saveSlim'", ImageView.class);
    target.imgDone = Utils.findRequiredViewAsType(source, R.id.img_done, "field 'imgDone'", ImageView.class);
    target.imgClear = Utils.findRequiredViewAsType(source, R.id.img_clear, "field 'imgClear'", ImageView.class);
    target.compareSlim = Utils.findRequiredViewAsType(source, R.id.compare_slim, "field 'compareSlim'", ImageView.class);
    target.adjustLayout = Utils.findRequiredViewAsType(source, R.id.adjustLayout, "field 'adjustLayout'", RelativeLayout.class);
    target.warpView = Utils.findRequiredViewAsType(source, R.id.signature_canvas, "field 'warpView'", WarpView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SlimFragment target = this.target;
    // A second unbind call fails here rather than silently nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the fragment from keeping a discarded view hierarchy reachable.
    target.textRefine = null;
    target.textReshape = null;
    target.textRestore = null;
    target.closeSlim = null;
    target.saveSlim = null;
    target.imgDone = null;
    target.imgClear = null;
    target.compareSlim = null;
    target.adjustLayout = null;
    target.warpView = null;
  }
}
