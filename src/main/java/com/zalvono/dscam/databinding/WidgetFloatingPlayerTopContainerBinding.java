/*
 * Binds the widget_floating_player_top_container layout: a LinearLayout root holding widgets of
 * the app's own classes, an ImageView, a ProgressBar, two FrameLayouts and a nested snapshot
 * preview. bind looks up nine children by id in a fixed order and throws a NullPointerException
 * naming the first one that is missing. It hands the snapshot preview view to
 * SnapshotPreviewViewBinding.bind, so that part is exposed as its own binding. The inflate
 * overloads build the view tree and then call bind, and bind is the only caller of the private
 * constructor, so every field is set once from a successful lookup.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;
import com.zalvono.dscam.widgets.FloatingPlayerFastForward;
import com.zalvono.dscam.widgets.FloatingPlayerOSD;
import com.zalvono.dscam.widgets.FloatingPlayerPtzPanel;
import com.zalvono.dscam.widgets.PlayerDebugInfoView;

public final class WidgetFloatingPlayerTopContainerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FloatingPlayerFastForward floatingPlayerFastForward;

  @NonNull
  public final FloatingPlayerOSD floatingPlayerOsd;

  @NonNull
  public final ImageView floatingPlayerOsdMotionDetection;

  @NonNull
  public final FloatingPlayerPtzPanel floatingPlayerPtzPanel;

  @NonNull
  public final PlayerDebugInfoView playerDebugInfoView;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Holds a binding object, not a View. Its root is the view found under snapshot_preview_view,
   * and the views inside it are reached through that binding's fields.
   */
  @NonNull
  public final SnapshotPreviewViewBinding snapshotPreviewView;

  @NonNull
  public final FrameLayout synoPlayerContainer;

  /**
   * This is the same object as rootView, obtained by casting the root rather than by an id lookup.
   */
  @NonNull
  public final LinearLayout topContainer;

  @NonNull
  public final FrameLayout topPlayerControlPanelContainer;

  private WidgetFloatingPlayerTopContainerBinding(@NonNull LinearLayout rootView,
      @NonNull FloatingPlayerFastForward floatingPlayerFastForward,
      @NonNull FloatingPlayerOSD floatingPlayerOsd,
      @NonNull ImageView floatingPlayerOsdMotionDetection,
      @NonNull FloatingPlayerPtzPanel floatingPlayerPtzPanel,
      @NonNull PlayerDebugInfoView playerDebugInfoView, @NonNull ProgressBar progressBar,
      @NonNull SnapshotPreviewViewBinding snapshotPreviewView,
      @NonNull FrameLayout synoPlayerContainer, @NonNull LinearLayout topContainer,
      @NonNull FrameLayout topPlayerControlPanelContainer) {
    this.rootView = rootView;
    this.floatingPlayerFastForward = floatingPlayerFastForward;
    this.floatingPlayerOsd = floatingPlayerOsd;
    this.floatingPlayerOsdMotionDetection = floatingPlayerOsdMotionDetection;
    this.floatingPlayerPtzPanel = floatingPlayerPtzPanel;
    this.playerDebugInfoView = playerDebugInfoView;
    this.progressBar = progressBar;
    this.snapshotPreviewView = snapshotPreviewView;
    this.synoPlayerContainer = synoPlayerContainer;
    this.topContainer = topContainer;
    this.topPlayerControlPanelContainer = topPlayerControlPanelContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetFloatingPlayerTopContainerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root stays detached and gets no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetFloatingPlayerTopContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only lends layout params here, and attaching is done below under the flag. Passing
    // attachToParent true with a null parent throws a NullPointerException at addView.
    View root = inflater.inflate(R.layout.widget_floating_player_top_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetFloatingPlayerTopContainerBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // The order matters for which missing view gets reported. If both floating_player_osd and
    // progress_bar are absent, the break happens at floating_player_osd, id still holds that id,
    // and the later lookups never run.
    missingId: {
      id = R.id.floating_player_fast_forward;
      FloatingPlayerFastForward floatingPlayerFastForward = ViewBindings.findChildViewById(rootView, id);
      if (floatingPlayerFastForward == null) {
        break missingId;
      }

      id = R.id.floating_player_osd;
      FloatingPlayerOSD floatingPlayerOsd = ViewBindings.findChildViewById(rootView, id);
      if (floatingPlayerOsd == null) {
        break missingId;
      }

      id = R.id.floating_player_osd_motion_detection;
      ImageView floatingPlayerOsdMotionDetection = ViewBindings.findChildViewById(rootView, id);
      if (floatingPlayerOsdMotionDetection == null) {
        break missingId;
      }

      id = R.id.floating_player_ptz_panel;
      FloatingPlayerPtzPanel floatingPlayerPtzPanel = ViewBindings.findChildViewById(rootView, id);
      if (floatingPlayerPtzPanel == null) {
        break missingId;
      }

      id = R.id.player_debug_info_view;
      PlayerDebugInfoView playerDebugInfoView = ViewBindings.findChildViewById(rootView, id);
      if (playerDebugInfoView == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.snapshot_preview_view;
      // Found as a plain View because the field stores a binding built from it, not the view
      // itself.
      View snapshotPreviewView = ViewBindings.findChildViewById(rootView, id);
      if (snapshotPreviewView == null) {
        break missingId;
      }
      // The nested bind runs before the remaining outer lookups, so any exception it throws comes
      // before syno_player_container and top_player_control_panel_container are checked.
      SnapshotPreviewViewBinding binding_snapshotPreviewView = SnapshotPreviewViewBinding.bind(snapshotPreviewView);

      id = R.id.syno_player_container;
      FrameLayout synoPlayerContainer = ViewBindings.findChildViewById(rootView, id);
      if (synoPlayerContainer == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, once the first eight
      // lookups have passed.
      LinearLayout topContainer = (LinearLayout) rootView;

      id = R.id.top_player_control_panel_container;
      FrameLayout topPlayerControlPanelContainer = ViewBindings.findChildViewById(rootView, id);
      if (topPlayerControlPanelContainer == null) {
        break missingId;
      }

      return new WidgetFloatingPlayerTopContainerBinding((LinearLayout) rootView,
          floatingPlayerFastForward, floatingPlayerOsd, floatingPlayerOsdMotionDetection,
          floatingPlayerPtzPanel, playerDebugInfoView, progressBar, binding_snapshotPreviewView,
          synoPlayerContainer, topContainer, topPlayerControlPanelContainer);
    }
    // The reported name has the form "com.zalvono.dscam:id/floating_player_osd".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
