/*
 * Builds a typed holder for the refresh list layout, whose views are a search bar, a search result
 * row, a selection-mode bottom bar and menu, a swipe-to-refresh layout with its container, and two
 * nested bindings for the empty-state and loading views. The layout has no root of its own here:
 * inflate adds it straight into the caller's parent, and bind then searches that parent for the
 * ten child ids. Each lookup must succeed in the fixed order in bind, or a NullPointerException
 * names the first id that was not found. The binding keeps final references only, so it reflects
 * the tree as it was when bind ran.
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
import androidx.appcompat.widget.ActionMenuView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;
import com.zalvono.svslib.ui.component.search.SVSSearchView;

public final class RefreshListViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final EmptyStyleViewBinding emptyStyleView;

  @NonNull
  public final LoadingProgressViewBinding loadingProgressView;

  @NonNull
  public final SVSSearchView searchBar;

  @NonNull
  public final ImageView searchResultBtnCancel;

  @NonNull
  public final ConstraintLayout searchResultLayout;

  @NonNull
  public final TextView searchResultText;

  @NonNull
  public final LinearLayout selectionModeBottomBar;

  @NonNull
  public final ActionMenuView selectionModeBottomMenu;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final FrameLayout swipeRefreshLayoutContainer;

  private RefreshListViewBinding(@NonNull View rootView,
      @NonNull EmptyStyleViewBinding emptyStyleView,
      @NonNull LoadingProgressViewBinding loadingProgressView,
      @NonNull SVSSearchView searchBar, @NonNull ImageView searchResultBtnCancel,
      @NonNull ConstraintLayout searchResultLayout, @NonNull TextView searchResultText,
      @NonNull LinearLayout selectionModeBottomBar,
      @NonNull ActionMenuView selectionModeBottomMenu,
      @NonNull SwipeRefreshLayout swipeRefreshLayout,
      @NonNull FrameLayout swipeRefreshLayoutContainer) {
    this.rootView = rootView;
    this.emptyStyleView = emptyStyleView;
    this.loadingProgressView = loadingProgressView;
    this.searchBar = searchBar;
    this.searchResultBtnCancel = searchResultBtnCancel;
    this.searchResultLayout = searchResultLayout;
    this.searchResultText = searchResultText;
    this.selectionModeBottomBar = selectionModeBottomBar;
    this.selectionModeBottomMenu = selectionModeBottomMenu;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.swipeRefreshLayoutContainer = swipeRefreshLayoutContainer;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Unlike most bindings there is no attachToParent flag, because the inflated views always become
   * children of parent and the binding is rooted at parent.
   */
  @NonNull
  public static RefreshListViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Fails with a message naming the argument before inflating, since a null parent would leave
    // nothing to attach to or search.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument LayoutInflater.inflate attaches the new views to a non-null parent, and its
    // return value is not needed because bind searches parent directly.
    inflater.inflate(R.layout.refresh_list_view, parent);
    return RefreshListViewBinding.bind(parent);
  }

  /**
   * Finds each required view by id with ViewBindings.findChildViewById, which returns null when no
   * descendant has that id, and passes the two included views through their own bind methods.
   */
  @NonNull
  public static RefreshListViewBinding bind(@NonNull View rootView) {
    // Any missing view breaks out; the id last looked up is reported.
    int id;
    // Breaking out of this labelled block is the single failure path; falling through to the
    // return inside means every lookup found its view.
    missingId: {
      id = R.id.empty_style_view;
      View emptyStyleView = ViewBindings.findChildViewById(rootView, id);
      if (emptyStyleView == null) {
        break missingId;
      }
      // A missing view inside the included layout throws from the nested bind with that inner id,
      // not from this method.
      EmptyStyleViewBinding binding_emptyStyleView = EmptyStyleViewBinding.bind(emptyStyleView);

      id = R.id.loading_progress_view;
      View loadingProgressView = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgressView == null) {
        break missingId;
      }
      LoadingProgressViewBinding binding_loadingProgressView = LoadingProgressViewBinding.bind(loadingProgressView);

      id = R.id.search_bar;
      SVSSearchView searchBar = ViewBindings.findChildViewById(rootView, id);
      if (searchBar == null) {
        break missingId;
      }

      id = R.id.search_result_btn_cancel;
      ImageView searchResultBtnCancel = ViewBindings.findChildViewById(rootView, id);
      if (searchResultBtnCancel == null) {
        break missingId;
      }

      id = R.id.search_result_layout;
      ConstraintLayout searchResultLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchResultLayout == null) {
        break missingId;
      }

      id = R.id.search_result_text;
      TextView searchResultText = ViewBindings.findChildViewById(rootView, id);
      if (searchResultText == null) {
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

      // Reached only after all ten lookups returned non-null, matching the constructor's argument
      // order.
      return new RefreshListViewBinding(rootView, binding_emptyStyleView,
          binding_loadingProgressView, searchBar, searchResultBtnCancel, searchResultLayout,
          searchResultText, selectionModeBottomBar, selectionModeBottomMenu, swipeRefreshLayout,
          swipeRefreshLayoutContainer);
    }
    // id still holds the id that failed: if the search bar is absent, id was last set to
    // R.id.search_bar, so the message ends with that resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
