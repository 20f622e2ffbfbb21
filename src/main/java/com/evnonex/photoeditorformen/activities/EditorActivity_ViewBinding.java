/*
 * Looks up the editor screen's views by resource id under a root view and stores each one in a
 * field of the given EditorActivity. unbind() later sets those same fields back to null. The
 * target field is the only state kept here: the constructor sets it and unbind() checks and clears
 * it, so each instance can be unbound only once. The lookups need the activity's layout to be
 * inflated first, or the first missing id makes the constructor throw.
 */
package com.evnonex.photoeditorformen.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnonex.photoeditorformen.R;
import com.xiaopo.flying.sticker.StickerView;

public class EditorActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity whose fields were filled; it stays non-null from construction until the
   * first unbind() call, and unbind() uses that null check to refuse a second call.
   */
  private EditorActivity target;

  /**
   * Uses the window's decor view as the root, so any id anywhere in the window's content can be
   * found; calling this before the content view is set means no ids are found and binding fails.
   */
  @UiThread
  public EditorActivity_ViewBinding(EditorActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Searches only the subtree under source, so every id below must sit inside that view.
   */
  @UiThread
  public EditorActivity_ViewBinding(EditorActivity target, View source) {
    // The target is stored before any lookup, but if a lookup throws, the constructor never
    // returns and the fields bound before that point keep their views.
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException when the id is missing or the view has
    // another type; the quoted text only names the field in that error message.
    target.stickerView = Utils.findRequiredViewAsType(source, R.id.sticker_view, "field 'stickerView'", StickerView.class);
    target.stickerContainer = Utils.findRequiredViewAsType(source, R.id.stickerContainer, "field 'stickerContainer'", RelativeLayout.class);
    target.fragmentLayout = Utils.findRequiredViewAsType(source, R.id.edit_fragment_layout, "field 'fragmentLayout'", FrameLayout.class);
    target.btnAbs = Utils.findRequiredViewAsType(source, R.id.text_abs, "field 'btnAbs'", TextView.class);
    target.btnChest = Utils.findRequiredViewAsType(source, R.id.text_chest, "field 'btnChest'", TextView.class);
    target.btnTattoo = Utils.findRequiredViewAsType(source, R.id.text_tattoo, "field 'btnTattoo'", TextView.class);
    target.btnMuscles = Utils.findRequiredViewAsType(source, R.id.text_muscles, "field 'btnMuscles'", TextView.class);
    target.btnSlim = Utils.findRequiredViewAsType(source, R.id.text_slim, "field 'btnSlim'", TextView.class);
    target.btnScale = Utils.findRequiredViewAsType(source, R.id.text_scale, "field 'btnScale'", TextView.class);
    target.btnAdjust = Utils.findRequiredViewAsType(source, R.id.text_adjust, "field 'btnAdjust'", TextView.class);
    target.btnFocus = Utils.findRequiredViewAsType(source, R.id.text_focus, "field 'btnFocus'", TextView.class);
    target.btnCrop = Utils.findRequiredViewAsType(source, R.id.text_crop, "field 'btnCrop'", TextView.class);
    target.btnRotate = Utils.findRequiredViewAsType(source, R.id.text_rotate, "field 'btnRotate'", TextView.class);
    target.btnBeard = Utils.findRequiredViewAsType(source, R.id.text_Beard, "field 'btnBeard'", TextView.class);
    target.btnSmooth = Utils.findRequiredViewAsType(source, R.id.text_smooth, "field 'btnSmooth'", TextView.class);
    target.btnCleanser = Utils.findRequiredViewAsType(source, R.id.text_cleanser, "field 'btnCleanser'", TextView.class);
    target.btnColorLens = Utils.findRequiredViewAsType(source, R.id.text_color_lens, "field 'btnColorLens'", TextView.class);
    target.btnHair = Utils.findRequiredViewAsType(source, R.id.text_hair, "field 'btnHair'", TextView.class);
    target.btnHairColor = Utils.findRequiredViewAsType(source, R.id.text_hair_color, "field 'btnHairColor'", TextView.class);
    target.btnAccessories = Utils.findRequiredViewAsType(source, R.id.text_accessories, "field 'btnAccessories'", TextView.class);
    target.btnlips = Utils.findRequiredViewAsType(source, R.id.text_lips, "field 'btnlips'", TextView.class);
    target.btnBlush = Utils.findRequiredViewAsType(source, R.id.text_blush, "field 'btnBlush'", TextView.class);
    target.btnFoundation = Utils.findRequiredViewAsType(source, R.id.text_foundation, "field 'btnFoundation'", TextView.class);
    target.btnEyes = Utils.findRequiredViewAsType(source, R.id.text_eyes, "field 'btnEyes'", TextView.class);
    target.btnWhitten = Utils.findRequiredViewAsType(source, R.id.text_whitten, "field 'btnWhitten'", TextView.class);
    target.btnBlur = Utils.findRequiredViewAsType(source, R.id.text_blur, "field 'btnBlur'", TextView.class);
    target.btnSkinColor = Utils.findRequiredViewAsType(source, R.id.text_skin_color, "field 'btnSkinColor'", TextView.class);
    // The field is bound as an ImageView, so the layout element with this id must be an ImageView
    // or a subclass of it.
    target.imageContainer = Utils.findRequiredViewAsType(source, R.id.edit_imageview, "field 'imageContainer'", ImageView.class);
    target.optionsLayout = Utils.findRequiredViewAsType(source, R.id.edit_bottom_layout, "field 'optionsLayout'", RelativeLayout.class);
    target.categoryBeauty = Utils.findRequiredViewAsType(source, R.id.img_edit_category_beauty, "field 'categoryBeauty'", ImageView.class);
    target.categoryBody = Utils.findRequiredViewAsType(source, R.id.img_edit_category_body, "field 'categoryBody'", ImageView.class);
    target.categoryStickers = Utils.findRequiredViewAsType(source, R.id.img_edit_category_stickers, "field 'categoryStickers'", ImageView.class);
    target.categoryFilters = Utils.findRequiredViewAsType(source, R.id.img_edit_category_filters, "field 'categoryFilters'", ImageView.class);
    target.categoryAdjust = Utils.findRequiredViewAsType(source, R.id.img_edit_category_adjust, "field 'categoryAdjust'", ImageView.class);
    // The body, beauty and stickers bars are HorizontalScrollViews while the adjust bar is a
    // LinearLayout; if a layout changes one of these types, the class given here must change too
    // or the cast check throws.
    target.bodyLayout = Utils.findRequiredViewAsType(source, R.id.edit_bottom_body_layout, "field 'bodyLayout'", HorizontalScrollView.class);
    target.beautyLayout = Utils.findRequiredViewAsType(source, R.id.edit_bottom_beauty_layout, "field 'beautyLayout'", HorizontalScrollView.class);
    target.stickersLayout = Utils.findRequiredViewAsType(source, R.id.edit_bottom_stickers_layout, "field 'stickersLayout'", HorizontalScrollView.class);
    target.adjustLayout = Utils.findRequiredViewAsType(source, R.id.edit_bottom_adjust_layout, "field 'adjustLayout'", LinearLayout.class);
    // The share, done and cancel buttons are support-library FloatingActionButtons, so the layout
    // must use that class or a subclass for these ids.
    target.btnShare = Utils.findRequiredViewAsType(source, R.id.btn_share, "field 'btnShare'", FloatingActionButton.class);
    target.categotyLayout = Utils.findRequiredViewAsType(source, R.id.edit_category_layout, "field 'categotyLayout'", LinearLayout.class);
    target.stickerDone = Utils.findRequiredViewAsType(source, R.id.floating_sticker_frag_done, "field 'stickerDone'", FloatingActionButton.class);
    target.stickerCancel = Utils.findRequiredViewAsType(source, R.id.floating_sticker_frag_close, "field 'stickerCancel'", FloatingActionButton.class);
    target.rohitStickerContainer = Utils.findRequiredViewAsType(source, R.id.sticker_fragment_holder, "field 'customStickerContainer'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local so the field can be cleared before the views are released.
    EditorActivity target = this.target;
    // A second unbind() call finds the field already null and throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing each field drops the activity's hold on the view tree, so any later use of these
    // fields sees null; code that runs after unbind() must check for null.
    target.stickerView = null;
    target.stickerContainer = null;
    target.fragmentLayout = null;
    target.btnAbs = null;
    target.btnChest = null;
    target.btnTattoo = null;
    target.btnMuscles = null;
    target.btnSlim = null;
    target.btnScale = null;
    target.btnAdjust = null;
    target.btnFocus = null;
    target.btnCrop = null;
    target.btnRotate = null;
    target.btnBeard = null;
    target.btnSmooth = null;
    target.btnCleanser = null;
    target.btnColorLens = null;
    target.btnHair = null;
    target.btnHairColor = null;
    target.btnAccessories = null;
    target.btnlips = null;
    target.btnBlush = null;
    target.btnFoundation = null;
    target.btnEyes = null;
    target.btnWhitten = null;
    target.btnBlur = null;
    target.btnSkinColor = null;
    target.imageContainer = null;
    target.optionsLayout = null;
    target.categoryBeauty = null;
    target.categoryBody = null;
    target.categoryStickers = null;
    target.categoryFilters = null;
    target.categoryAdjust = null;
    target.bodyLayout = null;
    target.beautyLayout = null;
    target.stickersLayout = null;
    target.adjustLayout = null;
    target.btnShare = null;
    target.categotyLayout = null;
    target.stickerDone = null;
    target.stickerCancel = null;
    // This list must name the same fields as the constructor does; a field added to only one of
    // them either stays set after unbind() or is cleared without ever being bound.
    target.rohitStickerContainer = null;
  }
}
