/*
 * Binds the views of the item_camera_list layout to typed fields, so callers reach its children
 * without repeated id lookups. A caller either inflates the layout through an inflate method,
 * which hands the new view to bind, or calls bind on a view it already has. bind finds thirteen
 * children by id in a fixed order and passes them with the root to the private constructor. All
 * fields are final, so an instance stays tied to the one view tree it was bound to.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;

public final class ItemCameraListBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it as a ConstraintLayout so
   * callers need no cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView abnormalEvent;

  @NonNull
  public final ImageView abnormalWarning;

  @NonNull
  public final TextView cameraHost;

  @NonNull
  public final ImageView cameraMore;

  @NonNull
  public final TextView cameraName;

  @NonNull
  public final TextView cameraRecSchedule;

  @NonNull
  public final ImageView cameraSelected;

  @NonNull
  public final ImageView cameraSnapshot;

  @NonNull
  public final ConstraintLayout cameraSnapshotWrapper;

  @NonNull
  public final ImageView imgRec;

  @NonNull
  public final ImageView motionRemind;

  /**
   * Declared as a plain View, so callers get only View methods on it unless they cast.
   */
  @NonNull
  public final View playerListSelectedColorBar;

  @NonNull
  public final TextView recEvent;

  /**
   * Private, so bind is the only way to create an instance, and every argument has already passed
   * its null check there.
   */
  private ItemCameraListBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView abnormalEvent, @NonNull ImageView abnormalWarning,
      @NonNull TextView cameraHost, @NonNull ImageView cameraMore, @NonNull TextView cameraName,
      @NonNull TextView cameraRecSchedule, @NonNull ImageView cameraSelected,
      @NonNull ImageView cameraSnapshot, @NonNull ConstraintLayout cameraSnapshotWrapper,
      @NonNull ImageView imgRec, @NonNull ImageView motionRemind,
      @NonNull View playerListSelectedColorBar, @NonNull TextView recEvent) {
    this.rootView = rootView;
    this.abnormalEvent = abnormalEvent;
    this.abnormalWarning = abnormalWarning;
    this.cameraHost = cameraHost;
    this.cameraMore = cameraMore;
    this.cameraName = cameraName;
    this.cameraRecSchedule = cameraRecSchedule;
    this.cameraSelected = cameraSelected;
    this.cameraSnapshot = cameraSnapshot;
    this.cameraSnapshotWrapper = cameraSnapshotWrapper;
    this.imgRec = imgRec;
    this.motionRemind = motionRemind;
    this.playerListSelectedColorBar = playerListSelectedColorBar;
    this.recEvent = recEvent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCameraListBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a parent and is not attached;
    // the caller must add it to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCameraListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root; attaching is
    // kept false here because inflating with attach set to true would return the parent rather
    // than the new root that bind needs.
    View root = inflater.inflate(R.layout.item_camera_list, parent, false);
    // A true attachToParent with a null parent throws NullPointerException at addView, so a parent
    // is required whenever attaching.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attaching, so if a view is missing the root is already added to the
    // parent when the exception is thrown.
    return bind(root);
  }

  @NonNull
  public static ItemCameraListBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Any failed lookup breaks out of this block, which skips the return and leaves id holding the
    // failing lookup; for example, if camera_name is absent, id is R.id.camera_name and the four
    // views already found are discarded.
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

      id = R.id.camera_selected;
      ImageView cameraSelected = ViewBindings.findChildViewById(rootView, id);
      if (cameraSelected == null) {
        break missingId;
      }

      id = R.id.camera_snapshot;
      ImageView cameraSnapshot = ViewBindings.findChildViewById(rootView, id);
      if (cameraSnapshot == null) {
        break missingId;
      }

      id = R.id.camera_snapshot_wrapper;
      ConstraintLayout cameraSnapshotWrapper = ViewBindings.findChildViewById(rootView, id);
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

      id = R.id.player_list_selected_color_bar;
      View playerListSelectedColorBar = ViewBindings.findChildViewById(rootView, id);
      if (playerListSelectedColorBar == null) {
        break missingId;
      }

      id = R.id.rec_event;
      TextView recEvent = ViewBindings.findChildViewById(rootView, id);
      if (recEvent == null) {
        break missingId;
      }

      // The cast runs only after all lookups succeed; a root that is not a ConstraintLayout throws
      // ClassCastException here.
      return new ItemCameraListBinding((ConstraintLayout) rootView, abnormalEvent, abnormalWarning,
          cameraHost, cameraMore, cameraName, cameraRecSchedule, cameraSelected, cameraSnapshot,
          cameraSnapshotWrapper, imgRec, motionRemind, playerListSelectedColorBar, recEvent);
    }
    // getResourceName gives the id in package:type/entry form, so the message names the entry,
    // such as camera_name, instead of a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is signalled with NullPointerException, so callers that catch other exception
    // types will not intercept it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
