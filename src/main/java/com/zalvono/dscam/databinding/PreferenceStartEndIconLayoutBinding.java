/*
 * Binds the preference_start_end_icon_layout, which has a ConstraintLayout root, to three
 * ImageViews (start, end and extra end icons) and title and summary TextViews. bind looks up the
 * icons by the app's ids and the text views by the platform ids android.R.id.summary and
 * android.R.id.title. layoutContainer is the root itself, and a NullPointerException names the
 * first view that is missing.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;

public final class PreferenceStartEndIconLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView endExtraIcon;

  @NonNull
  public final ImageView endIcon;

  @NonNull
  public final ConstraintLayout layoutContainer;

  @NonNull
  public final ImageView startIcon;

  @NonNull
  public final TextView summary;

  @NonNull
  public final TextView title;

  private PreferenceStartEndIconLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView endExtraIcon, @NonNull ImageView endIcon,
      @NonNull ConstraintLayout layoutContainer, @NonNull ImageView startIcon,
      @NonNull TextView summary, @NonNull TextView title) {
    this.rootView = rootView;
    this.endExtraIcon = endExtraIcon;
    this.endIcon = endIcon;
    this.layoutContainer = layoutContainer;
    this.startIcon = startIcon;
    this.summary = summary;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreferenceStartEndIconLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreferenceStartEndIconLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.preference_start_end_icon_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreferenceStartEndIconLayoutBinding bind(@NonNull View rootView) {
    // Breaking out of the block reports the id of the first missing view.
    int id;
    missingId: {
      // For example, if end_icon is missing but end_extra_icon exists, id is left at R.id.end_icon
      // and the root cast below never runs.
      id = R.id.end_extra_icon;
      ImageView endExtraIcon = ViewBindings.findChildViewById(rootView, id);
      if (endExtraIcon == null) {
        break missingId;
      }

      id = R.id.end_icon;
      ImageView endIcon = ViewBindings.findChildViewById(rootView, id);
      if (endIcon == null) {
        break missingId;
      }

      // The root is cast here, between lookups, so a non-ConstraintLayout root throws
      // ClassCastException only after both end icons have been found.
      ConstraintLayout layoutContainer = (ConstraintLayout) rootView;

      id = R.id.start_icon;
      ImageView startIcon = ViewBindings.findChildViewById(rootView, id);
      if (startIcon == null) {
        break missingId;
      }

      // summary and title are platform ids, so a missing one is reported with an android package
      // resource name.
      id = android.R.id.summary;
      TextView summary = ViewBindings.findChildViewById(rootView, id);
      if (summary == null) {
        break missingId;
      }

      id = android.R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only when all five lookups pass. rootView and layoutContainer are the same
      // ConstraintLayout object.
      return new PreferenceStartEndIconLayoutBinding((ConstraintLayout) rootView, endExtraIcon,
          endIcon, layoutContainer, startIcon, summary, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
