/*
 * Binds the fragment_license_add_code layout to typed fields for five child views and its
 * ConstraintLayout root. inflate builds the tree and hands the root to bind. bind finds the
 * children in a fixed order, and each lookup must succeed before the next. Any miss skips
 * construction and throws with that view's resource name.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;
import com.zalvono.dscam.views.SwipeListView;

public final class FragmentLicenseAddCodeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btnAdd;

  @NonNull
  public final TextView btnAddText;

  /**
   * Typed as a ConstraintLayout, so callers get a container view rather than a Button for this ID.
   */
  @NonNull
  public final ConstraintLayout btnScan;

  @NonNull
  public final SwipeListView codeList;

  /**
   * Typed as a plain View, so any widget class carrying this ID in the layout satisfies the
   * lookup.
   */
  @NonNull
  public final View listTopShadow;

  private FragmentLicenseAddCodeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton btnAdd, @NonNull TextView btnAddText, @NonNull ConstraintLayout btnScan,
      @NonNull SwipeListView codeList, @NonNull View listTopShadow) {
    this.rootView = rootView;
    this.btnAdd = btnAdd;
    this.btnAddText = btnAddText;
    this.btnScan = btnScan;
    this.codeList = codeList;
    this.listTopShadow = listTopShadow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLicenseAddCodeBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root is neither attached nor given container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLicenseAddCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is handled below rather than by the inflater. It needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_license_add_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLicenseAddCodeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Order is btn_add, btn_add_text, btn_scan, code_list, list_top_shadow. For example, if
      // code_list and list_top_shadow were both missing, only code_list would be reported.
      id = R.id.btn_add;
      ImageButton btnAdd = ViewBindings.findChildViewById(rootView, id);
      if (btnAdd == null) {
        break missingId;
      }

      id = R.id.btn_add_text;
      TextView btnAddText = ViewBindings.findChildViewById(rootView, id);
      if (btnAddText == null) {
        break missingId;
      }

      id = R.id.btn_scan;
      ConstraintLayout btnScan = ViewBindings.findChildViewById(rootView, id);
      if (btnScan == null) {
        break missingId;
      }

      id = R.id.code_list;
      // The assignment compiles for any declared type because findChildViewById is generic. A view
      // of the wrong class under this ID would fail with ClassCastException, not with the
      // missing-view message.
      SwipeListView codeList = ViewBindings.findChildViewById(rootView, id);
      if (codeList == null) {
        break missingId;
      }

      id = R.id.list_top_shadow;
      View listTopShadow = ViewBindings.findChildViewById(rootView, id);
      if (listTopShadow == null) {
        break missingId;
      }

      // The root is cast last, so a non-ConstraintLayout root fails only after every child lookup
      // has succeeded.
      return new FragmentLicenseAddCodeBinding((ConstraintLayout) rootView, btnAdd, btnAddText,
          btnScan, codeList, listTopShadow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
