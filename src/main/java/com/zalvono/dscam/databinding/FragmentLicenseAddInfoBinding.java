/*
 * Binds the fragment_license_add_info layout, a ScrollView root with five TextField children:
 * account, address, model, password and serial. inflate creates the tree and passes the root to
 * bind. bind checks the five IDs in that order. It constructs the binding only if all are found,
 * and otherwise throws with the first missing one's resource name.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;
import com.zalvono.dscam.ui.TextField;

public final class FragmentLicenseAddInfoBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextField account;

  @NonNull
  public final TextField address;

  @NonNull
  public final TextField model;

  @NonNull
  public final TextField password;

  @NonNull
  public final TextField serial;

  private FragmentLicenseAddInfoBinding(@NonNull ScrollView rootView, @NonNull TextField account,
      @NonNull TextField address, @NonNull TextField model, @NonNull TextField password,
      @NonNull TextField serial) {
    this.rootView = rootView;
    this.account = account;
    this.address = address;
    this.model = model;
    this.password = password;
    this.serial = serial;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLicenseAddInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the caller must attach the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLicenseAddInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params only. Attaching is done by hand below and needs parent
    // non-null when requested.
    View root = inflater.inflate(R.layout.fragment_license_add_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLicenseAddInfoBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups stop at the first miss. If model and serial were both absent, the message would
      // name only model.
      id = R.id.account;
      TextField account = ViewBindings.findChildViewById(rootView, id);
      if (account == null) {
        break missingId;
      }

      id = R.id.address;
      TextField address = ViewBindings.findChildViewById(rootView, id);
      if (address == null) {
        break missingId;
      }

      id = R.id.model;
      TextField model = ViewBindings.findChildViewById(rootView, id);
      if (model == null) {
        break missingId;
      }

      id = R.id.password;
      TextField password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.serial;
      TextField serial = ViewBindings.findChildViewById(rootView, id);
      if (serial == null) {
        break missingId;
      }

      // A root that is not a ScrollView throws ClassCastException here, after all five lookups
      // have passed.
      return new FragmentLicenseAddInfoBinding((ScrollView) rootView, account, address, model,
          password, serial);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
