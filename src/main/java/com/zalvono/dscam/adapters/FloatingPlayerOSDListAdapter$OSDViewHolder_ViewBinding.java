/*
 * Wires the six views of an OSD list row holder to its fields by resource id, and clears them
 * again on unbind. Each lookup is required: a missing view, or one of another type, makes the
 * constructor throw with the quoted field name in the message.
 */
package com.zalvono.dscam.adapters;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.dscam.R;

public class FloatingPlayerOSDListAdapter$OSDViewHolder_ViewBinding implements Unbinder {
  private FloatingPlayerOSDListAdapter.OSDViewHolder target;

  @UiThread
  public FloatingPlayerOSDListAdapter$OSDViewHolder_ViewBinding(FloatingPlayerOSDListAdapter.OSDViewHolder target,
      View source) {
    this.target = target;

    target.containWrapper = Utils.findRequiredViewAsType(source, R.id.osd_list_contain_wrapper, "field 'containWrapper'", ConstraintLayout.class);
    target.snapshot = Utils.findRequiredViewAsType(source, R.id.osd_list_snapshot, "field 'snapshot'", ImageView.class);
    target.errorMessage = Utils.findRequiredViewAsType(source, R.id.osd_error_message, "field 'errorMessage'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.osd_list_tittle, "field 'title'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.osd_list_time, "field 'time'", TextView.class);
    target.timeWrapper = Utils.findRequiredViewAsType(source, R.id.osd_list_time_wrapper, "field 'timeWrapper'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FloatingPlayerOSDListAdapter.OSDViewHolder target = this.target;
    // Unbinding works only once: target is nulled just below, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.containWrapper = null;
    target.snapshot = null;
    target.errorMessage = null;
    target.title = null;
    target.time = null;
    target.timeWrapper = null;
  }
}
