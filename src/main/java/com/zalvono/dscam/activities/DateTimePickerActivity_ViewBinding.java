/*
 * Finds each bound view in a root view by ID and type, stores it in the activity's fields, and
 * sets them back to null when unbinding.
 */
package com.zalvono.dscam.activities;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.dscam.R;

public class DateTimePickerActivity_ViewBinding implements Unbinder {
  private DateTimePickerActivity target;

  /**
   * With no root given, the activity window's decor view is searched, so the whole content is
   * covered.
   */
  public DateTimePickerActivity_ViewBinding(DateTimePickerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup fails at once with the field name in its message if the view is missing or has the
   * wrong type.
   */
  public DateTimePickerActivity_ViewBinding(DateTimePickerActivity target, View source) {
    this.target = target;

    target.mSwitchAnyTime = Utils.findRequiredViewAsType(source, R.id.switch_any_time, "field 'mSwitchAnyTime'", Switch.class);
    target.mLayoutAnyTime = Utils.findRequiredViewAsType(source, R.id.layout_any_time, "field 'mLayoutAnyTime'", ConstraintLayout.class);
    target.mLayoutDateTime = Utils.findRequiredViewAsType(source, R.id.layout_date_time, "field 'mLayoutDateTime'", ConstraintLayout.class);
    target.mTvDate = Utils.findRequiredViewAsType(source, R.id.date_desc, "field 'mTvDate'", TextView.class);
    target.mTvTime = Utils.findRequiredViewAsType(source, R.id.time_desc, "field 'mTvTime'", TextView.class);
  }

  @Override
  public void unbind() {
    DateTimePickerActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwitchAnyTime = null;
    target.mLayoutAnyTime = null;
    target.mLayoutDateTime = null;
    target.mTvDate = null;
    target.mTvTime = null;
  }
}
