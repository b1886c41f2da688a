/*
 * Binds the views of one drag-and-drop list row from item_select_drag_drop_list: itemSnapshot
 * inside snapshotWrapper, itemName, two comment texts, itemSelected, itemLeftUpperDecoration and a
 * drag handle. The inflate overloads inflate the row and hand it to bind. bind resolves eight
 * children by id in a fixed order and builds the object only when all are found, so the public
 * fields are never null. The root view is exposed twice, through getRoot and as container.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;

public final class ItemSelectDragDropListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final FrameLayout dragHandle;

  @NonNull
  public final TextView itemBottomComment;

  @NonNull
  public final ImageView itemLeftUpperDecoration;

  @NonNull
  public final TextView itemName;

  @NonNull
  public final ImageView itemSelected;

  @NonNull
  public final ImageView itemSnapshot;

  @NonNull
  public final TextView itemUpperComment;

  @NonNull
  public final FrameLayout snapshotWrapper;

  private ItemSelectDragDropListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull FrameLayout dragHandle,
      @NonNull TextView itemBottomComment, @NonNull ImageView itemLeftUpperDecoration,
      @NonNull TextView itemName, @NonNull ImageView itemSelected, @NonNull ImageView itemSnapshot,
      @NonNull TextView itemUpperComment, @NonNull FrameLayout snapshotWrapper) {
    this.rootView = rootView;
    this.container = container;
    this.dragHandle = dragHandle;
    this.itemBottomComment = itemBottomComment;
    this.itemLeftUpperDecoration = itemLeftUpperDecoration;
    this.itemName = itemName;
    this.itemSelected = itemSelected;
    this.itemSnapshot = itemSnapshot;
    this.itemUpperComment = itemUpperComment;
    this.snapshotWrapper = snapshotWrapper;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSelectDragDropListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSelectDragDropListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. With attachToParent true the row is added by
    // hand below, so a null parent then fails at addView with NullPointerException.
    View root = inflater.inflate(R.layout.item_select_drag_drop_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSelectDragDropListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // container is the root itself, so it needs no lookup. The cast runs before any id check, so
      // a root that is not a ConstraintLayout fails with ClassCastException even if every child
      // exists.
      ConstraintLayout container = (ConstraintLayout) rootView;

      // id always holds the id being searched, so the code after the block can report which child
      // was missing. Lookups stop at the first null, which makes the reported id the earliest
      // missing one in this order.
      id = R.id.drag_handle;
      FrameLayout dragHandle = ViewBindings.findChildViewById(rootView, id);
      if (dragHandle == null) {
        break missingId;
      }

      id = R.id.item_bottom_comment;
      TextView itemBottomComment = ViewBindings.findChildViewById(rootView, id);
      if (itemBottomComment == null) {
        break missingId;
      }

      id = R.id.item_left_upper_decoration;
      ImageView itemLeftUpperDecoration = ViewBindings.findChildViewById(rootView, id);
      if (itemLeftUpperDecoration == null) {
        break missingId;
      }

      id = R.id.item_name;
      TextView itemName = ViewBindings.findChildViewById(rootView, id);
      if (itemName == null) {
        break missingId;
      }

      id = R.id.item_selected;
      ImageView itemSelected = ViewBindings.findChildViewById(rootView, id);
      if (itemSelected == null) {
        break missingId;
      }

      id = R.id.item_snapshot;
      ImageView itemSnapshot = ViewBindings.findChildViewById(rootView, id);
      if (itemSnapshot == null) {
        break missingId;
      }

      id = R.id.item_upper_comment;
      TextView itemUpperComment = ViewBindings.findChildViewById(rootView, id);
      if (itemUpperComment == null) {
        break missingId;
      }

      id = R.id.snapshot_wrapper;
      FrameLayout snapshotWrapper = ViewBindings.findChildViewById(rootView, id);
      if (snapshotWrapper == null) {
        break missingId;
      }

      return new ItemSelectDragDropListBinding((ConstraintLayout) rootView, container, dragHandle,
          itemBottomComment, itemLeftUpperDecoration, itemName, itemSelected, itemSnapshot,
          itemUpperComment, snapshotWrapper);
    }
    // getResourceName turns the numeric id back into its package:type/entry name for the message.
    // It throws Resources.NotFoundException if the id is not known to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
