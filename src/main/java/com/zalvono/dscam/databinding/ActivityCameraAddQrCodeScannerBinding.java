/*
 * Binds activity_camera_add_qr_code_scanner, whose root is a ConstraintLayout, exposing a CameraX
 * PreviewView, a scan bar, a scan box image, a close layout and an SVSButton. Both inflate
 * overloads end in bind, which checks the five children by id in declaration order. A missing
 * child raises a NullPointerException naming it, so a binding exists only for a complete tree. The
 * binding only holds references; it starts no camera and sets no listeners.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;
import com.zalvono.svslib.ui.component.button.SVSButton;

public final class ActivityCameraAddQrCodeScannerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SVSButton addQrCodeShowTipsBtn;

  /**
   * Typed as a ConstraintLayout, not a button, so click handling for close goes on the layout
   * itself.
   */
  @NonNull
  public final ConstraintLayout close;

  @NonNull
  public final PreviewView preview;

  /**
   * Typed only as View; callers needing a subtype must cast.
   */
  @NonNull
  public final View scanBar;

  @NonNull
  public final ImageView scanBox;

  private ActivityCameraAddQrCodeScannerBinding(@NonNull ConstraintLayout rootView,
      @NonNull SVSButton addQrCodeShowTipsBtn, @NonNull ConstraintLayout close,
      @NonNull PreviewView preview, @NonNull View scanBar, @NonNull ImageView scanBox) {
    this.rootView = rootView;
    this.addQrCodeShowTipsBtn = addQrCodeShowTipsBtn;
    this.close = close;
    this.preview = preview;
    this.scanBar = scanBar;
    this.scanBox = scanBox;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCameraAddQrCodeScannerBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attachment, so the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCameraAddQrCodeScannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Because attachToRoot is false, this returns the inflated root and not the parent. Attaching
    // is done separately and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_camera_add_qr_code_scanner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCameraAddQrCodeScannerBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    // Example: if preview is absent, id was last set to R.id.preview, so the message names preview
    // even though scan_bar and scan_box were never checked.
    missingId: {
      id = R.id.add_qr_code_show_tips_btn;
      SVSButton addQrCodeShowTipsBtn = ViewBindings.findChildViewById(rootView, id);
      if (addQrCodeShowTipsBtn == null) {
        break missingId;
      }

      id = R.id.close;
      ConstraintLayout close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.preview;
      PreviewView preview = ViewBindings.findChildViewById(rootView, id);
      if (preview == null) {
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

      // The cast requires the layout root to be a ConstraintLayout, matching getRoot's return
      // type.
      return new ActivityCameraAddQrCodeScannerBinding((ConstraintLayout) rootView,
          addQrCodeShowTipsBtn, close, preview, scanBar, scanBox);
    }
    // Runs only on a break; getResourceName gives the readable name of id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
