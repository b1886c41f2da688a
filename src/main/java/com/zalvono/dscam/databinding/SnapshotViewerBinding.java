/*
 * Gathers the snapshot viewer screen's views into thirteen public fields so screen code can reach
 * them directly. These include the toolbar, the title texts, the action containers and the
 * full-size and thumbnail lists. inflate creates the layout detached, adds it to a parent only on
 * request, and passes the new root to bind. bind resolves each id in turn and throws with the name
 * of the first missing one. The root must be a FrameLayout: getRoot returns it, and it is also
 * stored as snapshotViewerTotalContainer.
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
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;
import com.zalvono.dscam.snapshot.SnapshotViewerFullViewList;
import com.zalvono.dscam.snapshot.SnapshotViewerThumbnailViewList;

public final class SnapshotViewerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout snapshotActionBottomContainer;

  @NonNull
  public final ActionMenuView snapshotActionBottomMenu;

  @NonNull
  public final FrameLayout snapshotActionTopContainer;

  @NonNull
  public final ConstraintLayout snapshotViewerBodyContainer;

  @NonNull
  public final SnapshotViewerFullViewList snapshotViewerFullViewList;

  @NonNull
  public final ConstraintLayout snapshotViewerHeaderContainer;

  @NonNull
  public final TextView snapshotViewerSubTitle;

  @NonNull
  public final SnapshotViewerThumbnailViewList snapshotViewerThumbnailViewList;

  @NonNull
  public final TextView snapshotViewerTitle;

  @NonNull
  public final LinearLayout snapshotViewerTitleContainer;

  @NonNull
  public final Toolbar snapshotViewerToolbar;

  /**
   * Refers to the root FrameLayout itself rather than a child, so bind fills it by casting
   * rootView instead of by lookup.
   */
  @NonNull
  public final FrameLayout snapshotViewerTotalContainer;

  @NonNull
  public final View toolbarShadow;

  private SnapshotViewerBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout snapshotActionBottomContainer,
      @NonNull ActionMenuView snapshotActionBottomMenu,
      @NonNull FrameLayout snapshotActionTopContainer,
      @NonNull ConstraintLayout snapshotViewerBodyContainer,
      @NonNull SnapshotViewerFullViewList snapshotViewerFullViewList,
      @NonNull ConstraintLayout snapshotViewerHeaderContainer,
      @NonNull TextView snapshotViewerSubTitle,
      @NonNull SnapshotViewerThumbnailViewList snapshotViewerThumbnailViewList,
      @NonNull TextView snapshotViewerTitle, @NonNull LinearLayout snapshotViewerTitleContainer,
      @NonNull Toolbar snapshotViewerToolbar, @NonNull FrameLayout snapshotViewerTotalContainer,
      @NonNull View toolbarShadow) {
    this.rootView = rootView;
    this.snapshotActionBottomContainer = snapshotActionBottomContainer;
    this.snapshotActionBottomMenu = snapshotActionBottomMenu;
    this.snapshotActionTopContainer = snapshotActionTopContainer;
    this.snapshotViewerBodyContainer = snapshotViewerBodyContainer;
    this.snapshotViewerFullViewList = snapshotViewerFullViewList;
    this.snapshotViewerHeaderContainer = snapshotViewerHeaderContainer;
    this.snapshotViewerSubTitle = snapshotViewerSubTitle;
    this.snapshotViewerThumbnailViewList = snapshotViewerThumbnailViewList;
    this.snapshotViewerTitle = snapshotViewerTitle;
    this.snapshotViewerTitleContainer = snapshotViewerTitleContainer;
    this.snapshotViewerToolbar = snapshotViewerToolbar;
    this.snapshotViewerTotalContainer = snapshotViewerTotalContainer;
    this.toolbarShadow = toolbarShadow;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SnapshotViewerBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds a detached view. With a null parent, no container supplies layout params and nothing
    // is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SnapshotViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false, so the inflater returns the layout's own root rather than
    // parent. A given parent still supplies layout params.
    View root = inflater.inflate(R.layout.snapshot_viewer, parent, false);
    // Adding the view here keeps root as the bound view whether or not it is attached. Passing
    // true requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SnapshotViewerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in this fixed order, and id is set before each one. On a null result, id is left
    // holding the missing view's id. If both the title and the toolbar were missing, only
    // snapshot_viewer_title would be reported, because it is checked first.
    missingId: {
      id = R.id.snapshot_action_bottom_container;
      FrameLayout snapshotActionBottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (snapshotActionBottomContainer == null) {
        break missingId;
      }

      id = R.id.snapshot_action_bottom_menu;
      ActionMenuView snapshotActionBottomMenu = ViewBindings.findChildViewById(rootView, id);
      if (snapshotActionBottomMenu == null) {
        break missingId;
      }

      id = R.id.snapshot_action_top_container;
      FrameLayout snapshotActionTopContainer = ViewBindings.findChildViewById(rootView, id);
      if (snapshotActionTopContainer == null) {
        break missingId;
      }

      id = R.id.snapshot_viewer_body_container;
      ConstraintLayout snapshotViewerBodyContainer = ViewBindings.findChildViewById(rootView, id);
      if (snapshotViewerBodyContainer == null) {
        break missingId;
      }

      id = R.id.snapshot_viewer_full_view_list;
      SnapshotViewerFullViewList snapshotViewerFullViewList = ViewBindings.findChildViewById(rootView, id);
      if (snapshotViewerFullViewList == null) {
        break missingId;
      }

      id = R.id.snapshot_viewer_header_container;
      ConstraintLayout snapshotViewerHeaderContainer = ViewBindings.findChildViewById(rootView, id);
      if (snapshotViewerHeaderContainer == null) {
        break missingId;
      }

      id = R.id.snapshot_viewer_sub_title;
      TextView snapshotViewerSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (snapshotViewerSubTitle == null) {
        break missingId;
      }

      id = R.id.snapshot_viewer_thumbnail_view_list;
      SnapshotViewerThumbnailViewList snapshotViewerThumbnailViewList = ViewBindings.findChildViewById(rootView, id);
      if (snapshotViewerThumbnailViewList == null) {
        break missingId;
      }

      id = R.id.snapshot_viewer_title;
      TextView snapshotViewerTitle = ViewBindings.findChildViewById(rootView, id);
      if (snapshotViewerTitle == null) {
        break missingId;
      }

      id = R.id.snapshot_viewer_title_container;
      LinearLayout snapshotViewerTitleContainer = ViewBindings.findChildViewById(rootView, id);
      if (snapshotViewerTitleContainer == null) {
        break missingId;
      }

      id = R.id.snapshot_viewer_toolbar;
      Toolbar snapshotViewerToolbar = ViewBindings.findChildViewById(rootView, id);
      if (snapshotViewerToolbar == null) {
        break missingId;
      }

      // findChildViewById searches only below rootView, and this id belongs to the root, so the
      // root is reused by a cast. A root that is not a FrameLayout fails here with
      // ClassCastException, after the toolbar check but before toolbar_shadow.
      FrameLayout snapshotViewerTotalContainer = (FrameLayout) rootView;

      id = R.id.toolbar_shadow;
      View toolbarShadow = ViewBindings.findChildViewById(rootView, id);
      if (toolbarShadow == null) {
        break missingId;
      }

      // Every lookup succeeded. The root is cast again for the root field, so rootView and
      // snapshotViewerTotalContainer point to the same view.
      return new SnapshotViewerBinding((FrameLayout) rootView, snapshotActionBottomContainer,
          snapshotActionBottomMenu, snapshotActionTopContainer, snapshotViewerBodyContainer,
          snapshotViewerFullViewList, snapshotViewerHeaderContainer, snapshotViewerSubTitle,
          snapshotViewerThumbnailViewList, snapshotViewerTitle, snapshotViewerTitleContainer,
          snapshotViewerToolbar, snapshotViewerTotalContainer, toolbarShadow);
    }
    // Reached only through a break. getResourceName turns the stored numeric id into its
    // package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
