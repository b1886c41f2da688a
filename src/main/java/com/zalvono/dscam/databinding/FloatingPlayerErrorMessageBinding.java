/*
 * Binds the floating_player_error_message layout, a FrameLayout root with an ImageView and a
 * TextView inside. Unlike bindings that search for every field, it takes
 * floatingPlayerErrorMessage straight from the root, so that field and getRoot refer to one
 * object. inflate creates the tree and bind finds the two children or throws with the missing id's
 * resource name.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;

public final class FloatingPlayerErrorMessageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The root itself, not a child; no lookup is done for it.
   */
  @NonNull
  public final FrameLayout floatingPlayerErrorMessage;

  @NonNull
  public final ImageView floatingPlayerErrorMessageImg;

  @NonNull
  public final TextView floatingPlayerErrorMessageText;

  private FloatingPlayerErrorMessageBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout floatingPlayerErrorMessage,
      @NonNull ImageView floatingPlayerErrorMessageImg,
      @NonNull TextView floatingPlayerErrorMessageText) {
    this.rootView = rootView;
    this.floatingPlayerErrorMessage = floatingPlayerErrorMessage;
    this.floatingPlayerErrorMessageImg = floatingPlayerErrorMessageImg;
    this.floatingPlayerErrorMessageText = floatingPlayerErrorMessageText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FloatingPlayerErrorMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FloatingPlayerErrorMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; attachToParent true with a null parent throws from addView
    // below.
    View root = inflater.inflate(R.layout.floating_player_error_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FloatingPlayerErrorMessageBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id to report it.
    int id;
    // The root cast runs before any search, so a root that is not a FrameLayout fails with
    // ClassCastException even if both children are present.
    missingId: {
      FrameLayout floatingPlayerErrorMessage = (FrameLayout) rootView;

      // The image is checked before the text, so when both are missing the message names
      // floating_player_error_message_img.
      id = R.id.floating_player_error_message_img;
      ImageView floatingPlayerErrorMessageImg = ViewBindings.findChildViewById(rootView, id);
      if (floatingPlayerErrorMessageImg == null) {
        break missingId;
      }

      id = R.id.floating_player_error_message_text;
      TextView floatingPlayerErrorMessageText = ViewBindings.findChildViewById(rootView, id);
      if (floatingPlayerErrorMessageText == null) {
        break missingId;
      }

      // The root is passed twice, as rootView and as floatingPlayerErrorMessage, keeping the two
      // fields identical.
      return new FloatingPlayerErrorMessageBinding((FrameLayout) rootView, floatingPlayerErrorMessage,
          floatingPlayerErrorMessageImg, floatingPlayerErrorMessageText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
