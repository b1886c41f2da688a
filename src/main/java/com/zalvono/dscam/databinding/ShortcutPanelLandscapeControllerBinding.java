/*
 * Wraps the landscape controller row of the shortcut panel: a LinearLayout root with goto, live,
 * play/pause and speed controls, each a container plus its image or text. ShortcutPanelBinding
 * calls bind on the included view; inflate can also create it alone, detached, optionally adding
 * it to a parent. bind looks up the eight children in a fixed order and throws a
 * NullPointerException naming the first missing id, so a layout change that drops or renames any
 * of them fails on first bind.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;

public final class ShortcutPanelLandscapeControllerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Container for the goto control; its image is held separately in shortcutGotoImage.
   */
  @NonNull
  public final FrameLayout shortcutGoto;

  @NonNull
  public final ImageView shortcutGotoImage;

  @NonNull
  public final FrameLayout shortcutLive;

  @NonNull
  public final TextView shortcutLiveText;

  @NonNull
  public final FrameLayout shortcutPlaypause;

  @NonNull
  public final ImageView shortcutPlaypauseImage;

  @NonNull
  public final LinearLayout shortcutSpeed;

  @NonNull
  public final TextView shortcutSpeedText;

  private ShortcutPanelLandscapeControllerBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout shortcutGoto, @NonNull ImageView shortcutGotoImage,
      @NonNull FrameLayout shortcutLive, @NonNull TextView shortcutLiveText,
      @NonNull FrameLayout shortcutPlaypause, @NonNull ImageView shortcutPlaypauseImage,
      @NonNull LinearLayout shortcutSpeed, @NonNull TextView shortcutSpeedText) {
    this.rootView = rootView;
    this.shortcutGoto = shortcutGoto;
    this.shortcutGotoImage = shortcutGotoImage;
    this.shortcutLive = shortcutLive;
    this.shortcutLiveText = shortcutLiveText;
    this.shortcutPlaypause = shortcutPlaypause;
    this.shortcutPlaypauseImage = shortcutPlaypauseImage;
    this.shortcutSpeed = shortcutSpeed;
    this.shortcutSpeedText = shortcutSpeedText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShortcutPanelLandscapeControllerBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShortcutPanelLandscapeControllerBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached with parent used for layout params; parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.shortcut_panel_landscape_controller, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each child is searched among the root's descendants by id and must be non-null before the next
   * lookup runs.
   */
  @NonNull
  public static ShortcutPanelLandscapeControllerBinding bind(@NonNull View rootView) {
    // Any missing view breaks out; the id last looked up is reported.
    int id;
    // Leaving this block early is the only route to the exception below; a normal end is the
    // return inside it.
    missingId: {
      id = R.id.shortcut_goto;
      FrameLayout shortcutGoto = ViewBindings.findChildViewById(rootView, id);
      if (shortcutGoto == null) {
        break missingId;
      }

      id = R.id.shortcut_goto_image;
      ImageView shortcutGotoImage = ViewBindings.findChildViewById(rootView, id);
      if (shortcutGotoImage == null) {
        break missingId;
      }

      id = R.id.shortcut_live;
      FrameLayout shortcutLive = ViewBindings.findChildViewById(rootView, id);
      if (shortcutLive == null) {
        break missingId;
      }

      id = R.id.shortcut_live_text;
      TextView shortcutLiveText = ViewBindings.findChildViewById(rootView, id);
      if (shortcutLiveText == null) {
        break missingId;
      }

      id = R.id.shortcut_playpause;
      FrameLayout shortcutPlaypause = ViewBindings.findChildViewById(rootView, id);
      if (shortcutPlaypause == null) {
        break missingId;
      }

      id = R.id.shortcut_playpause_image;
      ImageView shortcutPlaypauseImage = ViewBindings.findChildViewById(rootView, id);
      if (shortcutPlaypauseImage == null) {
        break missingId;
      }

      id = R.id.shortcut_speed;
      LinearLayout shortcutSpeed = ViewBindings.findChildViewById(rootView, id);
      if (shortcutSpeed == null) {
        break missingId;
      }

      id = R.id.shortcut_speed_text;
      TextView shortcutSpeedText = ViewBindings.findChildViewById(rootView, id);
      if (shortcutSpeedText == null) {
        break missingId;
      }

      // All eight views were found; the cast requires the root to be a LinearLayout.
      return new ShortcutPanelLandscapeControllerBinding((LinearLayout) rootView, shortcutGoto,
          shortcutGotoImage, shortcutLive, shortcutLiveText, shortcutPlaypause,
          shortcutPlaypauseImage, shortcutSpeed, shortcutSpeedText);
    }
    // For example, if only the speed text is missing, id was last set to R.id.shortcut_speed_text
    // and that name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
