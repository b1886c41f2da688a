/*
 * Holds the range export time picker screen's view tree: a LinearLayout root with two FrameLayout
 * containers, one for a player and one for the time picker, found by id. bind either returns both
 * containers or throws naming the first one it could not find.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;

public final class ActivityRangeExportTimePickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout playerContainer;

  @NonNull
  public final FrameLayout timePickerContainer;

  private ActivityRangeExportTimePickerBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout playerContainer, @NonNull FrameLayout timePickerContainer) {
    this.rootView = rootView;
    this.playerContainer = playerContainer;
    this.timePickerContainer = timePickerContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRangeExportTimePickerBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached root with no parent, leaving attachment to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRangeExportTimePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false; attachToParent alone decides addView, and a true value needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_range_export_time_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRangeExportTimePickerBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view for the error below.
    int id;
    // playerContainer is checked first, so if both are absent the error names player_container.
    missingId: {
      id = R.id.player_container;
      FrameLayout playerContainer = ViewBindings.findChildViewById(rootView, id);
      if (playerContainer == null) {
        break missingId;
      }

      id = R.id.time_picker_container;
      FrameLayout timePickerContainer = ViewBindings.findChildViewById(rootView, id);
      if (timePickerContainer == null) {
        break missingId;
      }

      // The LinearLayout cast runs only once both containers were found.
      return new ActivityRangeExportTimePickerBinding((LinearLayout) rootView, playerContainer,
          timePickerContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
