/*
 * Binds the widget_player_debug_info_view layout: a LinearLayout root with seven TextViews whose
 * ids name bit rate, codec, demux and display frame rates, display and video resolution, and
 * streaming type. The inflate overloads build the view tree and then call bind. bind is the only
 * caller of the private constructor, so an instance exists only when all seven views were found.
 * If a view is missing, bind stops at the first absent id in its fixed order and raises a
 * NullPointerException that names it.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;

public final class WidgetPlayerDebugInfoViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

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

  private WidgetPlayerDebugInfoViewBinding(@NonNull LinearLayout rootView,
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
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetPlayerDebugInfoViewBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is detached and has no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetPlayerDebugInfoViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only, and addView below runs only when the flag is set. When
    // the flag is true, parent must be non-null.
    View root = inflater.inflate(R.layout.widget_player_debug_info_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetPlayerDebugInfoViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // The lookups run in field order. With codec_textview and streaming_type both missing, id is
    // left at codec_textview and the remaining five lookups are skipped, so the message names only
    // codec_textview.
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

      // The root is cast without a check, so a root that is not a LinearLayout throws
      // ClassCastException after all seven lookups pass.
      return new WidgetPlayerDebugInfoViewBinding((LinearLayout) rootView, bitRateTextView,
          codecTextview, demuxFpsTextview, displayFpsTextview, displayResoTextview, streamingType,
          videoResoTextview);
    }
    // The reported name has the form "com.zalvono.dscam:id/bit_rate_text_view".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
