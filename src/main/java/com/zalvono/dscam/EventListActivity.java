/*
 * Shows one camera's recorded events, grouped by day in an expandable section list, and opens a
 * player activity for the event the user taps. onCreate reads the camera from the intent extras
 * and starts a full refresh. RefreshThreadWork then queries ConnectionManager.doEnumEvent and
 * fills m_EeventList in OnWorking, and OnComplete rebuilds the adapter sections from that list.
 * When more pages exist, OnComplete adds placeholder rows with the ids PREVIOUS_EVENT_ID and
 * NEXT_EVENT_ID. Tapping a placeholder loads another page around the loaded events. The player's
 * result codes step to a neighbouring event through m_CurEventId, and the search page's result
 * resets the search time.
 */
package com.zalvono.dscam;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import com.zalvono.SectionListAdapter;
import com.zalvono.SectionListView;
import com.zalvono.StatusBarView;
import com.zalvono.ThreadWork;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.zalvono.svslib.core.define.CamDefine;

public class EventListActivity extends Activity {
    /**
     * Placeholder rows carry these ids, and onItemClick and onActivityResult compare event ids
     * against them, so an event whose id is 0 or -1 is handled as a placeholder.
     */
    public final static int NEXT_EVENT_ID = 0;
    public final static int PREVIOUS_EVENT_ID = -1;

    /**
     * onActivityResult branches only on these result codes, because the player and the search page
     * are both started with request code 0.
     */
    public final static int RESULT_NEXT_EVENT = 100;
    public final static int RESULT_PREVIOUS_EVENT = 101;
    public final static int RESULT_DO_SEARCH = 102;

    CameraItem m_Camera;
    /**
     * Holds the loaded events in display order. OnWorking fills it, OnComplete groups it into
     * sections and onActivityResult searches it. Its first event's start time and last event's
     * stop time are the anchors for paging.
     */
    private ArrayList<EventItem> m_EeventList = new ArrayList<EventItem>();
    private SectionListView m_SectionList;
    private SectionListAdapter m_SectionAdapter;
    /**
     * Search anchor in seconds, starting at 0. It is handed to the date page and replaced only
     * when that page returns a different value.
     */
    private long m_SrchSec = 0;
    /**
     * Id of the event last sent to the player, used to find its neighbours when the player asks
     * for the next or previous event.
     */
    private int m_CurEventId = 0;
    /**
     * Stays true until some load returns at least one event. While it is true, an empty result
     * closes the page after the warning.
     */
    private boolean m_bFirstLoad = true;
    /**
     * These server flags decide whether OnComplete draws the next-page and previous-page
     * placeholder rows.
     */
    private boolean m_bHasNext = false;
    private boolean m_bHasPrevious = false;

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eventlist_page);
        // force the page to be portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();

        // The extras are the bundle EventMainActivity builds with CameraItem.getBundle.
        m_Camera = CameraItem.fromBundle(bundle);

        // prepare the title bar
        StatusBarView s_titlebar = this.findViewById(R.id.EventList_TitleBar);
        s_titlebar.setTitleText(StatusBarView.LabelIndex.MASTER, m_Camera.getName());
        s_titlebar.setButtonIconResource(StatusBarView.ButtonIndex.RIGHT, R.drawable.ic_search);
        s_titlebar.setOnClickListener(StatusBarView.ButtonIndex.RIGHT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent search_intent = new Intent(EventListActivity.this, SearchDateActivity.class);
                // Passes the current anchor so the date page can start from it; the chosen date
                // comes back as RESULT_DO_SEARCH.
                search_intent.putExtra("DateSec", m_SrchSec);
                startActivityForResult(search_intent, 0);
            }
        });

        // prepare the section list
        m_SectionAdapter = new SectionListAdapter(this);
        m_SectionList = findViewById(R.id.EventList_SectionView);
        m_SectionList.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){
            @Override
            public boolean onChildClick(ExpandableListView Parent, View v, int groupPosition, int childPosition, long id) {
                // Delegates to onItemClick, which either pages or plays depending on the child's
                // id.
                return onItemClick(Parent, groupPosition, childPosition);
            }
        });

        // do search
        onRefresh(true, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The logout flag is set when a load fails here or in EventMainActivity. A page resumed
        // while it is set closes itself.
        if(Common.m_bModeDoLogout)
            finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both stepping cases scan from 0 for m_CurEventId. If the id is not found, the scan stops
        // at the list size.
        int foundIdx = 0;

        switch(resultCode) {
            // Stepping stays inside the loaded events and never fetches another page. Example: ids
            // [7, 9, 12] with current id 9 give index 1, then 2, so event 12 plays. With current
            // id 12 the index becomes 3, which is past the end, so the last-event dialog shows.
            case RESULT_NEXT_EVENT:
                // find current index
                while(foundIdx < m_EeventList.size() && m_CurEventId != m_EeventList.get(foundIdx).getID())
                    foundIdx++;

                // get next item
                foundIdx++;

                // if still in the list and not NEXT_EVENT_ID, go to next event; otherwise show error dialog
                if(foundIdx < m_EeventList.size() && NEXT_EVENT_ID != m_EeventList.get(foundIdx).getID())
                    GotoPlayerPage(m_EeventList.get(foundIdx));
                else {
                // GotoPlayerPage switched to landscape, so portrait is restored before the dialog
                // appears.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                new AlertDialog.Builder(this)
                    .setTitle(R.string.feabut_eventplay)
                    .setMessage(R.string.error_last_event)
                    .setPositiveButton(R.string.common_ok, null)
                    .show();
                }
                break;
            // Example: ids [7, 9, 12] with current id 7 give index 0, then -1, so the first-event
            // dialog shows. If the current id is not found, the index starts at the list size and
            // steps back to the last loaded event.
            case RESULT_PREVIOUS_EVENT:
                // find current index
                while(foundIdx < m_EeventList.size() && m_CurEventId != m_EeventList.get(foundIdx).getID())
                    foundIdx++;

                // get previous item; if before the first one, show error dialog
                foundIdx--;
                if(foundIdx >= 0) {
                    GotoPlayerPage(m_EeventList.get(foundIdx));
                }
                else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                new AlertDialog.Builder(this)
                    .setTitle(R.string.feabut_eventplay)
                    .setMessage(R.string.error_first_event)
                    .setPositiveButton(R.string.common_ok, null)
                    .show();
                }
                break;
            // search date returns the selected date
            case RESULT_DO_SEARCH:
                // The saved date is read with m_SrchSec as its default, so a missing extra counts
                // as no change and no reload happens.
                Bundle bundle = data.getExtras();
                long newSrchSec = bundle.getLong("DateSec", m_SrchSec);

                // if the date has changed, set the new date and do the search
                if(m_SrchSec != newSrchSec) {
                    m_SrchSec = newSrchSec;
                    onRefresh(true, true);
                }
                break;
            default:
                // Any other result, such as a plain return from the player, only puts the page
                // back in portrait.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The id Menu.FIRST+1 is the one onOptionsItemSelected matches to trigger a full reload.
        menu.add(0, Menu.FIRST+1, 0, R.string.list_refresh).setIcon(R.drawable.ic_menu_refresh);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        // Returns false for items it does not handle, so other handlers can process them.
        boolean ret = true;
        switch(item.getItemId())
        {
        case Menu.FIRST+1:
            onRefresh(true, true);
            break;
        default:
            ret = false;
            break;
        }

        return ret;
    }

    /**
     * bClearList set to true reloads from m_SrchSec; set to false, it fetches a page next to the
     * loaded events. bAfter chooses forward (true) or backward (false).
     */
    public void onRefresh(final boolean bClearList, final boolean bAfter) {
        ProgressDialog dialog;

        // define the thread work
        final ThreadWork work = new RefreshThreadWork(bClearList, bAfter);
        dialog = new ProgressDialog(this);
        dialog.setMessage(getResources().getString(R.string.processing));

        // set the progress dialog for this work
        work.setProgressDialog(dialog);
        // Cancelling the progress dialog ends the work and closes the whole page, not only the
        // load.
        work.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                work.EndThread();
                EventListActivity.this.finish();
            }
        });
        work.StartWork();
    }

    private boolean onItemClick(ExpandableListView Parent, int groupPosition, int childPosition) {
        // The child is either a real event or one of the placeholder rows built in OnComplete.
        EventItem cEvent = (EventItem)Parent.getExpandableListAdapter().getChild(groupPosition, childPosition);

        // if it's get-previous or get-next
        if(cEvent.getID() == NEXT_EVENT_ID)
            onRefresh(false, true);
        else if(PREVIOUS_EVENT_ID == cEvent.getID())
            onRefresh(false, false);
        else
            GotoPlayerPage(cEvent);

        // Returns true so the list treats the click as consumed.
        return true;
    }

    private void GotoPlayerPage(EventItem cEvent) {
        // The player runs in landscape; onActivityResult puts the page back in portrait on its
        // dialog and default paths.
        if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Stored before the player starts so the player's next and previous results can find the
        // neighbours.
        m_CurEventId = cEvent.getID();

        Intent intent = new Intent(EventListActivity.this, EventPlayerActivity.class);
        Bundle bundle = cEvent.getBundle();
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * Its fields carry OnWorking's results to OnComplete: m_Events holds the last returned batch,
     * and m_bSuccess becomes true only after a whole response has been parsed.
     */
    private class RefreshThreadWork extends ThreadWork {
        boolean m_bClearList;
        boolean m_bAfter;
        boolean m_bSuccess;
        JSONArray m_Events;

        public RefreshThreadWork(boolean bClearList, boolean bAfter) {
            m_bClearList = bClearList;
            m_bAfter = bAfter;
            m_bSuccess = false;
        }

        @Override
        public void OnWorking() {
            // A full reload starts at m_SrchSec. A forward page starts at the last event's stop
            // time and a backward page at the first event's start time. An empty list falls back
            // to m_SrchSec.
            long srchTime = m_SrchSec;

            if(true == m_bClearList) {
                m_EeventList.clear();
            }
            else {
                if(m_EeventList.size() > 0) {
                    if(true == m_bAfter)
                        srchTime = m_EeventList.get(m_EeventList.size()-1).getStopTime();
                    else
                        srchTime = m_EeventList.get(0).getStartTime();
                }
            }

            try {
                String strRet = ConnectionManager.doEnumEvent(m_Camera.getID(), srchTime, m_bAfter);

                // An empty reply returns with m_bSuccess still false, so OnComplete shows the
                // connection error.
                if(strRet.compareTo("") == 0)
                    return;

                // The reply needs a success boolean and a data object with has_next, has_previous
                // and an event array. A missing key throws JSONException and the load counts as
                // failed. has_next is updated only when paging forward, and has_previous only on a
                // full load or when paging backward; otherwise each keeps its earlier value.
                JSONObject jsonRoot = new JSONObject(strRet);
                // if operation end successfully
                if(jsonRoot.getBoolean("success")==true) {

                    // if get next page, need to know whether there is next page or not
                    if(true == m_bAfter)
                        m_bHasNext = jsonRoot.getJSONObject("data").getBoolean("has_next");

                    // if first load or get previous page, keep has previous page
                    if(true == m_bClearList || false == m_bAfter)
                        m_bHasPrevious = jsonRoot.getJSONObject("data").getBoolean("has_previous");

                    // parse the returned events
                    m_Events = jsonRoot.getJSONObject("data").getJSONArray("event");
                    // A forward page is appended to the list. A backward page is inserted at index
                    // i so the batch keeps its own order ahead of the older events. Example: [A,
                    // B] plus a batch [X, Y] gives [X, A, B], then [X, Y, A, B].
                    for(int i = 0; i < m_Events.length(); i++) {
                        // Each array element is read as a string and parsed again into its own
                        // object.
                        JSONObject jsonEvent = new JSONObject(m_Events.getString(i));
                        EventItem cEvent = EventItem.fromJson(jsonEvent);
                        cEvent.setType(Item.ItemType.EVENTLIST_MODE);

                        // set the slave2 data
                        String strSlave;
                        // The second subtitle line is a format label padded with spaces, followed
                        // by the duration.
                        if(Common.VideoType.VT_MJPEG == cEvent.getVideoType())
                            strSlave = "avi   ";
                        else if(Common.VideoType.VT_H264 == cEvent.getVideoType())
                            strSlave = "h.264   ";
                        else
                            strSlave = "mpeg4   ";

                        // append the duration
                        long durSec = cEvent.getDurationSec();
                        // Example: a durSec of 3725 becomes 3725000 ms, which formats in UTC as
                        // "02:05". Because 3725 is at least 3600, the hour count "1:" goes in
                        // front, giving "1:02:05". UTC keeps the local offset out of the minutes.
                        Date date = new Date(durSec * Common.TRANS_SEC_TO_MS);
                        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
                        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                        if(durSec >= 3600)
                            strSlave += (durSec / 3600) + ":";
                        strSlave += sdf.format(date);
                        cEvent.setSlave2(strSlave);

                        // add to list according the work
                        if(true == m_bAfter)
                            m_EeventList.add(cEvent);   // add to the end of list
                        else
                            m_EeventList.add(i, cEvent);// add to the beginning of list in order
                    }
                    // If a JSONException happens partway through the loop, the events already
                    // added stay in the list but the load still counts as failed.
                    m_bSuccess = true;
                }
            }
            catch(JSONException e) {
                // The exception is only logged; the user sees the failure through OnComplete's
                // error dialog.
                e.printStackTrace();
            }
        }
        @Override
        public void OnComplete() {
            // if operation end failed
            if(!m_bSuccess)
                {
                // On failure, pressing OK sets the shared logout flag and closes this page.
                new AlertDialog.Builder(EventListActivity.this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.common_error)
                    .setMessage(R.string.connection_failed)
                    .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // mark to log out and leave this page
                            Common.m_bModeDoLogout = true;
                            EventListActivity.this.finish();
                        }
                    }).show();
                }
            else
            {
                // An empty batch shows a warning, but the list is still redrawn below. The page
                // closes only if no load has yet returned an event.
                if(m_Events.length() == 0)
                    {
                    new AlertDialog.Builder(EventListActivity.this)
                        .setTitle(R.string.feabut_eventplay)
                        .setMessage(R.string.warning_no_event)
                        .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if(m_bFirstLoad)
                                    finish();
                            }
                        }).show();
                    }
                else
                    m_bFirstLoad = false;

                // clear all list first
                m_SectionAdapter.clear();

                // get previous is needed
                if(true == m_bHasPrevious)
                    {
                    // The previous-page row sits in its own section with an empty header, ahead of
                    // the event sections.
                    ArrayList<EventItem> cList = new ArrayList<EventItem>();
                    String strFirst = getResources().getString(R.string.previous_20_events);
                    EventItem cFirst = new EventItem(Item.ItemType.ONE_LINE_MODE, PREVIOUS_EVENT_ID, strFirst);
                    cFirst.setTitle(strFirst);
                    cList.add(cFirst);
                    m_SectionAdapter.addSection("", new ItemListAdapter(getBaseContext(), cList));
                    }

                // Groups consecutive events that share a date string, so each day appears as one
                // section only if its events are adjacent. Example: dates [D1, D1, D2] give the
                // headers "D1  (2)" and "D2  (1)".
                if(m_EeventList.size() > 0) {
                    // defined an empty container for final event list
                    ArrayList<EventItem> cList = new ArrayList<EventItem>();

                    // put all events with same day in a section
                    String strCurSection = m_EeventList.get(0).getDateString();
                    for(int i = 0; i < m_EeventList.size(); i++) {
                        // If the date is changed, create a new section
                        if(!strCurSection.equals(m_EeventList.get(i).getDateString())) {
                            // A new list is made for each section because the adapter keeps the
                            // list it was given.
                            m_SectionAdapter.addSection(strCurSection + "  (" + cList.size() + ")", new ItemListAdapter(getBaseContext(), cList));
                            cList = new ArrayList<EventItem>();
                            strCurSection = m_EeventList.get(i).getDateString();
                        }
                        cList.add(m_EeventList.get(i));
                    }
                    // create the last section for the rest events
                    m_SectionAdapter.addSection(strCurSection + "  (" + cList.size() + ")", new ItemListAdapter(getBaseContext(), cList));

                    // get next is needed
                    if(true == m_bHasNext)
                        {
                        // The next-page row is added only when there are events, in a final
                        // section with an empty header.
                        cList = new ArrayList<EventItem>();
                        String strLast = getResources().getString(R.string.next_20_events);
                        EventItem cLast = new EventItem(Item.ItemType.ONE_LINE_MODE, NEXT_EVENT_ID, strLast);
                        cLast.setTitle(strLast);
                        cList.add(cLast);
                        m_SectionAdapter.addSection("", new ItemListAdapter(getBaseContext(), cList));
                        }
                }

                // The adapter is set again after the rebuild so the view shows the new sections,
                // and all groups start collapsed.
                m_SectionList.setCollapsable(true);
                m_SectionList.setAdapter(m_SectionAdapter);
                m_SectionList.CollapseAll();

                // expand the last event group
                int iGroupToExpand;
                // Expands the last event day and skips a trailing next-page group. Example: groups
                // [previous, D1, D2, next] give 4 - 2 = 2, which is D2. A negative index expands
                // nothing.
                if(m_bHasNext)
                    iGroupToExpand = m_SectionAdapter.getGroupCount() - 2;
                else
                    iGroupToExpand = m_SectionAdapter.getGroupCount() - 1;

                if(iGroupToExpand >= 0)
                    m_SectionList.expandGroup(iGroupToExpand);
            }
        }
    }
}
