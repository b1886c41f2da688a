/*
 * Binds the seven child views of a Timeline into its fields: three RecyclerView bars, the focus
 * image and its text, and the play/pause and live images. unbind clears those fields again.
 * Construction looks each view up by resource id, and unbind may run only once after that.
 */
package com.zalvono.dscam.views;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.dscam.R;

public class Timeline_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null value marks the bindings as already
   * cleared.
   */
  private Timeline target;

  @UiThread
  public Timeline_ViewBinding(Timeline target) {
    // Uses the Timeline itself as the root to search, so every bound id must lie in its own view
    // tree.
    this(target, target);
  }

  @UiThread
  public Timeline_ViewBinding(Timeline target, View source) {
    this.target = target;

    // Each lookup throws if the id is not found or the view has another type, so a layout missing
    // any of these ids fails here instead of later. The quoted text names the field in that error.
    target.mTimeBar = Utils.findRequiredViewAsType(source, R.id.timeline_time_bar, "field 'mTimeBar'", RecyclerView.class);
    target.mRecBar = Utils.findRequiredViewAsType(source, R.id.timeline_rec_bar, "field 'mRecBar'", RecyclerView.class);
    target.mActionBar = Utils.findRequiredViewAsType(source, R.id.timeline_action_bar, "field 'mActionBar'", RecyclerView.class);
    target.mRecActionFocus = Utils.findRequiredViewAsType(source, R.id.timeline_focus, "field 'mRecActionFocus'", ImageView.class);
    target.mRecActionFocusText = Utils.findRequiredViewAsType(source, R.id.timeline_focus_text, "field 'mRecActionFocusText'", TextView.class);
    target.mPlayPause = Utils.findRequiredViewAsType(source, R.id.timeline_playpause, "field 'mPlayPause'", ImageView.class);
    target.mLive = Utils.findRequiredViewAsType(source, R.id.timeline_live, "field 'mLive'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Timeline target = this.target;
    // A second call ends here, because the first call set the target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTimeBar = null;
    target.mRecBar = null;
    target.mActionBar = null;
    target.mRecActionFocus = null;
    target.mRecActionFocusText = null;
    target.mPlayPause = null;
    target.mLive = null;
  }
}
