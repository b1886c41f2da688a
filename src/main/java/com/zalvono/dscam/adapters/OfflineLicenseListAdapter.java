/*
 * Builds a swipeable list of offline license records, grouped under date headers, from
 * OfflineLicenseDataManager. loadListModel adds one header model per date, followed by that date's
 * records. Each record row offers one right-swipe option picked by its state: import opens the
 * login screen with the record's details filled in, cancel reverses the record's operation on the
 * server, and clear removes the record. Headers show a clear icon; the static date and flag
 * fields, the headers attached to the window and a RecyclerView touch interceptor work together to
 * show one header's clear text at a time. Cancelling an ADD runs a timestamp task and then a
 * deactivate task, while cancelling a DEL runs an activate task.
 */
package com.zalvono.dscam.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.zalvono.dscam.R;
import com.zalvono.dscam.activities.DScamLoginActivity;
import com.zalvono.dscam.models.OfflineLicenseDataManager;
import com.zalvono.dscam.models.OfflineLicenseListModel;
import com.zalvono.dscam.models.OfflineLicenseModel;
import com.zalvono.dscam.models.SwipeModel;
import com.zalvono.dscam.offlinelicense.OfflineLicenseData;
import com.zalvono.dscam.tasks.license.SrvLicenseOfflineActivateTask;
import com.zalvono.dscam.tasks.license.SrvLicenseOfflineDeactivateTask;
import com.zalvono.dscam.tasks.license.SrvLicenseOfflineTimestampTask;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.dscam.views.SwipeListView;
import com.zalvono.svslib.core.model.Swipeable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/*
A swipe list adapter to show a vertical scrolling list of offline licenses.
 */
public class OfflineLicenseListAdapter extends SwipeListAdapter
{
    /**
     * Static, so it is shared by every adapter instance. Set on ACTION_DOWN of a header's clear
     * icon, so the interceptor does not treat the following ACTION_UP as a touch elsewhere.
     */
    private static boolean mHeaderClearClicked;     // set while a header's clear icon is being pressed
    /**
     * Static. updateClearBtn compares it by reference, so only a header whose model holds this
     * same Date object shows its clear text; null means no header shows it.
     */
    private static Date mCurHeaderClearDate;        // create date of the header currently showing its clear button

    /**
     * Set on attach and cleared on detach; refreshStickyHeader uses it to redraw the decoration.
     */
    private RecyclerView mRecyclerView = null;
    private RecyclerView.OnItemTouchListener mItemTouchListener = null;
    /**
     * Headers currently attached to the window, so refreshAllHeader can switch their clear buttons
     * without rebinding the list.
     */
    private final List<LicenseHeaderViewHolder> mHeaderHolderList = new ArrayList<>();
    /**
     * Each task field keeps the last started task of its kind, so a new request aborts an earlier
     * one that has not completed.
     */
    private SrvLicenseOfflineActivateTask mActTask;
    private SrvLicenseOfflineDeactivateTask mDeactTask;
    private SrvLicenseOfflineTimestampTask mTmTask;

    /**
     * Right-swipe option keys. LicenseViewHolder.prepareOptionRightKeys adds at most one per
     * record, and bindOptionButton styles it.
     */
    public enum SwipeOptionButton {
        IMPORT,
        CANCEL,
        CLEAR
    }

    public OfflineLicenseListAdapter(RecyclerViewSwipeManager manager, SwipeListView swipeListView, CallbackListener callbackListener)
    {
        super(manager, swipeListView, callbackListener);
    }

    @Override
    public SwipeableViewHolder createSwipeableViewHolder(SwipeListAdapter adapter, View view)
    {
        return new LicenseViewHolder(this, view);
    }

    @Override
    public SwipeableViewHolder createHeaderViewHolder(ViewGroup parent, int viewType)
    {
        FrameLayout layout = (FrameLayout) LayoutInflater.from(parent.getContext()).inflate(
                R.layout.swipe_list_removable_header, parent, false);
        return new LicenseHeaderViewHolder(this, layout);
    }

    @Override
    public void onBindViewHolder(SwipeableViewHolder holder, int position)
    {
        super.onBindViewHolder(holder, position);

        // Positions index headers and records alike; the cast assumes every entry is an
        // OfflineLicenseModel.
        OfflineLicenseModel model = (OfflineLicenseModel) mListModel.get(position);
        if(holder.isHeader()){
            bindHeader(holder, model);
        }else{
            bindLicenseItem((LicenseViewHolder)holder, model);
        }
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;

        // The interceptor sees each event before the child views do, so it decides whether a touch
        // hides the currently shown clear text.
        mItemTouchListener = new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                switch(motionEvent.getAction()){
                    // DOWN is passed on because the clear icon's own listener has not yet run for
                    // this gesture and set the flag.
                    case MotionEvent.ACTION_DOWN:
                        break;
                    // Tap on the clear icon: DOWN sets the flag and the date, so this UP only
                    // resets the flag and the text stays shown. On a later tap elsewhere the flag
                    // is false, so UP falls into default and hides the text.
                    case MotionEvent.ACTION_UP:
                        if(mHeaderClearClicked){
                            mHeaderClearClicked = false;        // reset flag
                            break;
                        }
                        // fall through
                    default:
                        // touching elsewhere hides the shown clear button and consumes the event
                        if(!mHeaderClearClicked && mCurHeaderClearDate != null){
                            mCurHeaderClearDate = null;
                            refreshAllHeader();
                            // Returning true makes the RecyclerView take the rest of the gesture
                            // and send it to onTouchEvent, which does nothing, so the tap that
                            // hides the text does not reach a row.
                            return true;
                        }
                        break;
                }

                // Returning false leaves the event to the child views.
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent e)
            {
                // not implement
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean b)
            {
                // not implement
            }
        };
        // A listener is added on each attach and removed again in onDetachedFromRecyclerView.
        recyclerView.addOnItemTouchListener(mItemTouchListener);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView)
    {
        super.onDetachedFromRecyclerView(recyclerView);
        if(mItemTouchListener != null){
            recyclerView.removeOnItemTouchListener(mItemTouchListener);
            mItemTouchListener = null;
        }
        // The stored view is cleared only when it is the one being detached.
        if(mRecyclerView == recyclerView){
            mRecyclerView = null;
        }
    }

    @Override
    public void onViewAttachedToWindow(SwipeableViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        if(holder.isHeader()){
            mHeaderHolderList.add(((LicenseHeaderViewHolder)holder));
        }
    }

    @Override
    public void onViewDetachedFromWindow(SwipeableViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        if(holder.isHeader()){
            mHeaderHolderList.remove(holder);
        }
    }

    @Override
    public void initialListModel() {
        loadListModel();
    }

    public void loadListModel()
    {
        // Rebuilds the model from scratch. Example: two dates with 3 and 1 records give 6 entries,
        // headers at positions 0 and 4, and mHeaderCount 2.
        List<Date> dateList = OfflineLicenseDataManager.getInstance().getDateList();
        mListModel = new OfflineLicenseListModel();
        for (Date date : dateList) {
            // Header models carry no license data, only the header flag, a display name and the
            // date.
            OfflineLicenseModel headerModel = new OfflineLicenseModel(null, true);
            OfflineLicenseListModel list = OfflineLicenseDataManager.getInstance().getListOfDate(date);
            headerModel.setHeaderName(SynoUtils.getDateText(date));
            headerModel.setCreateDate(date);
            mListModel.add(headerModel);
            mListModel.addAll(list);
        }

        // The header count equals the number of dates, since each date adds exactly one header.
        mHeaderCount = dateList.size();
        notifyDataSetChanged();
    }

    @Override
    public void bindOptionButton(SwipeableViewHolder holder, SwipeOptionView buttonView, Enum option)
    {
        super.bindOptionButton(holder, buttonView, option);

        // Null button views are handled inside each bind helper, which then returns without
        // styling.
        if(option == SwipeOptionButton.IMPORT){
            bindImportSwipeableItem(buttonView);
        }
        else if(option == SwipeOptionButton.CANCEL){
            bindCancelSwipeableItem(buttonView);
        }
        else if(option == SwipeOptionButton.CLEAR){
            bindClearSwipeableItem(buttonView);
        }
    }

    @Override
    protected void bindHeader(SwipeableViewHolder holder, Swipeable model) {
        super.bindHeader(holder, model);

        ((LicenseHeaderViewHolder)holder).updateClearBtn();
    }

    private void bindLicenseItem(LicenseViewHolder holder, OfflineLicenseModel model)
    {
        setLicenseInfo(holder, model);
    }

    // UI operation
    private void refreshAllHeader(){
        // The sticky header is drawn as a decoration, not as an attached holder, so the list must
        // be invalidated as well as the attached headers updated.
        refreshStickyHeader();

        for(LicenseHeaderViewHolder holder : mHeaderHolderList){
            holder.updateClearBtn();
        }
    }

    // Redraw the sticky header
    private void refreshStickyHeader(){
        if(mRecyclerView != null) {
            mRecyclerView.invalidate();     // invalidate decoration
        }
    }

    private void setLicenseInfo(LicenseViewHolder holder, OfflineLicenseModel model){
        OfflineLicenseData data = model.getData();
        // Every row uses the same icon; the text fields come from the record's stored data.
        holder.setIcon();
        holder.setModel(data.getModel());
        holder.setOperation(data.getOperation());
        holder.setIP(data.getIP());
        holder.setState(data.getState(), data.getActionDate());
    }





    /**
     * Gray import button. A click opens DScamLoginActivity with the refill flag and the record's
     * address, account and password as extras.
     */
    private void bindImportSwipeableItem(SwipeOptionView buttonView)
    {
        if(buttonView == null) {
            return;
        }

        buttonView.setBackgroundColor(Color.GRAY);
        buttonView.setText(SynoUtils.getString(R.string.action_import));
        buttonView.setOnClickListener(view -> {
            Context context = view.getContext();
            // The model is read from the button at click time, so it is the record bound to the
            // row when the click happens.
            OfflineLicenseModel model = (OfflineLicenseModel)buttonView.getSwipeModel();
            Intent loginIntent = new Intent(context, DScamLoginActivity.class);
            loginIntent.putExtra("refill", true)
                    .putExtra("address", model.getData().getIP())
                    .putExtra("user", model.getData().getAccount())
                    .putExtra("pass", model.getData().getPassword());
            SynoUtils.startActivityWithFlag(getTagName(), context, loginIntent);
        });
    }

    private void bindCancelSwipeableItem(SwipeOptionView buttonView)
    {
        if(buttonView == null) {
            return;
        }

        buttonView.setBackgroundColor(SynoUtils.getColor(R.color.swipe_list_option_blue));
        buttonView.setText(SynoUtils.getString(R.string.str_cancel));
        buttonView.setOnClickListener(view -> {
            OfflineLicenseModel model = (OfflineLicenseModel)buttonView.getSwipeModel();
            OfflineLicenseData.OPERATION operation = model.getData().getOperation();
            // An ADD record gets the activation-cancel warning; any other operation gets the
            // deactivation one.
            int message = (OfflineLicenseData.OPERATION.ADD == operation) ? R.string.offline_license_activation_cancel_warning :
                    R.string.offline_license_deactivation_cancel_warning;
            SynoUtils.getConfirmDialogBuilder(view.getContext(), R.string.str_cancel, message,
                    (dialog1, which) -> {
                         // active: do deactivate, deactive: do active again
                        if (OfflineLicenseData.OPERATION.ADD == operation) {  // cancel active LicenseKey
                            // Deactivation needs a server timestamp first, so the timestamp task
                            // starts the chain.
                            getTmAndDeactivateKey(model);
                        } else {    // cancel deactive LicenseKey
                            doActivateKey(model);
                        }
                    }
                    , null).show();
            // This runs right after the dialog is shown, so the row closes whether or not the user
            // confirms.
            buttonView.getHolder().closeSwipe();
        });
    }

    private void bindClearSwipeableItem(SwipeOptionView buttonView)
    {
        if(buttonView == null) {
            return;
        }

        buttonView.setBackgroundColor(SynoUtils.getColor(R.color.swipe_list_option_red));
        buttonView.setText(SynoUtils.getString(R.string.action_clear));
        buttonView.setOnClickListener(view -> {
            OfflineLicenseModel model = (OfflineLicenseModel)buttonView.getSwipeModel();
            // Removes the record from the shared data manager; this adapter's list model is not
            // changed here.
            OfflineLicenseDataManager.getInstance().remove(model);
            buttonView.getHolder().closeSwipe();
        });
    }

    /**
     * Sends the record's model, serial number and key as a bracketed string. The record is marked
     * CANCELED only when the result succeeds and is not blocked; exceptions are only printed.
     */
    private void doActivateKey( final OfflineLicenseModel model)
    {
        // Abort old task
        if (mActTask != null && mActTask.isComplete() == false) {
            mActTask.abort();
        }

        mActTask = new SrvLicenseOfflineActivateTask(model.getData().getModel(), model.getData().getSerialNo(),
                                                     rawKeyToJsonArrayStr(model.getData().getKey()));
        mActTask.setOnCompleteListener((result) -> {
            if (result != null && result.isSuccess() && (!result.isBlocked())) {
                OfflineLicenseDataManager.getInstance().setState(model, OfflineLicenseData.STATE.CANCELED);
            }
        });
        mActTask.setOnExceptionListener((e) -> {
            e.printStackTrace();
        });
        mActTask.execute();
    }


    /**
     * First step of cancelling an activation. A successful result passes its timestamp to
     * doDeactivateKey; a failed or null result ends the chain without changing the record.
     */
    private void getTmAndDeactivateKey( final OfflineLicenseModel model)
    {
        // Abort old task
        if (mTmTask != null && mTmTask.isComplete() == false) {
            mTmTask.abort();
        }

        mTmTask = new SrvLicenseOfflineTimestampTask(model.getData().getModel(), model.getData().getSerialNo());
        mTmTask.setOnCompleteListener((result) -> {
            if (result != null && result.isSuccess()) {
                doDeactivateKey(model, result.getTimestamp());
            }
        });
        mTmTask.setOnExceptionListener((e) -> {
            e.printStackTrace();
        });
        mTmTask.execute();
    }


    /**
     * Sends the key entries as a list with the timestamp, and marks the record CANCELED only on a
     * successful result.
     */
    private void doDeactivateKey( final OfflineLicenseModel model, int timestamp)
    {
        // Abort old task
        if (mDeactTask != null && mDeactTask.isComplete() == false) {
            mDeactTask.abort();
        }

        mDeactTask = new SrvLicenseOfflineDeactivateTask(model.getData().getModel(), model.getData().getSerialNo(),
                Arrays.asList(model.getData().getKey()), timestamp);
        mDeactTask.setOnCompleteListener((result) -> {
            if (result != null && result.isSuccess()) {
                OfflineLicenseDataManager.getInstance().setState(model, OfflineLicenseData.STATE.CANCELED);
            }
        });
        mDeactTask.setOnExceptionListener((e) -> {
            e.printStackTrace();
        });
        mDeactTask.execute();
    }

    /**
     * Joins the entries with commas inside brackets and does not quote them. Example: {"a","b"}
     * gives "[a,b]", and an empty array gives "[]".
     */
    private String rawKeyToJsonArrayStr(String[] key)
    {
        return "[" + StringUtils.join(key, ",") + "]";
    }

    /**
     * Record row holder; its row layout is inflated into the swipeable container provided by the
     * base holder.
     */
    public class LicenseViewHolder extends SwipeableViewHolder
    {
        private final ImageView mIconImageView;
        private final TextView mModelTextView;
        private final TextView mOperationTextView;
        private final TextView mIPTextView;
        private final TextView mStateTextView;
        private final RelativeLayout mLicenseLayout;

        public LicenseViewHolder(SwipeListAdapter adapter, View view)
        {
            super(adapter, view);

            // Inflated without attaching and then added by hand, so the container keeps the row's
            // own layout params.
            mLicenseLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_offline_license_list,
                    (ViewGroup)getSwipeableContainerView(), false);
            ((ViewGroup)getSwipeableContainerView()).addView(mLicenseLayout);

            mIconImageView = (ImageView) mLicenseLayout.findViewById(R.id.offline_license_quota_icon);
            mModelTextView = (TextView) mLicenseLayout.findViewById(R.id.offline_license_model);
            mOperationTextView = (TextView) mLicenseLayout.findViewById(R.id.offline_license_operation);
            mIPTextView = (TextView) mLicenseLayout.findViewById(R.id.offline_license_ip);
            mStateTextView = (TextView) mLicenseLayout.findViewById(R.id.offline_license_state);
        }

        @Override
        public void prepareOptionRightKeys()
        {
            super.prepareOptionRightKeys();

            // Headers get no option keys beyond those the base class adds.
            if(isHeader()){
                return;
            }

            // IMPORTING gets import, INCOMPATIBLE gets cancel, and IMPORTED or CANCELED get clear;
            // any other state adds no option.
            final OfflineLicenseData.STATE state = ((OfflineLicenseData) ((SwipeModel) getSwipeable()).getData()).getState();
            switch(state){
                case IMPORTING:
                    addOptionRightKey(SwipeOptionButton.IMPORT);
                    break;
                case INCOMPATIBLE:
                    addOptionRightKey(SwipeOptionButton.CANCEL);
                    break;
                case IMPORTED:
                case CANCELED:
                    addOptionRightKey(SwipeOptionButton.CLEAR);
                    break;
            }
        }

        private void setIcon(){
            mIconImageView.setImageResource(R.drawable.icon_license_offline);
        }

        private void setModel(String model){
            mModelTextView.setText(model);
        }

        /**
         * Gives "[" + localized add or delete text + "]"; an operation matching neither case shows
         * "[]".
         */
        private void setOperation(OfflineLicenseData.OPERATION operation){
            String str = "[";
        switch(operation){
            case ADD:
                str += SynoUtils.getString(R.string.str_add);
                break;
            case DEL:
                str += SynoUtils.getString(R.string.str_delete);
                break;
        }
        str += "]";

            mOperationTextView.setText(str);
        }

        private void setIP(String ip){
            mIPTextView.setText(ip);
        }

        /**
         * IMPORTED and CANCELED are prefixed with the action date; IMPORTING and INCOMPATIBLE show
         * status text only, and any other state shows an empty string.
         */
        private void setState(OfflineLicenseData.STATE state, Date date){
            String str = "";
            switch(state){
                case IMPORTING:
                    str = SynoUtils.getString(R.string.status_importing);
                    break;
                case IMPORTED:
                    str = SynoUtils.getDateText(date) + " " + SynoUtils.getString(R.string.status_imported);
                    break;
                case CANCELED:
                    str = SynoUtils.getDateText(date) + " " + SynoUtils.getString(R.string.status_canceled);
                    break;
                case INCOMPATIBLE:
                    str = SynoUtils.getString(R.string.status_failed);
                    break;
            }

            mStateTextView.setText(str);
        }
    }

    /**
     * Header holder with a clear icon and a clear text, of which only one is visible at a time.
     */
    private class LicenseHeaderViewHolder extends SwipeableViewHolder
    {
        private final ImageView mDelImage;
        private final TextView mDelText;

        public LicenseHeaderViewHolder(SwipeListAdapter adapter, View headerView) {
            super(adapter, headerView);

            mDelImage = (ImageView) headerView.findViewById(R.id.delete_icon);
            mDelText = (TextView) headerView.findViewById(R.id.delete_text);

            setElementTouchEvent();
        }

        @Override
        public boolean isHeader()
        {
            return true;
        }

        private void setElementTouchEvent(){
            // performClick runs on every event. Only DOWN records this header's date and sets the
            // flag, then refreshes all headers so this one swaps its icon for the text. Returning
            // true keeps the event for this view.
            mDelImage.setOnTouchListener((v, event) -> {
                v.performClick();
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    mHeaderClearClicked = true;
                    mCurHeaderClearDate = ((OfflineLicenseModel)getSwipeable()).getCreateDate();
                    refreshAllHeader();
                }
                return true;
            });

            // DOWN removes the finished records created on this header's date and clears the shown
            // date. The headers are not refreshed here.
            mDelText.setOnTouchListener((v, event) -> {
                v.performClick();
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    OfflineLicenseDataManager.getInstance().removeFinishedItemsByCreateDate(
                            ((OfflineLicenseModel)getSwipeable()).getCreateDate());

                    mCurHeaderClearDate = null;
                }
                return true;
            });
        }

        private void updateClearBtn(){
            // Uses reference equality on the Date objects, not equals, so an equal date held in a
            // different object does not match.
            final boolean isClearItem = mCurHeaderClearDate != null &&
                    ((OfflineLicenseModel)getSwipeable()).getCreateDate() == mCurHeaderClearDate;

            // Exactly one of the icon and the text is visible: the text for the matching header,
            // the icon for every other header.
            mDelImage.setVisibility((isClearItem == false) ? View.VISIBLE : View.GONE);
            mDelText.setVisibility((isClearItem == false) ? View.GONE: View.VISIBLE);
        }
    }

    /**
     * Wraps an existing header view in the same holder type that createHeaderViewHolder produces.
     */
    @Override
    public SwipeableViewHolder createHeaderWithView(View headerView)
    {
        return new LicenseHeaderViewHolder(this, headerView);
    }

    @Override
    protected int getHeaderResId()
    {
        // The same layout that createHeaderViewHolder inflates.
        return R.layout.swipe_list_removable_header;
    }
}
