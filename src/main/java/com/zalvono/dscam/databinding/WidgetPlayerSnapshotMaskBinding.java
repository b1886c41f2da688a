/*
 * Binds the snapshot-mask layout, whose root must be a ConstraintLayout, and exposes its single
 * show_before_snapshot_button as a typed field. inflate creates the views separately and adds them
 * to a parent only on request, then bind checks for the button and throws a NullPointerException
 * naming the ID if it is absent.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;
import com.zalvono.svslib.ui.component.button.SVSIconButton;

public final class WidgetPlayerSnapshotMaskBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SVSIconButton showBeforeSnapshotButton;

  private WidgetPlayerSnapshotMaskBinding(@NonNull ConstraintLayout rootView,
      @NonNull SVSIconButton showBeforeSnapshotButton) {
    this.rootView = rootView;
    this.showBeforeSnapshotButton = showBeforeSnapshotButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetPlayerSnapshotMaskBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout parameters from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetPlayerSnapshotMaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false, so parent only supplies layout parameters;
    // attaching is left to addView below, which needs a non-null parent whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.widget_player_snapshot_mask, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetPlayerSnapshotMaskBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so the error can name the missing one.
    int id;
    missingId: {
      id = R.id.show_before_snapshot_button;
      SVSIconButton showBeforeSnapshotButton = ViewBindings.findChildViewById(rootView, id);
      if (showBeforeSnapshotButton == null) {
        break missingId;
      }

      // The cast requires the bound view to be a ConstraintLayout; any other root class throws
      // ClassCastException here.
      return new WidgetPlayerSnapshotMaskBinding((ConstraintLayout) rootView,
          showBeforeSnapshotButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
