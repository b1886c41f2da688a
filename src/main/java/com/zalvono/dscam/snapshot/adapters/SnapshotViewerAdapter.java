/*
 * Feeds the snapshot viewer, building either full-size views or strip thumbnails according to the
 * constructor flag. Both kinds read item count and data from the viewer controller. Tapping an
 * item makes its bound position the controller's current one.
 */
package com.zalvono.dscam.snapshot.adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvono.dscam.snapshot.SnapshotViewerController;
import com.zalvono.dscam.snapshot.SnapshotViewerFullView;
import com.zalvono.dscam.snapshot.SnapshotViewerThumbnailView;
import com.zalvono.dscam.snapshot.ViewHolderInterface;
import com.zalvono.dscam.snapshot.vos.SrvSnapshotListVo;

public class SnapshotViewerAdapter extends RecyclerView.Adapter<SnapshotViewerAdapter.ViewHolder> {

    /**
     * Fixed per adapter instance, so one adapter only ever creates one kind of view; the thumbnail
     * strip passes false.
     */
    private final boolean mIsFullView;

    public SnapshotViewerAdapter(boolean isFullView) {
        mIsFullView = isFullView;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mIsFullView ?
                new SnapshotViewerFullView(parent) : new SnapshotViewerThumbnailView(parent));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bindViewHolder(SnapshotViewerController.getInstance().getSnapshotVo(position), position);
    }

    @Override
    public int getItemCount() {
        return SnapshotViewerController.getInstance().getModelSize();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolderInterface mInterface;
        /**
         * Updated on each bind; nothing here resets it, so a recycled holder keeps its last bound
         * position.
         */
        private int mPosition = RecyclerView.NO_POSITION;

        public ViewHolder(ViewHolderInterface viewInterface) {
            super(viewInterface.getView());
            mInterface = viewInterface;
            itemView.setOnClickListener(view -> selected());
        }

        private void selected() {
            // Skips the update when the tapped item is already current, so repeated taps on it do
            // nothing.
            if (SnapshotViewerController.getInstance().getCurPosition() != mPosition) {
                SnapshotViewerController.getInstance().setCurPosition(mPosition);
            }
        }

        public void bindViewHolder(SrvSnapshotListVo.SnapshotVo vo, int position) {
            mInterface.bindViewHolder(vo);
            mPosition = position;
        }
    }
}
