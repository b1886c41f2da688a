/*
 * Wraps the shortcut panel layout, whose root is a ShortcutPanel holding a RecyclerView container
 * and an included landscape controller. The inflate methods create the layout detached and
 * optionally add it to a parent, then bind checks the root's type and finds both children by id. A
 * missing child throws a NullPointerException naming its resource id, and a root of another type
 * fails the cast.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;
import com.zalvono.dscam.views.ShortcutPanel;

public final class ShortcutPanelBinding implements ViewBinding {
  @NonNull
  private final ShortcutPanel rootView;

  @NonNull
  public final ShortcutPanel shortcutPanel;

  @NonNull
  public final RecyclerView shortcutPanelContainer;

  @NonNull
  public final ShortcutPanelLandscapeControllerBinding shortcutPanelLandscapeController;

  private ShortcutPanelBinding(@NonNull ShortcutPanel rootView,
      @NonNull ShortcutPanel shortcutPanel, @NonNull RecyclerView shortcutPanelContainer,
      @NonNull ShortcutPanelLandscapeControllerBinding shortcutPanelLandscapeController) {
    this.rootView = rootView;
    this.shortcutPanel = shortcutPanel;
    this.shortcutPanelContainer = shortcutPanelContainer;
    this.shortcutPanelLandscapeController = shortcutPanelLandscapeController;
  }

  @Override
  @NonNull
  public ShortcutPanel getRoot() {
    return rootView;
  }

  /**
   * Same as inflating with no parent and no attaching, so the returned root has no layout params
   * from a parent.
   */
  @NonNull
  public static ShortcutPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShortcutPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so parent only supplies layout params; attaching is done by
    // hand below.
    View root = inflater.inflate(R.layout.shortcut_panel, parent, false);
    // parent must be non-null whenever attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShortcutPanelBinding bind(@NonNull View rootView) {
    // Any missing view breaks out; the id last looked up is reported.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root that is not a ShortcutPanel throws
      // ClassCastException instead of the missing-view message; this field and rootView end up as
      // the same object.
      ShortcutPanel shortcutPanel = (ShortcutPanel) rootView;

      id = R.id.shortcut_panel_container;
      RecyclerView shortcutPanelContainer = ViewBindings.findChildViewById(rootView, id);
      if (shortcutPanelContainer == null) {
        break missingId;
      }

      id = R.id.shortcut_panel_landscape_controller;
      View shortcutPanelLandscapeController = ViewBindings.findChildViewById(rootView, id);
      if (shortcutPanelLandscapeController == null) {
        break missingId;
      }
      // The controller's own bind checks its eight children, so a fault there throws with the
      // inner id.
      ShortcutPanelLandscapeControllerBinding binding_shortcutPanelLandscapeController = ShortcutPanelLandscapeControllerBinding.bind(shortcutPanelLandscapeController);

      return new ShortcutPanelBinding((ShortcutPanel) rootView, shortcutPanel,
          shortcutPanelContainer, binding_shortcutPanelLandscapeController);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
