/*
 * Binds the item_camera_grid layout: a LinearLayout root and fourteen required descendants, made
 * up of five TextViews, five ImageViews, two plain Views, one ConstraintLayout and one
 * FrameLayout. Each inflate overload inflates the layout and hands the root to bind. bind looks
 * every child up by id in a fixed order and throws a NullPointerException with the name of the
 * first missing id. Otherwise it returns a binding whose fourteen public fields never change
 * afterwards.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;

public final class ItemCameraGridBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView abnormalEvent;

  @NonNull
  public final ImageView abnormalWarning;

  /**
   * Typed as plain View, as is split, so any view class with this id satisfies bind, and callers
   * get only View methods unless they cast.
   */
  @NonNull
  public final View bottomBorder;

  @NonNull
  public final ConstraintLayout cameraGridViewLayout;

  @NonNull
  public final TextView cameraHost;

  @NonNull
  public final ImageView cameraMore;

  @NonNull
  public final TextView cameraName;

  @NonNull
  public final TextView cameraRecSchedule;

  /**
   * R.id.camera_snapshot is also used by the add-list binding, which expects an ImageFilterView
   * there. The id alone does not fix the class; each binding checks the view against its own
   * layout.
   */
  @NonNull
  public final ImageView cameraSnapshot;

  @NonNull
  public final FrameLayout cameraSnapshotWrapper;

  @NonNull
  public final ImageView imgRec;

  @NonNull
  public final ImageView motionRemind;

  @NonNull
  public final TextView recEvent;

  @NonNull
  public final View split;

  /**
   * Private; the only caller is bind, after all fourteen lookups have returned non-null views.
   */
  private ItemCameraGridBinding(@NonNull LinearLayout rootView, @NonNull TextView abnormalEvent,
      @NonNull ImageView abnormalWarning, @NonNull View bottomBorder,
      @NonNull ConstraintLayout cameraGridViewLayout, @NonNull TextView cameraHost,
      @NonNull ImageView cameraMore, @NonNull TextView cameraName,
      @NonNull TextView cameraRecSchedule, @NonNull ImageView cameraSnapshot,
      @NonNull FrameLayout cameraSnapshotWrapper, @NonNull ImageView imgRec,
      @NonNull ImageView motionRemind, @NonNull TextView recEvent, @NonNull View split) {
    this.rootView = rootView;
    this.abnormalEvent = abnormalEvent;
    this.abnormalWarning = abnormalWarning;
    this.bottomBorder = bottomBorder;
    this.cameraGridViewLayout = cameraGridViewLayout;
    this.cameraHost = cameraHost;
    this.cameraMore = cameraMore;
    this.cameraName = cameraName;
    this.cameraRecSchedule = cameraRecSchedule;
    this.cameraSnapshot = cameraSnapshot;
    this.cameraSnapshotWrapper = cameraSnapshotWrapper;
    this.imgRec = imgRec;
    this.motionRemind = motionRemind;
    this.recEvent = recEvent;
    this.split = split;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCameraGridBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false), which leaves the caller to attach getRoot to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCameraGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false returns the item's own root rather than parent, which
    // is what bind must receive.
    View root = inflater.inflate(R.layout.item_camera_grid, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, otherwise addView throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCameraGridBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // If both img_rec and split are absent, the lookups through camera_snapshot_wrapper succeed,
    // id becomes R.id.img_rec, and the exception names img_rec; split is never checked.
    missingId: {
      id = R.id.abnormal_event;
      TextView abnormalEvent = ViewBindings.findChildViewById(rootView, id);
      if (abnormalEvent == null) {
        break missingId;
      }

      id = R.id.abnormal_warning;
      ImageView abnormalWarning = ViewBindings.findChildViewById(rootView, id);
      if (abnormalWarning == null) {
        break missingId;
      }

      id = R.id.bottom_border;
      View bottomBorder = ViewBindings.findChildViewById(rootView, id);
      if (bottomBorder == null) {
        break missingId;
      }

      id = R.id.camera_grid_view_layout;
      ConstraintLayout cameraGridViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (cameraGridViewLayout == null) {
        break missingId;
      }

      id = R.id.camera_host;
      TextView cameraHost = ViewBindings.findChildViewById(rootView, id);
      if (cameraHost == null) {
        break missingId;
      }

      id = R.id.camera_more;
      ImageView cameraMore = ViewBindings.findChildViewById(rootView, id);
      if (cameraMore == null) {
        break missingId;
      }

      id = R.id.camera_name;
      TextView cameraName = ViewBindings.findChildViewById(rootView, id);
      if (cameraName == null) {
        break missingId;
      }

      id = R.id.camera_rec_schedule;
      TextView cameraRecSchedule = ViewBindings.findChildViewById(rootView, id);
      if (cameraRecSchedule == null) {
        break missingId;
      }

      id = R.id.camera_snapshot;
      ImageView cameraSnapshot = ViewBindings.findChildViewById(rootView, id);
      if (cameraSnapshot == null) {
        break missingId;
      }

      id = R.id.camera_snapshot_wrapper;
      FrameLayout cameraSnapshotWrapper = ViewBindings.findChildViewById(rootView, id);
      if (cameraSnapshotWrapper == null) {
        break missingId;
      }

      id = R.id.img_rec;
      ImageView imgRec = ViewBindings.findChildViewById(rootView, id);
      if (imgRec == null) {
        break missingId;
      }

      id = R.id.motion_remind;
      ImageView motionRemind = ViewBindings.findChildViewById(rootView, id);
      if (motionRemind == null) {
        break missingId;
      }

      id = R.id.rec_event;
      TextView recEvent = ViewBindings.findChildViewById(rootView, id);
      if (recEvent == null) {
        break missingId;
      }

      id = R.id.split;
      View split = ViewBindings.findChildViewById(rootView, id);
      if (split == null) {
        break missingId;
      }

      // The cast to LinearLayout throws ClassCastException for any other root class, and it runs
      // only after every child was found.
      return new ItemCameraGridBinding((LinearLayout) rootView, abnormalEvent, abnormalWarning,
          bottomBorder, cameraGridViewLayout, cameraHost, cameraMore, cameraName, cameraRecSchedule,
          cameraSnapshot, cameraSnapshotWrapper, imgRec, motionRemind, recEvent, split);
    }
    // Reached only through a break, so id names the failing lookup; getResourceName gives its
    // package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
