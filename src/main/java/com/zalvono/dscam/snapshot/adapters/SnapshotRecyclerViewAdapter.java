/*
 * Drives the snapshot grid, which interleaves day headers with thumbnails from the list
 * controller's model; count, view type and item data are read from that model on every call. Each
 * holder remembers its last bound position and forwards taps, long presses and header taps for
 * that position to the controller. getStickyHeaderInterface lets a sticky header decorator find
 * and label the header above any item by scanning the same model backwards.
 */
package com.zalvono.dscam.snapshot.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvono.dscam.R;
import com.zalvono.dscam.snapshot.GridLayoutHeader;
import com.zalvono.dscam.snapshot.SnapshotListViewController;
import com.zalvono.dscam.snapshot.SnapshotRecyclerView;
import com.zalvono.dscam.snapshot.ThumbnailView;
import com.zalvono.dscam.snapshot.ViewHolderInterface;
import com.zalvono.dscam.snapshot.model.SnapshotModel;
import com.zalvono.dscam.snapshot.vos.SrvSnapshotListVo;
import com.zalvono.dscam.ui.StickyHeaderDecorator;
import com.zalvono.svslib.core.model.LoginModel;

public class SnapshotRecyclerViewAdapter extends RecyclerView.Adapter<SnapshotRecyclerViewAdapter.ViewHolder> {

    private static final int ITEM_TYPE_THUMBNAIL = 0;
    private static final int ITEM_TYPE_HEADER = 1;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than ITEM_TYPE_THUMBNAIL produces a header row.
        ViewHolderInterface vhi = (viewType == ITEM_TYPE_THUMBNAIL) ? new ThumbnailView(parent.getContext()) : new GridLayoutHeader(parent.getContext());
        return new ViewHolder(vhi);
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The position is stored in the holder so its click handlers can refer back to this entry
        // later.
        holder.bindViewHolder(SnapshotListViewController.getInstance().getModel().getSnapshots().get(position), position);
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        // After recycling, a click that arrives before the next bind passes NO_POSITION (-1) to
        // the controller.
        holder.unbindViewHolder();
    }

    @Override
    public int getItemCount() {
        return SnapshotListViewController.getInstance().getModel().size();
    }

    @Override
    public int getItemViewType(int position) {
        return SnapshotListViewController.getInstance().getModel().get(position).isHeader() ? ITEM_TYPE_HEADER : ITEM_TYPE_THUMBNAIL;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolderInterface mInterface;
        /**
         * Position from the last bind, or NO_POSITION after recycling; the click handlers use this
         * value.
         */
        private int mPosition = RecyclerView.NO_POSITION;

        public ViewHolder(ViewHolderInterface viewHolderInterface) {
            super(viewHolderInterface.getView());
            mInterface = viewHolderInterface;
            // Only thumbnail cells get tap and long-press handlers; header rows select their whole
            // day instead.
            if(itemView instanceof ThumbnailView) {
                itemView.setOnClickListener(view -> selected());

                itemView.setOnLongClickListener(view -> {
                    // Selection by long press needs at least one of the delete, lock or download
                    // rights. Without any of them the handler still returns true, consuming the
                    // event.
                    if ((LoginModel.INSTANCE.getAllowSnapshotDelete() || LoginModel.INSTANCE.getAllowSnapshotLock() || LoginModel.INSTANCE.getAllowSnapshotDownload())) {
                        return longClickToSelect();
                    }
                    return true;
                });
            } else if (itemView instanceof GridLayoutHeader) {
                itemView.setOnClickListener(view -> clickToSelectThatDay());
            }
        }

        public void bindViewHolder(SrvSnapshotListVo.SnapshotVo vo, int position) {
            mInterface.bindViewHolder(vo);
            mPosition = position;
        }

        public void unbindViewHolder() {
            // Reset Position information
            mPosition = RecyclerView.NO_POSITION;
        }

        private void selected() {
            SnapshotListViewController.getInstance().selectPosition(mPosition);
        }

        private boolean longClickToSelect() {
            SnapshotRecyclerView rv = SnapshotListViewController.getInstance().getRecyclerView();
            // Nested scrolling is turned off only while the controller handles the long press,
            // then restored to its earlier state.
            boolean isEnable = rv.isNestedScrollingEnabled();
            rv.setNestedScrollingEnabled(false);
            SnapshotListViewController.getInstance().longClickToSelect(mPosition);
            rv.setNestedScrollingEnabled(isEnable);
            // Returning false reports the long click as not consumed.
            return false;
        }

        private void clickToSelectThatDay() {
            SnapshotListViewController.getInstance().clickToSelectThatDay(mPosition);
        }
    }

    public StickyHeaderDecorator.StickyHeaderInterface getStickyHeaderInterface() {
        return new StickyHeaderDecorator.StickyHeaderInterface() {
            /* 取得header的index */
            @Override
            public int getHeaderPositionForItem(int itemPosition) {
                // Walks backwards to the nearest header row. For example, item 5 with headers at 0
                // and 3 returns 3. If no header is found the loop exits with -1, which is
                // returned.
                while (itemPosition >= 0) {
                    SrvSnapshotListVo.SnapshotVo v = SnapshotListViewController.getInstance().getModel().get(itemPosition);
                    if (v != null && v.isHeader()) {
                        return itemPosition;
                    }
                    itemPosition--;
                }
                return itemPosition;
            }


            /* header的layout */
            @Override
            public int getHeaderLayoutResId(int headerPosition) {
                // Every header uses the same layout whatever its position.
                return R.layout.snapshot_grid_layout_header;

            }

            @Override
            public void bindHeaderData(View header, int headerPosition) {
                TextView tv = header.findViewById(R.id.grid_layout_header);
                if (tv != null) {
                    // The label comes from the model entry at the header's own position.
                    tv.setText(SnapshotListViewController.getInstance().getModel().get(headerPosition).getHeaderText());
                }
            }

            public boolean isHeader(int itemPosition) {
                SnapshotModel model = SnapshotListViewController.getInstance().getModel();
                // An empty model reports no header instead of indexing into it.
                return !model.isEmpty() && model.get(itemPosition).isHeader();
            }

            public void onClick(int itemPosition) {
                // Same day-selection action as tapping a header row inside the grid.
                SnapshotListViewController.getInstance().clickToSelectThatDay(itemPosition);
            }
        };
    }
}
