/*
 * Binds the player_control_panel layout, whose root is a PlayerControlPanel, to a nested
 * ShortcutPanelBinding and a TimelineView. bind casts the root first, then finds the
 * shortcut_panel view and hands it to ShortcutPanelBinding.bind, then looks up the timeline. The
 * root is exposed twice, through getRoot and through the playerControlPanel field, and both are
 * the same object.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;
import com.zalvono.dscam.views.PlayerControlPanel;
import com.zalvono.svslib.ui.TimelineView;

public final class PlayerControlPanelBinding implements ViewBinding {
  @NonNull
  private final PlayerControlPanel rootView;

  @NonNull
  public final PlayerControlPanel playerControlPanel;

  @NonNull
  public final ShortcutPanelBinding shortcutPanel;

  @NonNull
  public final TimelineView timeline;

  private PlayerControlPanelBinding(@NonNull PlayerControlPanel rootView,
      @NonNull PlayerControlPanel playerControlPanel, @NonNull ShortcutPanelBinding shortcutPanel,
      @NonNull TimelineView timeline) {
    this.rootView = rootView;
    this.playerControlPanel = playerControlPanel;
    this.shortcutPanel = shortcutPanel;
    this.timeline = timeline;
  }

  @Override
  @NonNull
  public PlayerControlPanel getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerControlPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerControlPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.player_control_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerControlPanelBinding bind(@NonNull View rootView) {
    // The cast comes before any lookup, so a wrong root type fails with ClassCastException even
    // when every child exists.
    PlayerControlPanel playerControlPanel = (PlayerControlPanel) rootView;

    // Breaking out of the block reports the id of the first missing view.
    int id;
    missingId: {
      id = R.id.shortcut_panel;
      // Fetched as a plain View, because its own children are resolved by another binding class
      // and not here.
      View shortcutPanel = ViewBindings.findChildViewById(rootView, id);
      if (shortcutPanel == null) {
        break missingId;
      }
      // The nested binding is built before timeline is looked up, so anything
      // ShortcutPanelBinding.bind throws comes out ahead of a missing-timeline error.
      ShortcutPanelBinding binding_shortcutPanel = ShortcutPanelBinding.bind(shortcutPanel);

      id = R.id.timeline;
      TimelineView timeline = ViewBindings.findChildViewById(rootView, id);
      if (timeline == null) {
        break missingId;
      }

      // The same cast root is passed as both rootView and playerControlPanel.
      return new PlayerControlPanelBinding(playerControlPanel, playerControlPanel,
          binding_shortcutPanel, timeline);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
