/*
 * Gives typed access to the two selection buttons and two rotate buttons of the
 * item_screen_adjust_buttons layout. Both inflate overloads end in bind, which looks up each
 * button by id and only then calls the private constructor. So every public field is set once and
 * is never null, and a missing view ends in a NullPointerException instead of a partly filled
 * object.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;
import com.zalvono.svslib.ui.component.button.SVSIconButton;
import com.zalvono.svslib.ui.component.button.SVSSelectionIconButton;

public final class ItemScreenAdjustButtonsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final SVSSelectionIconButton camFlip;

  @NonNull
  public final SVSSelectionIconButton camMirror;

  @NonNull
  public final SVSIconButton camRotateAntiClockwise;

  @NonNull
  public final SVSIconButton camRotateClockwise;

  private ItemScreenAdjustButtonsBinding(@NonNull FrameLayout rootView,
      @NonNull SVSSelectionIconButton camFlip, @NonNull SVSSelectionIconButton camMirror,
      @NonNull SVSIconButton camRotateAntiClockwise, @NonNull SVSIconButton camRotateClockwise) {
    this.rootView = rootView;
    this.camFlip = camFlip;
    this.camMirror = camMirror;
    this.camRotateAntiClockwise = camRotateAntiClockwise;
    this.camRotateClockwise = camRotateClockwise;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemScreenAdjustButtonsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemScreenAdjustButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToRoot is false lets the inflater size the root from the parent's
    // layout params without attaching it. Attaching is left to the next step, which needs a
    // non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.item_screen_adjust_buttons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemScreenAdjustButtonsBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the id before its lookup, so a break leaves id naming the first view not
    // found. With cam_flip and cam_mirror present but cam_rotate_anti_clockwise absent, the
    // message names cam_rotate_anti_clockwise and cam_rotate_clockwise is never checked.
    missingId: {
      id = R.id.cam_flip;
      SVSSelectionIconButton camFlip = ViewBindings.findChildViewById(rootView, id);
      if (camFlip == null) {
        break missingId;
      }

      id = R.id.cam_mirror;
      SVSSelectionIconButton camMirror = ViewBindings.findChildViewById(rootView, id);
      if (camMirror == null) {
        break missingId;
      }

      id = R.id.cam_rotate_anti_clockwise;
      SVSIconButton camRotateAntiClockwise = ViewBindings.findChildViewById(rootView, id);
      if (camRotateAntiClockwise == null) {
        break missingId;
      }

      id = R.id.cam_rotate_clockwise;
      SVSIconButton camRotateClockwise = ViewBindings.findChildViewById(rootView, id);
      if (camRotateClockwise == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a FrameLayout, even when all
      // four buttons were found.
      return new ItemScreenAdjustButtonsBinding((FrameLayout) rootView, camFlip, camMirror,
          camRotateAntiClockwise, camRotateClockwise);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
