/*
 * Holds the QR code display screen's view tree: a ConstraintLayout root with a QR code ImageView,
 * a tips button from the svslib component library and three hint or description texts, found by
 * id. Both inflate forms end in bind, which returns an instance only when all five children exist
 * and otherwise throws naming the first missing id.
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
import com.zalvono.svslib.ui.component.button.SVSTertiaryButton;

public final class ActivityQrcodeDisplayBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as SVSTertiaryButton, so the layout must use that class for this id or the assignment in
   * bind throws ClassCastException.
   */
  @NonNull
  public final SVSTertiaryButton buttonTips;

  @NonNull
  public final TextView editWifiByQrcodeHint;

  @NonNull
  public final ImageView qrcode;

  @NonNull
  public final TextView qrcodeDisplayDesc;

  @NonNull
  public final TextView qrcodeDisplayHint;

  private ActivityQrcodeDisplayBinding(@NonNull ConstraintLayout rootView,
      @NonNull SVSTertiaryButton buttonTips, @NonNull TextView editWifiByQrcodeHint,
      @NonNull ImageView qrcode, @NonNull TextView qrcodeDisplayDesc,
      @NonNull TextView qrcodeDisplayHint) {
    this.rootView = rootView;
    this.buttonTips = buttonTips;
    this.editWifiByQrcodeHint = editWifiByQrcodeHint;
    this.qrcode = qrcode;
    this.qrcodeDisplayDesc = qrcodeDisplayDesc;
    this.qrcodeDisplayHint = qrcodeDisplayHint;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityQrcodeDisplayBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's XML layout params are not applied and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityQrcodeDisplayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false; the view is added to parent only when attachToParent is true,
    // which requires a non-null parent, and that happens before bind can throw.
    View root = inflater.inflate(R.layout.activity_qrcode_display, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityQrcodeDisplayBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view for the error below.
    int id;
    // Lookups follow field order from buttonTips to qrcodeDisplayHint; the first null stops the
    // block.
    missingId: {
      id = R.id.button_tips;
      SVSTertiaryButton buttonTips = ViewBindings.findChildViewById(rootView, id);
      if (buttonTips == null) {
        break missingId;
      }

      id = R.id.edit_wifi_by_qrcode_hint;
      TextView editWifiByQrcodeHint = ViewBindings.findChildViewById(rootView, id);
      if (editWifiByQrcodeHint == null) {
        break missingId;
      }

      id = R.id.qrcode;
      ImageView qrcode = ViewBindings.findChildViewById(rootView, id);
      if (qrcode == null) {
        break missingId;
      }

      id = R.id.qrcode_display_desc;
      TextView qrcodeDisplayDesc = ViewBindings.findChildViewById(rootView, id);
      if (qrcodeDisplayDesc == null) {
        break missingId;
      }

      id = R.id.qrcode_display_hint;
      TextView qrcodeDisplayHint = ViewBindings.findChildViewById(rootView, id);
      if (qrcodeDisplayHint == null) {
        break missingId;
      }

      // The ConstraintLayout cast is reached only after all five lookups pass.
      return new ActivityQrcodeDisplayBinding((ConstraintLayout) rootView, buttonTips,
          editWifiByQrcodeHint, qrcode, qrcodeDisplayDesc, qrcodeDisplayHint);
    }
    // If qrcode and the two texts after it were all absent, id would be R.id.qrcode, so only that
    // one name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
