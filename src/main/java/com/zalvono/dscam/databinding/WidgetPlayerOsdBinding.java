/*
 * Holds typed references to the player on-screen-display views in the widget_player_osd layout, so
 * callers reach each control through a field instead of repeated findViewById calls. The
 * constructor is private, so instances come only from inflate or bind. inflate adds the layout's
 * views straight into a caller-supplied parent and then binds that parent, which makes the parent
 * the root. bind looks up twenty-six IDs in a fixed order and wraps the seek-bar view in its own
 * nested binding. It then either returns a fully populated instance or throws a
 * NullPointerException naming the first ID it could not find.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;

/**
 * Every field is final and set once in the constructor, so an instance never changes which views
 * it points to; if the hierarchy is rebuilt, a new binding has to be obtained through inflate or
 * bind.
 */
public final class WidgetPlayerOsdBinding implements ViewBinding {
  /**
   * The view passed to bind, which after inflate is the caller's parent rather than a view created
   * from the layout; getRoot returns it unchanged.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final FrameLayout floatingPlayerOsdBack;

  @NonNull
  public final ConstraintLayout floatingPlayerOsdBottomWrapper;

  @NonNull
  public final FrameLayout floatingPlayerOsdCollapse;

  @NonNull
  public final FrameLayout floatingPlayerOsdEnterPipMode;

  @NonNull
  public final FrameLayout floatingPlayerOsdInstantSearch;

  @NonNull
  public final ImageView floatingPlayerOsdInstantSearchImg;

  @NonNull
  public final FrameLayout floatingPlayerOsdLeftUpWrapper;

  @NonNull
  public final ImageView floatingPlayerOsdMic;

  @NonNull
  public final FrameLayout floatingPlayerOsdPlayNext;

  @NonNull
  public final FrameLayout floatingPlayerOsdPlayPrevious;

  @NonNull
  public final ImageView floatingPlayerOsdRecording;

  @NonNull
  public final FrameLayout floatingPlayerOsdSeekBarWrapper;

  @NonNull
  public final LinearLayout floatingPlayerOsdSliderRight;

  @NonNull
  public final FrameLayout floatingPlayerOsdTimeline;

  @NonNull
  public final ImageView floatingPlayerOsdTimelineImg;

  /**
   * Unlike the other fields this is a nested binding, not a view: it holds whatever
   * WidgetFloatingPlayerSeekBarBinding.bind returned for the view with ID
   * floating_player_seek_bar.
   */
  @NonNull
  public final WidgetFloatingPlayerSeekBarBinding floatingPlayerSeekBar;

  @NonNull
  public final FrameLayout playerOsdFullscreen;

  @NonNull
  public final ImageView playerOsdFullscreenImg;

  @NonNull
  public final FrameLayout playerOsdMore;

  @NonNull
  public final FrameLayout playerOsdMute;

  @NonNull
  public final ImageView playerOsdMuteImg;

  @NonNull
  public final FrameLayout playerOsdPlaypause;

  @NonNull
  public final ImageView playerOsdPlaypauseImg;

  @NonNull
  public final TextView playerOsdTime;

  @NonNull
  public final TextView playerOsdTitle;

  @NonNull
  public final Guideline playerOsdTopGuideline;

  /**
   * Private, so an instance can only come from bind, which has already rejected every null
   * argument; the constructor itself only stores them.
   */
  private WidgetPlayerOsdBinding(@NonNull View rootView,
      @NonNull FrameLayout floatingPlayerOsdBack,
      @NonNull ConstraintLayout floatingPlayerOsdBottomWrapper,
      @NonNull FrameLayout floatingPlayerOsdCollapse,
      @NonNull FrameLayout floatingPlayerOsdEnterPipMode,
      @NonNull FrameLayout floatingPlayerOsdInstantSearch,
      @NonNull ImageView floatingPlayerOsdInstantSearchImg,
      @NonNull FrameLayout floatingPlayerOsdLeftUpWrapper,
      @NonNull ImageView floatingPlayerOsdMic, @NonNull FrameLayout floatingPlayerOsdPlayNext,
      @NonNull FrameLayout floatingPlayerOsdPlayPrevious,
      @NonNull ImageView floatingPlayerOsdRecording,
      @NonNull FrameLayout floatingPlayerOsdSeekBarWrapper,
      @NonNull LinearLayout floatingPlayerOsdSliderRight,
      @NonNull FrameLayout floatingPlayerOsdTimeline,
      @NonNull ImageView floatingPlayerOsdTimelineImg,
      @NonNull WidgetFloatingPlayerSeekBarBinding floatingPlayerSeekBar,
      @NonNull FrameLayout playerOsdFullscreen, @NonNull ImageView playerOsdFullscreenImg,
      @NonNull FrameLayout playerOsdMore, @NonNull FrameLayout playerOsdMute,
      @NonNull ImageView playerOsdMuteImg, @NonNull FrameLayout playerOsdPlaypause,
      @NonNull ImageView playerOsdPlaypauseImg, @NonNull TextView playerOsdTime,
      @NonNull TextView playerOsdTitle, @NonNull Guideline playerOsdTopGuideline) {
    this.rootView = rootView;
    this.floatingPlayerOsdBack = floatingPlayerOsdBack;
    this.floatingPlayerOsdBottomWrapper = floatingPlayerOsdBottomWrapper;
    this.floatingPlayerOsdCollapse = floatingPlayerOsdCollapse;
    this.floatingPlayerOsdEnterPipMode = floatingPlayerOsdEnterPipMode;
    this.floatingPlayerOsdInstantSearch = floatingPlayerOsdInstantSearch;
    this.floatingPlayerOsdInstantSearchImg = floatingPlayerOsdInstantSearchImg;
    this.floatingPlayerOsdLeftUpWrapper = floatingPlayerOsdLeftUpWrapper;
    this.floatingPlayerOsdMic = floatingPlayerOsdMic;
    this.floatingPlayerOsdPlayNext = floatingPlayerOsdPlayNext;
    this.floatingPlayerOsdPlayPrevious = floatingPlayerOsdPlayPrevious;
    this.floatingPlayerOsdRecording = floatingPlayerOsdRecording;
    this.floatingPlayerOsdSeekBarWrapper = floatingPlayerOsdSeekBarWrapper;
    this.floatingPlayerOsdSliderRight = floatingPlayerOsdSliderRight;
    this.floatingPlayerOsdTimeline = floatingPlayerOsdTimeline;
    this.floatingPlayerOsdTimelineImg = floatingPlayerOsdTimelineImg;
    this.floatingPlayerSeekBar = floatingPlayerSeekBar;
    this.playerOsdFullscreen = playerOsdFullscreen;
    this.playerOsdFullscreenImg = playerOsdFullscreenImg;
    this.playerOsdMore = playerOsdMore;
    this.playerOsdMute = playerOsdMute;
    this.playerOsdMuteImg = playerOsdMuteImg;
    this.playerOsdPlaypause = playerOsdPlaypause;
    this.playerOsdPlaypauseImg = playerOsdPlaypauseImg;
    this.playerOsdTime = playerOsdTime;
    this.playerOsdTitle = playerOsdTitle;
    this.playerOsdTopGuideline = playerOsdTopGuideline;
  }

  /**
   * For bindings made by inflate this is the parent container passed in there, not a view created
   * by inflating the layout.
   */
  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * There is no attachToParent flag because the layout's views are always added straight into
   * parent, and a second call on the same parent adds a second copy of them.
   */
  @NonNull
  public static WidgetPlayerOsdBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // @NonNull is only an annotation and is not enforced at run time, so this explicit check makes
    // a null parent fail here with the message "parent" instead of deeper inside inflation or
    // binding.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null root the two-argument inflate attaches the inflated views to parent; its
    // return value is ignored because the lookups below search from parent.
    inflater.inflate(R.layout.widget_player_osd, parent);
    // Binding from parent is what makes the parent the root; this has to come after inflation,
    // since before it the IDs are not under parent (unless it already held them) and bind would
    // throw.
    return bind(parent);
  }

  /**
   * Also usable on a hierarchy inflated elsewhere, as long as every required ID sits below
   * rootView with the expected class. findChildViewById is generic, so a view with the right ID
   * but the wrong class fails with ClassCastException at the typed local, not with the
   * missing-view error.
   */
  @NonNull
  public static WidgetPlayerOsdBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so the error can name the missing one.
    int id;
    // The labeled block gives all failures one exit: each null check breaks out of it, skipping
    // the return and falling through to the error path below, so no lookup needs its own throw.
    missingId: {
      id = R.id.floating_player_osd_back;
      // findChildViewById returns null when no view below rootView has the id. Lookups run in this
      // fixed order, so when several views are missing the error names the one checked first, for
      // example floating_player_osd_back rather than any later ID.
      FrameLayout floatingPlayerOsdBack = ViewBindings.findChildViewById(rootView, id);
      if (floatingPlayerOsdBack == null) {
        break missingId;
      }

      id = R.id.floating_player_osd_bottom_wrapper;
      ConstraintLayout floatingPlayerOsdBottomWrapper = ViewBindings.findChildViewById(rootView, id);
      if (floatingPlayerOsdBottomWrapper == null) {
        break missingId;
      }

      id = R.id.floating_player_osd_collapse;
      FrameLayout floatingPlayerOsdCollapse = ViewBindings.findChildViewById(rootView, id);
      if (floatingPlayerOsdCollapse == null) {
        break missingId;
      }

      id = R.id.floating_player_osd_enter_pip_mode;
      FrameLayout floatingPlayerOsdEnterPipMode = ViewBindings.findChildViewById(rootView, id);
      if (floatingPlayerOsdEnterPipMode == null) {
        break missingId;
      }

      id = R.id.floating_player_osd_instant_search;
      FrameLayout floatingPlayerOsdInstantSearch = ViewBindings.findChildViewById(rootView, id);
      if (floatingPlayerOsdInstantSearch == null) {
        break missingId;
      }

      id = R.id.floating_player_osd_instant_search_img;
      ImageView floatingPlayerOsdInstantSearchImg = ViewBindings.findChildViewById(rootView, id);
      if (floatingPlayerOsdInstantSearchImg == null) {
        break missingId;
      }

      id = R.id.floating_player_osd_left_up_wrapper;
      FrameLayout floatingPlayerOsdLeftUpWrapper = ViewBindings.findChildViewById(rootView, id);
      if (floatingPlayerOsdLeftUpWrapper == null) {
        break missingId;
      }

      id = R.id.floating_player_osd_mic;
      ImageView floatingPlayerOsdMic = ViewBindings.findChildViewById(rootView, id);
      if (floatingPlayerOsdMic == null) {
        break missingId;
      }

      id = R.id.floating_player_osd_play_next;
      FrameLayout floatingPlayerOsdPlayNext = ViewBindings.findChildViewById(rootView, id);
      if (floatingPlayerOsdPlayNext == null) {
        break missingId;
      }

      id = R.id.floating_player_osd_play_previous;
      FrameLayout floatingPlayerOsdPlayPrevious = ViewBindings.findChildViewById(rootView, id);
      if (floatingPlayerOsdPlayPrevious == null) {
        break missingId;
      }

      id = R.id.floating_player_osd_recording;
      ImageView floatingPlayerOsdRecording = ViewBindings.findChildViewById(rootView, id);
      if (floatingPlayerOsdRecording == null) {
        break missingId;
      }

      id = R.id.floating_player_osd_seek_bar_wrapper;
      FrameLayout floatingPlayerOsdSeekBarWrapper = ViewBindings.findChildViewById(rootView, id);
      if (floatingPlayerOsdSeekBarWrapper == null) {
        break missingId;
      }

      id = R.id.floating_player_osd_slider_right;
      LinearLayout floatingPlayerOsdSliderRight = ViewBindings.findChildViewById(rootView, id);
      if (floatingPlayerOsdSliderRight == null) {
        break missingId;
      }

      id = R.id.floating_player_osd_timeline;
      FrameLayout floatingPlayerOsdTimeline = ViewBindings.findChildViewById(rootView, id);
      if (floatingPlayerOsdTimeline == null) {
        break missingId;
      }

      id = R.id.floating_player_osd_timeline_img;
      ImageView floatingPlayerOsdTimelineImg = ViewBindings.findChildViewById(rootView, id);
      if (floatingPlayerOsdTimelineImg == null) {
        break missingId;
      }

      id = R.id.floating_player_seek_bar;
      // Fetched as a plain View rather than a specific widget class because it is only handed on
      // to the nested binding below, not stored directly.
      View floatingPlayerSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (floatingPlayerSeekBar == null) {
        break missingId;
      }
      // The seek-bar subtree is bound before the remaining lookups, so an exception thrown by this
      // nested bind surfaces ahead of a missing player_osd_fullscreen or any later ID.
      WidgetFloatingPlayerSeekBarBinding binding_floatingPlayerSeekBar = WidgetFloatingPlayerSeekBarBinding.bind(floatingPlayerSeekBar);

      id = R.id.player_osd_fullscreen;
      FrameLayout playerOsdFullscreen = ViewBindings.findChildViewById(rootView, id);
      if (playerOsdFullscreen == null) {
        break missingId;
      }

      id = R.id.player_osd_fullscreen_img;
      ImageView playerOsdFullscreenImg = ViewBindings.findChildViewById(rootView, id);
      if (playerOsdFullscreenImg == null) {
        break missingId;
      }

      id = R.id.player_osd_more;
      FrameLayout playerOsdMore = ViewBindings.findChildViewById(rootView, id);
      if (playerOsdMore == null) {
        break missingId;
      }

      id = R.id.player_osd_mute;
      FrameLayout playerOsdMute = ViewBindings.findChildViewById(rootView, id);
      if (playerOsdMute == null) {
        break missingId;
      }

      id = R.id.player_osd_mute_img;
      ImageView playerOsdMuteImg = ViewBindings.findChildViewById(rootView, id);
      if (playerOsdMuteImg == null) {
        break missingId;
      }

      id = R.id.player_osd_playpause;
      FrameLayout playerOsdPlaypause = ViewBindings.findChildViewById(rootView, id);
      if (playerOsdPlaypause == null) {
        break missingId;
      }

      id = R.id.player_osd_playpause_img;
      ImageView playerOsdPlaypauseImg = ViewBindings.findChildViewById(rootView, id);
      if (playerOsdPlaypauseImg == null) {
        break missingId;
      }

      id = R.id.player_osd_time;
      TextView playerOsdTime = ViewBindings.findChildViewById(rootView, id);
      if (playerOsdTime == null) {
        break missingId;
      }

      id = R.id.player_osd_title;
      TextView playerOsdTitle = ViewBindings.findChildViewById(rootView, id);
      if (playerOsdTitle == null) {
        break missingId;
      }

      id = R.id.player_osd_top_guideline;
      Guideline playerOsdTopGuideline = ViewBindings.findChildViewById(rootView, id);
      if (playerOsdTopGuideline == null) {
        break missingId;
      }

      // Reached only when all twenty-six lookups succeeded, which is what allows every field to be
      // declared @NonNull.
      return new WidgetPlayerOsdBinding(rootView, floatingPlayerOsdBack,
          floatingPlayerOsdBottomWrapper, floatingPlayerOsdCollapse, floatingPlayerOsdEnterPipMode,
          floatingPlayerOsdInstantSearch, floatingPlayerOsdInstantSearchImg,
          floatingPlayerOsdLeftUpWrapper, floatingPlayerOsdMic, floatingPlayerOsdPlayNext,
          floatingPlayerOsdPlayPrevious, floatingPlayerOsdRecording, floatingPlayerOsdSeekBarWrapper,
          floatingPlayerOsdSliderRight, floatingPlayerOsdTimeline, floatingPlayerOsdTimelineImg,
          binding_floatingPlayerSeekBar, playerOsdFullscreen, playerOsdFullscreenImg, playerOsdMore,
          playerOsdMute, playerOsdMuteImg, playerOsdPlaypause, playerOsdPlaypauseImg,
          playerOsdTime, playerOsdTitle, playerOsdTopGuideline);
    }
    // id still holds the ID whose lookup returned null, and getResourceName turns it into the
    // package:type/entry form used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported by throwing instead of returning null, so callers need no null
    // check on the result; the message ends with the full resource name, for example one ending in
    // id/player_osd_title.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
