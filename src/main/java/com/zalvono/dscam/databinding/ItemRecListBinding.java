/*
 * Binds one item_rec_list row, a ConstraintLayout with sixteen child views: four text labels,
 * seven images, a nested snapshot wrapper and four plain Views. inflate creates the row and
 * forwards it to bind, which checks the sixteen ids one by one in a fixed order and constructs the
 * binding only after all of them resolve. The first absent id ends the search and is reported in a
 * NullPointerException, and the views after it are never looked up. Fields are public and final,
 * so adapters read them directly, and the bound views cannot change after binding.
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

public final class ItemRecListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView eventCamName;

  @NonNull
  public final TextView eventDate;

  @NonNull
  public final TextView eventDuration;

  @NonNull
  public final ImageView eventIconDualRecord;

  @NonNull
  public final ImageView eventIconInstantSearch;

  @NonNull
  public final ImageView eventIconLock;

  @NonNull
  public final ImageView eventListNext;

  @NonNull
  public final ImageView eventRec;

  @NonNull
  public final ImageView eventSelected;

  @NonNull
  public final ImageView eventSnapshot;

  /**
   * A nested ConstraintLayout found by id, unlike rootView, which is the row itself; both have the
   * same type, so keep them apart when wiring.
   */
  @NonNull
  public final ConstraintLayout eventSnapshotWrapper;

  @NonNull
  public final TextView eventStartDate;

  /**
   * This and the next three fields are typed View, so bind accepts any widget under their ids and
   * checks only that they are present.
   */
  @NonNull
  public final View playerListProgress;

  @NonNull
  public final View playerListProgressBg;

  @NonNull
  public final View playerListSelectedColorBar;

  @NonNull
  public final View snapshotEmptyBorder;

  /**
   * Parameters follow the field declaration order; several share a type (seven ImageViews, four
   * Views), so arguments passed in the wrong order still compile but bind the wrong views.
   */
  private ItemRecListBinding(@NonNull ConstraintLayout rootView, @NonNull TextView eventCamName,
      @NonNull TextView eventDate, @NonNull TextView eventDuration,
      @NonNull ImageView eventIconDualRecord, @NonNull ImageView eventIconInstantSearch,
      @NonNull ImageView eventIconLock, @NonNull ImageView eventListNext,
      @NonNull ImageView eventRec, @NonNull ImageView eventSelected,
      @NonNull ImageView eventSnapshot, @NonNull ConstraintLayout eventSnapshotWrapper,
      @NonNull TextView eventStartDate, @NonNull View playerListProgress,
      @NonNull View playerListProgressBg, @NonNull View playerListSelectedColorBar,
      @NonNull View snapshotEmptyBorder) {
    this.rootView = rootView;
    this.eventCamName = eventCamName;
    this.eventDate = eventDate;
    this.eventDuration = eventDuration;
    this.eventIconDualRecord = eventIconDualRecord;
    this.eventIconInstantSearch = eventIconInstantSearch;
    this.eventIconLock = eventIconLock;
    this.eventListNext = eventListNext;
    this.eventRec = eventRec;
    this.eventSelected = eventSelected;
    this.eventSnapshot = eventSnapshot;
    this.eventSnapshotWrapper = eventSnapshotWrapper;
    this.eventStartDate = eventStartDate;
    this.playerListProgress = playerListProgress;
    this.playerListProgressBg = playerListProgressBg;
    this.playerListSelectedColorBar = playerListSelectedColorBar;
    this.snapshotEmptyBorder = snapshotEmptyBorder;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRecListBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation with no parent and no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRecListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_rec_list, parent, false);
    // The row is added only after inflating with attachToRoot false, so bind receives the row
    // root; a true flag needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRecListBinding bind(@NonNull View rootView) {
    // On the first missing view, break out of the block with its id left in 'id'.
    int id;
    missingId: {
      id = R.id.event_cam_name;
      // Each lookup is generic, so a view of an unexpected class under its id throws
      // ClassCastException at the assignment instead of taking the missing-id path.
      TextView eventCamName = ViewBindings.findChildViewById(rootView, id);
      if (eventCamName == null) {
        break missingId;
      }

      id = R.id.event_date;
      TextView eventDate = ViewBindings.findChildViewById(rootView, id);
      if (eventDate == null) {
        break missingId;
      }

      id = R.id.event_duration;
      TextView eventDuration = ViewBindings.findChildViewById(rootView, id);
      if (eventDuration == null) {
        break missingId;
      }

      id = R.id.event_icon_dual_record;
      ImageView eventIconDualRecord = ViewBindings.findChildViewById(rootView, id);
      if (eventIconDualRecord == null) {
        break missingId;
      }

      id = R.id.event_icon_instant_search;
      ImageView eventIconInstantSearch = ViewBindings.findChildViewById(rootView, id);
      if (eventIconInstantSearch == null) {
        break missingId;
      }

      id = R.id.event_icon_lock;
      ImageView eventIconLock = ViewBindings.findChildViewById(rootView, id);
      if (eventIconLock == null) {
        break missingId;
      }

      id = R.id.event_list_next;
      ImageView eventListNext = ViewBindings.findChildViewById(rootView, id);
      if (eventListNext == null) {
        break missingId;
      }

      // Eighth of the sixteen lookups: if event_rec and snapshot_empty_border are both absent, the
      // exception names only event_rec, because the break skips every lookup after it.
      id = R.id.event_rec;
      ImageView eventRec = ViewBindings.findChildViewById(rootView, id);
      if (eventRec == null) {
        break missingId;
      }

      id = R.id.event_selected;
      ImageView eventSelected = ViewBindings.findChildViewById(rootView, id);
      if (eventSelected == null) {
        break missingId;
      }

      id = R.id.event_snapshot;
      ImageView eventSnapshot = ViewBindings.findChildViewById(rootView, id);
      if (eventSnapshot == null) {
        break missingId;
      }

      id = R.id.event_snapshot_wrapper;
      // Found by searching beneath the root, so it must be a descendant; a root carrying this id
      // would not match.
      ConstraintLayout eventSnapshotWrapper = ViewBindings.findChildViewById(rootView, id);
      if (eventSnapshotWrapper == null) {
        break missingId;
      }

      id = R.id.event_start_date;
      TextView eventStartDate = ViewBindings.findChildViewById(rootView, id);
      if (eventStartDate == null) {
        break missingId;
      }

      id = R.id.player_list_progress;
      View playerListProgress = ViewBindings.findChildViewById(rootView, id);
      if (playerListProgress == null) {
        break missingId;
      }

      id = R.id.player_list_progress_bg;
      View playerListProgressBg = ViewBindings.findChildViewById(rootView, id);
      if (playerListProgressBg == null) {
        break missingId;
      }

      id = R.id.player_list_selected_color_bar;
      View playerListSelectedColorBar = ViewBindings.findChildViewById(rootView, id);
      if (playerListSelectedColorBar == null) {
        break missingId;
      }

      id = R.id.snapshot_empty_border;
      View snapshotEmptyBorder = ViewBindings.findChildViewById(rootView, id);
      if (snapshotEmptyBorder == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups returned non-null; the arguments must stay in the
      // constructor's parameter order.
      return new ItemRecListBinding((ConstraintLayout) rootView, eventCamName, eventDate,
          eventDuration, eventIconDualRecord, eventIconInstantSearch, eventIconLock, eventListNext,
          eventRec, eventSelected, eventSnapshot, eventSnapshotWrapper, eventStartDate,
          playerListProgress, playerListProgressBg, playerListSelectedColorBar, snapshotEmptyBorder);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The recorded id is first turned into its full resource name, so the message identifies the
    // first child of item_rec_list that was not found.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
