/*
 * Binds an item_offline_license_list row held in a RelativeLayout root, giving typed access to
 * four text views and one quota icon. inflate builds the row and hands it to bind. bind resolves
 * the ip, model, operation, quota icon and state ids in that order and stops at the first one that
 * is absent. A binding is returned only when all five exist; otherwise a NullPointerException
 * carries the resource name of the first id not found.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;

public final class ItemOfflineLicenseListBinding implements ViewBinding {
  /**
   * The row root, cast in bind; getRoot hands it back typed as RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView offlineLicenseIp;

  @NonNull
  public final TextView offlineLicenseModel;

  @NonNull
  public final TextView offlineLicenseOperation;

  @NonNull
  public final ImageView offlineLicenseQuotaIcon;

  @NonNull
  public final TextView offlineLicenseState;

  private ItemOfflineLicenseListBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView offlineLicenseIp, @NonNull TextView offlineLicenseModel,
      @NonNull TextView offlineLicenseOperation, @NonNull ImageView offlineLicenseQuotaIcon,
      @NonNull TextView offlineLicenseState) {
    this.rootView = rootView;
    this.offlineLicenseIp = offlineLicenseIp;
    this.offlineLicenseModel = offlineLicenseModel;
    this.offlineLicenseOperation = offlineLicenseOperation;
    this.offlineLicenseQuotaIcon = offlineLicenseQuotaIcon;
    this.offlineLicenseState = offlineLicenseState;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOfflineLicenseListBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for a detached row: no parent and no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOfflineLicenseListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_offline_license_list, parent, false);
    // attachToParent true with a null parent makes addView throw, so pass a parent whenever
    // attaching.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOfflineLicenseListBinding bind(@NonNull View rootView) {
    // On the first missing view, break out of the block with its id left in 'id'.
    int id;
    missingId: {
      id = R.id.offline_license_ip;
      TextView offlineLicenseIp = ViewBindings.findChildViewById(rootView, id);
      if (offlineLicenseIp == null) {
        break missingId;
      }

      id = R.id.offline_license_model;
      TextView offlineLicenseModel = ViewBindings.findChildViewById(rootView, id);
      if (offlineLicenseModel == null) {
        break missingId;
      }

      id = R.id.offline_license_operation;
      TextView offlineLicenseOperation = ViewBindings.findChildViewById(rootView, id);
      if (offlineLicenseOperation == null) {
        break missingId;
      }

      id = R.id.offline_license_quota_icon;
      // findChildViewById is generic, so a view of another class under this id fails with
      // ClassCastException at this assignment instead of taking the missing-id path.
      ImageView offlineLicenseQuotaIcon = ViewBindings.findChildViewById(rootView, id);
      if (offlineLicenseQuotaIcon == null) {
        break missingId;
      }

      id = R.id.offline_license_state;
      TextView offlineLicenseState = ViewBindings.findChildViewById(rootView, id);
      if (offlineLicenseState == null) {
        break missingId;
      }

      // Reached only after all five lookups return non-null; the root must be a RelativeLayout or
      // this cast throws.
      return new ItemOfflineLicenseListBinding((RelativeLayout) rootView, offlineLicenseIp,
          offlineLicenseModel, offlineLicenseOperation, offlineLicenseQuotaIcon,
          offlineLicenseState);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
