/*
 * Binds the player_debug_info_view layout, whose root is a PlayerDebugInfoView, to seven
 * TextViews: bit rate, codec, demux and display frame rates, display and video resolution, and
 * streaming type. inflate builds the tree and always passes it to bind. bind looks up each
 * TextView by id in a fixed order. The first one not found ends the search with a
 * NullPointerException naming its resource, so a returned binding always has all seven fields set.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;
import com.zalvono.dscam.views.PlayerDebugInfoView;

public final class PlayerDebugInfoViewBinding implements ViewBinding {
  @NonNull
  private final PlayerDebugInfoView rootView;

  @NonNull
  public final TextView bitRateTextView;

  @NonNull
  public final TextView codecTextview;

  @NonNull
  public final TextView demuxFpsTextview;

  @NonNull
  public final TextView displayFpsTextview;

  @NonNull
  public final TextView displayResoTextview;

  @NonNull
  public final TextView streamingType;

  @NonNull
  public final TextView videoResoTextview;

  /**
   * Private, so instances come only from bind, after all seven lookups have succeeded.
   */
  private PlayerDebugInfoViewBinding(@NonNull PlayerDebugInfoView rootView,
      @NonNull TextView bitRateTextView, @NonNull TextView codecTextview,
      @NonNull TextView demuxFpsTextview, @NonNull TextView displayFpsTextview,
      @NonNull TextView displayResoTextview, @NonNull TextView streamingType,
      @NonNull TextView videoResoTextview) {
    this.rootView = rootView;
    this.bitRateTextView = bitRateTextView;
    this.codecTextview = codecTextview;
    this.demuxFpsTextview = demuxFpsTextview;
    this.displayFpsTextview = displayFpsTextview;
    this.displayResoTextview = displayResoTextview;
    this.streamingType = streamingType;
    this.videoResoTextview = videoResoTextview;
  }

  @Override
  @NonNull
  public PlayerDebugInfoView getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerDebugInfoViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerDebugInfoViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the check below, so bind always receives the PlayerDebugInfoView root
    // and not the parent.
    View root = inflater.inflate(R.layout.player_debug_info_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerDebugInfoViewBinding bind(@NonNull View rootView) {
    // Breaking out of the block reports the id of the first missing view.
    int id;
    // For example, if display_fps_textview is missing, the first three TextViews are found, id
    // becomes R.id.display_fps_textview, and the last three lookups never run.
    missingId: {
      id = R.id.bit_rate_text_view;
      TextView bitRateTextView = ViewBindings.findChildViewById(rootView, id);
      if (bitRateTextView == null) {
        break missingId;
      }

      id = R.id.codec_textview;
      TextView codecTextview = ViewBindings.findChildViewById(rootView, id);
      if (codecTextview == null) {
        break missingId;
      }

      id = R.id.demux_fps_textview;
      TextView demuxFpsTextview = ViewBindings.findChildViewById(rootView, id);
      if (demuxFpsTextview == null) {
        break missingId;
      }

      id = R.id.display_fps_textview;
      TextView displayFpsTextview = ViewBindings.findChildViewById(rootView, id);
      if (displayFpsTextview == null) {
        break missingId;
      }

      id = R.id.display_reso_textview;
      TextView displayResoTextview = ViewBindings.findChildViewById(rootView, id);
      if (displayResoTextview == null) {
        break missingId;
      }

      // Unlike its neighbours, this id has no textview suffix, yet it is looked up and typed as a
      // TextView just like the others.
      id = R.id.streaming_type;
      TextView streamingType = ViewBindings.findChildViewById(rootView, id);
      if (streamingType == null) {
        break missingId;
      }

      id = R.id.video_reso_textview;
      TextView videoResoTextview = ViewBindings.findChildViewById(rootView, id);
      if (videoResoTextview == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeed. The cast throws ClassCastException if the
      // layout root is not a PlayerDebugInfoView.
      return new PlayerDebugInfoViewBinding((PlayerDebugInfoView) rootView, bitRateTextView,
          codecTextview, demuxFpsTextview, displayFpsTextview, displayResoTextview, streamingType,
          videoResoTextview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
