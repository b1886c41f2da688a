/*
 * Binds the activity_date_time_period_picker layout, which has a ScrollView root holding three
 * ConstraintLayout rows, two TextViews and a Switch. inflate creates the tree and calls bind,
 * which looks the six children up by id in a fixed order and throws a NullPointerException naming
 * the first id it cannot find. Only when all six resolve does the private constructor run, so
 * every public field of a returned binding is non-null and final.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;

public final class ActivityDateTimePeriodPickerBinding implements ViewBinding {
  /**
   * This ScrollView type sets getRoot's return type and the cast in bind.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ConstraintLayout layoutAnyTime;

  @NonNull
  public final ConstraintLayout layoutPeriodFrom;

  @NonNull
  public final ConstraintLayout layoutPeriodTo;

  @NonNull
  public final TextView periodFrom;

  @NonNull
  public final TextView periodTo;

  @NonNull
  public final Switch switchAnyTime;

  private ActivityDateTimePeriodPickerBinding(@NonNull ScrollView rootView,
      @NonNull ConstraintLayout layoutAnyTime, @NonNull ConstraintLayout layoutPeriodFrom,
      @NonNull ConstraintLayout layoutPeriodTo, @NonNull TextView periodFrom,
      @NonNull TextView periodTo, @NonNull Switch switchAnyTime) {
    this.rootView = rootView;
    this.layoutAnyTime = layoutAnyTime;
    this.layoutPeriodFrom = layoutPeriodFrom;
    this.layoutPeriodTo = layoutPeriodTo;
    this.periodFrom = periodFrom;
    this.periodTo = periodTo;
    this.switchAnyTime = switchAnyTime;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDateTimePeriodPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDateTimePeriodPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching keeps the inflated ScrollView as the return value
    // and still applies parent's layout params; if attachToParent is true, parent must be non-null
    // for addView.
    View root = inflater.inflate(R.layout.activity_date_time_period_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDateTimePeriodPickerBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.layout_any_time;
      // Order matters for the error: with layout_any_time and switch_any_time both absent, the
      // message names layout_any_time, since it is checked first and the later lookups never run.
      ConstraintLayout layoutAnyTime = ViewBindings.findChildViewById(rootView, id);
      if (layoutAnyTime == null) {
        break missingId;
      }

      id = R.id.layout_period_from;
      ConstraintLayout layoutPeriodFrom = ViewBindings.findChildViewById(rootView, id);
      if (layoutPeriodFrom == null) {
        break missingId;
      }

      id = R.id.layout_period_to;
      ConstraintLayout layoutPeriodTo = ViewBindings.findChildViewById(rootView, id);
      if (layoutPeriodTo == null) {
        break missingId;
      }

      id = R.id.period_from;
      TextView periodFrom = ViewBindings.findChildViewById(rootView, id);
      if (periodFrom == null) {
        break missingId;
      }

      id = R.id.period_to;
      TextView periodTo = ViewBindings.findChildViewById(rootView, id);
      if (periodTo == null) {
        break missingId;
      }

      id = R.id.switch_any_time;
      // The lookup result is cast to the declared type, so a view with this id that is not a
      // Switch fails with ClassCastException, not with the missing-view error.
      Switch switchAnyTime = ViewBindings.findChildViewById(rootView, id);
      if (switchAnyTime == null) {
        break missingId;
      }

      // The lookups above never check the root's type; a root other than a ScrollView throws
      // ClassCastException here after all six children are found.
      return new ActivityDateTimePeriodPickerBinding((ScrollView) rootView, layoutAnyTime,
          layoutPeriodFrom, layoutPeriodTo, periodFrom, periodTo, switchAnyTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
