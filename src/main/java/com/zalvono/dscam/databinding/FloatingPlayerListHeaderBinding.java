/*
 * Gives typed, final fields for the views of the floating_player_list_header layout, so callers
 * skip repeated ID lookups. Both inflate overloads build the view tree and pass its root to bind.
 * bind looks up each required child by ID in a fixed order. It then either builds the binding
 * through the private constructor or throws an exception naming the first view it could not find.
 * Each instance keeps the views it was bound with and never swaps them.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;
import com.zalvono.svslib.ui.component.button.SVSSelectionButton;
import com.zalvono.svslib.ui.component.button.SVSSelectionIconButton;

public final class FloatingPlayerListHeaderBinding implements ViewBinding {
  /**
   * Holds the same object as floatingPlayerListHeader. getRoot hands it back typed as
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Not found by a child lookup: bind assigns the root view itself, so this field can never send
   * bind down the missing-ID path.
   */
  @NonNull
  public final LinearLayout floatingPlayerListHeader;

  @NonNull
  public final SVSSelectionIconButton floatingPlayerListHeaderButton;

  @NonNull
  public final SVSSelectionIconButton floatingPlayerListHeaderCancel;

  @NonNull
  public final SVSSelectionButton floatingPlayerListHeaderInstantSearchButton;

  @NonNull
  public final TextView floatingPlayerListHeaderText;

  @NonNull
  public final ConstraintLayout headerContainer;

  private FloatingPlayerListHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout floatingPlayerListHeader,
      @NonNull SVSSelectionIconButton floatingPlayerListHeaderButton,
      @NonNull SVSSelectionIconButton floatingPlayerListHeaderCancel,
      @NonNull SVSSelectionButton floatingPlayerListHeaderInstantSearchButton,
      @NonNull TextView floatingPlayerListHeaderText, @NonNull ConstraintLayout headerContainer) {
    this.rootView = rootView;
    this.floatingPlayerListHeader = floatingPlayerListHeader;
    this.floatingPlayerListHeaderButton = floatingPlayerListHeaderButton;
    this.floatingPlayerListHeaderCancel = floatingPlayerListHeaderCancel;
    this.floatingPlayerListHeaderInstantSearchButton = floatingPlayerListHeaderInstantSearchButton;
    this.floatingPlayerListHeaderText = floatingPlayerListHeaderText;
    this.headerContainer = headerContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * A null parent means the root gets no layout params from a container and is attached nowhere.
   * The caller must add it to a hierarchy.
   */
  @NonNull
  public static FloatingPlayerListHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FloatingPlayerListHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always false here, and any attaching is done by hand below. The parent
    // still lets the inflater create layout params that match that container.
    View root = inflater.inflate(R.layout.floating_player_list_header, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must not be null, or this call throws before bind
      // runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FloatingPlayerListHeaderBinding bind(@NonNull View rootView) {
    // Always holds the last ID tried, so after a break it identifies the view that was not found.
    int id;
    missingId: {
      // Throws ClassCastException, not the missing-view exception, if the layout's root is not a
      // LinearLayout.
      LinearLayout floatingPlayerListHeader = (LinearLayout) rootView;

      id = R.id.floating_player_list_header_button;
      // findChildViewById searches only below rootView. A null result means no view with this ID
      // exists there, and the labeled break jumps past the return to the throw.
      SVSSelectionIconButton floatingPlayerListHeaderButton = ViewBindings.findChildViewById(rootView, id);
      if (floatingPlayerListHeaderButton == null) {
        break missingId;
      }

      id = R.id.floating_player_list_header_cancel;
      SVSSelectionIconButton floatingPlayerListHeaderCancel = ViewBindings.findChildViewById(rootView, id);
      if (floatingPlayerListHeaderCancel == null) {
        break missingId;
      }

      id = R.id.floating_player_list_header_instant_search_button;
      SVSSelectionButton floatingPlayerListHeaderInstantSearchButton = ViewBindings.findChildViewById(rootView, id);
      if (floatingPlayerListHeaderInstantSearchButton == null) {
        break missingId;
      }

      id = R.id.floating_player_list_header_text;
      TextView floatingPlayerListHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (floatingPlayerListHeaderText == null) {
        break missingId;
      }

      // Lookups stop at the first miss. For example, if both the cancel button and
      // header_container were absent, only the cancel button's ID would be reported.
      id = R.id.header_container;
      ConstraintLayout headerContainer = ViewBindings.findChildViewById(rootView, id);
      if (headerContainer == null) {
        break missingId;
      }

      // The root goes in twice, once as the private rootView and once as the public
      // floatingPlayerListHeader field.
      return new FloatingPlayerListHeaderBinding((LinearLayout) rootView,
          floatingPlayerListHeader, floatingPlayerListHeaderButton, floatingPlayerListHeaderCancel,
          floatingPlayerListHeaderInstantSearchButton, floatingPlayerListHeaderText,
          headerContainer);
    }
    // Reached only through a break. The numeric ID becomes its resource name, for example
    // "com.zalvono.dscam:id/header_container", so the message says which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
