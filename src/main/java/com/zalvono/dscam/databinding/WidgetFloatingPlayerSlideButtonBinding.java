/*
 * Wraps the widget_floating_player_slide_button layout in an object whose public final fields
 * point at two FrameLayouts, an ImageView, a LinearLayout and the MotionLayout root. Both inflate
 * overloads end in bind, and bind is the only caller of the private constructor, so every instance
 * comes from a full set of successful lookups. bind finds each child by id in a fixed order and
 * stops at the first one that is absent, throwing a NullPointerException that names it. When all
 * are present, it casts the root to MotionLayout, so the layout's root must be of that type.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;

public final class WidgetFloatingPlayerSlideButtonBinding implements ViewBinding {
  @NonNull
  private final MotionLayout rootView;

  @NonNull
  public final FrameLayout floatingPlayerSlidingPanelClose;

  @NonNull
  public final FrameLayout floatingPlayerSlidingPanelPlaypause;

  @NonNull
  public final ImageView floatingPlayerSlidingPanelPlaypauseImg;

  /**
   * This is the same object as rootView, taken by cast rather than found by id, so this field and
   * getRoot() return the same MotionLayout.
   */
  @NonNull
  public final MotionLayout slidingPanel;

  @NonNull
  public final LinearLayout slidingPanelContainer;

  private WidgetFloatingPlayerSlideButtonBinding(@NonNull MotionLayout rootView,
      @NonNull FrameLayout floatingPlayerSlidingPanelClose,
      @NonNull FrameLayout floatingPlayerSlidingPanelPlaypause,
      @NonNull ImageView floatingPlayerSlidingPanelPlaypauseImg,
      @NonNull MotionLayout slidingPanel, @NonNull LinearLayout slidingPanelContainer) {
    this.rootView = rootView;
    this.floatingPlayerSlidingPanelClose = floatingPlayerSlidingPanelClose;
    this.floatingPlayerSlidingPanelPlaypause = floatingPlayerSlidingPanelPlaypause;
    this.floatingPlayerSlidingPanelPlaypauseImg = floatingPlayerSlidingPanelPlaypauseImg;
    this.slidingPanel = slidingPanel;
    this.slidingPanelContainer = slidingPanelContainer;
  }

  @Override
  @NonNull
  public MotionLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetFloatingPlayerSlideButtonBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attach, so the returned root is detached and gets no layout params
    // from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetFloatingPlayerSlideButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false, so parent only supplies layout params and the add
    // happens below under the caller's flag. If attachToParent is true, parent must be non-null,
    // or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.widget_floating_player_slide_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so if a child is missing, the exception is thrown with the root
    // already added to parent.
    return bind(root);
  }

  @NonNull
  public static WidgetFloatingPlayerSlideButtonBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Each check breaks out right after its own id is set, so at the break id holds the first
    // missing view's id. For example, with both FrameLayouts present but the image absent, id ends
    // as floating_player_sliding_panel_playpause_img and the container is never searched.
    missingId: {
      id = R.id.floating_player_sliding_panel_close;
      FrameLayout floatingPlayerSlidingPanelClose = ViewBindings.findChildViewById(rootView, id);
      if (floatingPlayerSlidingPanelClose == null) {
        break missingId;
      }

      id = R.id.floating_player_sliding_panel_playpause;
      FrameLayout floatingPlayerSlidingPanelPlaypause = ViewBindings.findChildViewById(rootView, id);
      if (floatingPlayerSlidingPanelPlaypause == null) {
        break missingId;
      }

      id = R.id.floating_player_sliding_panel_playpause_img;
      ImageView floatingPlayerSlidingPanelPlaypauseImg = ViewBindings.findChildViewById(rootView, id);
      if (floatingPlayerSlidingPanelPlaypauseImg == null) {
        break missingId;
      }

      // A root that is not a MotionLayout throws ClassCastException here, but only after the first
      // three lookups have passed.
      MotionLayout slidingPanel = (MotionLayout) rootView;

      id = R.id.sliding_panel_container;
      LinearLayout slidingPanelContainer = ViewBindings.findChildViewById(rootView, id);
      if (slidingPanelContainer == null) {
        break missingId;
      }

      return new WidgetFloatingPlayerSlideButtonBinding((MotionLayout) rootView,
          floatingPlayerSlidingPanelClose, floatingPlayerSlidingPanelPlaypause,
          floatingPlayerSlidingPanelPlaypauseImg, slidingPanel, slidingPanelContainer);
    }
    // getResourceName gives the full name, for example
    // "com.zalvono.dscam:id/sliding_panel_container".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
