/*
 * Binds an item_online_license_list row with a ConstraintLayout root that holds two TextViews and
 * a quota ImageView. Callers either use an inflate overload, which ends in bind, or call bind on a
 * row already inflated. bind checks the three ids in order and returns a binding only when all are
 * present, else it throws naming the first absent id.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;

public final class ItemOnlineLicenseListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView licenseExpiredDate;

  @NonNull
  public final TextView licenseKey;

  @NonNull
  public final ImageView licenseQuotaIcon;

  private ItemOnlineLicenseListBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView licenseExpiredDate, @NonNull TextView licenseKey,
      @NonNull ImageView licenseQuotaIcon) {
    // Each field is final and assigned once here, so a binding always points at the views found
    // during bind.
    this.rootView = rootView;
    this.licenseExpiredDate = licenseExpiredDate;
    this.licenseKey = licenseKey;
    this.licenseQuotaIcon = licenseQuotaIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOnlineLicenseListBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation: the row gets no parent layout params and is not added to any view group.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOnlineLicenseListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_online_license_list, parent, false);
    if (attachToParent) {
      // Attaching happens only after inflation, so bind still receives the row root rather than
      // the parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOnlineLicenseListBinding bind(@NonNull View rootView) {
    // On the first missing view, break out of the block with its id left in 'id'.
    int id;
    missingId: {
      id = R.id.license_expired_date;
      TextView licenseExpiredDate = ViewBindings.findChildViewById(rootView, id);
      if (licenseExpiredDate == null) {
        break missingId;
      }

      id = R.id.license_key;
      TextView licenseKey = ViewBindings.findChildViewById(rootView, id);
      if (licenseKey == null) {
        break missingId;
      }

      id = R.id.license_quota_icon;
      ImageView licenseQuotaIcon = ViewBindings.findChildViewById(rootView, id);
      if (licenseQuotaIcon == null) {
        break missingId;
      }

      return new ItemOnlineLicenseListBinding((ConstraintLayout) rootView, licenseExpiredDate,
          licenseKey, licenseQuotaIcon);
    }
    // id holds whichever of license_expired_date, license_key or license_quota_icon was checked
    // last and found absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
