/*
 * Connects a CropFragment to the views in its inflated layout. The constructor looks up each crop
 * widget by id in the given source view and stores it in the fragment's fields, and unbind
 * releases them again. The constructor must run on the UI thread before the fragment reads those
 * fields. unbind may be called only once, since a second call finds no target and throws.
 */
package com.evnonex.photoeditorformen.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.isseiaoki.simplecropview.CropImageView;
import com.evnonex.photoeditorformen.R;

public class CropFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields this binding fills; unbind sets it to null to mark the binding as
   * cleared.
   */
  private CropFragment target;

  @UiThread
  public CropFragment_ViewBinding(CropFragment target, View source) {
    this.target = target;

    // Every lookup is required: if the id is missing from source, or the view there is not of the
    // given class, ButterKnife throws with the quoted field name in its message instead of leaving
    // the field null.
    target.mCropView = Utils.findRequiredViewAsType(source, R.id.cropImageView, "field 'mCropView'", CropImageView.class);
    target.txtCropOriginal = Utils.findRequiredViewAsType(source, R.id.text_crop_original, "field 'txtCropOriginal'", TextView.class);
    target.txtCrop1_1 = Utils.findRequiredViewAsType(source, R.id.text_crop_1_1, "field 'txtCrop1_1'", TextView.class);
    target.txtCrop2_1 = Utils.findRequiredViewAsType(source, R.id.text_crop_2_1, "field 'txtCrop2_1'", TextView.class);
    target.txtCrop2_3 = Utils.findRequiredViewAsType(source, R.id.text_crop_2_3, "field 'txtCrop2_3'", TextView.class);
    target.txtCrop4_3 = Utils.findRequiredViewAsType(source, R.id.text_crop_4_3, "field 'txtCrop4_3'", TextView.class);
    target.txtCrop4_5 = Utils.findRequiredViewAsType(source, R.id.text_crop_4_5, "field 'txtCrop4_5'", TextView.class);
    target.txtCrop16_9 = Utils.findRequiredViewAsType(source, R.id.text_crop_16_9, "field 'txtCrop16_9'", TextView.class);
    target.txtCrop9_16 = Utils.findRequiredViewAsType(source, R.id.text_crop_9_16, "field 'txtCrop9_16'", TextView.class);
    target.txtCrop3_4 = Utils.findRequiredViewAsType(source, R.id.text_crop_3_4, "field 'txtCrop3_4'", TextView.class);
    target.saveCrop = Utils.findRequiredViewAsType(source, R.id.img_crop_done, "field 'saveCrop'", ImageView.class);
    target.cancelCrop = Utils.findRequiredViewAsType(source, R.id.img_crop_clear, "field 'cancelCrop'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CropFragment target = this.target;
    // A cleared binding has a null target, so a second unbind fails loudly here instead of
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so the binding stops holding the
    // fragment at once.
    this.target = null;

    // Clearing each view field keeps the fragment from holding its old views; after this the
    // fragment must not use these fields.
    target.mCropView = null;
    target.txtCropOriginal = null;
    target.txtCrop1_1 = null;
    target.txtCrop2_1 = null;
    target.txtCrop2_3 = null;
    target.txtCrop4_3 = null;
    target.txtCrop4_5 = null;
    target.txtCrop16_9 = null;
    target.txtCrop9_16 = null;
    target.txtCrop3_4 = null;
    target.saveCrop = null;
    target.cancelCrop = null;
  }
}
