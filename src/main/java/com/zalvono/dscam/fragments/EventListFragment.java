/*
 * Shows the server's event recordings in a list view and drives the network tasks behind it. The
 * view calls back through a listener to load more rows, play an item or cancel loading. A fetch
 * builds a list task from the shared filter model, and that task's listeners clear the shared
 * querying flag. Delete, lock and unlock send the view's current selections; on success they reset
 * the shared event list and reload it from offset 0. Pausing aborts every running task, and
 * resuming fetches again only when the shared list is empty.
 */
package com.zalvono.dscam.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zalvono.dscam.R;
import com.zalvono.dscam.activities.EventFilterSettingsActivity;
import com.zalvono.dscam.activities.RecordingPlayerActivity;
import com.zalvono.dscam.debug.DebugUtility;
import com.zalvono.dscam.misc.Common;
import com.zalvono.dscam.models.CamModel;
import com.zalvono.dscam.models.EventFilterModel;
import com.zalvono.dscam.models.EventListModel;
import com.zalvono.dscam.models.EventModel;
import com.zalvono.dscam.models.LoginModel;
import com.zalvono.dscam.models.SourceFilterListModel;
import com.zalvono.dscam.net.WebAPI;
import com.zalvono.dscam.tasks.NetworkTask;
import com.zalvono.dscam.tasks.SrvEventDelTask;
import com.zalvono.dscam.tasks.SrvEventListTask;
import com.zalvono.dscam.tasks.SrvEventLockTask;
import com.zalvono.dscam.tasks.SrvEventUnlockTask;
import com.zalvono.dscam.utils.PackageVersionUtils;
import com.zalvono.dscam.utils.RecordingUtils;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.dscam.views.EventListView;

import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.List;

public class EventListFragment extends Fragment {
    private final static String TAG = EventListFragment.class.getSimpleName();

    /**
     * Set only in onCreateView; every method that touches the rows, the selection or the action
     * mode goes through it, so they all need the view to exist first.
     */
    public EventListView mEventListView;
    private EventListModel mEventListModel;
    private EventFilterModel mEventFilterModel;
    /**
     * At most one task of each kind is held; starting a new one first aborts the previous one if
     * it has not completed, and cancelAllTasks aborts all three.
     */
    private SrvEventListTask mEventListTask;
    private SrvEventDelTask mEventDelTask;
    /**
     * Typed as the base task because it holds either a lock task or an unlock task, chosen on each
     * call.
     */
    private NetworkTask mEventLockUnlockTask;
    /**
     * Set on the first ProtocolException so the list fetch is retried from offset 0 at most once
     * in a row; cleared by a successful fetch or by any exception that is not retried.
     */
    private boolean mProtocolRetried;

    /*====================================================================================
	 * Override fragment lifecycle methods
	 *===================================================================================*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // keep the fragment when rotating
        setRetainInstance(true);
    }

    /*
     * If the rotation happens, fragment is created. However, the content will be kept in
     * the fragment mEventList which has retained instance, so it won't reload the content
     * again. Because of that, the content will just come out quickly.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Both models are process-wide singletons; the filter model is the one for the event-list
        // source type.
        mEventListModel = EventListModel.getInstance();
        mEventFilterModel = EventFilterModel.getInstance(SourceFilterListModel.SourceFilterType.EVENTLIST);
        // Clean up event list if orientation changed
        mEventListModel.resetEventList();
        // Inflated without attaching, because the framework attaches the view that this method
        // returns.
        mEventListView = (EventListView) inflater.inflate(R.layout.fragment_event_list, container, false);
        // Page, play and cancel requests from the view come back into this fragment through this
        // listener.
        mEventListView.setViewListener(viewListener);

        return mEventListView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Relies on onCreateView having set the view, since the view is released here.
        mEventListView.destroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only fetch when the event list model is still empty
        int offset = mEventListModel.getEventList().size();
        // onCreateView empties the list, so a freshly built view always starts at offset 0 and
        // loads; returning from another screen without a new view keeps the rows already loaded.
        if (0 == offset) {
            fetchEventList(offset);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The flag is cleared directly rather than left to the task listeners, so it is false
        // after the pause whatever the aborted tasks report.
        mEventListModel.setIsQuerying(false);
        cancelAllTasks();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_event_list, menu);

        LoginModel mLoginModel = LoginModel.getInstance();
        // Editing is offered only when the server package supports deleting events and the user
        // may delete or lock recordings; the outcome is also stored in the shared Common flag for
        // other code to read.
        if (PackageVersionUtils.supportDeleteEvent()
                && (mLoginModel.getAllowDeleteRec() || mLoginModel.getAllowLockRec())) {
            Common.blCanDeleteEvent = true;
        } else {
            // The null check covers a menu layout that has no edit entry; the item is hidden, not
            // removed.
            MenuItem mi = menu.findItem(R.id.edit);
            if (mi != null)
                mi.setVisible(false);
            Common.blCanDeleteEvent = false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.refresh:
                // The rows are dropped first, so the list is empty before the reload from offset
                // 0.
                mEventListModel.resetEventList();
                fetchEventList(0);
                break;
            case R.id.filter:
                Intent eventFilterIntent = new Intent(getActivity(),
                        EventFilterSettingsActivity.class);
                startActivity(eventFilterIntent);
                break;
            case R.id.edit:
                // Turns on selection mode in the view; the delete and lock actions then work on
                // its selections.
                mEventListView.startStopActionMode(true);
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }


    /*====================================================================================
     * Customized methods
     *===================================================================================*/
    private void fetchEventList(int offset) {
        // Create new event list task
        if (mEventListTask != null && !mEventListTask.isComplete()) {
            // An unfinished earlier fetch is aborted, so this fragment never runs two list
            // requests side by side.
            mEventListTask.abort();
        }
        mEventListTask = new SrvEventListTask();

        // 0 starts a fresh list; update passes whatever offset the view asks for when it wants the
        // next rows.
        mEventListTask.setOffset(offset);

        // Set filter config
        List<CamModel> selectedList = new ArrayList<CamModel>();

        // Send camera which has playback priv
        for (CamModel c : mEventFilterModel.getFilteredCameraList(
                Common.CameraPriv.CAM_AUTH_PLAYBACK,
                EventFilterModel.FilterType.MATCH_ANY)) {
            // Only checked cameras among those the filter returns for the playback privilege are
            // sent; if none are checked, the empty list is still passed on.
            if (c.isChecked()) {
                selectedList.add(c);
            }
        }

        mEventListTask.setCameraIdList(selectedList);
        mEventListTask.setRecMode(mEventFilterModel.getRecModeList());
        mEventListTask.setSortOrder(mEventFilterModel.getSortOrder());
        // An open-ended bound leaves the start or stop time unset on the task.
        if (false == mEventFilterModel.isAnyTimeFrom())
            mEventListTask.setStartTime(mEventFilterModel.getTimeFrom());
        if (false == mEventFilterModel.isAnyTimeTo())
            mEventListTask.setStopTime(mEventFilterModel.getTimeTo());

        // Only a first-page fetch raises the querying flag; later pages leave it alone, but both
        // listeners lower it.
        if (0 == offset) {
            mEventListModel.setIsQuerying(true);
        }

        mEventListTask.setOnCompleteListener(new NetworkTask.OnCompleteListener<Void>() {
            @Override
            public void onComplete(Void result) {
                // A success ends any retry streak, so a later ProtocolException can be retried
                // again.
                mProtocolRetried = false;
                mEventListModel.setIsQuerying(false);
            }
        });

        mEventListTask.setOnExceptionListener(new NetworkTask.OnExceptionListener() {
            @Override
            public void onException(Exception e) {
                mEventListModel.setIsQuerying(false);
                e.printStackTrace();
                // On a first ProtocolException the whole list is requested again once from offset 0
                // with the same filter. Any other exception only ends the query.
                if (e instanceof ProtocolException && !mProtocolRetried) {
                    // Example: a fetch at offset 40 throws a ProtocolException while the flag is
                    // false, so the flag becomes true and a new fetch starts at 0; if that one
                    // throws a ProtocolException too, the else branch clears the flag and nothing
                    // more is tried.
                    mProtocolRetried = true;
                    fetchEventList(0);
                } else {
                    mProtocolRetried = false;
                }
            }
        });

        mEventListTask.execute();
    }

    private void playEventStream(EventModel model) {
        // When a debug setting routes playback to an outside player and that player started, the
        // in-app player is skipped.
        if (debugByExternalPlayer(model))
            return;

        // Get the event id
        String strEventId = model.getId();

        // Start new activity to play recorded video
        Intent recordingStreamIntent = new Intent(getActivity(), RecordingPlayerActivity.class);
        // The player activity receives only the event id, under the "EventId" key.
        recordingStreamIntent.putExtra("EventId", strEventId);

        startActivity(recordingStreamIntent);
    }

    public void selectAll() {
        mEventListView.selectAll();
    }

    public void selectNone() {
        mEventListView.selectNone();
    }

    /**
     * blLock picks the lock task or the unlock task; both take the selection strings from the
     * view.
     */
    public void lockUnlockSelectedEvents(boolean blLock) {
        // Create new lock unlock event task
        if (mEventLockUnlockTask != null && !mEventLockUnlockTask.isComplete())
            mEventLockUnlockTask.abort();

        String[] tasksToDelete = mEventListView.getSelections();

        if (true == blLock) {
            mEventLockUnlockTask = new SrvEventLockTask();
            ((SrvEventLockTask) mEventLockUnlockTask).setLockUnlockRecordings(tasksToDelete);
        } else {
            mEventLockUnlockTask = new SrvEventUnlockTask();
            ((SrvEventUnlockTask) mEventLockUnlockTask).setLockUnlockRecordings(tasksToDelete);
        }

        // On success the selection, the rows and the action mode are cleared, then the list
        // reloads from 0 so it reflects the change.
        mEventLockUnlockTask.setOnCompleteListener(new NetworkTask.OnCompleteListener<Void>() {
            public void onComplete(Void result) {
                mEventListView.clearSelection();
                mEventListModel.resetEventList();
                mEventListView.stopActionMode();
                mEventListView.setModelQuerying(false);
                fetchEventList(0);
            }
        });


        // On failure the action mode ends and the busy state clears, but there is no
        // clearSelection and no reload.
        mEventLockUnlockTask.setOnExceptionListener(new NetworkTask.OnExceptionListener() {
            @Override
            public void onException(Exception e) {
                mEventListView.stopActionMode();
                mEventListView.setModelQuerying(false);
                e.printStackTrace();
            }
        });

        // With nothing selected no request is sent and the action mode just closes, so the
        // listeners set above never fire.
        if (tasksToDelete.length > 0) {
            mEventLockUnlockTask.execute();
            // The busy state is raised after execute and lowered again by either listener.
            mEventListView.setModelQuerying(true);
        } else {
            mEventListView.stopActionMode();
        }

    }

    /**
     * Follows the same steps as lockUnlockSelectedEvents, but always with a delete task.
     */
    public void deleteSelectedEvents() {
        // Create new delete event task
        if (mEventDelTask != null && !mEventDelTask.isComplete())
            mEventDelTask.abort();

        String[] tasksToDelete = mEventListView.getSelections();
        mEventDelTask = new SrvEventDelTask();
        mEventDelTask.setDeleteRecordings(tasksToDelete);

        mEventDelTask.setOnCompleteListener(new NetworkTask.OnCompleteListener<Void>() {
            public void onComplete(Void result) {
                mEventListView.clearSelection();
                mEventListModel.resetEventList();
                mEventListView.stopActionMode();
                mEventListView.setModelQuerying(false);
                fetchEventList(0);
            }
        });


        mEventDelTask.setOnExceptionListener(new NetworkTask.OnExceptionListener() {
            @Override
            public void onException(Exception e) {
                mEventListView.stopActionMode();
                mEventListView.setModelQuerying(false);
                e.printStackTrace();
            }
        });

        // The same empty-selection rule applies: an empty array sends nothing and only ends the
        // action mode.
        if (tasksToDelete.length > 0) {
            mEventDelTask.execute();
            mEventListView.setModelQuerying(true);
        } else {
            mEventListView.stopActionMode();
        }

    }

    private EventListView.ViewListener viewListener = new EventListView.ViewListener() {

        @Override
        public void update(int offset) {
            fetchEventList(offset);
        }

        @Override
        public void playEventVideoStream(EventModel model, int position) {
            LoginModel mLoginModel = LoginModel.getInstance();
            // Without playback permission a plain error dialog is shown and neither playback nor
            // selection happens.
            if (false == mLoginModel.getAllowPlayback()) {
                AlertDialog dlg = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.str_error)
                        .setMessage(R.string.error_no_privilege)
                        .create();

                // The only button just dismisses the dialog.
                dlg.setButton(AlertDialog.BUTTON_NEUTRAL, getActivity().getString(R.string.str_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                dlg.show();
                return;
            }

            // In action mode a tap at a real position toggles that row's selection, while a
            // negative position still plays the event; outside action mode every tap plays.
            if (mEventListView.isActionModeOn()) {
                if (position < 0) {
                    playEventStream(model);
                } else {
                    mEventListView.selectDeselectItem(position);
                }
            } else {
                playEventStream(model);
            }
        }

        @Override
        public void cancelEventListTask() {
            // Aborts every task, not only the list fetch, then empties the shared list so the next
            // fetch starts from offset 0.
            cancelAllTasks();
            mEventListModel.resetEventList();
        }
    };

    private void cancelAllTasks() {
        if (mEventListTask != null && !mEventListTask.isComplete()) {
            mEventListTask.abort();
        }

        if (mEventDelTask != null && !mEventDelTask.isComplete()) {
            mEventDelTask.abort();
        }

        if (mEventLockUnlockTask != null && !mEventLockUnlockTask.isComplete()) {
            mEventLockUnlockTask.abort();
        }
    }

    /* Give an option to use external player to connect */
    private boolean debugByExternalPlayer(EventModel model) {
        // The stream URL is built from the event's ids; the session id from the web API singleton
        // is attached separately, in a different form for each outside player.
        String strURL = RecordingUtils.makeStreamingApiRequest(
                model.getId(),
                model.getIdOnRecServer(),
                model.getMountId(),
                0, model.getDsId(), false);
        String strSessionId = WebAPI.getInstance().getSessionId();

        // Two debug switches choose an outside player; with neither set, nothing is started and
        // the method returns false.
        if (DebugUtility.isPlayByExternalMXPlayer()) {
            Uri fileUri = Uri.parse(strURL);
            // Name and value pairs; this player gets the session as a cookie header, while the
            // other branch puts it in the URL.
            String[] headers = new String[]{
                    "User-Agent", "Android",
                    "Cookie", "id=" + strSessionId
            };

            Intent intent = new Intent(Intent.ACTION_VIEW, fileUri);
            intent.setDataAndType(fileUri, "video/*");

            boolean resolved = false;
            // First checks that some activity can view this URL as video; if none can, control
            // falls through to the toast.
            List<ResolveInfo> info =
                    getActivity().getPackageManager().queryIntentActivities(intent,
                            PackageManager.MATCH_DEFAULT_ONLY);
            if (info.size() > 0) {
                resolved = true;
            }
            if (resolved) {
                // Two fixed packages are tried in order, each only if SynoUtils reports the
                // targeted intent available; the first one found starts its screen and returns
                // true.
                intent.setPackage("com.mxtech.videoplayer.pro");
                if (SynoUtils.isIntentAvailable(intent)) {
                    intent.setClassName("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ActivityScreen");
                    intent.putExtra("headers", headers);
                    // The decode_mode extra is added only above KITKAT.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
                        intent.putExtra("decode_mode", 2);
                    intent.putExtra("title", strURL);
                    startActivity(intent);
                    return true;
                }

                intent.setPackage("com.mxtech.videoplayer.ad");
                if (SynoUtils.isIntentAvailable(intent)) {
                    intent.setClassName("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen");
                    intent.putExtra("headers", headers);
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
                        intent.putExtra("decode_mode", 2);
                    intent.putExtra("title", strURL);
                    startActivity(intent);
                    return true;
                }

            }

            // Reached when no handler exists or neither package is available; the method then
            // returns false, so the in-app player runs.
            Toast.makeText(getContext(), "MX player is not available. ToT", Toast.LENGTH_LONG).show();
        } else if (DebugUtility.isPlayByExternalVLC()) {
            // Stays empty when neither package is installed; the first package is preferred over
            // the debug one.
            String strPackageName = "";
            if (SynoUtils.isAppInstalled("org.videolan.vlc")) {
                strPackageName = "org.videolan.vlc";
            } else if (SynoUtils.isAppInstalled("org.videolan.vlc.debug")) {
                strPackageName = "org.videolan.vlc.debug";
            }

            if (!strPackageName.isEmpty()) {
                // The session is appended as an _sid parameter with an ampersand, and the same
                // string is passed as the title.
                Uri videoUri = Uri.parse(strURL + "&_sid=" + strSessionId);

                Intent vlcIntent = new Intent(Intent.ACTION_VIEW);
                vlcIntent.setPackage(strPackageName);
                vlcIntent.setDataAndTypeAndNormalize(videoUri, "video/*");
                vlcIntent.putExtra("title", strURL + "&_sid=" + strSessionId);
                startActivity(vlcIntent);
                return true;
            } else
                Toast.makeText(getContext(), "VLC is not available. ToT", Toast.LENGTH_LONG).show();
        }

        // Also returned after a toast, so playEventStream goes on with its own player.
        return false;
    }
}
