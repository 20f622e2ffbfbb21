/*
 * Connects a HairFragment's view fields to views found by id in a source view tree, and later
 * releases them. The constructor fills every field at once. unbind must come after it, and at most
 * once. It nulls the same fields so the fragment stops holding views.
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

public class HairFragment_ViewBinding implements Unbinder {
  /**
   * The constructor sets this and unbind nulls it, so null here means the bindings have already
   * been cleared.
   */
  private HairFragment target;

  @UiThread
  public HairFragment_ViewBinding(HairFragment target, View source) {
    this.target = target;

    // Each lookup finds the view by id under source and casts it to the given class. A missing or
    // wrongly typed view fails with an error naming the field from the quoted string, so the
    // layout must contain all thirteen ids.
    target.stickerView = Utils.findRequiredViewAsType(source, R.id.hair_sticker_view, "field 'stickerView'", StickerView.class);
    target.stickerContainer = Utils.findRequiredViewAsType(source, R.id.hairContainer, "field 'stickerContainer'", RelativeLayout.class);
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.hair_frameImageview, "field 'mImageView'", ImageViewTouch.class);
    target.mHairClear = Utils.findRequiredViewAsType(source, R.id.img_hair_clear, "field 'mHairClear'", ImageView.class);
    target.mHairDone = Utils.findRequiredViewAsType(source, R.id.img_hair_done, "field 'mHairDone'", ImageView.class);
    target.clearFragment = Utils.findRequiredViewAsType(source, R.id.hair_img_clear, "field 'clearFragment'", ImageView.class);
    target.comparehair = Utils.findRequiredViewAsType(source, R.id.compare_hair, "field 'comparehair'", ImageView.class);
    target.adjustLayout = Utils.findRequiredViewAsType(source, R.id.hair_adjustLayout, "field 'adjustLayout'", RelativeLayout.class);
    target.hairListView = Utils.findRequiredViewAsType(source, R.id.hair_recycler_view, "field 'hairListView'", RecyclerView.class);
    target.hairCatTexts = Utils.findRequiredViewAsType(source, R.id.hair_category_recycler_view, "field 'hairCatTexts'", RecyclerView.class);
    target.stickerOpacitySeekbar = Utils.findRequiredViewAsType(source, R.id.hair_intensity_seekbar, "field 'stickerOpacitySeekbar'", AppCompatSeekBar.class);
    target.titleText = Utils.findRequiredViewAsType(source, R.id.hair_title_text, "field 'titleText'", TextView.class);
    target.closeStcker = Utils.findRequiredViewAsType(source, R.id.close_sticker_view, "field 'closeStcker'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HairFragment target = this.target;
    // A second call finds target null and throws, so each binding can be unbound only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so the binding itself no longer refers to the fragment.
    this.target = null;

    // These nulls mirror the constructor's assignments one for one; a field bound above needs a
    // matching line here.
    target.stickerView = null;
    target.stickerContainer = null;
    target.mImageView = null;
    target.mHairClear = null;
    target.mHairDone = null;
    target.clearFragment = null;
    target.comparehair = null;
    target.adjustLayout = null;
    target.hairListView = null;
    target.hairCatTexts = null;
    target.stickerOpacitySeekbar = null;
    target.titleText = null;
    target.closeStcker = null;
  }
}
