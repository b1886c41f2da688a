/*
 * Binds the item_cam_edit_zone_control_block layout, a LinearLayout whose one required child is
 * the TextView addZoneButton. inflate passes the inflated root to bind, which resolves that child
 * or throws a NullPointerException naming its id.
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

public final class ItemCamEditZoneControlBlockBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView addZoneButton;

  private ItemCamEditZoneControlBlockBinding(@NonNull LinearLayout rootView,
      @NonNull TextView addZoneButton) {
    this.rootView = rootView;
    this.addZoneButton = addZoneButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCamEditZoneControlBlockBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCamEditZoneControlBlockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false returns the inflated LinearLayout rather than parent,
    // so bind receives the right view; the optional addView then attaches it.
    View root = inflater.inflate(R.layout.item_cam_edit_zone_control_block, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCamEditZoneControlBlockBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.add_zone_button;
      TextView addZoneButton = ViewBindings.findChildViewById(rootView, id);
      if (addZoneButton == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout, a check that happens only
      // after the child lookup.
      return new ItemCamEditZoneControlBlockBinding((LinearLayout) rootView, addZoneButton);
    }
    // id is always add_zone_button here, since that is the only lookup that can break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
