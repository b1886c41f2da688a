/*
 * Displays recorded events as a paged list grouped under date headers, with a multi-select mode
 * for picking events. The model's flat event list is regrouped by start date into the inner
 * adapter, and each row is addressed by one flat position that runs across all groups. Selection
 * is a sparse map from that position to a flag, which drives the host's action mode and turns into
 * JSON-like strings in getSelections. Model events refresh the grouping, paging state, the empty
 * hint and a loading dialog, while the host is asked through ViewListener to load more, play or
 * cancel. destroy unregisters and dismisses the dialog.
 */
package com.zalvono.dscam.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import androidx.appcompat.view.ActionMode;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.foound.widget.AmazingAdapter;
import com.foound.widget.AmazingListView;
import com.squareup.otto.Subscribe;
import com.zalvono.dscam.R;
import com.zalvono.dscam.activities.MainActivity;
import com.zalvono.dscam.models.CameraDataManager;
import com.zalvono.dscam.models.CamModel;
import com.zalvono.dscam.models.EventListModel;
import com.zalvono.dscam.models.EventModel;
import com.zalvono.dscam.utils.SynoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class EventListView extends RelativeLayout {

    private EventListModel model;
    private AmazingListView mEventListView;
    private TextView mEmptyTip;
    private EventListAdapter mEventListAdapter;
    private ProgressDialog mProgressDialog;
    private ViewListener mViewListener;
    private Context mContext;
    /**
     * Camera list fetched once in the constructor. It resolves camera names for rows and owner
     * server ids for getSelections.
     */
    private ArrayList<CamModel> cModels = null;

    public boolean isActionModeOn() {
        return mEventListAdapter.actionModeOn;
    }

    /**
     * Callbacks to the host: update(offset) loads events starting at that offset,
     * playEventVideoStream plays one event, and cancelEventListTask stops a running query.
     */
    public interface ViewListener {
        public void update(int offset);

        public void playEventVideoStream(EventModel em, int pos);

        public void cancelEventListTask();
    }

    public EventListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        model = EventListModel.getInstance();
        mEventListAdapter = new EventListAdapter();
        cModels = CameraDataManager.getInstance().getCameraList();
    }

    public void setViewListener(ViewListener viewListener) {
        mViewListener = viewListener;
    }

    public void clearSelection() {
        mEventListAdapter.clearSelection();
    }

    public String[] getSelections() {
        return mEventListAdapter.getSelections();
    }

    public void setModelQuerying(boolean b) {
        model.setIsQuerying(b);
    }

    /**
     * The position is the flat index across all date groups. Rows whose status equals the
     * RECORDING ordinal can never be selected.
     */
    public void selectDeselectItem(int position) {
        if (mEventListAdapter.getItem(position).getStatus() != EventModel.EventStatus.RECORDING.ordinal()) {
            mEventListAdapter.toggleItem(position);
        }
    }

    /**
     * Writes straight into the selection map and refreshes once at the end; it does not start or
     * stop action mode.
     */
    public void selectAll() {
        for (int I = 0; I < mEventListAdapter.getCount(); I++) {
            if (mEventListAdapter.getItem(I).getStatus() != EventModel.EventStatus.RECORDING.ordinal()) {
                mEventListAdapter.selectedArray.put(I, true);
            }
        }
        mEventListAdapter.notifyDataSetChanged();
    }

    /**
     * Stores false instead of removing the key, so the map keeps entries and readers must check
     * each value.
     */
    public void selectNone() {
        for (int I = 0; I < mEventListAdapter.getCount(); I++) {
            if (mEventListAdapter.getItem(I).getStatus() != EventModel.EventStatus.RECORDING.ordinal()) {
                mEventListAdapter.selectedArray.put(I, false);
            }
        }
        mEventListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mEmptyTip = findViewById(R.id.empty_tip);
        mEventListView = findViewById(R.id.listview_events);
        // The pinned header is inflated against the list for its layout params; the paging footer
        // is shown while more pages load.
        mEventListView.setPinnedHeaderView(LayoutInflater.from(mContext).inflate(R.layout.item_event_hd, mEventListView, false));
        mEventListView.setLoadingView(LayoutInflater.from(mContext).inflate(R.layout.widget_paging_loading, null));
        mEventListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                EventModel eventModel = mEventListAdapter.getItem(position);
                // getItem returns null for positions outside the groups, which would include
                // header or footer rows.
                if (null != eventModel) { mViewListener.playEventVideoStream(eventModel, position); }
            }
        });

        mEventListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        mEventListView.setAdapter(mEventListAdapter);
        mEventListAdapter.notifyDataSetChanged();
        // Sets the paging flag from loaded versus total counts, so the footer appears only when
        // more events exist.
        mEventListAdapter.update();

        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(mContext.getString(R.string.loading));
        // Backing out of the dialog clears the querying flag and asks the host to stop the query.
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                model.setIsQuerying(false);
                mViewListener.cancelEventListTask();
            }
        });

        // The list is grouped before registering, so the first event finds the groups already
        // built.
        bind();
        model.addListener(this);
    }

    private void bind() {
        mEventListAdapter.updateSectionEventList();
        mEventListAdapter.notifyDataSetChanged();
    }

    public void destroy() {
        model.removeListener(this);
        if (null != mProgressDialog) {
            mProgressDialog.dismiss();
        }
    }

    public void startStopActionMode(boolean b) {
        mEventListAdapter.startStopActionMode(b);
    }

    public void stopActionMode() { mEventListAdapter.stopActionMode(); }

    @Subscribe
    public void onModelChanged(EventListModel.EventType type) {
        // New events are merged into the date groups, then the paging flag and the empty hint are
        // recomputed.
        switch (type) {
            case EVENTS:
                mEventListAdapter.updateSectionEventList();
                mEventListAdapter.nextPage();
                mEventListAdapter.notifyDataSetChanged();
                mEventListAdapter.update();
                updateEmptyTip();
            break;
            case RESET_EVENTS:
                // Clears the groups and stops paging. The empty hint is chosen from the model
                // list, which may still hold events until the next EVENTS change.
                mEventListAdapter.resetGroupEventList();
                if (model.getEventList().size() == 0) {
                    mEmptyTip.setVisibility(VISIBLE);
                    mEventListView.setVisibility(GONE);
                } else {
                    mEmptyTip.setVisibility(GONE);
                    mEventListView.setVisibility(VISIBLE);
                }
            break;
            case TOTAL_EVENTS:
                mEventListAdapter.update();
            break;
            case IS_QUERYING:
                if (model.isQuerying()) {
                    // The cast requires the view's context to be an Activity. Showing a dialog
                    // over a finishing activity is skipped.
                    if (!((Activity) getContext()).isFinishing()) {
                        mProgressDialog.show();
                        mEmptyTip.setVisibility(View.GONE);
                    }
                } else {
                    mProgressDialog.hide();
                    updateEmptyTip();
                }
            break;
        }
    }

    private void updateEmptyTip() {
        if (model.getEventList().size() == 0) {
            mEmptyTip.setVisibility(VISIBLE);
            mEventListView.setVisibility(GONE);
        } else {
            mEmptyTip.setVisibility(GONE);
            mEventListView.setVisibility(VISIBLE);
        }
    }

    /**
     * Holds date groups in the order each date first appears in the model list. Flat positions
     * count through the groups in that order.
     */
    public class EventListAdapter extends AmazingAdapter {
        private List<Pair<String, List<EventModel>>> mGroupEventList = new ArrayList<>();
        /**
         * Keyed by flat position, so it is only meaningful while the grouping stays the same.
         */
        public SparseSelectedArray selectedArray;
        private ActionMode actionMode;
        public boolean actionModeOn = false;

        public EventListAdapter() {
            updateSectionEventList();
            notifyDataSetChanged();
            selectedArray = new SparseSelectedArray();
        }

        /**
         * After flipping the flag, stopActionMode keeps action mode open while any item is still
         * selected and closes it when none is. The cast requires a MainActivity context, and that
         * activity's select-mode list is refreshed as well.
         */
        public void toggleItem(int position) {
            selectedArray.put(position, !selectedArray.get(position, false));
            EventListView.this.mEventListAdapter.notifyDataSetChanged();
            stopActionMode();
            MainActivity m = (MainActivity) mContext;

            MainActivity.ActionModeEdit modeEdit = m.getActionMode();
            modeEdit.mSelectModeAdapter.notifyDataSetChanged();
        }

        /**
         * Builds a camera-to-owner map, then formats each selected event. For example, event id
         * "15" on camera 3 owned by server 2 gives {"id":"0:15","dsId":2}. Ids that already
         * contain a colon are kept as they are. A camera missing from the map is formatted as
         * null.
         */
        public String[] getSelections() {
            ArrayList<String> list = new ArrayList<>();

            HashMap<Integer, Integer> cameraidOwnerId = new HashMap<>();
            for(CamModel cameraModel : cModels) {
                cameraidOwnerId.put(cameraModel.getId(), cameraModel.getOwnerDsId());
            }

            String format = "{\"id\":\"%1$s\",\"dsId\":%2$s}";
            for (int I = 0; I < selectedArray.size(); I++) {
                int key = selectedArray.keyAt(I);
                boolean value = selectedArray.valueAt(I);

                int cameraId = getItem(key).getCameraId();
                if (value) {
                    String strId = getItem(key).getId();
                    if(!strId.contains(":")) {
                        strId = "0:" + strId;
                    }
                    list.add(String.format(format, strId, cameraidOwnerId.get(cameraId)));
                }
            }
            return list.toArray(new String[list.size()]);
        }

        /**
         * Resets the flag without finishing any action mode that is open.
         */
        public void clearSelection() {
            selectedArray.clear();
            EventListView.this.mEventListAdapter.notifyDataSetChanged();
            actionModeOn = false;
        }

        public void resetGroupEventList() {
            mGroupEventList.clear();
            notifyDataSetChanged();
            notifyNoMorePages();
        }

        public void stopActionMode() {
            this.startStopActionMode(false);
        }

        /**
         * Starts action mode when asked to, or when any flag is true, but only if it is not
         * already on. Otherwise it finishes an open mode, so calling it with false and no
         * selection is what closes it.
         */
        public void startStopActionMode(boolean b) {
            MainActivity m = (MainActivity) mContext;
            if (b || (selectedArray.indexOfValue(true) >= 0)) {
                if (!actionModeOn) {
                    actionModeOn = true;
                    actionMode = m.startSupportActionMode(m.getActionMode());
                    EventListView.this.mEventListAdapter.notifyDataSetChanged();
                }
            } else {
                if (actionMode != null) {
                    actionModeOn = false;
                    actionMode.finish();
                    actionMode = null;
                }
            }
        }

        /**
         * Start times are in seconds, so they are multiplied by 1000 before formatting. Each event
         * joins the group with the same date unless an event with the same id is already there, so
         * repeated calls add nothing twice.
         */
        public void updateSectionEventList() {
            List<EventModel> list = model.getEventList();
            for (EventModel em : list) {
                String date = SynoUtils.convertTimestampToDateFmtString(em.getStartTime() * 1000, "yyyy-MM-dd");
                Pair<String, List<EventModel>> pair = null;
                for (Pair<String, List<EventModel>> p : mGroupEventList) {
                    if (p.first.equalsIgnoreCase(date)) {
                        pair = p;
                        boolean alreadyInList = false;
                        for (EventModel itemModel : pair.second) {
                            if (itemModel.getId().equals(em.getId())) {
                                alreadyInList = true;
                                break;
                            }
                        }
                        if (!alreadyInList) {
                            pair.second.add(em);
                            // android.util.Pair compares both members with equals, and this new
                            // pair has the same date and the same list object, so indexOf finds
                            // the group's current slot.
                            pair = new Pair<>(date, pair.second);
                            mGroupEventList.set(mGroupEventList.indexOf(pair), pair);
                        }
                        break;
                    }
                }
                if (pair == null) {
                    List<EventModel> newList = new ArrayList<>();
                    newList.add(em);
                    Pair<String, List<EventModel>> pair1 = new Pair<>(date, newList);
                    mGroupEventList.add(pair1);
                }
            }
        }

        /**
         * For example, 50 loaded of 120 total leaves the footer able to load more, while 120 of
         * 120 ends paging.
         */
        public void update() {
            if (model.getEventList().size() < model.getTotal()) {
                notifyMayHaveMorePages();
            } else {
                notifyNoMorePages();
            }
        }

        public int getCount() {
            int res = 0;
            for (int i = 0; i < mGroupEventList.size(); i++)
                res += mGroupEventList.get(i).second.size();
            return res;
        }

        /**
         * Walks cumulative group sizes. With groups of 3 and 2 events, position 4 falls in the
         * second group at index 1. Positions past the end return null.
         */
        public EventModel getItem(int position) {
            int c = 0;
            for (int i = 0; i < mGroupEventList.size(); i++) {
                if (position >= c && position < c + mGroupEventList.get(i).second.size()) {
                    return mGroupEventList.get(i).second.get(position - c);
                }
                c += mGroupEventList.get(i).second.size();
            }
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * The offset is the number of events already loaded, so with 50 loaded the host is asked
         * for events from 50 on.
         */
        @Override
        protected void onNextPageRequested(int page) {
            int offset = model.getEventList().size();
            mViewListener.update(offset);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
            final TextView head = view.findViewById(R.id.head);
            if (displaySectionHeader) {
                EventModel itemModel = getItem(position);
                head.setVisibility(View.VISIBLE);
                String date = SynoUtils.convertTimestampToDateFmtString(itemModel.getStartTime() * 1000, "yyyy-MM-dd");
                head.setText(date);
            } else {
                head.setVisibility(View.GONE);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public View getAmazingView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            LayoutInflater inflater = LayoutInflater.from(mContext);

            EventModel itemModel = getItem(position);
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_event, parent, false);
                holder.img_select = convertView.findViewById(R.id.img_select);
                holder.img_status = convertView.findViewById(R.id.img_status);
                holder.camera_name = convertView.findViewById(R.id.camera_name);
                holder.start_time = convertView.findViewById(R.id.start_time);
                holder.duration = convertView.findViewById(R.id.duration);
                holder.video_codec = convertView.findViewById(R.id.codec);
                holder.img_play = convertView.findViewById(R.id.img_playback);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The listener is set on every bind so it captures this row's position. It acts only
            // in action mode and passes -1 instead of a position.
            holder.img_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (actionModeOn) {
                        mViewListener.playEventVideoStream(getItem(position), -1);
                    }
                }
            });


            if (actionModeOn) {
                holder.img_select.setVisibility(View.VISIBLE);
                holder.img_play.setVisibility(View.VISIBLE);
            } else {
                holder.img_select.setVisibility(View.GONE);
                holder.img_play.setVisibility(View.GONE);
            }

            holder.img_status.setVisibility(View.VISIBLE);
            // recording mode -> status icon
            switch (itemModel.getMode()) {
                case 0:
                    holder.img_status.setImageResource(R.drawable.status_continuous);
                    break;
                case 1:
                    holder.img_status.setImageResource(R.drawable.status_motion);
                    break;
                case 2:
                    holder.img_status.setImageResource(R.drawable.status_alarm);
                    break;
                case 3:
                    holder.img_status.setImageResource(R.drawable.status_manual);
                    break;
                case 4:
                    holder.img_status.setImageResource(R.drawable.status_external);
                    break;
                case 6:
                    holder.img_status.setImageResource(R.drawable.status_edge);
                    break;
                case 7:
                    holder.img_status.setImageResource(R.drawable.status_custom);
                    break;
                case 8:
                    holder.img_status.setImageResource(R.drawable.status_action_rule);
                    break;
                case 9:
                    holder.img_status.setImageResource(R.drawable.status_advanced);
                    break;
            }

            // Positions with no entry read as false, so they show the unchecked image.
            if (selectedArray.get(position)) {
                holder.img_select.setImageResource(R.drawable.bt_check);
            } else {
                holder.img_select.setImageResource(R.drawable.bt_uncheck);
            }

            // Cleared first so a recycled row does not keep another camera's name when no camera
            // matches.
            holder.camera_name.setText("");

            int cameraId = itemModel.getCameraId();
            for (CamModel cm : cModels) {
                if (cm.getId() == cameraId) {
                    holder.camera_name.setText(cm.getName());
                    break;
                }
            }

            long timestamp = itemModel.getStartTime() * 1000;
            String timeFmt = "HH:mm:ss";
            String startTime =  SynoUtils.convertTimestampToDateFmtString(timestamp, timeFmt);
            holder.start_time.setText(startTime);

            // Recorded events show an enabled icon. Locked events stay enabled and get a locked
            // suffix, and every other status is disabled and gets a recording suffix.
            if (EventModel.EventStatus.RECORDED.ordinal() != itemModel.getStatus()) {
                if (EventModel.EventStatus.LOCKED.ordinal() == itemModel.getStatus()) {
                    holder.img_status.setEnabled(true);
                    holder.start_time.setText(holder.start_time.getText() + " "
                            + mContext.getString(R.string.status_locked));
                } else {
                    holder.img_status.setEnabled(false);
                    holder.start_time.setText(holder.start_time.getText() + " "
                            + mContext.getString(R.string.status_recording));
                }

            } else {
                holder.img_status.setEnabled(true);
            }
            holder.video_codec.setText(itemModel.getVideoCodec());

            // The duration is in seconds. For example, 3725 gives "01:02:05", 125 gives "02:05",
            // and hours wrap at 24, so 90000 gives "01:00:00".
            long duration = itemModel.getStopTime() - itemModel.getStartTime();
            long second = duration % 60;
            long minute = (duration / 60) % 60;
            long hour = (duration / 3600) % 24;

            String s;
            if (hour > 0) {
                s = String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, minute, second);
            } else {
                s = String.format(Locale.getDefault(), "%02d:%02d", minute, second);
            }

            holder.duration.setText(s);

            return convertView;
        }

        @Override
        public void configurePinnedHeader(View header, int position, int alpha) {
            TextView hd = (TextView) header;
            hd.setText(getSections()[getSectionForPosition(position)]);
        }

        @Override
        public int getPositionForSection(int section) {
            // The index is clamped to the group range. With no groups it becomes -1, the loop
            // never runs, and 0 is returned.
            if (section < 0) { section = 0; }
            if (section >= mGroupEventList.size()) { section = mGroupEventList.size() - 1; }
            int c = 0;
            for (int i = 0; i < mGroupEventList.size(); i++) {
                if (section == i) { return c; }
                c += mGroupEventList.get(i).second.size();
            }
            return 0;
        }

        /**
         * Returns -1 for a position outside every group.
         */
        @Override
        public int getSectionForPosition(int position) {
            int c = 0;
            for (int i = 0; i < mGroupEventList.size(); i++) {
                if (position >= c && position < c + mGroupEventList.get(i).second.size()) { return i; }
                c += mGroupEventList.get(i).second.size();
            }
            return -1;
        }

        @Override
        public String[] getSections() {
            String[] res = new String[mGroupEventList.size()];
            for (int i = 0; i < mGroupEventList.size(); i++)
                res[i] = mGroupEventList.get(i).first;
            return res;
        }

        private class ViewHolder {
            ImageView img_select;
            ImageView img_status;
            TextView camera_name;
            TextView start_time;
            TextView duration;
            TextView video_codec;
            ImageView img_play;
        }
        /**
         * Counts only true values, because unselecting stores false entries rather than removing
         * keys.
         */
        private class SparseSelectedArray extends SparseBooleanArray {
            public int countSelected() {
                int count = 0;
                for (int i = 0; i < size(); i++) {
                    if (valueAt(i)) {
                        count++;
                    }
                }
                return count;
            }
        }


    }

}
