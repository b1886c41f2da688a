/*
 * A RecyclerView adapter that lets the user drag shortcut panel buttons into a new order and
 * switch each one on or off. The group list is loaded from preferences at construction, changed in
 * place by drag moves and switch clicks, and written back only when saveOrderList is called. The
 * chained setters mark groups the current camera cannot use. They change flags on the shared group
 * objects without notifying the adapter, so rows that are already bound keep their old look until
 * they are bound again.
 */
package com.zalvono.dscam.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.zalvono.dscam.R;
import com.zalvono.dscam.adapters.ShortcutAdapter.ButtonSection;
import com.zalvono.dscam.adapters.ShortcutAdapter.ShortcutGroup;
import com.zalvono.dscam.utils.PrefUtils;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.svslib.core.model.LoginModel;
import com.zalvono.svslib.ui.utils.SVSUiUtils;

import java.util.List;

public class ShortcutOrderAdapter extends RecyclerView.Adapter<ShortcutOrderAdapter.ShortcutOrderViewHolder>
        implements DraggableItemAdapter<ShortcutOrderAdapter.ShortcutOrderViewHolder> {
    /**
     * When true, the snapshot row is always shown disabled, whatever the live view state.
     */
    private final boolean mMultiViewMode;

    /**
     * Passed to the snapshot permission check both when the flag is set and when a row binds.
     */
    private boolean mLiveView;

    private List<ShortcutGroup> mGroupList;

    public ShortcutOrderAdapter(boolean multiViewMode) {
        mMultiViewMode = multiViewMode;
        // IDs come from the section's enum ordinal, so each section must appear at most once in
        // the list for the IDs to stay unique while rows move.
        setHasStableIds(true);
        initSectionList();
    }

    @Override
    public ShortcutOrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shortcut_panel_select_list, parent, false);
        return new ShortcutOrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ShortcutOrderViewHolder holder, int position) {
        holder.bindView(mGroupList.get(position));
    }

    @Override
    public long getItemId(int position) {
        return mGroupList.get(position).getSection().ordinal();
    }

    @Override
    public int getItemCount() {
        return mGroupList.size();
    }

    @Override
    public boolean onCheckCanStartDrag(ShortcutOrderViewHolder holder, int position, int x, int y) {
        // A drag starts only when the touch falls inside the drag handle, so taps on the switch or
        // text never begin a drag.
        return SynoUtils.hitTest(holder.mDragHandle, x, y);
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(ShortcutOrderViewHolder holder, int position) {
        // Null applies no range limit, so any row can be dragged anywhere in the list.
        return null;
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        return true;
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        // Remove, then insert at toPosition in the shortened list: moving 0 to 2 in [A,B,C] gives
        // [B,C] and then [B,C,A].
        ShortcutGroup group = mGroupList.get(fromPosition);
        mGroupList.remove(fromPosition);
        mGroupList.add(toPosition, group);
    }

    @Override
    public void onItemDragStarted(int position) {
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
    }

    /**
     * Hands the list, in its dragged order and with its switch states, to preferences. Nothing is
     * persisted until this is called.
     */
    public void saveOrderList() {
        PrefUtils.setShortcutPanelOrderList(mGroupList);
    }

    public ShortcutOrderAdapter setLiveView(boolean liveView) {
        mLiveView = liveView;
        // The stored flag is updated for saving, but bindView recomputes the snapshot state itself
        // on every bind.
        ShortcutGroup group = getButtonGroup(ButtonSection.SNAPSHOT);
        if (group != null) {
            group.setEnabled(LoginModel.INSTANCE.isAllowTakeSnapshot(mLiveView));
        }
        return this;
    }

    public ShortcutOrderAdapter setSupportZoom(boolean support){
        ShortcutGroup group = getButtonGroup(ButtonSection.ZOOM);
        if (group != null) {
            group.setEnabled(support);
        }
        return this;
    }

    public ShortcutOrderAdapter setSupportPTZ(boolean support){
        ShortcutGroup group = getButtonGroup(ButtonSection.PTZ);
        if (group != null) {
            group.setEnabled(support);
        }
        return this;
    }

    public ShortcutOrderAdapter setSupportMic(boolean support){
        ShortcutGroup group = getButtonGroup(ButtonSection.MIC);
        if (group != null) {
            group.setEnabled(support);
        }
        return this;
    }

    public ShortcutOrderAdapter setSupportDoor(boolean support){
        ShortcutGroup group = getButtonGroup(ButtonSection.DOOR);
        if (group != null) {
            group.setEnabled(support);
        }
        return this;
    }

    public ShortcutOrderAdapter setSupportReverse(boolean support){
        ShortcutGroup group = getButtonGroup(ButtonSection.REVERSE);
        if (group != null) {
            group.setEnabled(support);
        }
        return this;
    }

    /**
     * Linear search that returns null when the stored list lacks the section; every setter checks
     * for null and then does nothing.
     */
    private ShortcutGroup getButtonGroup(ButtonSection section) {
        for (ShortcutGroup group : mGroupList) {
            if (group.getSection() == section) {
                return group;
            }
        }
        return null;
    }

    private void initSectionList() {
        mGroupList = PrefUtils.getShortcutPanelOrderList();
    }

    class ShortcutOrderViewHolder extends AbstractDraggableItemViewHolder {
        ImageView mImage;
        TextView mTitle;
        TextView mContent;
        Switch mSwitch;
        FrameLayout mDragHandle;

        ShortcutOrderViewHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        private void initView(View v) {
            mImage = v.findViewById(R.id.shortcut_panel_edit_image);
            mTitle = v.findViewById(R.id.shortcut_panel_edit_title);
            mContent = v.findViewById(R.id.shortcut_panel_edit_content);
            mSwitch = v.findViewById(R.id.shortcut_panel_edit_switch);
            mDragHandle = v.findViewById(R.id.drag_handle);
        }

        private void bindView(ShortcutGroup group) {
            ButtonSection section = group.getSection();
            boolean enabled = group.isEnabled();
            // The snapshot row ignores the group's stored enabled flag and derives it here from
            // the view mode and login permission.
            if (section == ButtonSection.SNAPSHOT) {
                if (mMultiViewMode) {
                    // SNAPSHOT does not support multi view mode
                    enabled = false;
                } else {
                    enabled = LoginModel.INSTANCE.isAllowTakeSnapshot(mLiveView);
                }
            }

            mImage.setImageResource(section.getImageId());
            mTitle.setText(section.getTitleId());
            mContent.setText(section.getContentId());
            mSwitch.setChecked(group.isChecked());
            // The listener is replaced on every bind, so a recycled row writes only to the group
            // it currently shows. It reads the switch after the click has toggled it.
            mSwitch.setOnClickListener(view -> group.setChecked(mSwitch.isChecked()));

            // Only the look of the four views changes; the checked state is still shown for
            // disabled rows.
            SVSUiUtils.INSTANCE.setViewEnabled(mImage, enabled);
            SVSUiUtils.INSTANCE.setViewEnabled(mTitle, enabled);
            SVSUiUtils.INSTANCE.setViewEnabled(mContent, enabled);
            SVSUiUtils.INSTANCE.setViewEnabled(mSwitch, enabled);
        }
    }
}
