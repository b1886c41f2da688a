/*
 * Binds the range-export player layout, a LinearLayout root containing a MultiPlayerView, a
 * PlayerView, a RangeExportPlayerOSD and an included control panel. bind looks these up in order,
 * wraps the control panel in its own binding, and throws with the resource name of the first
 * missing ID. topContainer is not looked up but is the root itself, so getRoot and topContainer
 * return the same object.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;
import com.zalvono.dscam.views.MultiPlayerView;
import com.zalvono.dscam.views.PlayerView;
import com.zalvono.dscam.widgets.RangeExportPlayerOSD;

/**
 * A view binding to allow interaction with views without having to use findViewById.
 */
public final class FragmentRangeExportPlayerViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MultiPlayerView layoutPlayerItems;

  @NonNull
  public final PlayerControlPanelBinding playerControlPanel;

  @NonNull
  public final RangeExportPlayerOSD playerOsd;

  @NonNull
  public final PlayerView playerView;

  /**
   * This is always the same instance as rootView, assigned from the cast root in bind.
   */
  @NonNull
  public final LinearLayout topContainer;

  private FragmentRangeExportPlayerViewBinding(@NonNull LinearLayout rootView,
      @NonNull MultiPlayerView layoutPlayerItems,
      @NonNull PlayerControlPanelBinding playerControlPanel,
      @NonNull RangeExportPlayerOSD playerOsd, @NonNull PlayerView playerView,
      @NonNull LinearLayout topContainer) {
    this.rootView = rootView;
    this.layoutPlayerItems = layoutPlayerItems;
    this.playerControlPanel = playerControlPanel;
    this.playerOsd = playerOsd;
    this.playerView = playerView;
    this.topContainer = topContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRangeExportPlayerViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRangeExportPlayerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false lets the parent shape the root's layout params without
    // adding it yet. The explicit addView below then needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_range_export_player_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRangeExportPlayerViewBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view ID so a missing view can be reported by name.
    int id;
    // Each failed lookup breaks out of this block with id set to the ID that failed, which the
    // code after the block turns into the error message.
    missingId: {
      id = R.id.layout_player_items;
      MultiPlayerView layoutPlayerItems = ViewBindings.findChildViewById(rootView, id);
      if (layoutPlayerItems == null) {
        break missingId;
      }

      id = R.id.player_control_panel;
      View playerControlPanel = ViewBindings.findChildViewById(rootView, id);
      if (playerControlPanel == null) {
        break missingId;
      }
      // The panel is bound before the OSD and player view lookups, so any exception from
      // PlayerControlPanelBinding.bind surfaces even if those later views are also missing.
      PlayerControlPanelBinding binding_playerControlPanel = PlayerControlPanelBinding.bind(playerControlPanel);

      id = R.id.player_osd;
      RangeExportPlayerOSD playerOsd = ViewBindings.findChildViewById(rootView, id);
      if (playerOsd == null) {
        break missingId;
      }

      id = R.id.player_view;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      // No lookup is needed because the root plays this role, so the missing-ID error can never
      // name it.
      LinearLayout topContainer = (LinearLayout) rootView;

      return new FragmentRangeExportPlayerViewBinding((LinearLayout) rootView, layoutPlayerItems,
          binding_playerControlPanel, playerOsd, playerView, topContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
