/*
 * Binds the title text, next button, mask and loading views of a LicenseActivationBaseActivity to
 * its fields and nulls them on unbind. The one-argument constructor uses the window's decor view
 * as the search root.
 */
package com.zalvono.dscam.activities;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.dscam.R;
import com.zalvono.dscam.ui.LoadingProgressView;

public class LicenseActivationBaseActivity_ViewBinding implements Unbinder {
  private LicenseActivationBaseActivity target;

  public LicenseActivationBaseActivity_ViewBinding(LicenseActivationBaseActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LicenseActivationBaseActivity_ViewBinding(LicenseActivationBaseActivity target, View source) {
    this.target = target;

    target.mTitleText = Utils.findRequiredViewAsType(source, R.id.header, "field 'mTitleText'", TextView.class);
    target.mNextTextBtn = Utils.findRequiredViewAsType(source, R.id.next, "field 'mNextTextBtn'", Button.class);
    // The mask is kept as a plain View, so only its presence is checked, not its class.
    target.mMaskView = Utils.findRequiredView(source, R.id.mask, "field 'mMaskView'");
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'mLoadingView'", LoadingProgressView.class);
  }

  @Override
  public void unbind() {
    LicenseActivationBaseActivity target = this.target;
    // Unbinding twice throws, since the first call already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleText = null;
    target.mNextTextBtn = null;
    target.mMaskView = null;
    target.mLoadingView = null;
  }
}
