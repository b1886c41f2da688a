/*
 * Binds a MultiViewSelectListAdapter.ViewHolder's view fields to child views of one item layout,
 * and clears them again. The constructor looks up each field by id under the source view. unbind
 * releases all eight references and may run only once per binding.
 */
package com.zalvono.dscam.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.svslib.core.R;

public class MultiViewSelectListAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Stays set while bound; unbind sets it to null, which marks the bindings as cleared.
   */
  private MultiViewSelectListAdapter.ViewHolder target;

  public MultiViewSelectListAdapter$ViewHolder_ViewBinding(MultiViewSelectListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // The container id comes from the library's R class and the others from the app's.
    // findRequiredView throws when the id is absent, naming the quoted field.
    target.mContainer = Utils.findRequiredView(source, R.id.container, "field 'mContainer'");
    target.mDragHandle = Utils.findRequiredView(source, com.zalvono.dscam.R.id.drag_handle, "field 'mDragHandle'");
    // The AsType variants also check the found view against the given class.
    target.mCamName = Utils.findRequiredViewAsType(source, com.zalvono.dscam.R.id.camera_name, "field 'mCamName'", TextView.class);
    target.mCamHost = Utils.findRequiredViewAsType(source, com.zalvono.dscam.R.id.camera_host, "field 'mCamHost'", TextView.class);
    target.mCamDsName = Utils.findRequiredViewAsType(source, com.zalvono.dscam.R.id.owner_ds_name, "field 'mCamDsName'", TextView.class);
    target.mCameraSnapshot = Utils.findRequiredViewAsType(source, com.zalvono.dscam.R.id.camera_snapshot, "field 'mCameraSnapshot'", ImageView.class);
    target.mCameraSelected = Utils.findRequiredViewAsType(source, com.zalvono.dscam.R.id.camera_selected, "field 'mCameraSelected'", ImageView.class);
    target.mCameraRec = Utils.findRequiredViewAsType(source, com.zalvono.dscam.R.id.img_rec, "field 'mCameraRec'", ImageView.class);
  }

  @Override
  public void unbind() {
    MultiViewSelectListAdapter.ViewHolder target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    // Nulling drops the holder's references to the item views.
    target.mContainer = null;
    target.mDragHandle = null;
    target.mCamName = null;
    target.mCamHost = null;
    target.mCamDsName = null;
    target.mCameraSnapshot = null;
    target.mCameraSelected = null;
    target.mCameraRec = null;
  }
}
