/*
 * Supplies one thumbnail cell for the snapshot viewer strip. The layout is inflated lazily on the
 * first getView call, and bindViewHolder then puts the snapshot's thumbnail bitmap into the inner
 * image view.
 */
package com.zalvono.dscam.snapshot;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalvono.dscam.R;
import com.zalvono.dscam.snapshot.vos.SrvSnapshotListVo;
import com.zalvono.svslib.ui.utils.SVSUiUtilsKt;

public class SnapshotViewerThumbnailView implements ViewHolderInterface {
    private ImageView mView = null;
    private View mViewHolder = null;
    private final ViewGroup mViewGroup;

    public SnapshotViewerThumbnailView(ViewGroup grp) {
        mViewGroup = grp;
    }

    @Override
    public void bindViewHolder(SrvSnapshotListVo.SnapshotVo vo) {
        // mView is only assigned inside getView, so getView must run before any bind; the viewer
        // adapter's ViewHolder constructor calls it.
        SVSUiUtilsKt.setImageBitmapWithErrorCheck(mView, vo.getThumbnailBitmap());
    }

    @Override
    public View getView() {
        if (mViewHolder == null) {
            LayoutInflater inflater = LayoutInflater.from(mViewGroup.getContext());
            mViewHolder = inflater.inflate(R.layout.snapshot_viewer_thumbnail_view, mViewGroup, false);
            mView = mViewHolder.findViewById(R.id.viewer_thumbnail_view);
        }

        return mViewHolder;
    }
}
