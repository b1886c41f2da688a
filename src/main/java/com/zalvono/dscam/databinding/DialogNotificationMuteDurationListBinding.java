/*
 * Gives typed access to the views of the dialog_notification_mute_duration_list layout: a
 * NotificationMuteDurationListView root and the ListView with id mute_duration_list. Either
 * inflate overload builds the tree and passes it to bind, and bind can also take a root that is
 * already inflated. Because bind resolves the child once into a final field, callers read
 * muteDurationList directly and repeat no lookup.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;
import com.zalvono.dscam.views.NotificationMuteDurationListView;

public final class DialogNotificationMuteDurationListBinding implements ViewBinding {
  @NonNull
  private final NotificationMuteDurationListView rootView;

  @NonNull
  public final ListView muteDurationList;

  private DialogNotificationMuteDurationListBinding(
      @NonNull NotificationMuteDurationListView rootView, @NonNull ListView muteDurationList) {
    this.rootView = rootView;
    this.muteDurationList = muteDurationList;
  }

  @Override
  @NonNull
  public NotificationMuteDurationListView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNotificationMuteDurationListBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNotificationMuteDurationListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, even with a parent, so the parent only supplies layout
    // parameters and attaching happens just below; attachToParent true with a null parent throws
    // from addView.
    View root = inflater.inflate(R.layout.dialog_notification_mute_duration_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNotificationMuteDurationListBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id to report it.
    int id;
    missingId: {
      id = R.id.mute_duration_list;
      ListView muteDurationList = ViewBindings.findChildViewById(rootView, id);
      if (muteDurationList == null) {
        break missingId;
      }

      // The root is cast only after the child is found, so a root of another type fails with
      // ClassCastException rather than the missing-id message.
      return new DialogNotificationMuteDurationListBinding((NotificationMuteDurationListView) rootView, muteDurationList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
