/*
 * Wraps the two-button shortcut layout: a LinearLayout root with button images and texts, an
 * included divider, and left and right containers. inflate builds the layout detached and may add
 * it to a parent, and bind runs the lookups in order through a labelled block. The divider goes
 * through ShortcutPanelDividerBinding.bind, so its own child is required as well. A failed lookup
 * throws a NullPointerException naming the id searched last.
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

public final class ShortcutTwiceButtonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView shortcutButtonImage;

  @NonNull
  public final ImageView shortcutButtonImage1;

  @NonNull
  public final TextView shortcutButtonText;

  @NonNull
  public final TextView shortcutButtonText1;

  /**
   * Nested binding over the view with the divider container id; its root must be a LinearLayout
   * with a shortcutDivider child.
   */
  @NonNull
  public final ShortcutPanelDividerBinding shortcutDividerContainer;

  @NonNull
  public final LinearLayout shortcutTwiceButtonLeftContainer;

  @NonNull
  public final LinearLayout shortcutTwiceButtonRightContainer;

  private ShortcutTwiceButtonBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView shortcutButtonImage, @NonNull ImageView shortcutButtonImage1,
      @NonNull TextView shortcutButtonText, @NonNull TextView shortcutButtonText1,
      @NonNull ShortcutPanelDividerBinding shortcutDividerContainer,
      @NonNull LinearLayout shortcutTwiceButtonLeftContainer,
      @NonNull LinearLayout shortcutTwiceButtonRightContainer) {
    this.rootView = rootView;
    this.shortcutButtonImage = shortcutButtonImage;
    this.shortcutButtonImage1 = shortcutButtonImage1;
    this.shortcutButtonText = shortcutButtonText;
    this.shortcutButtonText1 = shortcutButtonText1;
    this.shortcutDividerContainer = shortcutDividerContainer;
    this.shortcutTwiceButtonLeftContainer = shortcutTwiceButtonLeftContainer;
    this.shortcutTwiceButtonRightContainer = shortcutTwiceButtonRightContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShortcutTwiceButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShortcutTwiceButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so parent only gives layout params; parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.shortcut_twice_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup searches the root's descendants by id and must succeed before the next one runs.
   */
  @NonNull
  public static ShortcutTwiceButtonBinding bind(@NonNull View rootView) {
    // Any missing view breaks out; the id last looked up is reported.
    int id;
    missingId: {
      id = R.id.shortcut_button_image;
      ImageView shortcutButtonImage = ViewBindings.findChildViewById(rootView, id);
      if (shortcutButtonImage == null) {
        break missingId;
      }

      id = R.id.shortcut_button_image;
      ImageView shortcutButtonImage1 = ViewBindings.findChildViewById(rootView, id);
      if (shortcutButtonImage1 == null) {
        break missingId;
      }

      id = R.id.shortcut_button_text;
      TextView shortcutButtonText = ViewBindings.findChildViewById(rootView, id);
      if (shortcutButtonText == null) {
        break missingId;
      }

      id = R.id.shortcut_button_text;
      TextView shortcutButtonText1 = ViewBindings.findChildViewById(rootView, id);
      if (shortcutButtonText1 == null) {
        break missingId;
      }

      id = R.id.shortcut_divider_container;
      View shortcutDividerContainer = ViewBindings.findChildViewById(rootView, id);
      if (shortcutDividerContainer == null) {
        break missingId;
      }
      // A fault inside the included divider throws from its own bind with the inner id.
      ShortcutPanelDividerBinding binding_shortcutDividerContainer = ShortcutPanelDividerBinding.bind(shortcutDividerContainer);

      id = R.id.shortcut_twice_button_left_container;
      LinearLayout shortcutTwiceButtonLeftContainer = ViewBindings.findChildViewById(rootView, id);
      if (shortcutTwiceButtonLeftContainer == null) {
        break missingId;
      }

      // Last lookup; if only the right container is missing, the message names
      // shortcut_twice_button_right_container.
      id = R.id.shortcut_twice_button_right_container;
      LinearLayout shortcutTwiceButtonRightContainer = ViewBindings.findChildViewById(rootView, id);
      if (shortcutTwiceButtonRightContainer == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the cast requires a LinearLayout root.
      return new ShortcutTwiceButtonBinding((LinearLayout) rootView, shortcutButtonImage,
          shortcutButtonImage1, shortcutButtonText, shortcutButtonText1,
          binding_shortcutDividerContainer, shortcutTwiceButtonLeftContainer,
          shortcutTwiceButtonRightContainer);
    }
    // id holds the id of the failed lookup when the block was left.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
