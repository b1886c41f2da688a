/*
 * Binds PlayerControlPanel's twelve view fields to children found by resource id, and clears them
 * again in unbind. The one-argument constructor searches the panel itself, which is also passed as
 * the View. The two-argument form can search a different root. Each lookup goes through Butter
 * Knife's findRequiredViewAsType, which fails when an id is missing or has the wrong type. Its
 * message names the field.
 */
package com.zalvono.dscam.views;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.dscam.R;
import com.zalvono.svslib.ui.TimelineView;

public class PlayerControlPanel_ViewBinding implements Unbinder {
  /**
   * Held only until unbind, so a later second unbind can be detected.
   */
  private PlayerControlPanel target;

  public PlayerControlPanel_ViewBinding(PlayerControlPanel target) {
    this(target, target);
  }

  public PlayerControlPanel_ViewBinding(PlayerControlPanel target, View source) {
    this.target = target;

    target.mTimelineView = Utils.findRequiredViewAsType(source, R.id.timeline_view, "field 'mTimelineView'", TimelineView.class);
    target.mShortcutPanel = Utils.findRequiredViewAsType(source, R.id.shortcut_panel, "field 'mShortcutPanel'", ShortcutPanel.class);
    target.mTimelineGoto = Utils.findRequiredViewAsType(source, R.id.timeline_goto, "field 'mTimelineGoto'", FrameLayout.class);
    target.mTimelineLive = Utils.findRequiredViewAsType(source, R.id.timeline_live, "field 'mTimelineLive'", FrameLayout.class);
    target.mTimelinePlayPause = Utils.findRequiredViewAsType(source, R.id.timeline_playpause, "field 'mTimelinePlayPause'", FrameLayout.class);
    target.mTimelinePlayPauseImage = Utils.findRequiredViewAsType(source, R.id.timeline_playpause_img, "field 'mTimelinePlayPauseImage'", ImageView.class);
    target.mShortcutLive = Utils.findRequiredViewAsType(source, R.id.shortcut_live, "field 'mShortcutLive'", FrameLayout.class);
    target.mShortcutPlayPause = Utils.findRequiredViewAsType(source, R.id.shortcut_playpause, "field 'mShortcutPlayPause'", FrameLayout.class);
    target.mShortcutPlayPauseImage = Utils.findRequiredViewAsType(source, R.id.shortcut_playpause_image, "field 'mShortcutPlayPauseImage'", ImageView.class);
    target.mTimelineSpeed = Utils.findRequiredViewAsType(source, R.id.timeline_speed, "field 'mTimelineSpeed'", FrameLayout.class);
    // Unlike the other shortcut buttons, the speed control is bound as a LinearLayout, so the
    // layout must use that type for this id.
    target.mShortcutSpeed = Utils.findRequiredViewAsType(source, R.id.shortcut_speed, "field 'mShortcutSpeed'", LinearLayout.class);
    target.mShortcutGoto = Utils.findRequiredViewAsType(source, R.id.shortcut_goto, "field 'mShortcutGoto'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    PlayerControlPanel target = this.target;
    // A second unbind throws instead of silently nulling fields on a panel that was already
    // released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the panel's references to the child views once the binding is
    // released.
    target.mTimelineView = null;
    target.mShortcutPanel = null;
    target.mTimelineGoto = null;
    target.mTimelineLive = null;
    target.mTimelinePlayPause = null;
    target.mTimelinePlayPauseImage = null;
    target.mShortcutLive = null;
    target.mShortcutPlayPause = null;
    target.mShortcutPlayPauseImage = null;
    target.mTimelineSpeed = null;
    target.mShortcutSpeed = null;
    target.mShortcutGoto = null;
  }
}
