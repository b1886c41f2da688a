/*
 * Contract for a holder that binds one snapshot item and exposes its Android view.
 */
package com.zalvono.dscam.snapshot;

import android.view.View;

import com.zalvono.dscam.snapshot.vos.SrvSnapshotListVo;

public interface ViewHolderInterface {
    void bindViewHolder(SrvSnapshotListVo.SnapshotVo snapshotVo);
    View getView();
}
