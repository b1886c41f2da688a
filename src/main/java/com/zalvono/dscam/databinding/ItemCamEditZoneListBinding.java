/*
 * Binds the item_cam_edit_zone_list layout, a FrameLayout root with four required descendants: a
 * ConstraintLayout container, two ImageViews and a TextView. Both inflate overloads inflate the
 * layout without attaching it during inflation and then call bind. bind looks the four views up by
 * id in a fixed order and either builds the binding or throws, naming the first id not found.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;

public final class ItemCamEditZoneListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ImageView itemSelected;

  @NonNull
  public final ImageView removeButton;

  @NonNull
  public final TextView zoneTitle;

  private ItemCamEditZoneListBinding(@NonNull FrameLayout rootView,
      @NonNull ConstraintLayout container, @NonNull ImageView itemSelected,
      @NonNull ImageView removeButton, @NonNull TextView zoneTitle) {
    this.rootView = rootView;
    this.container = container;
    this.itemSelected = itemSelected;
    this.removeButton = removeButton;
    this.zoneTitle = zoneTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCamEditZoneListBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): there is no parent and nothing is attached, so
    // the caller adds getRoot to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCamEditZoneListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_cam_edit_zone_list, parent, false);
    if (attachToParent) {
      // Added only after inflate returns, which keeps inflate's return value the item root that
      // bind expects; a null parent here throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCamEditZoneListBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Take a root that has container and item_selected but no remove_button: the first two lookups
    // pass, id becomes R.id.remove_button, and the break skips zone_title.
    missingId: {
      id = R.id.container;
      ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.item_selected;
      ImageView itemSelected = ViewBindings.findChildViewById(rootView, id);
      if (itemSelected == null) {
        break missingId;
      }

      id = R.id.remove_button;
      ImageView removeButton = ViewBindings.findChildViewById(rootView, id);
      if (removeButton == null) {
        break missingId;
      }

      id = R.id.zone_title;
      TextView zoneTitle = ViewBindings.findChildViewById(rootView, id);
      if (zoneTitle == null) {
        break missingId;
      }

      // A root that is not a FrameLayout fails this cast with ClassCastException.
      return new ItemCamEditZoneListBinding((FrameLayout) rootView, container, itemSelected,
          removeButton, zoneTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
