/*
 * Binds the fast-forward overlay's three views: the OSD widget and the left and right ripple
 * frames. inflate requires a parent, inflates the layout straight into it and binds the parent
 * itself, so getRoot returns that parent and the lookups search everything under it, not only the
 * newly added views. bind throws a NullPointerException naming the first id it cannot find.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;
import com.zalvono.dscam.widgets.FloatingPlayerFastForwardOSD;

public final class WidgetFloatingPlayerFastForwardBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final FloatingPlayerFastForwardOSD fastForwardOsd;

  @NonNull
  public final FrameLayout fastForwardOsdRippleLeft;

  @NonNull
  public final FrameLayout fastForwardOsdRippleRight;

  private WidgetFloatingPlayerFastForwardBinding(@NonNull View rootView,
      @NonNull FloatingPlayerFastForwardOSD fastForwardOsd,
      @NonNull FrameLayout fastForwardOsdRippleLeft,
      @NonNull FrameLayout fastForwardOsdRippleRight) {
    this.rootView = rootView;
    this.fastForwardOsd = fastForwardOsd;
    this.fastForwardOsdRippleLeft = fastForwardOsdRippleLeft;
    this.fastForwardOsdRippleRight = fastForwardOsdRippleRight;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetFloatingPlayerFastForwardBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The annotation is not enforced at run time, so a null parent is rejected here, before
    // anything is inflated, with the message "parent".
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate with a non-null parent attaches the inflated views to parent; its
    // return value goes unused because bind works on parent.
    inflater.inflate(R.layout.widget_floating_player_fast_forward, parent);
    return bind(parent);
  }

  @NonNull
  public static WidgetFloatingPlayerFastForwardBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.fast_forward_osd;
      FloatingPlayerFastForwardOSD fastForwardOsd = ViewBindings.findChildViewById(rootView, id);
      if (fastForwardOsd == null) {
        break missingId;
      }

      id = R.id.fast_forward_osd_ripple_left;
      FrameLayout fastForwardOsdRippleLeft = ViewBindings.findChildViewById(rootView, id);
      if (fastForwardOsdRippleLeft == null) {
        break missingId;
      }

      id = R.id.fast_forward_osd_ripple_right;
      FrameLayout fastForwardOsdRippleRight = ViewBindings.findChildViewById(rootView, id);
      if (fastForwardOsdRippleRight == null) {
        break missingId;
      }

      // rootView is stored uncast, so any View that holds all three ids can serve as the root.
      return new WidgetFloatingPlayerFastForwardBinding(rootView, fastForwardOsd,
          fastForwardOsdRippleLeft, fastForwardOsdRippleRight);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
