/*
 * One full-screen, zoomable page of the snapshot pager, bound to a snapshot item. getView inflates
 * the layout on first use and resets zoom and pan on every call. bindViewHolder shows the item and
 * must follow getView, because it returns early while the image view does not yet exist. Tapping
 * the image toggles the controller's full-screen layout.
 */
package com.zalvono.dscam.snapshot;

import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alexvasilkov.gestures.views.GestureImageView;
import com.bumptech.glide.Glide;
import com.zalvono.dscam.R;
import com.zalvono.dscam.net.svswebapi.ApiSrvSnapshot;
import com.zalvono.dscam.snapshot.vos.SrvSnapshotListVo;
import com.zalvono.dscam.utils.NetworkUtils;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.svslib.ui.utils.SVSUiUtilsKt;

public class SnapshotViewerFullView implements ViewHolderInterface {

    private GestureImageView mView = null;

    private final ViewGroup mViewGroup;

    private View mViewHolder = null;

    public SnapshotViewerFullView(final ViewGroup parent) {
        mViewGroup = parent;
    }

    @Override
    public void bindViewHolder(SrvSnapshotListVo.SnapshotVo data) {
        if(null == mView) return;

        // A bitmap handed over from the floating player is shown directly; any pending Glide
        // request on the view is cleared first so that a late network load cannot replace it.
        if(data.getPlayerSnapshotImg() != null){
            Glide.with(mViewGroup.getContext().getApplicationContext()).clear(mView);
            SVSUiUtilsKt.setImageBitmapWithErrorCheck(mView, data.getPlayerSnapshotImg());
        } else {
            // Otherwise the full snapshot is loaded by id with request headers, and the cached
            // thumbnail is shown until it arrives; dontAnimate skips the transition from that
            // placeholder.
            Glide.with(mViewGroup.getContext().getApplicationContext())
                    .load(NetworkUtils.getGlideUrlWithHeader(ApiSrvSnapshot.makeSnapshotUrl(data.getId())))
                    .placeholder(new BitmapDrawable(mViewGroup.getResources(), data.getThumbnailBitmap()))
                    .dontAnimate()
                    .into(mView);
        }
    }

    @Override
    public View getView() {
        if(null == mViewHolder) {
            initView();
        }
        mView.getController().resetState(); //reset zoom and pan state
        return mViewHolder;
    }

    private void initView() {
        mViewHolder = LayoutInflater.from(mViewGroup.getContext()).inflate(R.layout.snapshot_viewer_full_view, mViewGroup, false);

        mView = mViewHolder.findViewById(R.id.viewer_full_view);
        // Zoom goes up to 8x and double tap zooms to 2x; overscroll uses the grid padding
        // dimension on both axes.
        mView.getController().getSettings()
                .setMaxZoom(8.0f)
                .setDoubleTapZoom(2.0f)
                .setPanEnabled(true)
                .setZoomEnabled(true)
                .setDoubleTapEnabled(true)
                .setOverscrollDistance(SynoUtils.getDimension(R.dimen.snapshot_grid_padding), SynoUtils.getDimension(R.dimen.snapshot_grid_padding))
                .setFillViewport(true)
                .setOverzoomFactor(10.f);

        mView.setOnClickListener(v -> SnapshotViewerController.getInstance().toggleFullScreen());
    }
}
