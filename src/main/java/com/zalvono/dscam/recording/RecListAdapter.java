/*
 * Feeds recordings into a swipeable list grouped by date, with a header row before each date's
 * recordings. updateListModel rebuilds the flat model list from RecDataManager and records the
 * header count. onBindViewHolder then takes the model at each position and binds either a header
 * or a recording row. The swipe options on each row depend on the login's rights and the
 * recording's status: lock/unlock comes first and delete last, and the holder's option count must
 * match the keys it prepares. Button clicks, selection changes and the playback arrow hand their
 * work to the shared RecController, the fragment or the floating player.
 */
package com.zalvono.dscam.recording;

import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.zalvono.dscam.R;
import com.zalvono.dscam.adapters.SwipeListAdapter;
import com.zalvono.dscam.models.CamModel;
import com.zalvono.dscam.models.CameraDataManager;
import com.zalvono.dscam.models.FloatingPlayerManager;
import com.zalvono.dscam.models.LoginModel;
import com.zalvono.dscam.models.SwipeModel;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.dscam.views.SwipeListView;
import com.zalvono.svslib.core.model.Swipeable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class RecListAdapter extends SwipeListAdapter {

    /**
     * Shared controller that carries out lock/unlock and delete for the swipe buttons.
     */
    private RecController mController = RecController.getInstance();

    public RecListAdapter(RecyclerViewSwipeManager mgr, SwipeListView listView, CallbackListener callbackListener) {
        super(mgr, listView, callbackListener);
    }

    @Override
    public SwipeableViewHolder createSwipeableViewHolder(SwipeListAdapter adapter, View v) {
        return new RecViewHolder(this, v);
    }

    @Override
    public SwipeableViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        FrameLayout headerLayout = (FrameLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.swipe_list_header, parent, false);
        return new RecHeaderViewHolder(this, headerLayout);
    }

    @Override
    public void onBindViewHolder(final SwipeableViewHolder holder, int position) {
        // The base class binds first. The row type is then chosen from the model at the same
        // position, so a recording model must sit where a RecViewHolder was created, since that
        // branch casts the holder.
        super.onBindViewHolder(holder, position);

        final RecModel model = (RecModel) mListModel.get(position);
        if (model.isHeader()) {
            bindHeader(holder, model);
        } else {
            bindRecItem((RecViewHolder) holder, model);
        }
    }

    @Override
    public void initialListModel() {
        // The first fill of the list is the same full rebuild used for later refreshes.
        updateListModel();
    }

    /**
     * Called from bindRecItem after the row's texts are set. Each helper returns early when the
     * row has no option views or its button is not allowed.
     */
    public void bindOptionButton(SwipeableViewHolder holder) {
        bindLockUnlockOptionButton(holder);
        bindDeleteOptionButton(holder);
    }

    @Override
    protected void onSelectionChanged() {
        super.onSelectionChanged();
        ((RecFragment) mListView.getFragment()).updateBottomMenuItemStatus(mSelectedSet);
    }

    @Override
    protected void bindOptionButton(SwipeableViewHolder holder, SwipeOptionView view, Enum key) {
        super.bindOptionButton(holder, view, key);
        // The view's index among the right options decides its colour, since index 0 is the
        // lock/unlock slot.
        setOptionViewStyle(view, false, holder.getOptionRightViewList().indexOf(view));
    }

    /**
     * Slot 0 gets the enable colour when lock/unlock is allowed. Any other slot, or slot 0 when
     * lock/unlock is not allowed, gets the disable colour only when delete is allowed; otherwise
     * the background is left as it is. For example, a recorded item with both rights has lock at 0
     * (enable colour) and delete at 1 (disable colour).
     */
    protected void setOptionViewStyle(SwipeOptionView optionView, boolean blMoreBtn, int optionIdx) {
        if (true == blMoreBtn) {
            return;
        }

        RecModel model = (RecModel) optionView.getSwipeModel();
        int color;
        if (optionIdx == 0 && isAllowLockUnlock(model)) {
            color = SynoUtils.getColor(R.color.swipe_list_option_enable);
        } else if (isAllowDelete(model)) {
            color = SynoUtils.getColor(R.color.swipe_list_option_disable);
        } else {
            return;
        }
        optionView.setBackgroundColor(color);
    }

    /**
     * Removes the given recordings from the flat list; header rows and mHeaderCount are left as
     * they are.
     */
    public void removeItemFromListModel(List<RecModel> list) {
        if (mListModel != null) {
            mListModel.removeAll(list);
        }
    }

    /**
     * Rebuilds the flat list in the date order RecDataManager gives: each date adds one header
     * model followed by that date's recordings. Two dates with 3 and 2 recordings give 7 entries
     * (header, 3 items, header, 2 items) and mHeaderCount 2. An existing list object is cleared
     * and refilled rather than replaced.
     */
    public void updateListModel() {
        List<Date> datesList = RecDataManager.getInstance().getRecDateList();

        if (null == mListModel) {
            mListModel = new RecListModel();
        } else {
            mListModel.clear();
        }
        int headers = 0;
        for (Date date : datesList) {
            RecListModel recItemList = RecDataManager.getInstance().getListOfDate(date);

            RecModel model = new RecModel(true);
            model.setHeaderName(SynoUtils.getDateText(date));
            mListModel.add(model); //Insert Header

            mListModel.addAll(recItemList); //Insert Items
            headers++;
        }

        // The header count equals the number of dates, including any date whose recording list is
        // empty.
        mHeaderCount = headers;
    }

    /**
     * Sets the text and click action of option 0 by status. A locked recording offers unarchive,
     * which sends an unlock request, and a recorded one offers archive, which sends a lock
     * request. Any other status leaves the button's text and listener untouched. Nothing happens
     * when lock/unlock is not allowed, since slot 0 then belongs to delete.
     */
    private void bindLockUnlockOptionButton(SwipeableViewHolder holder) {
        if (null == holder || 1 > holder.getOptionRightViewList().size()) {
            return;
        }

        int status = ((RecModel) holder.getSwipeModel()).getStatus();
        SwipeOptionView leftBtn = null;
        if (isAllowLockUnlock((RecModel) holder.getSwipeModel())) {
            leftBtn = holder.getOptionRightViewList().get(0);
        }

        if (null == leftBtn) {
            return;
        }

        if (RecModel.RecStatus.LOCKED.ordinal() == status) {
            leftBtn.setText(SynoUtils.getString(R.string.event_unarchive));
            // The model is read from the holder at click time, so a reused holder acts on the
            // recording it shows at that moment.
            leftBtn.setOnClickListener(v -> {
                mController.doLockUnlock(false, Arrays.asList((RecModel) holder.getSwipeModel()));
                RecListAdapter.this.closeAllSwipe();
            });
        } else if (RecModel.RecStatus.RECORDED.ordinal() == status) {
            leftBtn.setText(SynoUtils.getString(R.string.event_archive));
            leftBtn.setOnClickListener(v -> {
                mController.doLockUnlock(true, Arrays.asList((RecModel) holder.getSwipeModel()));
                RecListAdapter.this.closeAllSwipe();
            });
        }
    }

    private void bindDeleteOptionButton(SwipeableViewHolder holder) {
        if (null == holder || 1 > holder.getOptionRightViewList().size()) {
            return;
        }

        if (!isAllowDelete((RecModel) holder.getSwipeModel())) {
            return;
        }
        // Delete is always the last right option. With lock and delete both allowed the amount is
        // 2 and delete sits at index 1; with delete alone it is 1 and index 0.
        int amount = holder.getOptionRightAmount();
        SwipeOptionView rightBtn = holder.getOptionRightViewList().get(amount - 1);

        if (null == rightBtn) {
            return;
        }

        rightBtn.setText(SynoUtils.getString(R.string.str_delete));
        rightBtn.setOnClickListener(view -> {
            // Swipes are closed before the delete request is sent.
            RecListAdapter.this.closeAllSwipe();
            mController.doDelete(Arrays.asList((RecModel) holder.getSwipeModel()));
        });
    }

    private ArrayList<CamModel> getCamList() {
        return CameraDataManager.getInstance().getCameraList();
    }

    protected void bindRecItem(RecViewHolder holder, RecModel model) {
        int cameraId = model.getCameraId();
        // Start time is in seconds; multiplying by 1000 gives milliseconds, shown as HH:mm:ss for
        // the row's name.
        String event_name = SynoUtils.convertTimestampToDateFmtString(model.getStartTime() * 1000L, "HH:mm:ss");
        // The camera name is set only when a camera with this id exists; otherwise the view is
        // left empty.
        holder.setCamName("");
        // Linear search over the current camera list; the first camera with a matching id wins.
        for (CamModel cam : getCamList()) {
            if (cam.getId() == cameraId) {
                holder.setCamName(cam.getName());
                break;
            }
        }
        holder.setRecName(event_name);
        holder.setThumbnail(model.getSnapshotBase64());
        holder.setRecStatus(model.getStatus());
        holder.setRecDuration(SynoUtils.convertSecToDurationStr(model.getDuration()));
        // The selection marker and the playback arrow are refreshed from the holder's state
        // because holders are reused across rows.
        holder.updateSelected();
        holder.updateSelectionMode();
        bindOptionButton(holder);
        // A reused holder may still be swiped open from its previous row, so each bind closes it.
        holder.closeSwipe();
    }

    /**
     * Copies the selected models into a new list in the selection set's iteration order. Changing
     * the result does not change the selection.
     */
    public List<RecModel> getSelectedRecModelList() {
        ArrayList<RecModel> arrayList = new ArrayList<>();
        for (Swipeable model : mSelectedSet) {
            arrayList.add((RecModel) model);
        }
        return arrayList;
    }

    private boolean isAllowDelete(RecModel recModel) {
        if (null == recModel) {
            return false;
        }

        // Delete needs the login's delete right and is refused for locked recordings; null gives
        // false.
        return (LoginModel.getInstance().getAllowDeleteRec() && RecModel.RecStatus.LOCKED.ordinal() != recModel.getStatus());
    }

    private boolean isAllowLockUnlock(RecModel recModel) {
        if (null == recModel) {
            return false;
        }
        // Lock/unlock needs the login's lock right and is refused while a recording is still in
        // progress; null gives false.
        return (LoginModel.getInstance().getAllowLockRec() && RecModel.RecStatus.RECORDING.ordinal() != recModel.getStatus());
    }

    @Override
    public SwipeableViewHolder createHeaderWithView(View view) {
        return new RecHeaderViewHolder(this, view);
    }

    /**
     * Holder for date header rows; it only overrides isHeader so the base class treats it as a
     * header.
     */
    public class RecHeaderViewHolder extends SwipeableViewHolder {
        public RecHeaderViewHolder(SwipeListAdapter adapter, View itemView) {
            super(adapter, itemView);
        }

        @Override
        public boolean isHeader() {
            return true;
        }
    }

    /**
     * Row holder for one recording: the item layout is inflated into the swipeable container, and
     * its views are bound into the fields below.
     */
    public class RecViewHolder extends SwipeableViewHolder {
        @BindView(R.id.event_snapshot)          ImageView mSnapshot;
        @BindView(R.id.event_rec)               ImageView mImgRec;
        @BindView(R.id.event_selected)          ImageView mImgSelected;
        @BindView(R.id.event_list_next)         ImageView mImgListNext;
        @BindView(R.id.event_name)              TextView mRecName;
        @BindView(R.id.event_icon_lock)         ImageView mIconLock;
        @BindView(R.id.event_cam_name)          TextView mCamName;
        @BindView(R.id.event_date)              TextView mRecDate;
        @BindView(R.id.event_duration)          TextView mRecDuration;
        @BindView(R.id.snapshot_empty_border)   View mSnapshotEmptyBorder;

        public RecViewHolder(SwipeListAdapter adapter, View itemView) {
            super(adapter, itemView);

            // With attachToRoot false, inflate returns the item layout itself, which is bound and
            // then added to the container by hand.
            View v = LayoutInflater.from(this.getContext()).inflate(R.layout.item_rec_list, (ViewGroup) this.getSwipeableContainerView(), false);
            ButterKnife.bind(this, v);
            ((ViewGroup) this.getSwipeableContainerView()).addView(v);

            // The arrow is shown only in selection mode and acts only then. It checks the playback
            // right, then plays this recording with the adapter's whole data list as the playlist.
            mImgListNext.setOnClickListener(view -> {
                if (true == mblSelectionMode) {
                    if (!LoginModel.getInstance().getAllowPlayback()) {
                        SynoUtils.getPlaintAlertDialogBuilder(this.getContext(), R.string.error, R.string.tip_play_event_priv).show();
                        return;
                    }
                    RecModel recModel = (RecModel) this.getSwipeModel();
                    FloatingPlayerManager.INSTANCE.play(getContext(), recModel.toPlayerModel(), RecModel.toPlayerModels(getDataList()));
                }
            });
        }

        @Override
        protected void prepareOptionRightKeys() {
            super.prepareOptionRightKeys();
            // One key for each option that getOptionRightAmount counts: lock/unlock first, delete
            // last.
            RecModel recModel = (RecModel) this.getSwipeModel();
            if (!mblSelectionMode && isAllowLockUnlock(recModel)) {
                addOptionRightKey(RecPageListAdapter.SwipeOptionButton.LOCK);
            }
            if (!mblSelectionMode && isAllowDelete(recModel)) {
                addOptionRightKey(RecPageListAdapter.SwipeOptionButton.DELETE);
            }
        }

        /**
         * Must count the same options that prepareOptionRightKeys adds: none in selection mode,
         * otherwise one each for delete and lock/unlock, so 0 to 2.
         */
        @Override
        public int getOptionRightAmount() {
            RecModel recModel = (RecModel) this.getSwipeModel();

            if (mblSelectionMode) {
                return 0;
            }

            return (isAllowDelete(recModel) ? 1 : 0)
                    + (isAllowLockUnlock(recModel) ? 1 : 0);
        }

        private void setRecName(String recName) { mRecName.setText(recName); }

        private void setCamName(String camName) { mCamName.setText(camName); }

        public void setRecDate(String recDate) { mRecDate.setText(recDate); }

        /**
         * Shows the decoded Base64 snapshot cropped at full opacity. When the string is null or
         * empty, or decoding throws, thumbnailByte stays or becomes null. The finally block then
         * shows the dimmed camera placeholder inside its empty border.
         */
        private void setThumbnail(String stringBase64) {
            byte[] thumbnailByte = null;
            try {
                if (null != stringBase64 && !stringBase64.isEmpty()) {
                    thumbnailByte = Base64.decode(stringBase64, Base64.DEFAULT);
                    // The border background is removed so that it does not frame a real snapshot.
                    mSnapshotEmptyBorder.setBackground(null);
                    mSnapshot.setImageBitmap(BitmapFactory.decodeByteArray(thumbnailByte, 0, thumbnailByte.length));
                    mSnapshot.setAlpha(1.0f);
                    mSnapshot.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            } catch (Exception e) {
                Log.e(this.getClass().getSimpleName(), e.getMessage());
                // fall back to the empty snapshot style after any failure
                thumbnailByte = null;
            } finally {
                if (null == thumbnailByte) {
                    mSnapshotEmptyBorder.setBackgroundResource(R.drawable.list_item_snapshot_empty_border);
                    mSnapshot.setImageResource(R.drawable.icon_camera_empty);
                    mSnapshot.setAlpha(0.3f);
                    mSnapshot.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }
            }

        }

        /**
         * Both icons are hidden first so a reused holder shows at most one. The recording icon
         * shows while recording, the lock icon when locked, and neither for any other status.
         */
        private void setRecStatus(int status) {
            mImgRec.setVisibility(View.GONE);
            mIconLock.setVisibility(View.GONE);
            if (RecModel.RecStatus.RECORDING.ordinal() == status) {
                mImgRec.setVisibility(View.VISIBLE);
            } else if (RecModel.RecStatus.LOCKED.ordinal() == status) {
                mIconLock.setVisibility(View.VISIBLE);
            }
        }

        /**
         * A null or empty duration hides the text view instead of showing an empty field.
         */
        private void setRecDuration(String duration) {
            if (null == duration || duration.isEmpty()) {
                mRecDuration.setVisibility(View.GONE);
                mRecDuration.setText(null);
            } else {
                mRecDuration.setVisibility(View.VISIBLE);
                mRecDuration.setText(duration);
            }
        }

        @Override
        public void updateSelected() { mImgSelected.setVisibility(this.getSwipeModel().isSelected() ? View.VISIBLE : View.GONE); }

        /**
         * The arrow is visible only in selection mode, matching its click handler.
         */
        public void updateSelectionMode() { mImgListNext.setVisibility(mblSelectionMode ? View.VISIBLE : View.GONE); }

        public void hideSelected() { mImgSelected.setVisibility(View.GONE); }
    }
}
// kate: space-indent on; indent-width 4; replace-tabs on;
