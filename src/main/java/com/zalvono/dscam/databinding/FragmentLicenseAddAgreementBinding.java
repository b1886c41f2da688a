/*
 * Binds the fragment_license_add_agreement layout, a ConstraintLayout root holding two Buttons and
 * a Toolbar. inflate creates the view tree and passes its root to bind. bind resolves agree,
 * bottom_bar and disagree in that order. It returns a binding only when all three exist, and
 * otherwise throws naming the first one missing.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;

public final class FragmentLicenseAddAgreementBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button agree;

  @NonNull
  public final Toolbar bottomBar;

  @NonNull
  public final Button disagree;

  private FragmentLicenseAddAgreementBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button agree, @NonNull Toolbar bottomBar, @NonNull Button disagree) {
    this.rootView = rootView;
    this.agree = agree;
    this.bottomBar = bottomBar;
    this.disagree = disagree;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLicenseAddAgreementBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent. The root is returned unattached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLicenseAddAgreementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. The root is attached separately below, so the value
    // returned from inflate is always the layout's own root.
    View root = inflater.inflate(R.layout.fragment_license_add_agreement, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLicenseAddAgreementBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // If agree and disagree were both absent, the message would name only agree, because the
      // search stops at the first miss.
      id = R.id.agree;
      Button agree = ViewBindings.findChildViewById(rootView, id);
      if (agree == null) {
        break missingId;
      }

      id = R.id.bottom_bar;
      Toolbar bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.disagree;
      Button disagree = ViewBindings.findChildViewById(rootView, id);
      if (disagree == null) {
        break missingId;
      }

      // Fails with ClassCastException if the layout root is not a ConstraintLayout, after all
      // three lookups have passed.
      return new FragmentLicenseAddAgreementBinding((ConstraintLayout) rootView, agree, bottomBar,
          disagree);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
