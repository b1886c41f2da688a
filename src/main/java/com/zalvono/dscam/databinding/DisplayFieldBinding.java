/*
 * Wraps the display_field layout, a LinearLayout root with a TextView and two plain Views with ids
 * text_top_shadow and text_bottom_shadow. The inflate overloads create the tree and hand it to
 * bind, which looks up the three children in a fixed order and stores them with the root in one
 * immutable object. getRoot returns that root so callers can place it on screen.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;

public final class DisplayFieldBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View textBottomShadow;

  @NonNull
  public final View textTopShadow;

  @NonNull
  public final TextView textView;

  private DisplayFieldBinding(@NonNull LinearLayout rootView, @NonNull View textBottomShadow,
      @NonNull View textTopShadow, @NonNull TextView textView) {
    this.rootView = rootView;
    this.textBottomShadow = textBottomShadow;
    this.textTopShadow = textTopShadow;
    this.textView = textView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DisplayFieldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DisplayFieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is kept out of the inflater call, so the binding always gets the layout's own
    // root; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.display_field, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DisplayFieldBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id to report it.
    int id;
    // If text_top_shadow is absent, id still holds R.id.text_top_shadow at the break, so the
    // exception names that id and text_view is never searched.
    missingId: {
      id = R.id.text_bottom_shadow;
      View textBottomShadow = ViewBindings.findChildViewById(rootView, id);
      if (textBottomShadow == null) {
        break missingId;
      }

      id = R.id.text_top_shadow;
      View textTopShadow = ViewBindings.findChildViewById(rootView, id);
      if (textTopShadow == null) {
        break missingId;
      }

      id = R.id.text_view;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // Each lookup has already been checked for null by this point, so every field handed to the
      // constructor is non-null; only the root cast can still fail.
      return new DisplayFieldBinding((LinearLayout) rootView, textBottomShadow, textTopShadow,
          textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
