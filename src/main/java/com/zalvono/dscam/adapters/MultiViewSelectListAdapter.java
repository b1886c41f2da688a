/*
 * Shows the cameras held by the MultiViewListManager singleton as a list the user can reorder and
 * select from. Counts, ids, items and selection flags are all read from that manager. Selection
 * taps and drag moves are written back to it, so the adapter keeps no list of its own. Each row
 * shows the camera's name, host, recording-server name, recording indicator and a snapshot or
 * status icon. A drag may start only from a row's drag handle and may drop at any position.
 */
package com.zalvono.dscam.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.zalvono.dscam.R;
import com.zalvono.dscam.models.CamModel;
import com.zalvono.dscam.models.MultiViewListManager;
import com.zalvono.dscam.utils.SynoUtils;

import kotlin.Unit;

public class MultiViewSelectListAdapter
        extends RecyclerView.Adapter<MultiViewSelectListAdapter.ViewHolder>
        implements DraggableItemAdapter<MultiViewSelectListAdapter.ViewHolder> {

    public MultiViewSelectListAdapter() {
        // Row ids come from the list manager, so a row keeps its id while drags change its
        // position.
        setHasStableIds(true);
    }

    public class ViewHolder extends AbstractDraggableItemViewHolder {
        protected View mContainer;
        protected View mDragHandle;
        protected TextView mCamName;
        protected TextView mCamHost;
        protected TextView mCamDsName;
        protected ImageView mCameraSnapshot;
        protected ImageView mCameraSelected;
        protected ImageView mCameraRec;
        /**
         * Records which camera the holder shows now; the asynchronous snapshot callback checks
         * against it before drawing.
         */
        private int mCamId = 0;
        /**
         * Tracks the selection icon; it is flipped on each tap and reset whenever the row is bound
         * to a camera.
         */
        private boolean mIsSelected = false;

        public ViewHolder(View v) {
            super(v);
            initView(v);
            setClickEvent();
        }

        private void initView(View v) {
            mContainer = v.findViewById(R.id.container);
            mDragHandle = v.findViewById(R.id.drag_handle);
            mCamName = v.findViewById(R.id.camera_name);
            mCamHost = v.findViewById(R.id.camera_host);
            mCamDsName = v.findViewById(R.id.owner_ds_name);
            mCameraSnapshot = v.findViewById(R.id.camera_snapshot);
            mCameraSelected = v.findViewById(R.id.camera_selected);
            mCameraRec = v.findViewById(R.id.img_rec);
        }

        public void fillByCam(CamModel camModel) {
            mCamId = camModel.getId();
            mCamName.setText(camModel.getName());
            mCamHost.setText(camModel.getHost());
            mCamDsName.setText(SynoUtils.getRecServerName(camModel.getOwnerDsId()));
            updateThumbnail(camModel);
            updateCameraRecStatus(camModel);
        }

        public void setIsSelected(boolean isSelected) {
            mIsSelected = isSelected;
            mCameraSelected.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        }

        private void updateThumbnail(CamModel camModel) {
            // NORMAL and UNSUPPORT_MPEG4 cameras show a snapshot, DISABLED or DELETED ones the
            // disabled icon, and any other status the error icon.
            switch (camModel.getStatus()) {
                case NORMAL:
                case UNSUPPORT_MPEG4:
                    // Without a cached snapshot the image is fetched asynchronously, and the view
                    // keeps its current image until the callback runs.
                    if (camModel.getSnapshot() == null) {
                        camModel.querySnapshot((camId, bitmap) -> {
                            // The holder may have been rebound to another camera meanwhile.
                            if (mCamId == camId) {
                                SynoUtils.updateSnapshot(mCameraSnapshot, bitmap);
                            }

                            // The callback is a Kotlin function type returning Unit, so the Java
                            // lambda must return Unit.INSTANCE.
                            return Unit.INSTANCE;
                        });
                    } else {
                        SynoUtils.updateSnapshot(mCameraSnapshot, camModel.getSnapshot());
                    }
                    break;
                case DISABLED:
                case DELETED:
                    SynoUtils.setCameraStatusImg(mCameraSnapshot, R.drawable.icon_camera_disable);
                    break;
                default:
                    SynoUtils.setCameraStatusImg(mCameraSnapshot, R.drawable.icon_camera_error);
            }
        }

        private void updateCameraRecStatus(CamModel camModel) {
            mCameraRec.setVisibility(camModel.isRecording() ? View.VISIBLE : View.GONE);
        }

        private void setClickEvent() {
            mContainer.setOnClickListener(view -> {
                // The local flag is flipped first and then stored at the holder's current adapter
                // position rather than its bind position, since drags shift rows.
                mIsSelected = !mIsSelected;
                MultiViewListManager.getInstance().setItemSelect(getAdapterPosition(), mIsSelected);
                mCameraSelected.setVisibility(mIsSelected ? View.VISIBLE : View.GONE);
            });

            // Every touch on the handle is consumed here; dragging starts through the hit test in
            // onCheckCanStartDrag instead.
            mDragHandle.setOnTouchListener((v, event) -> true);
        }
    }

    @Override
    public MultiViewSelectListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                    int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_multiview_select_list, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MultiViewSelectListAdapter.ViewHolder holder, int position) {
        CamModel camItem = MultiViewListManager.getInstance().getCamItem(position);
        boolean isSelected = MultiViewListManager.getInstance().isSelected(position);
        // If the manager has no camera for this position, the holder keeps what it showed before.
        if (camItem != null) {
            holder.fillByCam(camItem);
            holder.setIsSelected(isSelected);
        }
    }

    @Override
    public long getItemId(int position) {
        return MultiViewListManager.getInstance().getItemId(position);
    }

    @Override
    public int getItemCount() {
        return MultiViewListManager.getInstance().getCount();
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        // The order lives only in the manager, so each move is applied there.
        MultiViewListManager.getInstance().moveItem(fromPosition, toPosition);
    }

    @Override
    public boolean onCheckCanStartDrag(ViewHolder holder, int position, int x, int y) {
        // A drag starts only when the touch point lies inside the row's drag handle.
        return SynoUtils.hitTest(holder.mDragHandle, x, y);
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(ViewHolder holder, int position) {
        // Returning null sets no range limit on where the dragged row may go.
        return null;
    }

    @Override
    public void onItemDragStarted(int position) {
        // Every row is rebound so holders show the manager's current state as dragging begins.
        notifyDataSetChanged();
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
        // The result flag is ignored, and rows are redrawn from the reordered manager data whether
        // or not the drop succeeded.
        notifyDataSetChanged();
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        // Any drop position is accepted.
        return true;
    }
}
