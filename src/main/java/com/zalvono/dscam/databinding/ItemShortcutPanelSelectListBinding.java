/*
 * Binds one row of the shortcut panel edit list from item_shortcut_panel_select_list: an image,
 * title and content text, an on/off Switch and a drag handle. Both inflate overloads route through
 * bind, which checks the five children in a fixed order before calling the private constructor.
 * Every public field is therefore filled once and never null. The root ConstraintLayout is exposed
 * both through getRoot and as container.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;

public final class ItemShortcutPanelSelectListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView; bind does no separate lookup for it.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final FrameLayout dragHandle;

  @NonNull
  public final TextView shortcutPanelEditContent;

  @NonNull
  public final ImageView shortcutPanelEditImage;

  @NonNull
  public final Switch shortcutPanelEditSwitch;

  @NonNull
  public final TextView shortcutPanelEditTitle;

  private ItemShortcutPanelSelectListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull FrameLayout dragHandle,
      @NonNull TextView shortcutPanelEditContent, @NonNull ImageView shortcutPanelEditImage,
      @NonNull Switch shortcutPanelEditSwitch, @NonNull TextView shortcutPanelEditTitle) {
    this.rootView = rootView;
    this.container = container;
    this.dragHandle = dragHandle;
    this.shortcutPanelEditContent = shortcutPanelEditContent;
    this.shortcutPanelEditImage = shortcutPanelEditImage;
    this.shortcutPanelEditSwitch = shortcutPanelEditSwitch;
    this.shortcutPanelEditTitle = shortcutPanelEditTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemShortcutPanelSelectListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemShortcutPanelSelectListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the parent's layout params still apply to the root. Because of
    // the explicit addView below, attachToParent true with a null parent throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.item_shortcut_panel_select_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemShortcutPanelSelectListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Cast before any lookup, so a root that is not a ConstraintLayout fails with
      // ClassCastException before the id checks run.
      ConstraintLayout container = (ConstraintLayout) rootView;

      // Storing each id before its lookup lets the failure path name the missing view. With
      // drag_handle found and shortcut_panel_edit_content absent, the break leaves id at
      // shortcut_panel_edit_content, and later ids are never checked.
      id = R.id.drag_handle;
      FrameLayout dragHandle = ViewBindings.findChildViewById(rootView, id);
      if (dragHandle == null) {
        break missingId;
      }

      id = R.id.shortcut_panel_edit_content;
      TextView shortcutPanelEditContent = ViewBindings.findChildViewById(rootView, id);
      if (shortcutPanelEditContent == null) {
        break missingId;
      }

      id = R.id.shortcut_panel_edit_image;
      ImageView shortcutPanelEditImage = ViewBindings.findChildViewById(rootView, id);
      if (shortcutPanelEditImage == null) {
        break missingId;
      }

      id = R.id.shortcut_panel_edit_switch;
      Switch shortcutPanelEditSwitch = ViewBindings.findChildViewById(rootView, id);
      if (shortcutPanelEditSwitch == null) {
        break missingId;
      }

      id = R.id.shortcut_panel_edit_title;
      TextView shortcutPanelEditTitle = ViewBindings.findChildViewById(rootView, id);
      if (shortcutPanelEditTitle == null) {
        break missingId;
      }

      return new ItemShortcutPanelSelectListBinding((ConstraintLayout) rootView, container,
          dragHandle, shortcutPanelEditContent, shortcutPanelEditImage, shortcutPanelEditSwitch,
          shortcutPanelEditTitle);
    }
    // Only reached through a break; the message carries the resource name, not the raw integer, of
    // the first child not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
