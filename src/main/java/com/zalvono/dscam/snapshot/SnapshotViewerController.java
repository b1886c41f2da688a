/*
 * Keeps a full-screen pager and a thumbnail strip of snapshots on the same item, and drives the
 * title, subtitle and bottom menu from that item. The activity and its views register through the
 * setters. After that, setCurPosition selects the item in the shared list model, refreshes text
 * and menu, and scrolls the lists, while scroll listeners feed user swipes back into it. In player
 * mode the only item is one snapshot built from intent extras and the floating player's image; in
 * list mode items come from the list controller. Bus events show or hide a loading mask, refresh
 * the lists or close the activity.
 */
package com.zalvono.dscam.snapshot;

import android.app.Activity;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ActionMenuView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.squareup.otto.Subscribe;
import com.zalvono.dscam.R;
import com.zalvono.dscam.download.DownloadController;
import com.zalvono.dscam.download.OperatingLoadingMask;
import com.zalvono.dscam.models.FloatingPlayerManager;
import com.zalvono.dscam.net.svswebapi.ApiSrvSnapshot;
import com.zalvono.dscam.recording.BusProvider;
import com.zalvono.dscam.snapshot.model.SnapshotModel;
import com.zalvono.dscam.snapshot.vos.SrvSnapshotListVo;
import com.zalvono.dscam.tasks.snapshot.SrvSnapshotActionTask;
import com.zalvono.dscam.tasks.snapshot.SrvSnapshotDownloadTask;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.dscam.views.NewFloatingPlayer;
import com.zalvono.svslib.core.define.TagName;
import com.zalvono.svslib.core.model.LoginModel;
import com.zalvono.svslib.core.util.LogUtility;
import com.zalvono.svslib.core.util.SVSUtils;

import java.util.Collections;
import java.util.Date;

/**
 * controller to synchronize the view content of full screen viewlist and thumbnail view list
 */
public class SnapshotViewerController implements TagName {
    /**
     * Process-wide single instance, created and registered on the bus by getInstance and cleared
     * by release, so the next getInstance builds a fresh, re-registered controller.
     */
    private static SnapshotViewerController mInstance = null;

    /**
     * Resource id reused as the download task key: list-mode doDownload and player-mode addTask
     * both use it, and onDownloadDone ignores statuses carrying any other id.
     */
    private static final int mDownloadId = R.id.snapshot_viewer_thumbnail_view_list;

    private AlertDialog mAlterDialog = null;
    /**
     * Mask shown while an operation runs; it is replaced on each show request and dismissed on
     * hide.
     */
    private OperatingLoadingMask mLoadingMask = null;

    private SnapshotBaseViewerActivity mActivity = null;

    private TextView mTitle = null;
    private TextView mSubTitle = null;

    private MenuItem mMenuItemDelete = null;
    private MenuItem mMenuItemDownload = null;
    private MenuItem mMenuItemLock = null;
    private MenuItem mMenuItemUnlock = null;

    private FrameLayout mTotalLayout = null;
    private SnapshotViewerFullViewList mFullViewList = null;
    private ConstraintLayout mThumbnailViewlayout = null;
    private SnapshotViewerThumbnailViewList mThumbnailViewList = null;

    /**
     * Current position counted without headers, the index space the lists scroll in; -1 means
     * nothing is selected, and getWithHeaderPosition maps -1 to -1.
     */
    private int mCurPos = -1;

    private final SnapshotListViewController mCtrl = SnapshotListViewController.getInstance();
    /**
     * The sole item in player mode: getSnapshotVo returns it for any position and getModelSize
     * reports 1. Its camera name and time come from setActivity, its id from
     * updatePlayerViewerSnapshotId, and its lock state from the lock and unlock task callbacks.
     */
    private final SrvSnapshotListVo.SnapshotVo mPlayerSnapshotVo = new SrvSnapshotListVo().new SnapshotVo();

    /**
     * Set by setCurPosition before each programmatic scroll and cleared by
     * SnapshotViewerScrollListener when a list goes idle; while it is set, onScrolled does not
     * turn scroll offsets into new positions.
     */
    boolean isAutoScrolling = false;

    /**
     * return a instance of controller
     * @return
     */
    public static SnapshotViewerController getInstance(){
        if(null == mInstance){
            synchronized (SnapshotViewerController.class) {
                // Checked again inside the lock so that two threads passing the outer test create
                // and register only one instance.
                if(null == mInstance) {
                    mInstance = new SnapshotViewerController();
                    // Registered once here so the @Subscribe handlers below receive SnapshotModel
                    // events and download statuses.
                    BusProvider.register(mInstance);
                    LogUtility.d("SnapshotViewerController", "Create a new controller");
                }
            }
        }
        return mInstance;
    }

    /**
     * release the controller
     */
    public void release(){
        if (null != mInstance){
            synchronized (SnapshotViewerController.class) {
                if (null != mInstance) {
                    // Deselects using -1, the same unset value that mCurPos starts with.
                    mCtrl.getModel().setSingleSelected(-1, false);
                    if(null != mThumbnailViewlayout){
                        mThumbnailViewList.release();
                    }
                    if(null != mFullViewList){
                        mFullViewList.release();
                    }
                    // Unregistered before the reference is dropped, so a released controller no
                    // longer receives bus events.
                    BusProvider.unregister(mInstance);
                    mInstance = null;
                    LogUtility.d(this.getTagName(), "Release this controller");
                }
            }
        }
    }

    /**
     * update the controller's cached snapshotId by given id
     * @param id, the target snapshot's id
     */
    public void updatePlayerViewerSnapshotId(int id){
        mPlayerSnapshotVo.setId(id);
        // Only player mode refreshes the menu here, because there the enabled state depends on the
        // id being positive (see hasData in updateBottomMenuItemStatus).
        if(mActivity instanceof SnapshotPlayerViewerActivity){
            updateBottomMenuItemStatus();
        }
    }

    /**
     * register viewer activity , to check different usage for player and snapshotlist
     * @param activity, the parent activity
     */
    public void setActivity(SnapshotBaseViewerActivity activity){
        mActivity = activity;
        if(mActivity instanceof SnapshotPlayerViewerActivity){
            // The timestamp defaults to 0 when the extra is absent. The floating player's bitmap
            // is moved into the cached item and closed on the player, so the full view can show it
            // without a network load.
            mPlayerSnapshotVo.setCamName(mActivity.getIntent().getStringExtra(SnapshotPlayerViewerActivity.EXTRA_VIEWER_CAM_NAME));
            mPlayerSnapshotVo.setCreatedTm(mActivity.getIntent().getLongExtra(SnapshotPlayerViewerActivity.EXTRA_VIEWER_TIMESTAMP, 0));
            final NewFloatingPlayer player = FloatingPlayerManager.getFloatingPlayer();
            if(player != null) {
                mPlayerSnapshotVo.setPlayerSnapshotImg(player.getSnapshotImage());
                player.closeSnapshotImage();
            }
        }
    }

    /**
     * register total layout , to control full screen and thumbnail view list switch
     * @param layout, the total layout
     */
    void setTotalLayout(final FrameLayout layout){
        mTotalLayout = layout;
    }

    /**
     * register thumbnail view list container
     * @param layout, the thumbnail view list container layout
     */
    void setThumbnailViewlayout(final ConstraintLayout layout){
        mThumbnailViewlayout = layout;
    }

    /**
     * register title view, to update title
     * @param view, title view
     */
    void setTitleView(final TextView view){
        mTitle = view;
    }

    /**
     * register sub title view, to update sub title
     * @param view, sub title view
     */
    void setSubTitle(final TextView view){
        mSubTitle = view;
    }

    /**
     * register full screen viewlist
     * @param view, full screen viewlist
     */
    void setFullViewList(final SnapshotViewerFullViewList view){
        mFullViewList = view;
    }

    /**
     * register thumbnail view list
     * @param view, thumbnail view list
     */
    void setThumbnailViewList(final SnapshotViewerThumbnailViewList view){
        mThumbnailViewList = view;
        if(mActivity instanceof SnapshotPlayerViewerActivity){
            // Player mode shows a single snapshot, so the thumbnail strip is hidden.
            view.setVisibility(View.GONE);
        }
    }

    /**
     * register bottom menu, to control menu select events
     * @param menu, bottom menu
     */
    void setBottomMenu(final ActionMenuView menu){
        mMenuItemDelete = menu.getMenu().findItem(R.id.menu_item_delete);
        mMenuItemDownload = menu.getMenu().findItem(R.id.menu_item_download);
        mMenuItemLock = menu.getMenu().findItem(R.id.menu_item_lock);
        mMenuItemUnlock = menu.getMenu().findItem(R.id.menu_item_unlock);
        // All four start enabled; updateBottomMenuItemStatus narrows them once a current item
        // exists.
        SynoUtils.setMenuItemEnabled(mMenuItemDelete, true);
        SynoUtils.setMenuItemEnabled(mMenuItemDownload, true);
        SynoUtils.setMenuItemEnabled(mMenuItemLock, true);
        SynoUtils.setMenuItemEnabled(mMenuItemUnlock, true);

        // Routes each tap by mode. Player mode runs server tasks on the single snapshot, and list
        // mode delegates to the list controller. Returning false leaves the event unconsumed.
        menu.setOnMenuItemClickListener(item -> {
            if(mActivity instanceof SnapshotPlayerViewerActivity){
                setPlayerViewerMenuItemAction(item.getItemId());
            }
            else {
                final int id = item.getItemId();
                if (id == R.id.menu_item_delete) {
                    // Delete passes a callback, so the mask appears only when doDelete calls back;
                    // lock and unlock show it right away.
                    mCtrl.doDelete(mActivity, () -> {setOperatingLoadingMaskVisble(true); return null;});
                } else if (id == R.id.menu_item_lock) {
                    mCtrl.doLockUnlock(true);
                    setOperatingLoadingMaskVisble(true);
                } else if (id == R.id.menu_item_unlock) {
                    mCtrl.doLockUnlock(false);
                    setOperatingLoadingMaskVisble(true);
                } else if (id == R.id.menu_item_download) {
                    // Uses the shared download key so that onDownloadDone picks up this task's
                    // statuses.
                    mCtrl.doDownload(mDownloadId);
                }
            }
            return false;
        });
    }

    /**
     * get current position, if the value is -1 means not set yet
     * @return
     */
    public int getCurPosition(){
        return mCurPos;
    }

    /**
     * set current snapshot vo position
     * @param pos, target snapshot vo position with data from Model
     */
    public void setCurPosition(int pos){
        setCurPosition(pos, false);
    }

    /**
     * set current snapshot vo position
     * @param pos, target snapshot vo position with data from Model
     * @param directScroll, scroll directly or smoothly
     */
    public void setCurPosition(int pos, boolean directScroll){
        setCurPosition(pos, directScroll, false);
    }

    /**
     * set current snapshot vo position
     * @param pos, target snapshot vo position with data from Model
     * @param directScroll, scroll directly or smoothly
     * @param fromFullView, the request from viewlist directly
     */
    void setCurPosition(int pos, boolean directScroll, boolean fromFullView){
        // Rejects positions outside 0..size-1. In player mode only 0 passes, and with an empty
        // list nothing does, so callers may pass unchecked values.
        if(pos >= getModelSize() || pos < 0) {
            LogUtility.d(this.getTagName(), String.format("Invalid postion [%d] current data size is [%d]", pos, getModelSize()));
            return;
        }

        // Moves the model's single selection: the old position (possibly -1) is cleared and the
        // new one set, both converted to header-including indices first.
        mCtrl.getModel().setSingleSelected(getWithHeaderPosition(mCurPos), false);
        mCtrl.getModel().setSingleSelected(getWithHeaderPosition(pos), true);

        mCurPos = pos;

        updateUi();

        // Flagged before scrolling so the scroll listener does not report this programmatic
        // scroll's intermediate offsets back as new positions; the listener clears the flag when
        // the list goes idle.
        isAutoScrolling = true;

        if (directScroll) {
            mThumbnailViewList.scrollToPosition(pos);
        } else {
            mThumbnailViewList.smoothScrollToPosition(pos);
        }
        // A change that came from the full list's own swipe must not scroll that list again, or it
        // would fight the user's drag; only the thumbnail strip follows.
        if (!fromFullView) {
            mFullViewList.scrollToPosition(pos);
        }
    }

    private void updateUi(){
        mTitle.setText(getCamName());
        mSubTitle.setText(getDateTime());
        updateBottomMenuItemStatus();
    }

    private void updateList(){
        // Rebinds every item in both lists after a model change, then refreshes the title,
        // subtitle and menu for the current position.
        mFullViewList.getAdapter().notifyDataSetChanged();
        mThumbnailViewList.getAdapter().notifyDataSetChanged();

        updateUi();
    }

    void updateBottomMenuItemStatus(){
        SrvSnapshotListVo.SnapshotVo snapshotVo;
        snapshotVo = getSnapshotVo(mCurPos);
        // Skipped when getSnapshotVo gives null, as it does before a viewer activity of either
        // type is registered.
        if(null == snapshotVo) return;
        // hasData is always true in list mode; in player mode it stays false until a positive id
        // is set, which keeps all four actions disabled. Lock and Unlock are shown according to
        // the locked state, and delete also requires the snapshot to be unlocked. Each action also
        // needs the matching permission from LoginModel.
        boolean hasData = ((mActivity instanceof SnapshotListViewerActivity) || (snapshotVo.getId() > 0));
        mMenuItemLock.setVisible(!snapshotVo.isLocked());
        mMenuItemUnlock.setVisible(snapshotVo.isLocked());

        SynoUtils.setMenuItemEnabled(mMenuItemDelete, !snapshotVo.isLocked() && LoginModel.INSTANCE.getAllowSnapshotDelete() && hasData);
        SynoUtils.setMenuItemEnabled(mMenuItemLock, LoginModel.INSTANCE.getAllowSnapshotLock() && hasData);
        SynoUtils.setMenuItemEnabled(mMenuItemUnlock, LoginModel.INSTANCE.getAllowSnapshotLock() && hasData);
        SynoUtils.setMenuItemEnabled(mMenuItemDownload, LoginModel.INSTANCE.getAllowSnapshotDownload() && hasData);
    }

    private String getCamName(){
        if(null != getSnapshotVo(mCurPos)) {
            return getSnapshotVo(mCurPos).getCamName();
        }
        return "";
    }

    private String getDateTime(){
        SrvSnapshotListVo.SnapshotVo snapshotVo = getSnapshotVo(mCurPos);
        if(null == snapshotVo) return "";

        String date = "";
        String time = "";

        // createdTm is in seconds and already a long, so the product is a long: 3,000,000 s gives
        // 3,000,000,000 ms, beyond int range.
        final long createTm =  snapshotVo.getCreatedTm()*1000;
        date = SynoUtils.getDateText(new Date(createTm));
        time = SynoUtils.convertTimestampToDateFmtString(createTm, "HH:mm:ss");
        return  String.format("%s %s", date, time);
    }

    /**
     * Guards the event handlers: events can arrive before the activity, titles, thumbnail list and
     * menu items are all registered, and nothing is done until they are.
     */
    private boolean checkAllElementsValid(){
        return mActivity != null &&
                mTitle != null &&
                mSubTitle != null &&
                mThumbnailViewList != null &&
                mMenuItemDelete != null &&
                mMenuItemDownload != null &&
                mMenuItemLock != null &&
                mMenuItemUnlock != null;
    }

    /**
     * Re-anchors the current position after a lock, unlock or delete has changed the list. An
     * in-range, non-header position is simply re-applied. Otherwise the position is clamped to
     * 0..size-1 and scanned forward for a non-header item. Example: size 5 and mCurPos 5 after the
     * last item is deleted give start 4, which becomes current if it is not a header. Returns
     * false, with mCurPos set to -1, when the list is empty or the scan finds no item.
     */
    private boolean validateCurPos(){
        boolean hasDataValid = true;
        // The short-circuit keeps getSnapshotVo from being called with an out-of-range position.
        if(mCurPos < 0 || mCurPos >= getModelSize()
                || getSnapshotVo(mCurPos).isHeader()) {
            int pos = Math.max(0, mCurPos), start;
            pos = start = Math.min(pos, getModelSize() - 1);
            int i = 0;
            int step = 1;
            while(i < getModelSize())
            {
                if(!getSnapshotVo(pos).isHeader()) {
                    break;
                }
                // The forward scan reached the last index, so it restarts from start and steps
                // backward instead.
                if(pos == getModelSize() - 1){
                    step = -1;
                    pos = start;
                }
                pos = pos + (step);
                i++;
            }
            // i equal to the size means every step landed on a header, or the list is empty and
            // the loop never ran.
            if(i != getModelSize()){
                setCurPosition(pos);
            }
            else{
                mCurPos = -1;
                hasDataValid = false;
            }
        }
        else{
            setCurPosition(mCurPos);
        }
        return hasDataValid;
    }

    /**
     * get target snapshot vo by given position
     * @param position, the position in adapter
     * @return
     */
    public SrvSnapshotListVo.SnapshotVo getSnapshotVo(final int position){
        // In player mode the position is ignored; in list mode it is converted from the
        // header-free index to the model's header-including index.
        if(mActivity instanceof SnapshotPlayerViewerActivity){
            return mPlayerSnapshotVo;
        }
        else if(mActivity instanceof SnapshotListViewerActivity){
            return mCtrl.getModel().get(getWithHeaderPosition(position));
        }
        return null;
    }

    /**
     * get size of view list
     * @return
     */
    public int getModelSize(){
        if(mActivity instanceof SnapshotPlayerViewerActivity){
            return 1;
        }
        else if(mActivity instanceof SnapshotListViewerActivity){
            return mCtrl.getModel().getSnapshotDataSize();
        }
        // Returns 0 before a viewer activity is registered, which makes setCurPosition reject
        // every position.
        return 0;
    }

    /**
     * transform adapter position to header disabled position , which data is from Model
     * @param position, the target position in adapter
     * @return
     */
    int getNoHeaderPosition(final int position){
        // Subtracts one for each header key below the position. The loop stops at the first key
        // that is not below it, which relies on SparseArray keys being kept in ascending order.
        // Example: with headers at 0 and 4, position 5 becomes 3.
        int pos = position;
        SparseArray<SrvSnapshotListVo.SnapshotVo> headers = mCtrl.getModel().getHeaderData();
        for(int i = 0; i < headers.size(); ++i){
            if(headers.keyAt(i) < position){
                --pos;
            }
            else{
                break;
            }
        }
        return pos;
    }

    /**
     * Inverse of getNoHeaderPosition. It walks the header keys in ascending order and subtracts
     * the number of items in each gap between headers until the position falls inside a gap, then
     * adds the number of headers passed. Example: with headers at 0 and 4, position 3 uses up the
     * empty gap before 0 and the three items 1..3, so the loop ends at i = 2 and gives 5. Position
     * 2 stops in the 1..3 gap at i = 1 and gives 3; -1 stays -1.
     */
    private int getWithHeaderPosition(int position){
        int pos = position;
        int seprateCount;
        SparseArray<SrvSnapshotListVo.SnapshotVo> headers = mCtrl.getModel().getHeaderData();
        int i = 0;
        for(int preKey = -1; i < headers.size(); ++i){
            seprateCount = headers.keyAt(i) - preKey - 1;
            if((pos -= seprateCount) < 0){
                break;
            }
            preKey = headers.keyAt(i);
        }
        return position + i;
    }

    /**
     * triggered when the viewer screen is clicked
     */
    void toggleFullScreen(){
        // Does nothing until setTotalLayout has been called.
        if(null == mTotalLayout) return;

        // Whichever of the full list and the thumbnail container sits lower among the layout's
        // children is brought to the top, so each tap swaps which one covers the other.
        final ViewGroup v = mTotalLayout.indexOfChild(mFullViewList) > mTotalLayout.indexOfChild(mThumbnailViewlayout)?
                mThumbnailViewlayout : mFullViewList;
        mTotalLayout.bringChildToFront(v);
    }

    private void setOperatingLoadingMaskVisble(boolean isvisible){
        // An existing mask is dismissed and dropped only while its host activity is still legal;
        // when showing, a new mask is then created for mActivity and shown through delayShow.
        if(null != mLoadingMask &&
                SVSUtils.INSTANCE.getActivity(mLoadingMask.getContext()) instanceof Activity &&
                SVSUtils.INSTANCE.isActivityLegal(SVSUtils.INSTANCE.getActivity(mLoadingMask.getContext()))){
            mLoadingMask.dismiss();
            mLoadingMask = null;
        }
        if(isvisible){
            mLoadingMask = OperatingLoadingMask.createLoadingMask(mActivity);
            mLoadingMask.delayShow();
        }
    }

    /**
     * triggered when snapshot model send event
     * @param event, snapshot event
     */
    @Subscribe
    public void onActionDone(final SnapshotModel.Event event){

        if(!checkAllElementsValid()) {
            return;
        }

        // More data has loaded: the lists are only rebound and the current position is unchanged.
        if(SnapshotModel.Event.LOAD_MORE_FINISHED == event){
            updateList();
        }
        else if(SnapshotModel.Event.LOCK_FINISHED == event || SnapshotModel.Event.UNLOCK_FINISHED == event ||
                SnapshotModel.Event.DELETE_FINISHED == event){
            setOperatingLoadingMaskVisble(false);
            // The change may have removed the current item; if no item is left, the viewer closes
            // instead of refreshing.
            if(!validateCurPos()) {
                mActivity.finish();
                return;
            }
            updateList();
        }
        else if(SnapshotModel.Event.LOAD_FAILED == event || SnapshotModel.Event.LOCK_FAILED == event ||
                SnapshotModel.Event.UNLOCK_FAILED == event || SnapshotModel.Event.DELETE_FAILED == event){
            setOperatingLoadingMaskVisble(false);
            // At most one error dialog at a time; dismissing it clears the field so the next failure
            // can show one again.
            if(null == mAlterDialog){
                mAlterDialog = new AlertDialog.Builder(mThumbnailViewList.getContext())
                        .setMessage(R.string.error_connection_failed)
                        .setPositiveButton(R.string.str_ok, (dialog, which) -> mAlterDialog = null)
                        .setOnDismissListener(dialog -> mAlterDialog = null)
                        .create();
                mAlterDialog.show();
                // The lists are rebound only when a new dialog is shown; a failure that arrives
                // while a dialog is open only hides the mask.
                updateList();
            }
        }
        else if(SnapshotModel.Event.LOCK_START == event || SnapshotModel.Event.UNLOCK_START == event ||
                SnapshotModel.Event.DELETE_START == event){
            // START events, such as those the player-mode tasks below post, show the mask.
            setOperatingLoadingMaskVisble(true);
        }
    }

    /**
     * will recieve event when download complete
     * @param status, the download task status
     */
    @Subscribe
    public void onDownloadDone(DownloadController.DownloadStatus status) {
        if (mDownloadId != status.mId) return;

        if (DownloadController.Status.START == status.mStatus) {
            setOperatingLoadingMaskVisble(true);
        }
        else{
            // Every status other than START hides the mask and, once mActivity is set, shows the
            // saved note.
            setOperatingLoadingMaskVisble(false);
            if(null == mActivity) {
                LogUtility.e(getTagName(), "Snapshot player viewer activity is null");
                return;
            }
            Toast.makeText(mActivity, R.string.note_snapshot_saved, android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Player-mode actions on the single cached snapshot. Each server task is executed and then its
     * START event is posted, which shows the mask through onActionDone. The task's exception and
     * finish listeners post FAILED or FINISHED events, which hide it again.
     */
    private void setPlayerViewerMenuItemAction(final int itemId) {
        if(itemId == R.id.menu_item_delete){
            new AlertDialog.Builder(mActivity)
                    .setMessage(R.string.delete_select)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        // Delete asks for confirmation first; on success the activity closes,
                        // because its only item is gone.
                        new SrvSnapshotActionTask(ApiSrvSnapshot.SZ_METHOD_DELETE)
                                .setIds(Collections.singletonList(mPlayerSnapshotVo.getId()))
                                .setOnCompleteListener(vo -> mActivity.finish())
                                .setOnExceptionListener(exception ->
                                                BusProvider.post(SnapshotModel.Event.DELETE_FAILED))
                                .setOnFinishListener(vo ->
                                                BusProvider.post(SnapshotModel.Event.DELETE_FINISHED))
                                .execute();

                        BusProvider.post(SnapshotModel.Event.DELETE_START);
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create()
                    .show();
        }
        else if(itemId == R.id.menu_item_lock){
            // The LOCK_FINISHED event makes onActionDone re-apply the current position, which
            // refreshes the lock and unlock menu items from the cached item's state.
            new SrvSnapshotActionTask(ApiSrvSnapshot.SZ_METHOD_LOCK)
                    .setIds(Collections.singletonList(mPlayerSnapshotVo.getId()))
                    .setOnCompleteListener(vo -> mPlayerSnapshotVo.setLocked(true))
                    .setOnExceptionListener(exception ->
                            BusProvider.post(SnapshotModel.Event.LOCK_FAILED))
                    .setOnFinishListener(vo ->
                            BusProvider.post(SnapshotModel.Event.LOCK_FINISHED))
                    .execute();
            BusProvider.post(SnapshotModel.Event.LOCK_START);
        }
        else if (itemId == R.id.menu_item_unlock) {
            new SrvSnapshotActionTask(ApiSrvSnapshot.SZ_METHOD_UNLOCK)
                    .setIds(Collections.singletonList(mPlayerSnapshotVo.getId()))
                    .setOnCompleteListener(vo -> mPlayerSnapshotVo.setLocked(false))
                    .setOnExceptionListener(exception ->
                            BusProvider.post(SnapshotModel.Event.UNLOCK_FAILED))
                    .setOnFinishListener(vo ->
                            BusProvider.post(SnapshotModel.Event.UNLOCK_FINISHED))
                    .execute();
            BusProvider.post(SnapshotModel.Event.UNLOCK_START);
        }
        else if (itemId == R.id.menu_item_download) {
            // The file name joins the camera name and the raw createdTm seconds: camera Door with
            // 12345 gives Door_12345.jpg. The task is keyed by mDownloadId so that onDownloadDone
            // reacts to it.
            DownloadController.getInstance().addTask(mDownloadId,
                    SrvSnapshotDownloadTask.create(mPlayerSnapshotVo.getId()).getRequest(),
                    mPlayerSnapshotVo.getCamName() + "_" + mPlayerSnapshotVo.getCreatedTm() + ".jpg");
            DownloadController.getInstance().start(mDownloadId);
        }
    }
}
