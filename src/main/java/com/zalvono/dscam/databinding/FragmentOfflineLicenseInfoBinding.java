/*
 * Binds the offline license info screen: a ScrollView root holding TextField rows for address,
 * key, operation type, serial and state, a LinearLayout around the key, and a TextView for the
 * state description. bind looks up all seven children by ID in declaration order and builds the
 * binding only when every one exists. The first absent ID ends the search and is reported by
 * resource name in a NullPointerException. Each inflate overload ends in bind.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;
import com.zalvono.dscam.ui.TextField;

/**
 * A view binding to allow interaction with views without having to use findViewById.
 */
public final class FragmentOfflineLicenseInfoBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextField address;

  @NonNull
  public final TextField key;

  @NonNull
  public final LinearLayout keyContainer;

  @NonNull
  public final TextField operationType;

  @NonNull
  public final TextField serial;

  @NonNull
  public final TextField state;

  @NonNull
  public final TextView stateDescription;

  private FragmentOfflineLicenseInfoBinding(@NonNull ScrollView rootView,
      @NonNull TextField address, @NonNull TextField key, @NonNull LinearLayout keyContainer,
      @NonNull TextField operationType, @NonNull TextField serial, @NonNull TextField state,
      @NonNull TextView stateDescription) {
    this.rootView = rootView;
    this.address = address;
    this.key = key;
    this.keyContainer = keyContainer;
    this.operationType = operationType;
    this.serial = serial;
    this.state = state;
    this.stateDescription = stateDescription;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOfflineLicenseInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOfflineLicenseInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; the root is added to it below when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_offline_license_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOfflineLicenseInfoBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view ID so a missing view can be reported by name.
    int id;
    // Lookups run in a fixed order and stop at the first miss. So a layout missing both serial and
    // state reports serial only, and state is never checked.
    missingId: {
      id = R.id.address;
      TextField address = ViewBindings.findChildViewById(rootView, id);
      if (address == null) {
        break missingId;
      }

      // If the view with this ID exists but is not a TextField, the assignment throws
      // ClassCastException instead of taking the missing-ID path.
      id = R.id.key;
      TextField key = ViewBindings.findChildViewById(rootView, id);
      if (key == null) {
        break missingId;
      }

      id = R.id.key_container;
      LinearLayout keyContainer = ViewBindings.findChildViewById(rootView, id);
      if (keyContainer == null) {
        break missingId;
      }

      id = R.id.operation_type;
      TextField operationType = ViewBindings.findChildViewById(rootView, id);
      if (operationType == null) {
        break missingId;
      }

      id = R.id.serial;
      TextField serial = ViewBindings.findChildViewById(rootView, id);
      if (serial == null) {
        break missingId;
      }

      id = R.id.state;
      TextField state = ViewBindings.findChildViewById(rootView, id);
      if (state == null) {
        break missingId;
      }

      id = R.id.state_description;
      TextView stateDescription = ViewBindings.findChildViewById(rootView, id);
      if (stateDescription == null) {
        break missingId;
      }

      // The root cast requires the layout root to be a ScrollView.
      return new FragmentOfflineLicenseInfoBinding((ScrollView) rootView, address, key,
          keyContainer, operationType, serial, state, stateDescription);
    }
    // id still holds the failing lookup, so the message names exactly one missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
