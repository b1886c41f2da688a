/*
 * Connects the yes, no and any picker screen to its four views. The constructors look each view up
 * by id, either from the window decor view or from a given root, and store it in the activity's
 * fields; unbind clears them all.
 */
package com.zalvono.dscam.activities;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.Switch;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.dscam.R;

public class SelectBooleanActivity_ViewBinding implements Unbinder {
  private SelectBooleanActivity target;

  @UiThread
  public SelectBooleanActivity_ViewBinding(SelectBooleanActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SelectBooleanActivity_ViewBinding(SelectBooleanActivity target, View source) {
    this.target = target;

    target.mLayoutAny = Utils.findRequiredViewAsType(source, R.id.layout_any, "field 'mLayoutAny'", ConstraintLayout.class);
    target.mCheckYes = Utils.findRequiredViewAsType(source, R.id.checktext_yes, "field 'mCheckYes'", CheckedTextView.class);
    target.mCheckNo = Utils.findRequiredViewAsType(source, R.id.checktext_no, "field 'mCheckNo'", CheckedTextView.class);
    target.mSwitchAny = Utils.findRequiredViewAsType(source, R.id.switch_any, "field 'mSwitchAny'", Switch.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectBooleanActivity target = this.target;
    // A second unbind throws here, since the first call already nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayoutAny = null;
    target.mCheckYes = null;
    target.mCheckNo = null;
    target.mSwitchAny = null;
  }
}
