/*
 * Binds the removable swipe list header: a FrameLayout root holding a delete button wrapper, with
 * its icon and text, next to the swipeable container and title. These field names match the plain
 * swipe header binding, plus three delete views. inflate creates the view detached, adds it to a
 * parent only when asked, and then binds it. bind checks the five child ids in a fixed order and
 * throws with the name of the first missing one. The root must be a FrameLayout for the cast to
 * succeed.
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

public final class SwipeListRemovableHeaderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout deleteButtonWrapper;

  @NonNull
  public final ImageView deleteIcon;

  @NonNull
  public final TextView deleteText;

  @NonNull
  public final FrameLayout swipeableContainer;

  @NonNull
  public final TextView swipeableTitle;

  private SwipeListRemovableHeaderBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout deleteButtonWrapper, @NonNull ImageView deleteIcon,
      @NonNull TextView deleteText, @NonNull FrameLayout swipeableContainer,
      @NonNull TextView swipeableTitle) {
    this.rootView = rootView;
    this.deleteButtonWrapper = deleteButtonWrapper;
    this.deleteIcon = deleteIcon;
    this.deleteText = deleteText;
    this.swipeableContainer = swipeableContainer;
    this.swipeableTitle = swipeableTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SwipeListRemovableHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SwipeListRemovableHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater returns the layout's own root because attachToRoot is false. A true
    // attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.swipe_list_removable_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SwipeListRemovableHeaderBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The delete views are resolved before the swipeable views. If both delete_icon and
    // swipeable_title were absent, only delete_icon would be reported, since the first null breaks
    // out with id still set to it.
    missingId: {
      id = R.id.delete_button_wrapper;
      FrameLayout deleteButtonWrapper = ViewBindings.findChildViewById(rootView, id);
      if (deleteButtonWrapper == null) {
        break missingId;
      }

      id = R.id.delete_icon;
      ImageView deleteIcon = ViewBindings.findChildViewById(rootView, id);
      if (deleteIcon == null) {
        break missingId;
      }

      id = R.id.delete_text;
      TextView deleteText = ViewBindings.findChildViewById(rootView, id);
      if (deleteText == null) {
        break missingId;
      }

      // These two ids match the plain swipe header binding, so code that uses only the container
      // and title fields can work with either layout.
      id = R.id.swipeable_container;
      FrameLayout swipeableContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeableContainer == null) {
        break missingId;
      }

      id = R.id.swipeable_title;
      TextView swipeableTitle = ViewBindings.findChildViewById(rootView, id);
      if (swipeableTitle == null) {
        break missingId;
      }

      // All five children were found. The root is then cast to FrameLayout, so a different root
      // type throws ClassCastException even though every lookup passed.
      return new SwipeListRemovableHeaderBinding((FrameLayout) rootView, deleteButtonWrapper,
          deleteIcon, deleteText, swipeableContainer, swipeableTitle);
    }
    // Runs only after a break; the stored id is turned into its resource name for the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
