/*
 * Wraps a one-button shortcut layout: a LinearLayout root with an image, a text, an included
 * divider and a button container. inflate builds it detached and may add it to a parent, and bind
 * then finds the four children in order. The divider is bound through
 * ShortcutPanelDividerBinding.bind, so its own child is required too. The first missing id is
 * reported in a NullPointerException.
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

public final class ShortcutSingleButtonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView shortcutButtonImage;

  @NonNull
  public final TextView shortcutButtonText;

  /**
   * Nested binding whose root is the view found by the divider container id; its shortcutDivider
   * child is reached through it.
   */
  @NonNull
  public final ShortcutPanelDividerBinding shortcutDividerContainer;

  @NonNull
  public final LinearLayout shortcutSingleButtonContainer;

  private ShortcutSingleButtonBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView shortcutButtonImage, @NonNull TextView shortcutButtonText,
      @NonNull ShortcutPanelDividerBinding shortcutDividerContainer,
      @NonNull LinearLayout shortcutSingleButtonContainer) {
    this.rootView = rootView;
    this.shortcutButtonImage = shortcutButtonImage;
    this.shortcutButtonText = shortcutButtonText;
    this.shortcutDividerContainer = shortcutDividerContainer;
    this.shortcutSingleButtonContainer = shortcutSingleButtonContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShortcutSingleButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShortcutSingleButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Created without attaching so parent only supplies layout params; parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.shortcut_single_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Runs the lookups in a set order, image, text, divider, then container, so the reported id is
   * the earliest missing one in that order.
   */
  @NonNull
  public static ShortcutSingleButtonBinding bind(@NonNull View rootView) {
    // Any missing view breaks out; the id last looked up is reported.
    int id;
    missingId: {
      id = R.id.shortcut_button_image;
      ImageView shortcutButtonImage = ViewBindings.findChildViewById(rootView, id);
      if (shortcutButtonImage == null) {
        break missingId;
      }

      id = R.id.shortcut_button_text;
      TextView shortcutButtonText = ViewBindings.findChildViewById(rootView, id);
      if (shortcutButtonText == null) {
        break missingId;
      }

      id = R.id.shortcut_divider_container;
      View shortcutDividerContainer = ViewBindings.findChildViewById(rootView, id);
      if (shortcutDividerContainer == null) {
        break missingId;
      }
      // Throws from the divider binding if the included view lacks its own child, or
      // ClassCastException if it is not a LinearLayout.
      ShortcutPanelDividerBinding binding_shortcutDividerContainer = ShortcutPanelDividerBinding.bind(shortcutDividerContainer);

      id = R.id.shortcut_single_button_container;
      LinearLayout shortcutSingleButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (shortcutSingleButtonContainer == null) {
        break missingId;
      }

      // Cast requires the layout root to be a LinearLayout.
      return new ShortcutSingleButtonBinding((LinearLayout) rootView, shortcutButtonImage,
          shortcutButtonText, binding_shortcutDividerContainer, shortcutSingleButtonContainer);
    }
    // id was set just before the failed lookup, so it names that view's resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
