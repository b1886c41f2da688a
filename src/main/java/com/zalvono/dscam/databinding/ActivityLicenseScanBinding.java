/*
 * Holds the license scan screen's view tree: the root ConstraintLayout plus six children found by
 * id, among them a camera PreviewView, a scan box and bar, and count and result texts. Both
 * inflate overloads end in bind, which looks up each child once and either returns an instance
 * with final fields or throws naming the first id it could not find.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;

public final class ActivityLicenseScanBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout closeBtn;

  @NonNull
  public final TextView count;

  @NonNull
  public final PreviewView preview;

  @NonNull
  public final TextView result;

  @NonNull
  public final View scanBar;

  @NonNull
  public final ImageView scanBox;

  private ActivityLicenseScanBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout closeBtn, @NonNull TextView count, @NonNull PreviewView preview,
      @NonNull TextView result, @NonNull View scanBar, @NonNull ImageView scanBox) {
    this.rootView = rootView;
    this.closeBtn = closeBtn;
    this.count = count;
    this.preview = preview;
    this.result = result;
    this.scanBar = scanBar;
    this.scanBox = scanBox;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLicenseScanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates with attachToRoot false and adds the view by hand afterwards, so the returned
   * root is the layout's own view; parent must be non-null whenever attachToParent is true, since
   * addView is then called on it.
   */
  @NonNull
  public static ActivityLicenseScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_license_scan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The view is attached before bind runs, so a missing id throws after the parent already holds
    // it.
    return bind(root);
  }

  /**
   * Lookups search only below rootView and run in field order; rootView is cast to
   * ConstraintLayout only after all six succeed, so a wrong root type throws ClassCastException
   * instead.
   */
  @NonNull
  public static ActivityLicenseScanBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view for the error below.
    int id;
    missingId: {
      id = R.id.close_btn;
      ConstraintLayout closeBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.count;
      TextView count = ViewBindings.findChildViewById(rootView, id);
      if (count == null) {
        break missingId;
      }

      id = R.id.preview;
      PreviewView preview = ViewBindings.findChildViewById(rootView, id);
      if (preview == null) {
        break missingId;
      }

      id = R.id.result;
      TextView result = ViewBindings.findChildViewById(rootView, id);
      if (result == null) {
        break missingId;
      }

      id = R.id.scan_bar;
      View scanBar = ViewBindings.findChildViewById(rootView, id);
      if (scanBar == null) {
        break missingId;
      }

      id = R.id.scan_box;
      ImageView scanBox = ViewBindings.findChildViewById(rootView, id);
      if (scanBox == null) {
        break missingId;
      }

      return new ActivityLicenseScanBinding((ConstraintLayout) rootView, closeBtn, count, preview,
          result, scanBar, scanBox);
    }
    // If count were absent, id would still hold R.id.count here, so a resource name of the form
    // package:id/count is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
