/*
 * Binds the list_fragment_container layout to typed fields. inflate builds the view tree from the
 * layout resource and always hands it to bind. bind looks up eight child views by id and builds
 * the binding only when every one is found. At the first missing view, bind stops the lookups and
 * throws a NullPointerException naming that id's resource. The root must be a FrameLayout, because
 * bind casts it without checking. All fields are final and set once in the private constructor, so
 * each binding refers to the views of the single tree it was built from.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.ActionMenuView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;
import com.zalvono.svslib.ui.component.search.SVSSearchView;

public final class ListFragmentContainerBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns the FrameLayout type instead of a
   * plain View.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout emptyStyleContainer;

  @NonNull
  public final FrameLayout loadingStyleContainer;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SVSSearchView searchBar;

  @NonNull
  public final LinearLayout selectionModeBottomBar;

  @NonNull
  public final ActionMenuView selectionModeBottomMenu;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final FrameLayout swipeRefreshLayoutContainer;

  /**
   * Private, so instances come only from bind, after all eight lookups have succeeded.
   */
  private ListFragmentContainerBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout emptyStyleContainer, @NonNull FrameLayout loadingStyleContainer,
      @NonNull RecyclerView recyclerView, @NonNull SVSSearchView searchBar,
      @NonNull LinearLayout selectionModeBottomBar, @NonNull ActionMenuView selectionModeBottomMenu,
      @NonNull SwipeRefreshLayout swipeRefreshLayout,
      @NonNull FrameLayout swipeRefreshLayoutContainer) {
    this.rootView = rootView;
    this.emptyStyleContainer = emptyStyleContainer;
    this.loadingStyleContainer = loadingStyleContainer;
    this.recyclerView = recyclerView;
    this.searchBar = searchBar;
    this.selectionModeBottomBar = selectionModeBottomBar;
    this.selectionModeBottomMenu = selectionModeBottomMenu;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.swipeRefreshLayoutContainer = swipeRefreshLayoutContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListFragmentContainerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating with no parent means the root's layout attributes are not resolved against any
    // container, and the caller must add the returned view itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListFragmentContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach. Attaching happens separately below, so the value
    // passed to bind is the inflated layout root and not the parent, which inflate would return if
    // attachToRoot were true.
    View root = inflater.inflate(R.layout.list_fragment_container, parent, false);
    // When attachToParent is true, parent has to be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListFragmentContainerBinding bind(@NonNull View rootView) {
    // Breaking out of the block reports the id of the first missing view.
    int id;
    // Each step sets id before its search, so when a break leaves the block, id still holds the id
    // that failed. For example, if recycler_view is absent, both containers are found, id becomes
    // R.id.recycler_view, and the break skips the remaining five lookups.
    missingId: {
      id = R.id.empty_style_container;
      FrameLayout emptyStyleContainer = ViewBindings.findChildViewById(rootView, id);
      if (emptyStyleContainer == null) {
        break missingId;
      }

      id = R.id.loading_style_container;
      FrameLayout loadingStyleContainer = ViewBindings.findChildViewById(rootView, id);
      if (loadingStyleContainer == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.search_bar;
      SVSSearchView searchBar = ViewBindings.findChildViewById(rootView, id);
      if (searchBar == null) {
        break missingId;
      }

      id = R.id.selection_mode_bottom_bar;
      LinearLayout selectionModeBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (selectionModeBottomBar == null) {
        break missingId;
      }

      id = R.id.selection_mode_bottom_menu;
      ActionMenuView selectionModeBottomMenu = ViewBindings.findChildViewById(rootView, id);
      if (selectionModeBottomMenu == null) {
        break missingId;
      }

      id = R.id.swipe_refresh_layout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.swipe_refresh_layout_container;
      FrameLayout swipeRefreshLayoutContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayoutContainer == null) {
        break missingId;
      }

      // Reached only after all eight lookups succeed. The cast throws ClassCastException if the
      // layout root is some other view type.
      return new ListFragmentContainerBinding((FrameLayout) rootView, emptyStyleContainer,
          loadingStyleContainer, recyclerView, searchBar, selectionModeBottomBar,
          selectionModeBottomMenu, swipeRefreshLayout, swipeRefreshLayoutContainer);
    }
    // getResourceName turns the integer id into its package:type/entry name, so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
