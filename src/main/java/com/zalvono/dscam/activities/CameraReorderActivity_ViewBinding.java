/*
 * Binds the reorder screen's list and its cancel and finish buttons by id, and clears them again
 * on a single unbind call.
 */
package com.zalvono.dscam.activities;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.svslib.ui.R;

public class CameraReorderActivity_ViewBinding implements Unbinder {
  private CameraReorderActivity target;

  @UiThread
  public CameraReorderActivity_ViewBinding(CameraReorderActivity target) {
    // Searches the whole window from its decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CameraReorderActivity_ViewBinding(CameraReorderActivity target, View source) {
    this.target = target;

    // The list id comes from the svslib.ui R class, while the button ids use the app's own R.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mBtnCancel = Utils.findRequiredViewAsType(source, com.zalvono.dscam.R.id.reorder_cancel, "field 'mBtnCancel'", TextView.class);
    target.mBtnFinish = Utils.findRequiredViewAsType(source, com.zalvono.dscam.R.id.reorder_finish, "field 'mBtnFinish'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CameraReorderActivity target = this.target;
    // Unbinding twice throws, since the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mBtnCancel = null;
    target.mBtnFinish = null;
  }
}
