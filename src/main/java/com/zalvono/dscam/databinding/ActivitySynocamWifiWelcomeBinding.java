/*
 * Binds the activity_synocam_wifi_welcome layout, whose ConstraintLayout root holds two TextViews
 * and an ImageView. inflate builds the views and hands the root to bind. bind looks up each id and
 * returns the holder only when all three are found. Otherwise it throws a NullPointerException
 * naming the first missing id.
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

public final class ActivitySynocamWifiWelcomeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView content;

  @NonNull
  public final TextView title;

  @NonNull
  public final ImageView welcomeImage;

  private ActivitySynocamWifiWelcomeBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView content, @NonNull TextView title, @NonNull ImageView welcomeImage) {
    this.rootView = rootView;
    this.content = content;
    this.title = title;
    this.welcomeImage = welcomeImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySynocamWifiWelcomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySynocamWifiWelcomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attaching happens by hand afterwards, and only
    // when attachToParent is true and parent is non-null.
    View root = inflater.inflate(R.layout.activity_synocam_wifi_welcome, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySynocamWifiWelcomeBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Checked in the order content, title, welcome_image, so that order decides which missing id
      // is reported.
      id = R.id.content;
      TextView content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.welcome_image;
      ImageView welcomeImage = ViewBindings.findChildViewById(rootView, id);
      if (welcomeImage == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or the cast throws ClassCastException.
      return new ActivitySynocamWifiWelcomeBinding((ConstraintLayout) rootView, content, title,
          welcomeImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
