/*
 * Connects an EyesFragment to its layout, covering the root, the clear and done buttons, the
 * compare image, the colour list, the intensity seekbar and the eye option buttons. The
 * constructor resolves each one by id from the source view and writes it into the matching
 * fragment field. unbind later sets every one of those fields back to null. The fragment may use
 * the fields only between these two calls, and unbind works once per binding.
 */
package com.evnonex.photoeditorformen.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnonex.photoeditorformen.R;

public class EyesFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound; null once unbind has run, which is how repeated unbinding is
   * detected.
   */
  private EyesFragment target;

  @UiThread
  public EyesFragment_ViewBinding(EyesFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from source or the found view cannot be cast to the
    // stated class. A layout change that drops or retypes any of these views therefore fails when
    // the fragment is bound, not later.
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.eyes_root_layout, "field 'rootLayout'", RelativeLayout.class);
    target.mEyesClear = Utils.findRequiredViewAsType(source, R.id.img_eyes_clear, "field 'mEyesClear'", ImageView.class);
    target.mEyesDone = Utils.findRequiredViewAsType(source, R.id.img_eyes_done, "field 'mEyesDone'", ImageView.class);
    target.compareEyes = Utils.findRequiredViewAsType(source, R.id.compare_eyes, "field 'compareEyes'", ImageView.class);
    target.adjustLayout = Utils.findRequiredViewAsType(source, R.id.adjustLayout, "field 'adjustLayout'", RelativeLayout.class);
    // The list and seekbar are typed as support-library classes, so the layout must use those same
    // classes or the cast fails here.
    target.eyesListView = Utils.findRequiredViewAsType(source, R.id.eye_color_recycler_view, "field 'eyesListView'", RecyclerView.class);
    target.eyesAdjustSeekbar = Utils.findRequiredViewAsType(source, R.id.eye_intensity_seekbar, "field 'eyesAdjustSeekbar'", AppCompatSeekBar.class);
    target.beautyLayout = Utils.findRequiredViewAsType(source, R.id.beautyContainer, "field 'beautyLayout'", LinearLayout.class);
    target.btnEyeColor = Utils.findRequiredViewAsType(source, R.id.text_eye_color, "field 'btnEyeColor'", TextView.class);
    target.btnEyeEnlarge = Utils.findRequiredViewAsType(source, R.id.text_eye_enlarge, "field 'btnEyeEnlarge'", TextView.class);
    target.btnEyeBrighten = Utils.findRequiredViewAsType(source, R.id.text_eye_brighten, "field 'btnEyeBrighten'", TextView.class);
    target.btnEyeDarkCircle = Utils.findRequiredViewAsType(source, R.id.text_eye_dark_circle, "field 'btnEyeDarkCircle'", TextView.class);
    target.txtEyeOption = Utils.findRequiredViewAsType(source, R.id.eye_option_text, "field 'txtEyeOption'", TextView.class);
    target.btnEyeOptionClose = Utils.findRequiredViewAsType(source, R.id.img_eye_option_clear, "field 'btnEyeOptionClose'", ImageView.class);
    target.btnEyeOptionDone = Utils.findRequiredViewAsType(source, R.id.img_eye_option_done, "field 'btnEyeOptionDone'", ImageView.class);
    // The field name and the layout id differ here: the field is filled from the view with id
    // edit_bottom_beauty_layout, which must be a HorizontalScrollView.
    target.eyeEditorLayout = Utils.findRequiredViewAsType(source, R.id.edit_bottom_beauty_layout, "field 'eyeEditorLayout'", HorizontalScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EyesFragment target = this.target;
    // The null check turns a second unbind into an IllegalStateException rather than a silent
    // no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is cleared here, so the fragment keeps no references to
    // its old views. Adding a binding above needs a matching line in this list.
    target.rootLayout = null;
    target.mEyesClear = null;
    target.mEyesDone = null;
    target.compareEyes = null;
    target.adjustLayout = null;
    target.eyesListView = null;
    target.eyesAdjustSeekbar = null;
    target.beautyLayout = null;
    target.btnEyeColor = null;
    target.btnEyeEnlarge = null;
    target.btnEyeBrighten = null;
    target.btnEyeDarkCircle = null;
    target.txtEyeOption = null;
    target.btnEyeOptionClose = null;
    target.btnEyeOptionDone = null;
    target.eyeEditorLayout = null;
  }
}
