/*
 * Gives typed access to the views of the widget_floating_player layout. inflate builds that layout
 * and hands its root to bind, which finds each required child by id, wraps the bottom container,
 * sliding panel and top container in their own bindings through those classes' bind methods, and
 * passes everything to the private constructor. The root must be a FloatingPlayerMotionLayout, and
 * it is exposed both by getRoot and by the floatingPlayerMotionLayout field. If any child id is
 * absent, bind throws a NullPointerException naming it, so renaming or removing one of these ids
 * in the layout fails at bind time.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;
import com.zalvono.dscam.widgets.FloatingPlayerMotionLayout;

public final class WidgetFloatingPlayerBinding implements ViewBinding {
  @NonNull
  private final FloatingPlayerMotionLayout rootView;

  /**
   * A nested binding, not a view; its getRoot gives the view found under R.id.bottom_container.
   */
  @NonNull
  public final WidgetFloatingPlayerBottomContainerBinding bottomContainer;

  @NonNull
  public final View floatingPlayerBackgroundAlpha;

  /**
   * Same object as rootView, taken by casting the root in bind rather than by an id lookup.
   */
  @NonNull
  public final FloatingPlayerMotionLayout floatingPlayerMotionLayout;

  @NonNull
  public final FrameLayout portraitSeekBarWrapper;

  @NonNull
  public final WidgetFloatingPlayerSlideButtonBinding slidingPanel;

  @NonNull
  public final WidgetFloatingPlayerTopContainerBinding topContainer;

  private WidgetFloatingPlayerBinding(@NonNull FloatingPlayerMotionLayout rootView,
      @NonNull WidgetFloatingPlayerBottomContainerBinding bottomContainer,
      @NonNull View floatingPlayerBackgroundAlpha,
      @NonNull FloatingPlayerMotionLayout floatingPlayerMotionLayout,
      @NonNull FrameLayout portraitSeekBarWrapper,
      @NonNull WidgetFloatingPlayerSlideButtonBinding slidingPanel,
      @NonNull WidgetFloatingPlayerTopContainerBinding topContainer) {
    this.rootView = rootView;
    this.bottomContainer = bottomContainer;
    this.floatingPlayerBackgroundAlpha = floatingPlayerBackgroundAlpha;
    this.floatingPlayerMotionLayout = floatingPlayerMotionLayout;
    this.portraitSeekBarWrapper = portraitSeekBarWrapper;
    this.slidingPanel = slidingPanel;
    this.topContainer = topContainer;
  }

  @Override
  @NonNull
  public FloatingPlayerMotionLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetFloatingPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetFloatingPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater give the root layout params suited to it, while false keeps
    // the layout root as the return value; attaching is done by hand below, and a true flag with a
    // null parent throws at addView.
    View root = inflater.inflate(R.layout.widget_floating_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetFloatingPlayerBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view can be named in the exception.
    int id;
    // Any break lands on the exception code after this block; only a run where every lookup
    // succeeds reaches the return.
    missingId: {
      id = R.id.bottom_container;
      View bottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomContainer == null) {
        break missingId;
      }
      // The nested bind checks its own ids and throws for them itself, so a failure there names an
      // id inside the bottom container layout.
      WidgetFloatingPlayerBottomContainerBinding bottomContainerBinding = WidgetFloatingPlayerBottomContainerBinding.bind(bottomContainer);

      id = R.id.floating_player_background_alpha;
      View floatingPlayerBackgroundAlpha = ViewBindings.findChildViewById(rootView, id);
      if (floatingPlayerBackgroundAlpha == null) {
        break missingId;
      }

      // A root of another class throws ClassCastException here, after the first two lookups have
      // already passed.
      FloatingPlayerMotionLayout floatingPlayerMotionLayout = (FloatingPlayerMotionLayout) rootView;

      id = R.id.portrait_seek_bar_wrapper;
      FrameLayout portraitSeekBarWrapper = ViewBindings.findChildViewById(rootView, id);
      if (portraitSeekBarWrapper == null) {
        break missingId;
      }

      id = R.id.sliding_panel;
      View slidingPanel = ViewBindings.findChildViewById(rootView, id);
      if (slidingPanel == null) {
        break missingId;
      }
      WidgetFloatingPlayerSlideButtonBinding slidingPanelBinding = WidgetFloatingPlayerSlideButtonBinding.bind(slidingPanel);

      id = R.id.top_container;
      View topContainer = ViewBindings.findChildViewById(rootView, id);
      if (topContainer == null) {
        break missingId;
      }
      WidgetFloatingPlayerTopContainerBinding topContainerBinding = WidgetFloatingPlayerTopContainerBinding.bind(topContainer);

      return new WidgetFloatingPlayerBinding((FloatingPlayerMotionLayout) rootView,
          bottomContainerBinding, floatingPlayerBackgroundAlpha,
          floatingPlayerMotionLayout, portraitSeekBarWrapper, slidingPanelBinding,
          topContainerBinding);
    }
    // id still holds the last id tried, so if sliding_panel is absent the message carries the
    // resource name of R.id.sliding_panel rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
