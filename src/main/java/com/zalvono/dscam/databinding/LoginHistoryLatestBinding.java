/*
 * Binds the login_history_latest layout, whose root is a NavigationHistoryView, to one ImageView
 * and two TextViews. inflate builds the tree and always goes through bind. bind finds
 * image_logged_in, text_first_line and text_second_line in that order and throws a
 * NullPointerException naming the first one that is missing. The root and all three child fields
 * are fixed once the binding is built.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;
import com.zalvono.dscam.views.NavigationHistoryView;

public final class LoginHistoryLatestBinding implements ViewBinding {
  @NonNull
  private final NavigationHistoryView rootView;

  @NonNull
  public final ImageView imageLoggedIn;

  @NonNull
  public final TextView textFirstLine;

  @NonNull
  public final TextView textSecondLine;

  private LoginHistoryLatestBinding(@NonNull NavigationHistoryView rootView,
      @NonNull ImageView imageLoggedIn, @NonNull TextView textFirstLine,
      @NonNull TextView textSecondLine) {
    this.rootView = rootView;
    this.imageLoggedIn = imageLoggedIn;
    this.textFirstLine = textFirstLine;
    this.textSecondLine = textSecondLine;
  }

  @Override
  @NonNull
  public NavigationHistoryView getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginHistoryLatestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginHistoryLatestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here even when a parent is given, so bind receives the
    // NavigationHistoryView itself.
    View root = inflater.inflate(R.layout.login_history_latest, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginHistoryLatestBinding bind(@NonNull View rootView) {
    // Breaking out of the block reports the id of the first missing view.
    int id;
    // For example, if only text_second_line is absent, the first two lookups pass, id is set to
    // R.id.text_second_line, and the break carries that id to the message.
    missingId: {
      id = R.id.image_logged_in;
      ImageView imageLoggedIn = ViewBindings.findChildViewById(rootView, id);
      if (imageLoggedIn == null) {
        break missingId;
      }

      id = R.id.text_first_line;
      TextView textFirstLine = ViewBindings.findChildViewById(rootView, id);
      if (textFirstLine == null) {
        break missingId;
      }

      id = R.id.text_second_line;
      TextView textSecondLine = ViewBindings.findChildViewById(rootView, id);
      if (textSecondLine == null) {
        break missingId;
      }

      // The cast assumes the layout root is a NavigationHistoryView. Any other root type throws
      // ClassCastException here, after all three children have been found.
      return new LoginHistoryLatestBinding((NavigationHistoryView) rootView, imageLoggedIn,
          textFirstLine, textSecondLine);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
