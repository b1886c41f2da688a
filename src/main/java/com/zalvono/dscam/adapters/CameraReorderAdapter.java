/*
 * Feeds a drag-to-reorder camera list whose rows all come from the shared CameraReorderManager
 * instance, where server headers and camera items sit at fixed positions. Each bind, count, id and
 * view-type query reads the manager directly, and onMoveItem writes every drag step back to it, so
 * the adapter keeps no list of its own. A drag starts only from a row's drag handle, and
 * onCheckCanDrop refuses any drop that would cross or land on a header position. The whole list is
 * rebound when a drag starts and when it finishes.
 */
package com.zalvono.dscam.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.zalvono.dscam.R;
import com.zalvono.dscam.models.CamModel;
import com.zalvono.dscam.models.CameraReorderManager;
import com.zalvono.dscam.utils.SynoUtils;

import java.util.ArrayList;

import kotlin.Unit;

public class CameraReorderAdapter extends RecyclerView.Adapter<CameraReorderAdapter.ViewHolder> implements DraggableItemAdapter<CameraReorderAdapter.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    public class ViewHolder extends AbstractDraggableItemViewHolder {
        /**
         * Id of the camera this holder last showed; the snapshot callback compares against it to
         * drop stale results.
         */
        private int mCamId = 0;

        /**
         * viewType is not used here; the layout was already chosen in onCreateViewHolder.
         */
        public ViewHolder(View itemView, int viewType) {
            super(itemView);
        }

        public void setHeader(String headerTitle) {
            TextView headerView = itemView.findViewById(R.id.swipeable_title);
            headerView.setText(headerTitle);
        }

        public void fillByCam(CamModel camera) {
            // The id is recorded before updateThumbnail starts any async snapshot query, so the
            // callback can tell if the holder was rebound.
            mCamId = camera.getId();
            ((TextView) itemView.findViewById(R.id.camera_name)).setText(camera.getName());
            ((TextView) itemView.findViewById(R.id.camera_host)).setText(camera.getHost());
            itemView.findViewById(R.id.img_rec).setVisibility(camera.isRecording() ? View.VISIBLE : View.GONE);
            updateThumbnail(camera);
        }

        private void updateThumbnail(CamModel itemModel) {
            ImageView imageView = itemView.findViewById(R.id.camera_snapshot);
            // Only NORMAL and UNSUPPORT_MPEG4 cameras show a snapshot; DISABLED and DELETED get
            // the disabled icon and every other status gets the error icon.
            switch (itemModel.getStatus()) {
                case NORMAL:
                case UNSUPPORT_MPEG4:
                    // A cached snapshot is used directly; the break sits inside the if so a
                    // missing snapshot falls through to a query.
                    if (itemModel.getSnapshot() != null) {
                        SynoUtils.updateSnapshot(imageView, itemModel.getSnapshot());
                        break;
                    }

                    itemModel.querySnapshot((camId, bitmap) -> {
                        // Skip the result if this holder was rebound to another camera meanwhile
                        if (mCamId == camId) {
                            SynoUtils.updateSnapshot(imageView, bitmap);
                        }
                        // The callback is a Kotlin function type, so it must return Unit.
                        return Unit.INSTANCE;
                    });
                    break;

                case DISABLED:
                case DELETED:
                    SynoUtils.setCameraStatusImg(imageView, R.drawable.icon_camera_disable);
                    break;

                default:
                    SynoUtils.setCameraStatusImg(imageView, R.drawable.icon_camera_error);
                    break;
            }

        }
    }


    public CameraReorderAdapter() {
        // Stable ids let the list track rows by the manager's item ids while they move.
        setHasStableIds(true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;

        if (viewType == TYPE_HEADER) {
            view = inflater.inflate(R.layout.swipe_list_header, parent, false);
        } else {
            view = inflater.inflate(R.layout.item_multiview_select_list, parent, false);
        }

        return new ViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CameraReorderManager reorderManager = CameraReorderManager.getInstance();

        if (holder.getItemViewType() == TYPE_HEADER) {
            // For header rows the manager's item id is passed to getRecServerName to produce the
            // title.
            holder.setHeader(SynoUtils.getRecServerName(reorderManager.getItemId(position)));
        } else {
            CamModel camItem = reorderManager.getCamItem(position);

            // Rows with no camera in the manager are left unbound.
            if (camItem != null) {
                holder.fillByCam(camItem);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return CameraReorderManager.getInstance().isItemHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public long getItemId(int position) {
        return CameraReorderManager.getInstance().getItemId(position);
    }

    @Override
    public int getItemCount() {
        return CameraReorderManager.getInstance().getCount();
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        CameraReorderManager.getInstance().moveItem(fromPosition, toPosition);
    }

    @Override
    public boolean onCheckCanStartDrag(ViewHolder holder, int position, int x, int y) {
        FrameLayout dragHandle = holder.itemView.findViewById(R.id.drag_handle);

        // Drags start only from a touch inside the drag handle; a layout without a drag_handle
        // view, such as the header, can never be dragged.
        return dragHandle != null && SynoUtils.hitTest(dragHandle, x, y);
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(ViewHolder holder, int position) {
        // Returns null rather than a range; header boundaries are enforced in onCheckCanDrop
        // instead.
        return null;
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        ArrayList<Integer> headerPosList = CameraReorderManager.getInstance().getHeaderPosList();
        // With no header positions, any drop is allowed.
        if (headerPosList == null) return true;

        // Items may not be dropped across a header
        for (int headerPos : headerPosList) {
            // Blocks when a header lies between the start and the drop, either end included. With
            // headers at 0 and 4, dragging from 2 to 3 is allowed, from 2 to 5 is refused by
            // header 4, and from 2 to 0 is refused because the drop lands on header 0.
            if (draggingPosition >= headerPos && headerPos >= dropPosition) return false;
            if (draggingPosition <= headerPos && headerPos <= dropPosition) return false;
        }

        return true;
    }

    @Override
    public void onItemDragStarted(int position) {
        // The manager is the data source, so every row is rebound from it when a drag starts.
        notifyDataSetChanged();
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
        // Rebinds every row after the drop so all views match the order the manager now holds.
        notifyDataSetChanged();
    }
}
