/*
 * Holds references to the eight views of the fast-forward OSD layout: a backward set and a forward
 * set, each with three images (ImgC, ImgL, ImgR) and one text. inflate builds the layout with or
 * without a parent and passes its root to bind, which finds each view by id in a fixed order,
 * backward set first, and then builds the binding around a LinearLayout root. The first id not
 * found stops bind with a NullPointerException carrying that id's resource name, so later ids are
 * not checked.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;

/**
 * Every field is final and set only in the private constructor, so callers get instances only
 * through inflate or bind.
 */
public final class WidgetFloatingPlayerFastForwardOsdBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView osdFastBackwardImgC;

  @NonNull
  public final ImageView osdFastBackwardImgL;

  @NonNull
  public final ImageView osdFastBackwardImgR;

  @NonNull
  public final TextView osdFastBackwardText;

  @NonNull
  public final ImageView osdFastForwardImgC;

  @NonNull
  public final ImageView osdFastForwardImgL;

  @NonNull
  public final ImageView osdFastForwardImgR;

  @NonNull
  public final TextView osdFastForwardText;

  private WidgetFloatingPlayerFastForwardOsdBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView osdFastBackwardImgC, @NonNull ImageView osdFastBackwardImgL,
      @NonNull ImageView osdFastBackwardImgR, @NonNull TextView osdFastBackwardText,
      @NonNull ImageView osdFastForwardImgC, @NonNull ImageView osdFastForwardImgL,
      @NonNull ImageView osdFastForwardImgR, @NonNull TextView osdFastForwardText) {
    this.rootView = rootView;
    this.osdFastBackwardImgC = osdFastBackwardImgC;
    this.osdFastBackwardImgL = osdFastBackwardImgL;
    this.osdFastBackwardImgR = osdFastBackwardImgR;
    this.osdFastBackwardText = osdFastBackwardText;
    this.osdFastForwardImgC = osdFastForwardImgC;
    this.osdFastForwardImgL = osdFastForwardImgL;
    this.osdFastForwardImgR = osdFastForwardImgR;
    this.osdFastForwardText = osdFastForwardText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetFloatingPlayerFastForwardOsdBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With no parent the root is returned unattached, and the inflater has no parent from which to
    // build layout params for it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetFloatingPlayerFastForwardOsdBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by hand after inflation; when it is true, parent must be non-null
    // or addView throws.
    View root = inflater.inflate(R.layout.widget_floating_player_fast_forward_osd, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetFloatingPlayerFastForwardOsdBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view can be named in the exception.
    int id;
    // The label marks where a failed lookup jumps: past the return, to the exception code.
    missingId: {
      // Backward views are checked before forward ones; if several are missing, only the first in
      // this order is reported.
      id = R.id.osd_fast_backward_img_c;
      ImageView osdFastBackwardImgC = ViewBindings.findChildViewById(rootView, id);
      if (osdFastBackwardImgC == null) {
        break missingId;
      }

      id = R.id.osd_fast_backward_img_l;
      ImageView osdFastBackwardImgL = ViewBindings.findChildViewById(rootView, id);
      if (osdFastBackwardImgL == null) {
        break missingId;
      }

      id = R.id.osd_fast_backward_img_r;
      ImageView osdFastBackwardImgR = ViewBindings.findChildViewById(rootView, id);
      if (osdFastBackwardImgR == null) {
        break missingId;
      }

      id = R.id.osd_fast_backward_text;
      TextView osdFastBackwardText = ViewBindings.findChildViewById(rootView, id);
      if (osdFastBackwardText == null) {
        break missingId;
      }

      id = R.id.osd_fast_forward_img_c;
      ImageView osdFastForwardImgC = ViewBindings.findChildViewById(rootView, id);
      if (osdFastForwardImgC == null) {
        break missingId;
      }

      id = R.id.osd_fast_forward_img_l;
      ImageView osdFastForwardImgL = ViewBindings.findChildViewById(rootView, id);
      if (osdFastForwardImgL == null) {
        break missingId;
      }

      id = R.id.osd_fast_forward_img_r;
      ImageView osdFastForwardImgR = ViewBindings.findChildViewById(rootView, id);
      if (osdFastForwardImgR == null) {
        break missingId;
      }

      id = R.id.osd_fast_forward_text;
      TextView osdFastForwardText = ViewBindings.findChildViewById(rootView, id);
      if (osdFastForwardText == null) {
        break missingId;
      }

      // The LinearLayout cast runs only after all eight lookups succeed; six adjacent ImageView
      // arguments share one type, so swapping two here would still compile but wire the wrong
      // images.
      return new WidgetFloatingPlayerFastForwardOsdBinding((LinearLayout) rootView,
          osdFastBackwardImgC, osdFastBackwardImgL, osdFastBackwardImgR, osdFastBackwardText,
          osdFastForwardImgC, osdFastForwardImgL, osdFastForwardImgR, osdFastForwardText);
    }
    // getResourceName turns the stored int into a readable name made of the package, type and
    // entry of the missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
