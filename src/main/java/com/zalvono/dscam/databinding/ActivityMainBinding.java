/*
 * Holds the main screen's view tree, rooted at a DrawerLayout: a content container, a floating
 * player container, a NavigationView, a toolbar with its shadow, a selection-mode toolbar with
 * cancel, select-all and count views, and an included download hint panel exposed through its own
 * binding. bind resolves each child in field order, hands the panel's view to
 * DownloadHintPanelBinding.bind, and throws naming the first id it cannot find.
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
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.navigation.NavigationView;
import com.zalvono.dscam.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final FrameLayout container;

  /**
   * Not a view but the included panel's own binding, so the panel's inner views are reached
   * through that object's fields.
   */
  @NonNull
  public final DownloadHintPanelBinding downloadHintPanel;

  /**
   * The same object as rootView and getRoot; bind takes it from the root by cast rather than by
   * lookup.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final FrameLayout floatingPlayerContainer;

  @NonNull
  public final NavigationView navView;

  @NonNull
  public final TextView selectionModeCancel;

  @NonNull
  public final ImageView selectionModeSelectAll;

  @NonNull
  public final TextView selectionModeSelectedCount;

  @NonNull
  public final LinearLayout selectionModeToolbar;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final View toolbarShadow;

  private ActivityMainBinding(@NonNull DrawerLayout rootView, @NonNull FrameLayout container,
      @NonNull DownloadHintPanelBinding downloadHintPanel, @NonNull DrawerLayout drawerLayout,
      @NonNull FrameLayout floatingPlayerContainer, @NonNull NavigationView navView,
      @NonNull TextView selectionModeCancel, @NonNull ImageView selectionModeSelectAll,
      @NonNull TextView selectionModeSelectedCount, @NonNull LinearLayout selectionModeToolbar,
      @NonNull Toolbar toolbar, @NonNull View toolbarShadow) {
    this.rootView = rootView;
    this.container = container;
    this.downloadHintPanel = downloadHintPanel;
    this.drawerLayout = drawerLayout;
    this.floatingPlayerContainer = floatingPlayerContainer;
    this.navView = navView;
    this.selectionModeCancel = selectionModeCancel;
    this.selectionModeSelectAll = selectionModeSelectAll;
    this.selectionModeSelectedCount = selectionModeSelectedCount;
    this.selectionModeToolbar = selectionModeToolbar;
    this.toolbar = toolbar;
    this.toolbarShadow = toolbarShadow;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false every time; when attachToParent is true, parent must be
    // non-null because addView is called on it before bind.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Needs a DrawerLayout root with every listed id somewhere beneath it.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view for the error below.
    int id;
    missingId: {
      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.download_hint_panel;
      // Looked up as a plain View because the id marks an included layout; its typed children are
      // resolved by the next call.
      View downloadHintPanel = ViewBindings.findChildViewById(rootView, id);
      if (downloadHintPanel == null) {
        break missingId;
      }
      // Any exception raised inside DownloadHintPanelBinding.bind escapes directly, not through
      // the missing-view message below.
      DownloadHintPanelBinding binding_downloadHintPanel = DownloadHintPanelBinding.bind(downloadHintPanel);

      // The drawer is the root itself and findChildViewById searches only beneath it, so it is
      // taken by cast; this cast runs before the remaining lookups, so a non-DrawerLayout root
      // throws ClassCastException even when later ids are also missing.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.floating_player_container;
      FrameLayout floatingPlayerContainer = ViewBindings.findChildViewById(rootView, id);
      if (floatingPlayerContainer == null) {
        break missingId;
      }

      id = R.id.nav_view;
      NavigationView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      id = R.id.selection_mode_cancel;
      TextView selectionModeCancel = ViewBindings.findChildViewById(rootView, id);
      if (selectionModeCancel == null) {
        break missingId;
      }

      id = R.id.selection_mode_select_all;
      ImageView selectionModeSelectAll = ViewBindings.findChildViewById(rootView, id);
      if (selectionModeSelectAll == null) {
        break missingId;
      }

      id = R.id.selection_mode_selected_count;
      TextView selectionModeSelectedCount = ViewBindings.findChildViewById(rootView, id);
      if (selectionModeSelectedCount == null) {
        break missingId;
      }

      id = R.id.selection_mode_toolbar;
      LinearLayout selectionModeToolbar = ViewBindings.findChildViewById(rootView, id);
      if (selectionModeToolbar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_shadow;
      View toolbarShadow = ViewBindings.findChildViewById(rootView, id);
      if (toolbarShadow == null) {
        break missingId;
      }

      // rootView and drawerLayout both receive the same DrawerLayout.
      return new ActivityMainBinding((DrawerLayout) rootView, container, binding_downloadHintPanel,
          drawerLayout, floatingPlayerContainer, navView, selectionModeCancel,
          selectionModeSelectAll, selectionModeSelectedCount, selectionModeToolbar, toolbar,
          toolbarShadow);
    }
    // For example, if only the toolbar were absent, id would hold R.id.toolbar and the message
    // would end with its resource name, package:id/toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
