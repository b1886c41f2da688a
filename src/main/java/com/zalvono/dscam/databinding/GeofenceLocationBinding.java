/*
 * Binds the geofence location layout: a LinearLayout root with an address label, a detection
 * radius row and its text, an ImageButton with ID get_current_pos_btn, a pin hint text and an
 * EditText for search. bind looks up the six children in that order. It returns the binding only
 * when every one exists. Otherwise it throws a NullPointerException naming the first missing ID.
 * inflate always passes its fresh tree to bind.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;

/**
 * A view binding to allow interaction with views without having to use findViewById.
 */
public final class GeofenceLocationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView addressText;

  @NonNull
  public final RelativeLayout detectionRadiusLayout;

  @NonNull
  public final TextView detectionRadiusText;

  @NonNull
  public final ImageButton getCurrentPosBtn;

  @NonNull
  public final TextView pinHintPanel;

  @NonNull
  public final EditText searchText;

  private GeofenceLocationBinding(@NonNull LinearLayout rootView, @NonNull TextView addressText,
      @NonNull RelativeLayout detectionRadiusLayout, @NonNull TextView detectionRadiusText,
      @NonNull ImageButton getCurrentPosBtn, @NonNull TextView pinHintPanel,
      @NonNull EditText searchText) {
    this.rootView = rootView;
    this.addressText = addressText;
    this.detectionRadiusLayout = detectionRadiusLayout;
    this.detectionRadiusText = detectionRadiusText;
    this.getCurrentPosBtn = getCurrentPosBtn;
    this.pinHintPanel = pinHintPanel;
    this.searchText = searchText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GeofenceLocationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GeofenceLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. With attachToParent true the root is added
    // below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.geofence_location, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GeofenceLocationBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view ID so a missing view can be reported by name.
    int id;
    // Each lookup that returns null breaks out of this block with id left at that ID. For example,
    // if pin_hint_panel and search_text are both absent, the error names pin_hint_panel.
    missingId: {
      id = R.id.address_text;
      TextView addressText = ViewBindings.findChildViewById(rootView, id);
      if (addressText == null) {
        break missingId;
      }

      id = R.id.detection_radius_layout;
      RelativeLayout detectionRadiusLayout = ViewBindings.findChildViewById(rootView, id);
      if (detectionRadiusLayout == null) {
        break missingId;
      }

      // This text is found by searching from the root, not from inside detectionRadiusLayout, so
      // the lookup does not depend on where it sits in the tree.
      id = R.id.detection_radius_text;
      TextView detectionRadiusText = ViewBindings.findChildViewById(rootView, id);
      if (detectionRadiusText == null) {
        break missingId;
      }

      id = R.id.get_current_pos_btn;
      ImageButton getCurrentPosBtn = ViewBindings.findChildViewById(rootView, id);
      if (getCurrentPosBtn == null) {
        break missingId;
      }

      id = R.id.pin_hint_panel;
      // A view under this ID that is not a TextView throws ClassCastException here rather than the
      // missing-view error.
      TextView pinHintPanel = ViewBindings.findChildViewById(rootView, id);
      if (pinHintPanel == null) {
        break missingId;
      }

      id = R.id.search_text;
      EditText searchText = ViewBindings.findChildViewById(rootView, id);
      if (searchText == null) {
        break missingId;
      }

      // The root cast requires the layout root to be a LinearLayout.
      return new GeofenceLocationBinding((LinearLayout) rootView, addressText,
          detectionRadiusLayout, detectionRadiusText, getCurrentPosBtn, pinHintPanel, searchText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
