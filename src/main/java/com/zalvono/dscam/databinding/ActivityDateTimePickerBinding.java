/*
 * Binds the activity_date_time_picker layout: a ScrollView root with two TextViews, two
 * ConstraintLayouts and a Switch. The inflate overloads produce the root and pass it to bind,
 * which resolves the five children by id before calling the private constructor; a missing child
 * stops the lookup chain and raises a NullPointerException carrying that child's resource name.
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

public final class ActivityDateTimePickerBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView dateDesc;

  @NonNull
  public final ConstraintLayout layoutAnyTime;

  @NonNull
  public final ConstraintLayout layoutDateTime;

  @NonNull
  public final Switch switchAnyTime;

  @NonNull
  public final TextView timeDesc;

  private ActivityDateTimePickerBinding(@NonNull ScrollView rootView, @NonNull TextView dateDesc,
      @NonNull ConstraintLayout layoutAnyTime, @NonNull ConstraintLayout layoutDateTime,
      @NonNull Switch switchAnyTime, @NonNull TextView timeDesc) {
    this.rootView = rootView;
    this.dateDesc = dateDesc;
    this.layoutAnyTime = layoutAnyTime;
    this.layoutDateTime = layoutDateTime;
    this.switchAnyTime = switchAnyTime;
    this.timeDesc = timeDesc;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDateTimePickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDateTimePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the result is the new ScrollView, not parent; parent, if present,
    // only shapes the root's layout params, and it must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_date_time_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDateTimePickerBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.date_desc;
      // Checked first, so a layout lacking both date_desc and time_desc reports date_desc; the
      // remaining lookups are skipped once one fails.
      TextView dateDesc = ViewBindings.findChildViewById(rootView, id);
      if (dateDesc == null) {
        break missingId;
      }

      id = R.id.layout_any_time;
      ConstraintLayout layoutAnyTime = ViewBindings.findChildViewById(rootView, id);
      if (layoutAnyTime == null) {
        break missingId;
      }

      id = R.id.layout_date_time;
      ConstraintLayout layoutDateTime = ViewBindings.findChildViewById(rootView, id);
      if (layoutDateTime == null) {
        break missingId;
      }

      id = R.id.switch_any_time;
      // A child with this id that is not a Switch makes the implicit cast throw ClassCastException
      // rather than reach the missing-view path.
      Switch switchAnyTime = ViewBindings.findChildViewById(rootView, id);
      if (switchAnyTime == null) {
        break missingId;
      }

      id = R.id.time_desc;
      TextView timeDesc = ViewBindings.findChildViewById(rootView, id);
      if (timeDesc == null) {
        break missingId;
      }

      return new ActivityDateTimePickerBinding((ScrollView) rootView, dateDesc, layoutAnyTime,
          layoutDateTime, switchAnyTime, timeDesc);
    }
    // Runs only after some lookup has failed; getResourceName expands the id to its full
    // package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
