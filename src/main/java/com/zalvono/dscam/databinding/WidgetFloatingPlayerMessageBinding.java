/*
 * Holds references to the twelve views of the floating player's message layout: views named for a
 * notification (a container, content and time texts), for a recording (a container, camera, camera
 * name, duration, duration length and start time texts, and a lock image), a dual-recording image,
 * and the floatingPlayerNotficationImage button. inflate requires a parent, inflates the layout
 * into it and binds the parent, so getRoot is that parent. bind looks the views up one by one and
 * either returns a binding holding all twelve or throws a NullPointerException naming the first
 * missing id.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;

/**
 * All twelve view fields are final and non-null once built; the binding keeps no other state.
 */
public final class WidgetFloatingPlayerMessageBinding implements ViewBinding {
  /**
   * The parent passed to inflate, or whatever view bind received; kept as a plain View with no
   * cast.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView floatingPlayerMessageDualRecording;

  /**
   * One of two ConstraintLayout fields; bind finds it by id anywhere under the root, so the texts
   * named after it are not required to sit inside it.
   */
  @NonNull
  public final ConstraintLayout floatingPlayerMessageNotification;

  @NonNull
  public final TextView floatingPlayerMessageNotificationContent;

  @NonNull
  public final TextView floatingPlayerMessageNotificationTime;

  @NonNull
  public final ConstraintLayout floatingPlayerMessageRecording;

  @NonNull
  public final TextView floatingPlayerMessageRecordingCamera;

  @NonNull
  public final TextView floatingPlayerMessageRecordingCameraName;

  @NonNull
  public final TextView floatingPlayerMessageRecordingDuration;

  @NonNull
  public final TextView floatingPlayerMessageRecordingDurationLength;

  @NonNull
  public final ImageView floatingPlayerMessageRecordingLock;

  @NonNull
  public final TextView floatingPlayerMessageRecordingStartTime;

  /**
   * Typed as an ImageButton, so a view of another class under this id throws ClassCastException at
   * its lookup in bind.
   */
  @NonNull
  public final ImageButton floatingPlayerNotficationImage;

  /**
   * Private: instances come only from bind, which supplies every argument after checking it is
   * non-null.
   */
  private WidgetFloatingPlayerMessageBinding(@NonNull View rootView,
      @NonNull ImageView floatingPlayerMessageDualRecording,
      @NonNull ConstraintLayout floatingPlayerMessageNotification,
      @NonNull TextView floatingPlayerMessageNotificationContent,
      @NonNull TextView floatingPlayerMessageNotificationTime,
      @NonNull ConstraintLayout floatingPlayerMessageRecording,
      @NonNull TextView floatingPlayerMessageRecordingCamera,
      @NonNull TextView floatingPlayerMessageRecordingCameraName,
      @NonNull TextView floatingPlayerMessageRecordingDuration,
      @NonNull TextView floatingPlayerMessageRecordingDurationLength,
      @NonNull ImageView floatingPlayerMessageRecordingLock,
      @NonNull TextView floatingPlayerMessageRecordingStartTime,
      @NonNull ImageButton floatingPlayerNotficationImage) {
    this.rootView = rootView;
    this.floatingPlayerMessageDualRecording = floatingPlayerMessageDualRecording;
    this.floatingPlayerMessageNotification = floatingPlayerMessageNotification;
    this.floatingPlayerMessageNotificationContent = floatingPlayerMessageNotificationContent;
    this.floatingPlayerMessageNotificationTime = floatingPlayerMessageNotificationTime;
    this.floatingPlayerMessageRecording = floatingPlayerMessageRecording;
    this.floatingPlayerMessageRecordingCamera = floatingPlayerMessageRecordingCamera;
    this.floatingPlayerMessageRecordingCameraName = floatingPlayerMessageRecordingCameraName;
    this.floatingPlayerMessageRecordingDuration = floatingPlayerMessageRecordingDuration;
    this.floatingPlayerMessageRecordingDurationLength = floatingPlayerMessageRecordingDurationLength;
    this.floatingPlayerMessageRecordingLock = floatingPlayerMessageRecordingLock;
    this.floatingPlayerMessageRecordingStartTime = floatingPlayerMessageRecordingStartTime;
    this.floatingPlayerNotficationImage = floatingPlayerNotficationImage;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetFloatingPlayerMessageBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // @NonNull is not checked at run time, so this guard turns a null parent into an immediate
    // NullPointerException with the message "parent", before anything is inflated.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null parent this inflate attaches the new views to it; the returned view is
    // ignored.
    inflater.inflate(R.layout.widget_floating_player_message, parent);
    // Binding the parent means the lookups search all of parent's views, including any that were
    // there before this inflate.
    return bind(parent);
  }

  @NonNull
  public static WidgetFloatingPlayerMessageBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view can be named in the exception.
    int id;
    // Any failed lookup breaks out of this labeled block to the exception code below it; the
    // return inside is the only way out on success.
    missingId: {
      // Lookups run in field order, and id is reassigned before each one, so a break always leaves
      // id set to the lookup that failed.
      id = R.id.floating_player_message_dual_recording;
      ImageView floatingPlayerMessageDualRecording = ViewBindings.findChildViewById(rootView, id);
      if (floatingPlayerMessageDualRecording == null) {
        break missingId;
      }

      id = R.id.floating_player_message_notification;
      ConstraintLayout floatingPlayerMessageNotification = ViewBindings.findChildViewById(rootView, id);
      if (floatingPlayerMessageNotification == null) {
        break missingId;
      }

      id = R.id.floating_player_message_notification_content;
      TextView floatingPlayerMessageNotificationContent = ViewBindings.findChildViewById(rootView, id);
      if (floatingPlayerMessageNotificationContent == null) {
        break missingId;
      }

      id = R.id.floating_player_message_notification_time;
      TextView floatingPlayerMessageNotificationTime = ViewBindings.findChildViewById(rootView, id);
      if (floatingPlayerMessageNotificationTime == null) {
        break missingId;
      }

      // The recording container and the texts named after it are checked separately; finding the
      // container does not mean those texts exist.
      id = R.id.floating_player_message_recording;
      ConstraintLayout floatingPlayerMessageRecording = ViewBindings.findChildViewById(rootView, id);
      if (floatingPlayerMessageRecording == null) {
        break missingId;
      }

      id = R.id.floating_player_message_recording_camera;
      TextView floatingPlayerMessageRecordingCamera = ViewBindings.findChildViewById(rootView, id);
      if (floatingPlayerMessageRecordingCamera == null) {
        break missingId;
      }

      id = R.id.floating_player_message_recording_camera_name;
      TextView floatingPlayerMessageRecordingCameraName = ViewBindings.findChildViewById(rootView, id);
      if (floatingPlayerMessageRecordingCameraName == null) {
        break missingId;
      }

      id = R.id.floating_player_message_recording_duration;
      TextView floatingPlayerMessageRecordingDuration = ViewBindings.findChildViewById(rootView, id);
      if (floatingPlayerMessageRecordingDuration == null) {
        break missingId;
      }

      id = R.id.floating_player_message_recording_duration_length;
      TextView floatingPlayerMessageRecordingDurationLength = ViewBindings.findChildViewById(rootView, id);
      if (floatingPlayerMessageRecordingDurationLength == null) {
        break missingId;
      }

      id = R.id.floating_player_message_recording_lock;
      ImageView floatingPlayerMessageRecordingLock = ViewBindings.findChildViewById(rootView, id);
      if (floatingPlayerMessageRecordingLock == null) {
        break missingId;
      }

      id = R.id.floating_player_message_recording_start_time;
      TextView floatingPlayerMessageRecordingStartTime = ViewBindings.findChildViewById(rootView, id);
      if (floatingPlayerMessageRecordingStartTime == null) {
        break missingId;
      }

      id = R.id.floating_player_notfication_image;
      ImageButton floatingPlayerNotficationImage = ViewBindings.findChildViewById(rootView, id);
      if (floatingPlayerNotficationImage == null) {
        break missingId;
      }

      // Many adjacent parameters share the type TextView, so swapping two here would still compile
      // but wire the wrong views; keep this order matched to the constructor.
      return new WidgetFloatingPlayerMessageBinding(rootView, floatingPlayerMessageDualRecording,
          floatingPlayerMessageNotification, floatingPlayerMessageNotificationContent,
          floatingPlayerMessageNotificationTime, floatingPlayerMessageRecording,
          floatingPlayerMessageRecordingCamera, floatingPlayerMessageRecordingCameraName,
          floatingPlayerMessageRecordingDuration, floatingPlayerMessageRecordingDurationLength,
          floatingPlayerMessageRecordingLock, floatingPlayerMessageRecordingStartTime,
          floatingPlayerNotficationImage);
    }
    // Reached only through a break; id is the failed lookup, for example
    // R.id.floating_player_message_recording_lock if the lock image is absent, and getResourceName
    // turns it into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
