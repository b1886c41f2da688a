/*
 * Holds the drawer_nav_layout_notification layout's FrameLayout root and its single TextView
 * nav_notification_unview_num. inflate creates the tree and passes it to bind, which either
 * returns the pair or throws naming the missing id. getRoot gives the FrameLayout for placing the
 * layout.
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

public final class DrawerNavLayoutNotificationBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView navNotificationUnviewNum;

  private DrawerNavLayoutNotificationBinding(@NonNull FrameLayout rootView,
      @NonNull TextView navNotificationUnviewNum) {
    this.rootView = rootView;
    this.navNotificationUnviewNum = navNotificationUnviewNum;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DrawerNavLayoutNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so root layout attributes from the XML are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrawerNavLayoutNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done separately below, so a true attachToParent with a null parent throws from
    // addView.
    View root = inflater.inflate(R.layout.drawer_nav_layout_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrawerNavLayoutNotificationBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id to report it.
    int id;
    // With a single required child, the only id that can reach the exception message is
    // nav_notification_unview_num.
    missingId: {
      id = R.id.nav_notification_unview_num;
      TextView navNotificationUnviewNum = ViewBindings.findChildViewById(rootView, id);
      if (navNotificationUnviewNum == null) {
        break missingId;
      }

      return new DrawerNavLayoutNotificationBinding((FrameLayout) rootView,
          navNotificationUnviewNum);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
