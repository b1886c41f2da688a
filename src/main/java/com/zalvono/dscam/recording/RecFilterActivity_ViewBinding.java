/*
 * Wires RecFilterActivity's seven annotated view fields to their views by id and clears them again
 * on unbind. The constructor looks up each view with ButterKnife's required-view helper, so a
 * missing view or one of the wrong type fails at bind time rather than later. unbind nulls the
 * same fields and may run only once per binding.
 */
package com.zalvono.dscam.recording;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.dscam.R;

public class RecFilterActivity_ViewBinding implements Unbinder {
  private RecFilterActivity target;

  @UiThread
  public RecFilterActivity_ViewBinding(RecFilterActivity target) {
    // Uses the window's decor view as the root, so the ids are searched across the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RecFilterActivity_ViewBinding(RecFilterActivity target, View source) {
    this.target = target;

    // Each lookup passes a field description that ButterKnife uses in its error when the id is
    // absent or the view is not of the requested type.
    target.mTvCancel = Utils.findRequiredViewAsType(source, R.id.toolbar_cancel, "field 'mTvCancel'", TextView.class);
    target.mTvFinish = Utils.findRequiredViewAsType(source, R.id.toolbar_finish, "field 'mTvFinish'", TextView.class);
    target.mLayoutSource = Utils.findRequiredViewAsType(source, R.id.source, "field 'mLayoutSource'", ConstraintLayout.class);
    target.mLayoutCamera = Utils.findRequiredViewAsType(source, R.id.camera, "field 'mLayoutCamera'", ConstraintLayout.class);
    target.mLayoutLock = Utils.findRequiredViewAsType(source, R.id.lock, "field 'mLayoutLock'", ConstraintLayout.class);
    target.mLayoutMode = Utils.findRequiredViewAsType(source, R.id.mode, "field 'mLayoutMode'", ConstraintLayout.class);
    target.mTvReset = Utils.findRequiredViewAsType(source, R.id.text_reset, "field 'mTvReset'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecFilterActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped before the fields are cleared, so this binding no longer
    // holds the activity.
    this.target = null;

    target.mTvCancel = null;
    target.mTvFinish = null;
    target.mLayoutSource = null;
    target.mLayoutCamera = null;
    target.mLayoutLock = null;
    target.mLayoutMode = null;
    target.mTvReset = null;
  }
}
