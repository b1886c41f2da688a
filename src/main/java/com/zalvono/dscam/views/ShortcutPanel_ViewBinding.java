/*
 * Binds six views of a ShortcutPanel to its fields when constructed: a landscape controller
 * layout, a RecyclerView container, two images and two texts. unbind nulls them again. unbind
 * works once, and a second call throws.
 */
package com.zalvono.dscam.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.dscam.R;

public class ShortcutPanel_ViewBinding implements Unbinder {
  private ShortcutPanel target;

  public ShortcutPanel_ViewBinding(ShortcutPanel target) {
    // The panel itself is the search root, so all six views must lie inside it.
    this(target, target);
  }

  public ShortcutPanel_ViewBinding(ShortcutPanel target, View source) {
    this.target = target;

    // Each lookup throws if the ID is absent or the view has another type, naming the field in the
    // message.
    target.mLandscapeController = Utils.findRequiredViewAsType(source, R.id.shortcut_panel_landscape_controller, "field 'mLandscapeController'", LinearLayout.class);
    target.mShortcutContainer = Utils.findRequiredViewAsType(source, R.id.shortcut_panel_container, "field 'mShortcutContainer'", RecyclerView.class);
    target.mPlayPauseImage = Utils.findRequiredViewAsType(source, R.id.shortcut_playpause_image, "field 'mPlayPauseImage'", ImageView.class);
    target.mSpeedText = Utils.findRequiredViewAsType(source, R.id.shortcut_speed_text, "field 'mSpeedText'", TextView.class);
    target.mGotoImage = Utils.findRequiredViewAsType(source, R.id.shortcut_goto_image, "field 'mGotoImage'", ImageView.class);
    target.mLiveText = Utils.findRequiredViewAsType(source, R.id.shortcut_live_text, "field 'mLiveText'", TextView.class);
  }

  @Override
  public void unbind() {
    ShortcutPanel target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so a repeat call hits the check
    // above.
    this.target = null;

    target.mLandscapeController = null;
    target.mShortcutContainer = null;
    target.mPlayPauseImage = null;
    target.mSpeedText = null;
    target.mGotoImage = null;
    target.mLiveText = null;
  }
}
