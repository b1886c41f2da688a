/*
 * Fills the close button, camera preview surface, result and count texts and scan bar fields of a
 * LicenseScanActivity from the given root view, and nulls them on unbind. These are the views the
 * scan activity uses after ButterKnife.bind in onCreate, so each id must exist in its layout.
 */
package com.zalvono.dscam.activities;

import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.dscam.R;

public class LicenseScanActivity_ViewBinding implements Unbinder {
  private LicenseScanActivity target;

  public LicenseScanActivity_ViewBinding(LicenseScanActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LicenseScanActivity_ViewBinding(LicenseScanActivity target, View source) {
    this.target = target;

    // Binding fails at once if any id is missing or its view has a different class.
    target.mCloseBtn = Utils.findRequiredViewAsType(source, R.id.close, "field 'mCloseBtn'", ConstraintLayout.class);
    target.mSurfaceView = Utils.findRequiredViewAsType(source, R.id.preview, "field 'mSurfaceView'", SurfaceView.class);
    target.mResultText = Utils.findRequiredViewAsType(source, R.id.result, "field 'mResultText'", TextView.class);
    target.mCountText = Utils.findRequiredViewAsType(source, R.id.count, "field 'mCountText'", TextView.class);
    // The scan bar needs only the View type, since it is only animated.
    target.mScanBar = Utils.findRequiredView(source, R.id.scan_bar, "field 'mScanBar'");
  }

  @Override
  public void unbind() {
    LicenseScanActivity target = this.target;
    // A repeated unbind throws because the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCloseBtn = null;
    target.mSurfaceView = null;
    target.mResultText = null;
    target.mCountText = null;
    target.mScanBar = null;
  }
}
