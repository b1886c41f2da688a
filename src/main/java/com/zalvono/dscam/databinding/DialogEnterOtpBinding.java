/*
 * Binds the dialog_enter_otp layout: a text field, a checkbox and a second LinearLayout under a
 * LinearLayout root. The inflate overloads create the root for bind, which looks up the three
 * children in order and calls the private constructor only when all are present. The first absent
 * child ends bind with a NullPointerException that names its id.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;

public final class DialogEnterOtpBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText otp;

  @NonNull
  public final CheckBox trustCheck;

  @NonNull
  public final LinearLayout trustLayout;

  /**
   * Private; only bind calls it, after every lookup has returned a non-null view.
   */
  private DialogEnterOtpBinding(@NonNull LinearLayout rootView, @NonNull EditText otp,
      @NonNull CheckBox trustCheck, @NonNull LinearLayout trustLayout) {
    this.rootView = rootView;
    this.otp = otp;
    this.trustCheck = trustCheck;
    this.trustLayout = trustLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEnterOtpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEnterOtpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false returns the layout root for bind; a true attachToParent requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.dialog_enter_otp, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEnterOtpBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id to report it.
    int id;
    // The order is otp, trust_check, then trust_layout; a missing otp is reported even if the
    // other two are also absent.
    missingId: {
      id = R.id.otp;
      EditText otp = ViewBindings.findChildViewById(rootView, id);
      if (otp == null) {
        break missingId;
      }

      id = R.id.trust_check;
      CheckBox trustCheck = ViewBindings.findChildViewById(rootView, id);
      if (trustCheck == null) {
        break missingId;
      }

      id = R.id.trust_layout;
      LinearLayout trustLayout = ViewBindings.findChildViewById(rootView, id);
      if (trustLayout == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; another root type throws ClassCastException.
      return new DialogEnterOtpBinding((LinearLayout) rootView, otp, trustCheck, trustLayout);
    }
    // Converts the failed id into its resource name so the message identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
