/*
 * Gives typed access to the drawer_header layout: a LinearLayout root with nav_title and
 * nav_address TextViews, a FrameLayout nav_setting_notification and an ImageView
 * nav_setting_notification_img inside it. The two inflate overloads end in bind, and bind fills
 * all four fields or throws. Since the object is immutable, it stays tied to the view tree it was
 * bound to; binding a new tree needs a new bind call.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;

public final class DrawerHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView navAddress;

  @NonNull
  public final FrameLayout navSettingNotification;

  @NonNull
  public final ImageView navSettingNotificationImg;

  @NonNull
  public final TextView navTitle;

  private DrawerHeaderBinding(@NonNull LinearLayout rootView, @NonNull TextView navAddress,
      @NonNull FrameLayout navSettingNotification, @NonNull ImageView navSettingNotificationImg,
      @NonNull TextView navTitle) {
    this.rootView = rootView;
    this.navAddress = navAddress;
    this.navSettingNotification = navSettingNotification;
    this.navSettingNotificationImg = navSettingNotificationImg;
    this.navTitle = navTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DrawerHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrawerHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the parent supplies only layout parameters; addView below does the
    // attaching and throws if parent is null.
    View root = inflater.inflate(R.layout.drawer_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout whose subtree contains all four ids; they are searched in the
   * order address, notification frame, notification image, title.
   */
  @NonNull
  public static DrawerHeaderBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id to report it.
    int id;
    missingId: {
      // Example: a tree with every view but nav_setting_notification_img leaves id set to that
      // resource at the break, and the message then carries its full resource name from
      // getResourceName.
      id = R.id.nav_address;
      TextView navAddress = ViewBindings.findChildViewById(rootView, id);
      if (navAddress == null) {
        break missingId;
      }

      id = R.id.nav_setting_notification;
      FrameLayout navSettingNotification = ViewBindings.findChildViewById(rootView, id);
      if (navSettingNotification == null) {
        break missingId;
      }

      id = R.id.nav_setting_notification_img;
      ImageView navSettingNotificationImg = ViewBindings.findChildViewById(rootView, id);
      if (navSettingNotificationImg == null) {
        break missingId;
      }

      id = R.id.nav_title;
      TextView navTitle = ViewBindings.findChildViewById(rootView, id);
      if (navTitle == null) {
        break missingId;
      }

      // All four children were found, so only a root that is not a LinearLayout can still fail,
      // via ClassCastException.
      return new DrawerHeaderBinding((LinearLayout) rootView, navAddress, navSettingNotification,
          navSettingNotificationImg, navTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
