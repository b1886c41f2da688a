/*
 * Binds the drawer_nav_layout_home_mode layout: a FrameLayout root holding two TextViews,
 * nav_home_mode_in and nav_home_mode_out. inflate creates the tree and bind looks up both ids,
 * either returning an immutable holder of all three views or throwing with the name of the missing
 * id. How the two texts are shown or switched is left to the caller.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;

public final class DrawerNavLayoutHomeModeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView navHomeModeIn;

  @NonNull
  public final TextView navHomeModeOut;

  private DrawerNavLayoutHomeModeBinding(@NonNull FrameLayout rootView,
      @NonNull TextView navHomeModeIn, @NonNull TextView navHomeModeOut) {
    this.rootView = rootView;
    this.navHomeModeIn = navHomeModeIn;
    this.navHomeModeOut = navHomeModeOut;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DrawerNavLayoutHomeModeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrawerNavLayoutHomeModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is deliberately not passed to the inflater; the root is added by hand so that
    // bind always receives the layout's own root, never the parent.
    View root = inflater.inflate(R.layout.drawer_nav_layout_home_mode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrawerNavLayoutHomeModeBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id to report it.
    int id;
    // nav_home_mode_in is checked first, so when both are missing the exception names it and
    // nav_home_mode_out is not searched.
    missingId: {
      id = R.id.nav_home_mode_in;
      TextView navHomeModeIn = ViewBindings.findChildViewById(rootView, id);
      if (navHomeModeIn == null) {
        break missingId;
      }

      id = R.id.nav_home_mode_out;
      TextView navHomeModeOut = ViewBindings.findChildViewById(rootView, id);
      if (navHomeModeOut == null) {
        break missingId;
      }

      // The root is cast to FrameLayout; a different root type fails here with ClassCastException,
      // not with the missing-id message.
      return new DrawerNavLayoutHomeModeBinding((FrameLayout) rootView, navHomeModeIn,
          navHomeModeOut);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
