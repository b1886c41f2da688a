/*
 * Wraps the views of the activity_camera_edit_video layout so callers use typed fields instead of
 * repeated id lookups. Either inflate overload creates the layout and hands its root to bind,
 * which looks up the footer ConstraintLayout, the two SVSNoBgSelectionButton views and the
 * FrameLayout by id and passes them to the private constructor. bind can also be called directly
 * on a root that is already inflated. Every field is final and set once, so one binding describes
 * exactly one view tree.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;
import com.zalvono.svslib.ui.component.button.SVSNoBgSelectionButton;

public final class ActivityCameraEditVideoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ConstraintLayout cameraEditFooter;

  @NonNull
  public final SVSNoBgSelectionButton colorEditing;

  @NonNull
  public final FrameLayout contentContainer;

  @NonNull
  public final SVSNoBgSelectionButton lightEditing;

  private ActivityCameraEditVideoBinding(@NonNull LinearLayout rootView,
      @NonNull ConstraintLayout cameraEditFooter, @NonNull SVSNoBgSelectionButton colorEditing,
      @NonNull FrameLayout contentContainer, @NonNull SVSNoBgSelectionButton lightEditing) {
    this.rootView = rootView;
    this.cameraEditFooter = cameraEditFooter;
    this.colorEditing = colorEditing;
    this.contentContainer = contentContainer;
    this.lightEditing = lightEditing;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCameraEditVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCameraEditVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build the root's layout params from
    // parent while returning the inflated root itself; attaching inside inflate would return
    // parent instead, which is not the root bind expects. When attachToParent is true, parent must
    // be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.activity_camera_edit_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCameraEditVideoBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.camera_edit_footer;
      // Lookups run in a fixed order, so if both color_editing and light_editing are absent the
      // message names color_editing, which is checked first.
      ConstraintLayout cameraEditFooter = ViewBindings.findChildViewById(rootView, id);
      if (cameraEditFooter == null) {
        break missingId;
      }

      id = R.id.color_editing;
      SVSNoBgSelectionButton colorEditing = ViewBindings.findChildViewById(rootView, id);
      if (colorEditing == null) {
        break missingId;
      }

      id = R.id.content_container;
      FrameLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.light_editing;
      SVSNoBgSelectionButton lightEditing = ViewBindings.findChildViewById(rootView, id);
      if (lightEditing == null) {
        break missingId;
      }

      // The cast needs a LinearLayout root; any other root type throws ClassCastException even
      // when all four children are found.
      return new ActivityCameraEditVideoBinding((LinearLayout) rootView, cameraEditFooter,
          colorEditing, contentContainer, lightEditing);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
