/*
 * Looks up six views of a GeofenceLocationActivity by resource id and stores them in the
 * activity's fields, then clears those fields again on unbind. The one-argument constructor
 * searches the activity window's decor view, while the two-argument one accepts any root view.
 * Each lookup fails at bind time if the id is absent or the view has a different class, so the
 * activity's layout must contain all six.
 */
package com.zalvono.dscam.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.dscam.R;

public class GeofenceLocationActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind; null afterwards marks the bindings as cleared.
   */
  private GeofenceLocationActivity target;

  public GeofenceLocationActivity_ViewBinding(GeofenceLocationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public GeofenceLocationActivity_ViewBinding(GeofenceLocationActivity target, View source) {
    this.target = target;

    target.mViewAddressText = Utils.findRequiredViewAsType(source, R.id.address_text, "field 'mViewAddressText'", TextView.class);
    target.mSearchAddressText = Utils.findRequiredViewAsType(source, R.id.search_text, "field 'mSearchAddressText'", EditText.class);
    target.mCurrentPosButton = Utils.findRequiredViewAsType(source, R.id.get_current_pos_btn, "field 'mCurrentPosButton'", ImageButton.class);
    target.mRadiusLayout = Utils.findRequiredViewAsType(source, R.id.detection_radius_layout, "field 'mRadiusLayout'", RelativeLayout.class);
    target.mPinHintPanel = Utils.findRequiredViewAsType(source, R.id.pin_hint_panel, "field 'mPinHintPanel'", TextView.class);
    target.mRadiusText = Utils.findRequiredViewAsType(source, R.id.detection_radius_text, "field 'mRadiusText'", TextView.class);
  }

  @Override
  public void unbind() {
    GeofenceLocationActivity target = this.target;
    // A second unbind call throws instead of doing nothing, because the first one already set the
    // target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the activity's references to the bound views.
    target.mViewAddressText = null;
    target.mSearchAddressText = null;
    target.mCurrentPosButton = null;
    target.mRadiusLayout = null;
    target.mPinHintPanel = null;
    target.mRadiusText = null;
  }
}
