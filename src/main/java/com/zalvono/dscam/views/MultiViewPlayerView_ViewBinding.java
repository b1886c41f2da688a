/*
 * Connects the view fields of a MultiViewPlayerView to child views by resource id and later clears
 * them. The constructor looks up each id in the source view and fails if one is absent or has an
 * unexpected type. unbind nulls every bound field and may run only once per binding.
 */
package com.zalvono.dscam.views;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.dscam.R;

public class MultiViewPlayerView_ViewBinding implements Unbinder {
  private MultiViewPlayerView target;

  public MultiViewPlayerView_ViewBinding(MultiViewPlayerView target) {
    // With a single argument, the player view itself serves as the view searched for the ids.
    this(target, target);
  }

  public MultiViewPlayerView_ViewBinding(MultiViewPlayerView target, View source) {
    this.target = target;

    // mInfoBar is bound as a plain View, so its type is not checked. In each lookup, the quoted
    // field text appears in the exception message when the id is missing.
    target.mInfoBar = Utils.findRequiredView(source, R.id.layout_title, "field 'mInfoBar'");
    target.mRecIcon = Utils.findRequiredViewAsType(source, R.id.img_rec, "field 'mRecIcon'", ImageView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
    target.mPlayerWrapper = Utils.findRequiredViewAsType(source, R.id.player_wrapper, "field 'mPlayerWrapper'", FrameLayout.class);
    target.mStatusLayout = Utils.findRequiredViewAsType(source, R.id.status_layout, "field 'mStatusLayout'", FrameLayout.class);
    target.mLoadingIcon = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mLoadingIcon'", ProgressBar.class);
    target.mPlayerDebugInfoView = Utils.findRequiredViewAsType(source, R.id.player_debug_info, "field 'mPlayerDebugInfoView'", PlayerDebugInfoView.class);
    target.mPlayerMask = Utils.findRequiredViewAsType(source, R.id.syno_player_mask, "field 'mPlayerMask'", ImageView.class);
    target.mStatusImage = Utils.findRequiredViewAsType(source, R.id.multiview_player_status, "field 'mStatusImage'", ImageView.class);
    target.mErrorMessageText = Utils.findRequiredViewAsType(source, R.id.error_message, "field 'mErrorMessageText'", TextView.class);
  }

  @Override
  public void unbind() {
    MultiViewPlayerView target = this.target;
    // The target is set to null on the first unbind, so a second call reaches this check and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields stops the player view from keeping its children reachable after
    // unbinding.
    target.mInfoBar = null;
    target.mRecIcon = null;
    target.mName = null;
    target.mPlayerWrapper = null;
    target.mStatusLayout = null;
    target.mLoadingIcon = null;
    target.mPlayerDebugInfoView = null;
    target.mPlayerMask = null;
    target.mStatusImage = null;
    target.mErrorMessageText = null;
  }
}
