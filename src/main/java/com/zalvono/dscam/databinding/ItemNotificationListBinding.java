/*
 * Binds one item_notification_list row, exposing its event time, message text, thumbnail image and
 * thumbnail wrapper, plus a plain View used as a colour bar. Both inflate overloads end in bind,
 * which checks the five ids in declaration order and builds the binding only when each one
 * resolves. If any one is absent, bind throws at once with that id's resource name, so an instance
 * always holds five non-null views.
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

public final class ItemNotificationListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView eventTime;

  @NonNull
  public final TextView message;

  @NonNull
  public final ImageView notiThumbnail;

  @NonNull
  public final FrameLayout notiThumbnailLayout;

  /**
   * Typed as plain View, so bind accepts any widget class under this id, and callers can use only
   * View methods on it.
   */
  @NonNull
  public final View playerListSelectedColorBar;

  private ItemNotificationListBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView eventTime, @NonNull TextView message, @NonNull ImageView notiThumbnail,
      @NonNull FrameLayout notiThumbnailLayout, @NonNull View playerListSelectedColorBar) {
    this.rootView = rootView;
    this.eventTime = eventTime;
    this.message = message;
    this.notiThumbnail = notiThumbnail;
    this.notiThumbnailLayout = notiThumbnailLayout;
    this.playerListSelectedColorBar = playerListSelectedColorBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNotificationListBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the row gets no parent layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNotificationListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent with attachToRoot false gives the row the parent's layout
    // params while still returning the row itself as root.
    View root = inflater.inflate(R.layout.item_notification_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNotificationListBinding bind(@NonNull View rootView) {
    // On the first missing view, break out of the block with its id left in 'id'.
    int id;
    missingId: {
      id = R.id.event_time;
      // Lookup order decides which id is reported: if both event_time and message are absent, only
      // event_time appears in the exception.
      TextView eventTime = ViewBindings.findChildViewById(rootView, id);
      if (eventTime == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.noti_thumbnail;
      ImageView notiThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (notiThumbnail == null) {
        break missingId;
      }

      id = R.id.noti_thumbnail_layout;
      FrameLayout notiThumbnailLayout = ViewBindings.findChildViewById(rootView, id);
      if (notiThumbnailLayout == null) {
        break missingId;
      }

      id = R.id.player_list_selected_color_bar;
      View playerListSelectedColorBar = ViewBindings.findChildViewById(rootView, id);
      if (playerListSelectedColorBar == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root; any other root type fails with
      // ClassCastException.
      return new ItemNotificationListBinding((ConstraintLayout) rootView, eventTime, message,
          notiThumbnail, notiThumbnailLayout, playerListSelectedColorBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
