/*
 * Turns recordings grouped by date into a flat swipeable list in which each date adds a header row
 * followed by that date's recordings. updateListModel builds this list from RecPageDataManager,
 * and onBindViewHolder sends each position to header or recording binding. Rows get right-side
 * swipe buttons (download, lock/unlock, delete) according to login permissions and the recording's
 * status. Each click hands a one-element list with the row's recording to the shared
 * RecPageController. When a model has no snapshot, its thumbnail is queried asynchronously, cached
 * on the model, and shown only if the holder still displays that model.
 */
package com.zalvono.dscam.recording;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.zalvono.dscam.R;
import com.zalvono.dscam.adapters.SwipeListAdapter;
import com.zalvono.dscam.models.CamModel;
import com.zalvono.dscam.models.CameraDataManager;
import com.zalvono.dscam.models.FloatingPlayerManager;
import com.zalvono.dscam.utils.Imp4QuerySource;
import com.zalvono.dscam.utils.Imp4Utils;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.dscam.views.SwipeListView;
import com.zalvono.svslib.core.define.RecDefine;
import com.zalvono.svslib.core.model.LoginModel;
import com.zalvono.svslib.core.model.RecModel;
import com.zalvono.svslib.core.model.Swipeable;
import com.zalvono.svslib.core.util.SVSStringUtilsKt;
import com.zalvono.svslib.ui.utils.SVSUiUtilsKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kotlin.Unit;

public class RecPageListAdapter extends SwipeListAdapter {

    private final RecPageController mController;

    /**
     * Keys added in prepareOptionRightKeys and matched by identity in bindOptionButton to pick the
     * setup for each option view.
     */
    public enum SwipeOptionButton {
        DOWNLOAD, LOCK, DELETE
    }

    public RecPageListAdapter(RecyclerViewSwipeManager swipeManager, SwipeListView recyclerView, SwipeListAdapter.CallbackListener callbackListener) {
        super(swipeManager, recyclerView, callbackListener);
        // Singleton controller that every swipe-button click delegates to.
        mController = RecPageController.getInstance();
    }

    @Override
    public SwipeableViewHolder createSwipeableViewHolder(SwipeListAdapter adapter, View itemView) {
        return new RecViewHolder(this, itemView);
    }

    @Override
    public SwipeableViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        FrameLayout layout = (FrameLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.swipe_list_header, parent, false);
        return new RecHeaderViewHolder(this, layout);
    }

    @Override
    public void onBindViewHolder(@NonNull SwipeableViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        // Every entry, headers included, is cast to RecModel; headers are bare RecModels that
        // carry only a header name, built in updateListModel.
        RecModel listItem = (RecModel) mListModel.get(position);

        if (listItem.isHeader()) {
            bindHeader(holder, listItem);
        } else {
            // The cast relies on non-header positions having holders made by
            // createSwipeableViewHolder, which always returns a RecViewHolder.
            bindRecItem((RecViewHolder) holder, listItem);
        }
    }

    @Override
    public void initialListModel() {
        updateListModel();
    }

    @Override
    public void bindOptionButton(SwipeableViewHolder holder, SwipeOptionView view, Enum key) {
        super.bindOptionButton(holder, view, key);

        if (key == SwipeOptionButton.DOWNLOAD) {
            bindDownloadOptionButton(holder, view);
        } else if (key == SwipeOptionButton.LOCK) {
            bindLockUnlockOptionButton(holder, view);
        } else if (key == SwipeOptionButton.DELETE) {
            bindDeleteOptionButton(holder, view);
        }
    }

    @Override
    protected void onSelectionChanged() {
        super.onSelectionChanged();

        RecPageFragment fragment = (RecPageFragment) mListView.getFragment();
        // The list view's fragment is assumed to be a RecPageFragment; it receives the current
        // selected set so its bottom menu can match the selection.
        fragment.updateBottomMenuItemStatus(mSelectedSet);
    }

    /**
     * removeAll drops every list entry equal to any of the given models; the call is ignored while
     * no list model has been created yet.
     */
    public void removeItemFromListModel(List<RecModel> recModels) {
        if (mListModel != null) {
            mListModel.removeAll(recModels);
        }
    }

    /**
     * Rebuilds the list in the date order given by getRecDateList, adding a header model named by
     * the formatted date and then all recordings of that date. For example, two dates with 3 and 2
     * recordings give 7 entries (header, 3 items, header, 2 items) and a header count of 2.
     */
    public void updateListModel() {
        final List<Date> listRecDate = RecPageDataManager.getInstance().getRecDateList();

        if (mListModel == null) {
            mListModel = new RecPageListModel();
        } else {
            // An existing list is cleared in place rather than replaced, so the same instance
            // stays in mListModel.
            mListModel.clear();
        }

        int headerCount = 0;
        for (Date date : listRecDate) {
            final RecPageListModel listModel = RecPageDataManager.getInstance().getListOfDate(date);
            final RecModel model = new RecModel();
            model.setHeaderName(SynoUtils.getDateText(date));
            mListModel.add(model);
            mListModel.addAll(listModel);
            headerCount++;
        }
        // Equals the number of dates, which is the number of synthetic header rows added above.
        mHeaderCount = headerCount;
    }

    private void bindDownloadOptionButton(SwipeableViewHolder holder, SwipeOptionView view) {
        // Nothing is bound when the holder has no right-side option views.
        if (null == view || null == holder || 1 > holder.getOptionRightViewList().size())
            return;

        // prepareOptionRightKeys adds DOWNLOAD only when this same check passes, so the bound view
        // normally gets text, color and listener here.
        if (isAllowDownload((RecModel) holder.getSwipeable())) {
            view.setText(SVSStringUtilsKt.str(R.string.str_download, view.getContext()));
            view.setBackgroundColor(SynoUtils.getColor(R.color.swipe_list_option_green));
            view.setOnClickListener(clickedView -> {
                closeAllSwipe();
                // The model is read from the holder at click time, so a recycled holder acts on
                // the recording it shows when tapped.
                mController.doMultiDownload(clickedView.getContext(), Arrays.asList((RecModel) holder.getSwipeable()));
            });
        }
    }

    private void bindLockUnlockOptionButton(SwipeableViewHolder holder, SwipeOptionView view) {
        if (null == view || null == holder || 1 > holder.getOptionRightViewList().size())
            return;

        // Status is stored as an int and compared against RecDefine.RecStatus ordinals.
        final int recStatus = ((RecModel) holder.getSwipeable()).getStatus();
        view.setBackgroundColor(SynoUtils.getColor(R.color.swipe_list_option_blue));

        // LOCKED shows Unlock and calls doLockUnlock(false), RECORDED shows Lock and calls
        // doLockUnlock(true); for any other status only the blue background is set here.
        if (RecDefine.RecStatus.LOCKED.ordinal() == recStatus) {
            view.setText(SVSStringUtilsKt.str(R.string.str_unlock, view.getContext()));
            view.setOnClickListener(clickedView -> {
                mController.doLockUnlock(false, Collections.singletonList((RecModel) holder.getSwipeable()));
                // In this button the controller call runs before the swipes are closed, while
                // download and delete close the swipes first.
                closeAllSwipe();
            });
        } else if (RecDefine.RecStatus.RECORDED.ordinal() == recStatus) {
            view.setText(SVSStringUtilsKt.str(R.string.str_lock, view.getContext()));
            view.setOnClickListener(clickedView -> {
                mController.doLockUnlock(true, Collections.singletonList((RecModel) holder.getSwipeable()));
                closeAllSwipe();
            });
        }
    }

    private void bindDeleteOptionButton(SwipeableViewHolder holder, SwipeOptionView view) {
        if (null == view || null == holder || 1 > holder.getOptionRightViewList().size())
            return;

        // isAllowDelete requires delete permission and an unlocked recording, matching the rule
        // used when the DELETE key is added.
        if (isAllowDelete((RecModel) holder.getSwipeable())) {
            view.setBackgroundColor(SynoUtils.getColor(R.color.swipe_list_option_red));
            view.setText(SVSStringUtilsKt.str(R.string.str_delete, view.getContext()));
            view.setOnClickListener(clickedView -> {
                closeAllSwipe();
                mController.doDeleteWithDialog(Arrays.asList((RecModel) holder.getSwipeable()));
            });
        }
    }

    /**
     * Fills one recording row from its model and resets per-row state left over from the holder's
     * previous use.
     */
    protected void bindRecItem(final RecViewHolder holder, RecModel recPageModel) {
        int camId = recPageModel.getCameraId();

        // Only the time of day is shown, since the date appears in the section header above.
        String startDate = SynoUtils.convertTimestampToDateFmtString(recPageModel.getStartDate(), "HH:mm:ss");

        CamModel camModel = CameraDataManager.getInstance().getCameraById(camId);
        // The current name from CameraDataManager is preferred; the name stored on the recording
        // is used when that camera id is unknown there.
        String camName = camModel != null ? camModel.getName() : recPageModel.getCameraName();

        holder.setCamName(camName);
        holder.setRecStartDate(startDate);

        // With no cached snapshot, the placeholder is shown at once so a recycled row never shows
        // another recording's image while the query runs.
        if (null == recPageModel.getSnapshot()) {
            holder.setThumbnail(null);
            // The item view's context is cast to LifecycleOwner and passed with the query.
            LifecycleOwner lifecycleOwner = (LifecycleOwner) holder.itemView.getContext();

            Imp4Utils.INSTANCE.queryRecSnapshot(recPageModel.getDsId(), recPageModel.getId(), camId, recPageModel.getStartDate(), Imp4QuerySource.RECORDING, lifecycleOwner, (bitmap) -> {
                // Caching on the model makes later binds take the else branch without querying
                // again.
                recPageModel.setSnapshot(bitmap);
                // Posting moves the update onto the view's thread, and the identity check drops
                // the bitmap if the holder has since been rebound to another recording.
                holder.itemView.post(() -> {
                    if (holder.getSwipeable() == recPageModel) {
                        holder.setThumbnail(bitmap);
                    }
                });
                // The Kotlin callback type expects Unit as its return value.
                return Unit.INSTANCE;
            });
        } else {
            holder.setThumbnail(recPageModel.getSnapshot());
        }

        holder.setRecStatus(recPageModel.getStatus());
        holder.setDualRecIcon(recPageModel.isDualRec(), recPageModel.isC2Rec());
        holder.setRecDuration(SynoUtils.convertSecToDurationStr(recPageModel.getDurationSec()));

        // Selection marker, next-arrow visibility and swipe state are reset on every bind because
        // holders are recycled.
        holder.updateSelected();
        holder.updateSelectionMode();
        holder.closeSwipe();
    }

    /**
     * Copies the selected items into a new list, in the iteration order of mSelectedSet.
     */
    public List<RecModel> getSelectedRecModelList() {
        List<RecModel> list = new ArrayList<>();

        for (Swipeable model : mSelectedSet) {
            list.add((RecModel) model);
        }

        return list;
    }

    /**
     * Only the login permission decides; the model is checked just for null.
     */
    private boolean isAllowDownload(RecModel model) {
        if (null == model) {
            return false;
        }

        return LoginModel.INSTANCE.getAllowDownloadRec();
    }

    private boolean isAllowDelete(RecModel model) {
        if (null == model) {
            return false;
        }

        return LoginModel.INSTANCE.getAllowDeleteRec() && !model.isLocked();
    }

    /**
     * Needs a non-null model, lock permission, and a status other than RECORDING.
     */
    private boolean isAllowLockUnlock(RecModel model) {
        if (null == model) {
            return false;
        }

        return LoginModel.INSTANCE.getAllowLockRec() && RecDefine.RecStatus.RECORDING.ordinal() != model.getStatus();
    }

    @Override
    public SwipeableViewHolder createHeaderWithView(View view) {
        return new RecHeaderViewHolder(this, view);
    }

    /**
     * Holder for recording rows; the row layout is inflated into the swipeable container supplied
     * by the base holder.
     */
    public class RecViewHolder extends SwipeableViewHolder {
        TextView   mCamName;
        TextView   mRecStartDate;
        TextView   mRecDate;
        ImageView  mIconLock;
        ImageView  mIconDualRec;
        TextView   mRecDuration;
        ImageView  mSnapshot;
        ImageView  mImgRec;
        ImageView  mImgListNext;
        ImageView  mImgSelected;
        View       mSnapshotEmptyBorder;

        public RecViewHolder(SwipeListAdapter adapter, View itemView) {
            super(adapter, itemView);
            // Inflating with the container as parent but without attaching gives the row layout
            // params from that container; it is added explicitly after the views are looked up.
            View rec_item_view = LayoutInflater.from(getContext()).inflate(R.layout.item_rec_list, (ViewGroup)getSwipeableContainerView(), false);
            initView(rec_item_view);

            ((ViewGroup)getSwipeableContainerView()).addView(rec_item_view);

            // The next arrow is visible only in selection mode, and its tap starts playback only
            // in that mode and only with playback permission.
            mImgListNext.setOnClickListener(view -> {
                final boolean isInSelectionMode = true == RecPageListAdapter.this.mblSelectionMode;

                if (isInSelectionMode) {

                    if (!LoginModel.INSTANCE.getAllowPlayback()) {
                        SynoUtils.getPlaintAlertDialogBuilder(getContext(), com.zalvono.string.R.string.error, R.string.tip_play_event_priv).show();
                        return;
                    }

                    RecModel recModel = (RecModel) getSwipeable();
                    // The player gets the chosen recording together with the adapter's whole data
                    // list.
                    FloatingPlayerManager.INSTANCE.play(view.getContext(), recModel, RecPageListAdapter.this.getDataList());
                }
            });
        }

        private void initView(View view) {
            mSnapshotEmptyBorder = view.findViewById(R.id.snapshot_empty_border);
            mSnapshot = view.findViewById(R.id.event_snapshot);
            mImgRec = view.findViewById(R.id.event_rec);
            mImgSelected = view.findViewById(R.id.event_selected);
            mRecStartDate = view.findViewById(R.id.event_start_date);
            mIconLock = view.findViewById(R.id.event_icon_lock);
            mIconDualRec = view.findViewById(R.id.event_icon_dual_record);
            mCamName = view.findViewById(R.id.event_cam_name);
            mRecDate = view.findViewById(R.id.event_date);
            mRecDuration = view.findViewById(R.id.event_duration);
            mImgListNext = view.findViewById(R.id.event_list_next);
        }

        @Override
        protected void prepareOptionRightKeys() {
            super.prepareOptionRightKeys();

            boolean isInSelectionMode = RecPageListAdapter.this.mblSelectionMode;
            // Headers and rows in selection mode get no swipe buttons; otherwise keys are added in
            // the order download, lock, delete, each only when its check passes.
            if (!isHeader() && !isInSelectionMode) {
                RecModel recPageModel = (RecModel) getSwipeable();

                if (isAllowDownload(recPageModel))
                    addOptionRightKey(SwipeOptionButton.DOWNLOAD);

                if (isAllowLockUnlock(recPageModel))
                    addOptionRightKey(SwipeOptionButton.LOCK);

                if (isAllowDelete(recPageModel))
                    addOptionRightKey(SwipeOptionButton.DELETE);
            }
        }

        private void setRecStartDate(String strName) {
            mRecStartDate.setText(strName);
        }

        private void setCamName(String strName) {
            mCamName.setText(strName);
        }

        public void setRecDate(String strDate) {
            mRecDate.setText(strDate);
        }

        /**
         * A bitmap is shown fully opaque and center-cropped with the border removed; null shows
         * the empty-camera icon at 0.3 alpha inside the empty-state border.
         */
        private void setThumbnail(Bitmap bitmap) {
            if (null != bitmap) {
                mSnapshotEmptyBorder.setBackground(null);
                SVSUiUtilsKt.setImageBitmapWithErrorCheck(mSnapshot, bitmap);
                mSnapshot.setAlpha(1.0f);
                mSnapshot.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                mSnapshotEmptyBorder.setBackgroundResource(R.drawable.list_item_snapshot_empty_border);
                mSnapshot.setImageResource(R.drawable.icon_camera_empty);
                mSnapshot.setAlpha(0.3f);
                mSnapshot.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
        }

        private void setRecStatus(int recStatus) {
            // Both icons are hidden first so a recycled row does not keep an earlier icon;
            // RECORDED shows neither.
            mImgRec.setVisibility(View.GONE);
            mIconLock.setVisibility(View.GONE);

            if (RecDefine.RecStatus.RECORDING.ordinal() == recStatus) {
                mImgRec.setVisibility(View.VISIBLE);
            } else if (RecDefine.RecStatus.LOCKED.ordinal() == recStatus) {
                mIconLock.setVisibility(View.VISIBLE);
            }
        }

        private void setDualRecIcon(boolean isDualRec, boolean isC2Rec) {
            mIconDualRec.setVisibility(isDualRec ? View.VISIBLE : View.GONE);

            // The icon resource is set even when the view is hidden; C2 recordings use the cloud
            // icon.
            int iconResId = isC2Rec ? R.drawable.icon_cloud_record : R.drawable.icon_dual_record;
            mIconDualRec.setImageResource(iconResId);
        }

        private void setRecDuration(String strDuration) {
            // An empty or null duration string hides the duration view and clears its text.
            if (!TextUtils.isEmpty(strDuration)) {
                mRecDuration.setVisibility(View.VISIBLE);
                mRecDuration.setText(strDuration);
            } else {
                mRecDuration.setVisibility(View.GONE);
                mRecDuration.setText(null);
            }
        }

        @Override
        public void updateSelected() {
            // Mirrors the model's selected flag on the check mark.
            mImgSelected.setVisibility (getSwipeable().isSelected() ? View.VISIBLE : View.GONE);
        }

        public void updateSelectionMode() {
            mImgListNext.setVisibility (RecPageListAdapter.this.mblSelectionMode ? View.VISIBLE : View.GONE);
        }

        public void hideSelected() {
            mImgSelected.setVisibility (View.GONE);
        }
    }

    /**
     * Holder for date header rows, created by both createHeaderViewHolder and
     * createHeaderWithView; it differs from the base holder only by reporting itself as a header.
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
}
