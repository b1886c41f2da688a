/*
 * Binds the preference_navigation_layout, which has a ConstraintLayout root holding an ImageView
 * and title and summary TextViews. btn_next is looked up with the app's own id, while summary and
 * title use the platform ids android.R.id.summary and android.R.id.title. layoutContainer is not a
 * child; it is the root itself.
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

public final class PreferenceNavigationLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnNext;

  @NonNull
  public final ConstraintLayout layoutContainer;

  @NonNull
  public final TextView summary;

  @NonNull
  public final TextView title;

  private PreferenceNavigationLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView btnNext, @NonNull ConstraintLayout layoutContainer,
      @NonNull TextView summary, @NonNull TextView title) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.layoutContainer = layoutContainer;
    this.summary = summary;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreferenceNavigationLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreferenceNavigationLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.preference_navigation_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreferenceNavigationLayoutBinding bind(@NonNull View rootView) {
    // Breaking out of the block reports the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btn_next;
      ImageView btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      // layoutContainer needs no lookup because it is the cast root, so it and rootView end up as
      // the same object.
      ConstraintLayout layoutContainer = (ConstraintLayout) rootView;

      // Because this is a platform id, a missing summary is reported with an android package
      // resource name rather than the app's.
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

      // Reached only when btn_next, summary and title are all found. The earlier cast has already
      // confirmed that the root is a ConstraintLayout.
      return new PreferenceNavigationLayoutBinding((ConstraintLayout) rootView, btnNext,
          layoutContainer, summary, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
