/*
 * Binds the item_edittext_list layout, a FrameLayout root holding a clear button, an editable text
 * field, two option button containers and a swipeable container, to typed fields. inflate builds
 * the view tree and passes it to bind, which looks up the five children in a fixed order and
 * throws with the id's resource name as soon as one is absent.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;

public final class ItemEdittextListBinding implements ViewBinding {
  /**
   * Exposed through getRoot with its FrameLayout type, so callers can use it as that type without
   * a cast.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton clear;

  @NonNull
  public final EditText itemText;

  @NonNull
  public final LinearLayout leftOptionButtonContainer;

  @NonNull
  public final LinearLayout rightOptionButtonContainer;

  @NonNull
  public final FrameLayout swipeableContainer;

  /**
   * Only bind calls this, after every lookup has returned non-null.
   */
  private ItemEdittextListBinding(@NonNull FrameLayout rootView, @NonNull ImageButton clear,
      @NonNull EditText itemText, @NonNull LinearLayout leftOptionButtonContainer,
      @NonNull LinearLayout rightOptionButtonContainer,
      @NonNull FrameLayout swipeableContainer) {
    this.rootView = rootView;
    this.clear = clear;
    this.itemText = itemText;
    this.leftOptionButtonContainer = leftOptionButtonContainer;
    this.rightOptionButtonContainer = rightOptionButtonContainer;
    this.swipeableContainer = swipeableContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEdittextListBinding inflate(@NonNull LayoutInflater inflater) {
    // The root is neither attached nor given layout params from a parent, so the caller must place
    // it in a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEdittextListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to produce layout params for the root; attaching is done separately
    // so that the returned view is the item itself, not the parent.
    View root = inflater.inflate(R.layout.item_edittext_list, parent, false);
    // A null parent with attachToParent set to true fails at addView with NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEdittextListBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // A null result breaks out with id still set to the failing lookup; if item_text is missing,
    // id is R.id.item_text and the clear button already found is dropped.
    missingId: {
      id = R.id.clear;
      ImageButton clear = ViewBindings.findChildViewById(rootView, id);
      if (clear == null) {
        break missingId;
      }

      id = R.id.item_text;
      EditText itemText = ViewBindings.findChildViewById(rootView, id);
      if (itemText == null) {
        break missingId;
      }

      id = R.id.left_option_button_container;
      LinearLayout leftOptionButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (leftOptionButtonContainer == null) {
        break missingId;
      }

      id = R.id.right_option_button_container;
      LinearLayout rightOptionButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (rightOptionButtonContainer == null) {
        break missingId;
      }

      id = R.id.swipeable_container;
      FrameLayout swipeableContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeableContainer == null) {
        break missingId;
      }

      // Runs only when all five views exist; a root that is not a FrameLayout throws
      // ClassCastException.
      return new ItemEdittextListBinding((FrameLayout) rootView, clear, itemText,
          leftOptionButtonContainer, rightOptionButtonContainer, swipeableContainer);
    }
    // Turns the failing id into its package:type/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
