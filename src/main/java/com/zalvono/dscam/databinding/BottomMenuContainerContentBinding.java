/*
 * Binds the bottom_menu_container_content layout, whose root is a custom BottomMenuContainerView
 * holding a title area, a divider, three content containers and a negative button. The layout can
 * be inflated on its own, or bound through BottomMenuBinding.bind, which passes the included view
 * here. bind checks eight ids in a fixed order, then casts the root and builds the holder; the
 * first missing id ends it with a NullPointerException naming that id.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;
import com.zalvono.dscam.views.BottomMenuContainerView;

public final class BottomMenuContainerContentBinding implements ViewBinding {
  /**
   * Typed as the custom BottomMenuContainerView, so getRoot gives callers that view's own methods
   * without a cast.
   */
  @NonNull
  private final BottomMenuContainerView rootView;

  @NonNull
  public final TextView bottomMenuTitle;

  @NonNull
  public final View divider;

  /**
   * The custom, icon and list containers are each looked up separately; bind checks only that they
   * exist, not what they contain.
   */
  @NonNull
  public final FrameLayout layoutCustomContainer;

  @NonNull
  public final LinearLayout layoutIconContainer;

  @NonNull
  public final LinearLayout layoutListContainer;

  /**
   * Declared as a TextView, so the view with this id must be a TextView or one of its subclasses.
   */
  @NonNull
  public final TextView negativeButton;

  @NonNull
  public final ConstraintLayout titleContainer;

  /**
   * titleWrapper and titleContainer are found independently; bind does not check how they are
   * nested.
   */
  @NonNull
  public final LinearLayout titleWrapper;

  private BottomMenuContainerContentBinding(@NonNull BottomMenuContainerView rootView,
      @NonNull TextView bottomMenuTitle, @NonNull View divider,
      @NonNull FrameLayout layoutCustomContainer, @NonNull LinearLayout layoutIconContainer,
      @NonNull LinearLayout layoutListContainer, @NonNull TextView negativeButton,
      @NonNull ConstraintLayout titleContainer, @NonNull LinearLayout titleWrapper) {
    this.rootView = rootView;
    this.bottomMenuTitle = bottomMenuTitle;
    this.divider = divider;
    this.layoutCustomContainer = layoutCustomContainer;
    this.layoutIconContainer = layoutIconContainer;
    this.layoutListContainer = layoutListContainer;
    this.negativeButton = negativeButton;
    this.titleContainer = titleContainer;
    this.titleWrapper = titleWrapper;
  }

  @Override
  @NonNull
  public BottomMenuContainerView getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomMenuContainerContentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root view's layout_ attributes are ignored; a caller must attach the
    // root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomMenuContainerContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the BottomMenuContainerView root that bind casts;
    // a true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.bottom_menu_container_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomMenuContainerContentBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id to report it.
    int id;
    // id always holds the lookup in progress, so after a break it identifies the first missing
    // view. For example, if both divider and title_wrapper are absent, only divider is named.
    missingId: {
      id = R.id.bottom_menu_title;
      TextView bottomMenuTitle = ViewBindings.findChildViewById(rootView, id);
      if (bottomMenuTitle == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.layout_custom_container;
      FrameLayout layoutCustomContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutCustomContainer == null) {
        break missingId;
      }

      id = R.id.layout_icon_container;
      LinearLayout layoutIconContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutIconContainer == null) {
        break missingId;
      }

      id = R.id.layout_list_container;
      LinearLayout layoutListContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutListContainer == null) {
        break missingId;
      }

      id = R.id.negative_button;
      TextView negativeButton = ViewBindings.findChildViewById(rootView, id);
      if (negativeButton == null) {
        break missingId;
      }

      id = R.id.title_container;
      ConstraintLayout titleContainer = ViewBindings.findChildViewById(rootView, id);
      if (titleContainer == null) {
        break missingId;
      }

      id = R.id.title_wrapper;
      LinearLayout titleWrapper = ViewBindings.findChildViewById(rootView, id);
      if (titleWrapper == null) {
        break missingId;
      }

      // Reached only after all eight lookups succeed; a root of any other type fails the cast with
      // ClassCastException.
      return new BottomMenuContainerContentBinding((BottomMenuContainerView) rootView,
          bottomMenuTitle, divider, layoutCustomContainer, layoutIconContainer, layoutListContainer,
          negativeButton, titleContainer, titleWrapper);
    }
    // Converts the failed id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
