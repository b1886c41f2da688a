/*
 * Connects a fast-forward on-screen display to two matching indicator groups, backward and
 * forward. Each group has three images (left, center, right) and a text label. The constructor
 * looks all of them up by id, and unbind nulls all eight fields. unbind must follow binding and
 * can run only once; the target is dropped first, so a second call throws.
 */
package com.zalvono.dscam.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.dscam.R;

public class FastForwardOSDView_ViewBinding implements Unbinder {
  private FastForwardOSDView target;

  public FastForwardOSDView_ViewBinding(FastForwardOSDView target) {
    this(target, target);
  }

  public FastForwardOSDView_ViewBinding(FastForwardOSDView target, View source) {
    this.target = target;

    // Backward group. Each lookup checks that the view exists and has the given class, and
    // construction fails otherwise.
    target.mOSDBackwardLeft = Utils.findRequiredViewAsType(source, R.id.osd_backward_left, "field 'mOSDBackwardLeft'", ImageView.class);
    target.mOSDBackwardCenter = Utils.findRequiredViewAsType(source, R.id.osd_backward_center, "field 'mOSDBackwardCenter'", ImageView.class);
    target.mOSDBackwardRight = Utils.findRequiredViewAsType(source, R.id.osd_backward_right, "field 'mOSDBackwardRight'", ImageView.class);
    target.mOSDBackwardText = Utils.findRequiredViewAsType(source, R.id.osd_backward_text, "field 'mOSDBackwardText'", TextView.class);
    // Forward group, with the same four parts as the backward one.
    target.mOSDForwardLeft = Utils.findRequiredViewAsType(source, R.id.osd_forward_left, "field 'mOSDForwardLeft'", ImageView.class);
    target.mOSDForwardCenter = Utils.findRequiredViewAsType(source, R.id.osd_forward_center, "field 'mOSDForwardCenter'", ImageView.class);
    target.mOSDForwardRight = Utils.findRequiredViewAsType(source, R.id.osd_forward_right, "field 'mOSDForwardRight'", ImageView.class);
    target.mOSDForwardText = Utils.findRequiredViewAsType(source, R.id.osd_forward_text, "field 'mOSDForwardText'", TextView.class);
  }

  @Override
  public void unbind() {
    FastForwardOSDView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so the binding no longer refers to the view.
    this.target = null;

    target.mOSDBackwardLeft = null;
    target.mOSDBackwardCenter = null;
    target.mOSDBackwardRight = null;
    target.mOSDBackwardText = null;
    target.mOSDForwardLeft = null;
    target.mOSDForwardCenter = null;
    target.mOSDForwardRight = null;
    target.mOSDForwardText = null;
  }
}
