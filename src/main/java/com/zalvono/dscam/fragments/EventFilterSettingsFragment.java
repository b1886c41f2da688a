/*
 * Shows the event-list filter settings as a preference screen and keeps each preference's summary
 * in step with the EventFilterModel singleton for the EVENTLIST filter type. A click either
 * toggles the sort order, opens an AlertDialog list (source, cameras, recording modes) whose rows
 * edit check flags on model objects directly, or starts DateTimePickerActivity for one time bound.
 * initView rebuilds every summary from the model and runs on each onResume, so changes made in the
 * picker activity show when the fragment returns. onModelChanged handles the model's change events
 * and refreshes only the affected summary. updateSourcePref must run before updateCameraPref,
 * because the camera count reads the filtered camera list that the source step rebuilds.
 */
package com.zalvono.dscam.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.zalvono.dscam.R;
import com.zalvono.dscam.activities.DateTimePickerActivity;
import com.zalvono.dscam.misc.Common;
import com.zalvono.dscam.misc.SourceFilterBuilder;
import com.zalvono.dscam.models.CameraDataManager;
import com.zalvono.dscam.models.CamModel;
import com.zalvono.dscam.models.CmsListModel;
import com.zalvono.dscam.models.CmsModel;
import com.zalvono.dscam.models.EventFilterModel;
import com.zalvono.dscam.models.GroupListModel;
import com.zalvono.dscam.models.GroupModel;
import com.zalvono.dscam.models.RecModeFilterModel;
import com.zalvono.dscam.models.SourceFilterListModel;
import com.zalvono.dscam.models.SourceFilterModel;
import com.zalvono.dscam.net.WebAPI;
import com.zalvono.dscam.net.svswebapi.ApiSrvEvent;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.dscam.views.CameraFilterListView;
import com.zalvono.dscam.views.RecModeFilterListView;
import com.zalvono.dscam.views.SourceFilterListView;
import com.zalvono.dscam.vos.ApiVo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Holds no filter state itself; every choice is written to the shared models, so the same values
 * are seen by any other user of these singletons.
 */
public class EventFilterSettingsFragment extends PreferenceFragment {

    private EventFilterModel mEventFilterModel;
    /**
     * Supplies the full camera list that source, server and group selection are matched against.
     */
    private CameraDataManager mCameraListModel;

    /**
     * mSortPref can be taken off the screen in onCreate but stays referenced, so later setSummary
     * calls on it still work without showing anything.
     */
    private PreferenceScreen mSortPref = null;
    private PreferenceScreen mSourcePref = null;
    private PreferenceScreen mCameraPref = null;
    private PreferenceScreen modePref = null;
    private PreferenceScreen mTimeFromPref = null;
    private PreferenceScreen mTimeToPref = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the findPreference calls below, which would otherwise return null and
        // fail on the listener setup.
        addPreferencesFromResource(R.xml.pref_event_filter_settings);

        // Show sort order
        mSortPref = (PreferenceScreen)findPreference("time_sort");
        mSortPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showSortFilter();
                // Returning false leaves the click unhandled, so the framework's default handling
                // for the preference still runs after the custom action.
                return false;
            }
        });

        // Show sources
        mSourcePref = (PreferenceScreen)findPreference("source");
        mSourcePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showSourceFilter();
                return false;
            }
        });

        // Event API below version 4, hide the sort item
        ApiVo apiVo = WebAPI.getInstance().getKnownAPI(ApiSrvEvent.GetSupportedApiName());
        // Sort order is offered only when the event API is known and its max version is at least
        // 4; for example a max version of 3 or an unknown API removes the item.
        if (null == apiVo || 4 > apiVo.getMaxVersion()) {
            PreferenceScreen rootPref = (PreferenceScreen)findPreference("root_screen");
            rootPref.removePreference(mSortPref);
        }

        // Show cameras
        mCameraPref = (PreferenceScreen)findPreference("camera");
        mCameraPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showCameraFilter();
                return false;
            }
        });

        // Show Modes
        modePref = (PreferenceScreen)findPreference("mode");
        modePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showRecordingModeFilter();
                return false;
            }
        });

        // Show time from
        mTimeFromPref = (PreferenceScreen)findPreference("time_from");
        mTimeFromPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showTimeFrom();
                return false;
            }
        });

        // Show time to
        mTimeToPref = (PreferenceScreen)findPreference("time_to");
        mTimeToPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showTimeTo();
                return false;
            }
        });

        // The model singletons are fetched only after the listeners are set; this is fine because
        // the listeners read the fields only when clicked.
        mEventFilterModel = EventFilterModel.getInstance(SourceFilterListModel.SourceFilterType.EVENTLIST);
        mCameraListModel = CameraDataManager.getInstance();

        // Called again in onResume, so the filtered camera list is reset both on creation and on
        // every return to the screen.
        mEventFilterModel.resetFilteredCameraList(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with removeListener in onPause, so model change handling is bound to the resumed
        // period only.
        mEventFilterModel.addListener(this);

        // Runs before initView so that the summaries are rebuilt from a freshly reset camera list.
        mEventFilterModel.resetFilteredCameraList(false);

        initView();
    }

    @Override
    public void onPause() {
        super.onPause();

        mEventFilterModel.removeListener(this);
    }

    /**
     * Restores the defaults: descending sort, owner id 0 (shown as local host), a reset recording
     * mode list and no bound on either time; initView then redraws every summary to match.
     */
    public void ResetFilterModel() {
        /* Reset model for "event filter" */
        mEventFilterModel.setSortOrder(EventFilterModel.SortOrder.DESC);
        mEventFilterModel.setOwnerDsId(0);
        mEventFilterModel.resetRecModeList();
        mEventFilterModel.setAnyTimeFrom(true);
        mEventFilterModel.setAnyTimeTo(true);

        initView();
    }

    /**
     * Recomputes all six summaries from the model; it keeps no state of its own, so it can be
     * called any number of times.
     */
    public void initView() {
        // Must stay first: it rebuilds the filtered camera list that updateCameraPref counts next.
        updateSourcePref();
        updateCameraPref();
        updateModePref();

        // When a bound is open the summary shows the any-time text; otherwise the stored Date is
        // formatted with the pattern below, year first with an AM/PM marker and a 12-hour clock.
        if (true == mEventFilterModel.isAnyTimeFrom()) {
            mTimeFromPref.setSummary(R.string.str_any_time);
        } else {
            Date dateFrom = mEventFilterModel.getTimeFrom();
            mTimeFromPref.setSummary(SynoUtils.convertTimestampToDateFmtString(dateFrom, "yyyy/MM/dd a hh:mm:ss"));
        }

        if (true == mEventFilterModel.isAnyTimeTo()) {
            mTimeToPref.setSummary(R.string.str_any_time);
        } else {
            Date dateTo = mEventFilterModel.getTimeTo();
            mTimeToPref.setSummary(SynoUtils.convertTimestampToDateFmtString(dateTo, "yyyy/MM/dd a hh:mm:ss"));
        }

        // Only ASC shows the ascending text; any other order is shown as descending.
        mSortPref.setSummary((mEventFilterModel.getSortOrder().equals(EventFilterModel.SortOrder.ASC))?R.string.sortDateAsc:R.string.sortDateDesc);
    }

    /**
     * Toggles rather than shows a dialog: DESC becomes ASC, and every other value, ASC included,
     * becomes DESC, with the summary updated at once.
     */
    private void showSortFilter() {

        if (mEventFilterModel.getSortOrder() == EventFilterModel.SortOrder.DESC){
            mEventFilterModel.setSortOrder(EventFilterModel.SortOrder.ASC);
            mSortPref.setSummary(R.string.sortDateAsc);
        }
        else{
            mEventFilterModel.setSortOrder(EventFilterModel.SortOrder.DESC);
            mSortPref.setSummary(R.string.sortDateDesc);
        }
    }

    /**
     * Single-choice dialog over the EVENTLIST source filters; a row is accepted only if it passes
     * the server check below, and then it becomes the only checked row.
     */
    private void showSourceFilter() {
        new SourceFilterBuilder(SourceFilterListModel.SourceFilterType.EVENTLIST);
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final SourceFilterListView filterListView = (SourceFilterListView) View.inflate(getActivity(),
                R.layout.dialog_source_filter_list, null);

        filterListView.setFilterType(SourceFilterListModel.SourceFilterType.EVENTLIST);
        builder.setView(filterListView);

        final AlertDialog alertDialog = builder.create();
        final ListView lv = filterListView.findViewById(R.id.list_filters);
        // The list's rows are assumed to line up with the model's filter list, since the clicked
        // position indexes that list directly.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                List<SourceFilterModel> filterList = SourceFilterListModel.getInstance(SourceFilterListModel.SourceFilterType.EVENTLIST).getFilterList();
                SourceFilterModel sfm = filterList.get(position);

                // Done before validation, so the filtered camera list is reset even when a server
                // pick is then rejected.
                mEventFilterModel.resetFilteredCameraList(false);

                switch (sfm.getSourceType()) {
                    case SERVER: {
                        int ownerDsId = sfm.getServerId();

                        // Check if this server have cameras
                        int count = 0;
                        // Counts only cameras owned by the chosen server whose privilege mask has
                        // the bit of value 2 set; other cameras of that server do not make it
                        // selectable.
                        for (CamModel cm : mCameraListModel.getCameraList()) {
                            if (cm.getOwnerDsId() == ownerDsId
                                    && (cm.getPrivilege() & 2) != 0){
                                count++;
                            }
                        }

                        // Zero matching cameras rejects the choice: a toast is shown and the early
                        // return keeps the dialog open with the previous row still checked.
                        if (count > 0) {
                            mEventFilterModel.setOwnerDsId(ownerDsId);
                        } else {
                            Toast.makeText(getActivity(),
                                    R.string.str_no_cameras_in_this_server_tip,
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        break;
                    }
                }

                // Clearing every row before checking the chosen one keeps exactly one source
                // selected; source types other than SERVER skip the check and are always accepted.
                for (SourceFilterModel model : filterList) {
                    model.setChecked(false);
                }

                sfm.setChecked(true);
                alertDialog.dismiss();
            }
        });
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    /**
     * Multi-choice dialog over the filtered cameras the user may play back; rows toggle in place
     * and the result is validated and summarised only when the dialog is dismissed.
     */
    private void showCameraFilter() {
        final AlertDialog.Builder builder = SynoUtils.getCustomTitleAlertDialogBuilder(
                getActivity(),R.string.str_cameras);

        final CameraFilterListView filterListView = (CameraFilterListView) View.inflate(getActivity(),
                R.layout.dialog_camera_filter_list, null);
        final Button SelectAllBtn = filterListView.findViewById(R.id.camera_filter_select_all);
        final Button UnselectAllBtn = filterListView.findViewById(R.id.camera_filter_unselect_all);

        builder.setView(filterListView);

        final AlertDialog alertDialog = builder.create();
        // Runs on every dismissal, whether by tapping outside or otherwise, so the
        // at-least-one-camera rule cannot be skipped.
        alertDialog.setOnDismissListener(
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        List<CamModel> cameraModels = mEventFilterModel.getFilteredCameraList(
                                Common.CameraPriv.CAM_AUTH_PLAYBACK, EventFilterModel.FilterType.MATCH_ANY);

                        int checkedCount = 0;
                        for(CamModel cm : cameraModels)
                        {
                            if(cm.isChecked()) {
                                checkedCount++;
                            }
                        }
                        // For example, pressing unselect all and then closing leaves a count of 0,
                        // so every listed camera is checked again before the summary is redrawn.
                        if(checkedCount == 0) {
                            Toast.makeText(getActivity(),R.string.warn_no_camera_selected, Toast.LENGTH_SHORT).show();
                            //set default cameralist when user doesn't select any camera.
                            for(CamModel model : cameraModels){
                                model.setChecked(true);
                            }
                        }

                        updateCameraPref();
                    }
                });

        final ListView lv = filterListView.findViewById(R.id.list_filters);
        // Toggles both the row view and the CamModel, so the list shows the change without a
        // notifyDataSetChanged call.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                CameraFilterListView.CameraFilterListAdapter adapter =
                        (CameraFilterListView.CameraFilterListAdapter) lv.getAdapter();
                CamModel item = adapter.getItem(position);
                boolean isChecked = !(item.isChecked());
                CheckedTextView ctv;
                ctv = v.findViewById(R.id.name);
                ctv.setChecked(isChecked);
                item.setChecked(isChecked);
                // Do NOT dismiss alertDialog immediately. Let OnDismissListener to handle it.
            }
        });
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();

        // The buttons are wired after show(); they belong to the inflated view, so they can be set
        // up any time before the user taps them.
        SelectAllBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Works on the same playback-filtered list the adapter shows, then
                        // notifies the adapter so every row redraws its check mark.
                        List<CamModel> cameraModels = mEventFilterModel.getFilteredCameraList(
                                Common.CameraPriv.CAM_AUTH_PLAYBACK, EventFilterModel.FilterType.MATCH_ANY);
                        for(CamModel model: cameraModels){
                            model.setChecked(true);
                        }
                        CameraFilterListView.CameraFilterListAdapter adapter =
                                (CameraFilterListView.CameraFilterListAdapter) lv.getAdapter();
                        adapter.notifyDataSetChanged();
                    }
                }
        );

        // Clearing all is allowed here; the dismiss listener restores a full selection if nothing
        // is checked when the dialog closes.
        UnselectAllBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<CamModel> cameraModels = mEventFilterModel.getFilteredCameraList(
                                Common.CameraPriv.CAM_AUTH_PLAYBACK, EventFilterModel.FilterType.MATCH_ANY);
                        for(CamModel model: cameraModels){
                            model.setChecked(false);
                        }
                        CameraFilterListView.CameraFilterListAdapter adapter =
                                (CameraFilterListView.CameraFilterListAdapter) lv.getAdapter();
                        adapter.notifyDataSetChanged();
                    }
                }
        );
    }

    /**
     * Multi-choice dialog over the model's recording mode list; each toggle updates the summary at
     * once, and an empty selection is replaced with the reset list when the dialog closes.
     */
    private void showRecordingModeFilter() {
        final AlertDialog.Builder builder = SynoUtils.getCustomTitleAlertDialogBuilder(
                getActivity(), R.string.str_recording_mode);

        final RecModeFilterListView filterListView = (RecModeFilterListView) View.inflate(getActivity(),
                R.layout.dialog_recording_mode_filter_list, null);
        builder.setView(filterListView);

        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnDismissListener(
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        int recCount = 0;
                        for (RecModeFilterModel rmfm : mEventFilterModel.getRecModeList()) {
                            if (rmfm.isChecked()) {
                                recCount++;
                            }
                        }
                        // With no mode checked, the list is put back to its reset state rather
                        // than leaving a filter that matches nothing.
                        if (0 == recCount) {
                            Toast.makeText(getActivity(), R.string.warn_no_mode_selected, Toast.LENGTH_SHORT).show();
                            mEventFilterModel.resetRecModeList();
                        }
                    }
                });

        final ListView lv = filterListView.findViewById(R.id.list_filters);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                RecModeFilterListView.RecModeFilterListAdapter adpater =
                        (RecModeFilterListView.RecModeFilterListAdapter)lv.getAdapter();
                com.zalvono.dscam.recording.RecModeFilterModel rmfm = adpater.getItem(position);

                boolean isChecked = !(rmfm.isChecked());
                CheckedTextView ctv;
                ctv = v.findViewById(R.id.name);
                ctv.setChecked(isChecked);
                rmfm.setChecked(isChecked);
                // Refreshes the summary on every toggle, so the preference reflects the choice
                // while the dialog is still open.
                updateModePref();
            }
        });
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    /**
     * The picker is told by the boolean extra which bound it edits; the new value is shown when
     * onResume calls initView after the picker closes.
     */
    private void showTimeFrom() {
        Intent intent = new Intent(getActivity(), DateTimePickerActivity.class);
        intent.putExtra("is_time_from", true);
        startActivity(intent);
    }

    /**
     * Same picker as showTimeFrom, with the extra set to false to select the end bound.
     */
    private void showTimeTo() {
        Intent intent = new Intent(getActivity(), DateTimePickerActivity.class);
        intent.putExtra("is_time_from", false);
        startActivity(intent);
    }

    /**
     * Derives the source summary and the filtered camera list from the model's source type and
     * owner id; source types other than ALL and SERVER change neither.
     */
    private void updateSourcePref() {
        List<CamModel> cameraList = new ArrayList<CamModel>();

        switch (mEventFilterModel.getSourceType()) {
            // ALL has no break: it forces owner id 0 and then falls through into the SERVER
            // branch, so it is treated as the local-host server.
            case ALL: {
                mEventFilterModel.setOwnerDsId(0);
            }
            case SERVER: {
                int ownerDsId = mEventFilterModel.getOwnerDsId();
                // Owner id 0 stands for the local host; any other id is looked up in the CMS map,
                // and an id not in the map leaves the old summary in place.
                if (ownerDsId == 0){
                    mSourcePref.setSummary(R.string.str_local_host);
                } else {
                    CmsModel cmsModel = CmsListModel.getInstance().getCmsMap().get(ownerDsId);
                    if(null != cmsModel)
                        mSourcePref.setSummary(cmsModel.getName());
                }
                // Keeps every camera whose owner id matches, without any privilege test; for
                // example owner id 5 with cameras owned by 5, 0 and 5 keeps the two owned by 5.
                for(CamModel cm : mCameraListModel.getCameraList()) {
                    if(cm.getOwnerDsId() == ownerDsId)
                        cameraList.add(cm);
                }
                mEventFilterModel.setFilteredCameraList(cameraList);
                break;
            }
        }
    }

    /**
     * Shows how many playback-allowed cameras in the filtered list are checked, inserting the
     * count into the str_cameras_count format under the default locale; for example 3 checked
     * cameras give that string formatted with 3.
     */
    private void updateCameraPref() {
        List<CamModel> cameraModels = mEventFilterModel.getFilteredCameraList(
                Common.CameraPriv.CAM_AUTH_PLAYBACK, EventFilterModel.FilterType.MATCH_ANY);
        int cameraCount = 0;
        for (CamModel cfm : cameraModels) {
            if (cfm.isChecked()) {
                cameraCount++;
            }
        }

        String fmt = getString(R.string.str_cameras_count);
        mCameraPref.setSummary(String.format(Locale.getDefault(), fmt, cameraCount));

    }

    /**
     * Builds a comma-separated label list of the checked modes, or the all-modes text when every
     * entry counted.
     */
    private void updateModePref() {
        List<RecModeFilterModel> recModeList = mEventFilterModel.getRecModeList();

        int recCount = 0;
        StringBuilder sb = new StringBuilder();

        // Each entry matches at most one of the id tests below, so labels appear in list order,
        // not in the order of the tests; checked entries with any other id add no label and are
        // not counted.
        for (RecModeFilterModel rmfm : recModeList) {
            int modeId = rmfm.getRecModeId();
            boolean isChecked = rmfm.isChecked();

            if (0 == modeId
                    && isChecked) {
                // A separator goes in only when text already exists, so the first label has no
                // leading comma.
                if(0 != sb.length()) {
                    sb.append(", ");
                }
                sb.append(getString(R.string.camera_continuous_recording));
                recCount++;
            }
            if (9 == modeId
                    && true == isChecked) {
                if(0 != sb.length()) {
                    sb.append(", ");
                }
                sb.append(getString(R.string.advanced_continuous_recording));
                recCount++;
            }
            if (4 == modeId
                    && isChecked) {
                if(0 != sb.length()) {
                    sb.append(", ");
                }
                sb.append(getString(R.string.camera_external_recording));
                recCount++;
            }
            if (3 == modeId
                    && isChecked) {
                if(0 != sb.length()) {
                    sb.append(", ");
                }
                sb.append(getString(R.string.camera_manual_recording_header));
                recCount++;
            }
            if (1 == modeId
                    && isChecked) {
                if(0 != sb.length()) {
                    sb.append(", ");
                }
                sb.append(getString(R.string.camera_motion_detection));
                recCount++;
            }
            if (6 == modeId
                    && isChecked) {
                if(0 != sb.length()) {
                    sb.append(", ");
                }
                sb.append(getString(R.string.camera_edge_recording));
                recCount++;
            }
            if (8 == modeId
                    && isChecked) {
                if(0 != sb.length()) {
                    sb.append(", ");
                }
                sb.append(getString(R.string.camera_action_rule_recording));
                recCount++;
            }
            if (2 == modeId
                    && isChecked) {
                if(0 != sb.length()) {
                    sb.append(", ");
                }
                // Ids 2 and 7 share one format string and differ only in the number filled in, 1
                // or 2.
                sb.append(String.format(Locale.getDefault(), getString(R.string.camera_custom_recording_num), 1));
                recCount++;
            }
            if (7 == modeId
                    && isChecked) {
                if(0 != sb.length()) {
                    sb.append(", ");
                }
                sb.append(String.format(Locale.getDefault(), getString(R.string.camera_custom_recording_num), 2));
                recCount++;
            }
        }

        // For example ids 0, 1 and 3 with 0 and 1 checked give a count of 2 against a size of 3,
        // so the two labels joined by a comma are shown; an empty list gives 0 equal to 0 and
        // shows the all-modes text.
        if(recCount == recModeList.size()) {
            modePref.setSummary(R.string.str_all_modes);
        } else {
            modePref.setSummary(sb.toString());
        }
    }

    /**
     * Otto event handler: each event type refreshes only the summary it affects.
     */
    @Subscribe
    public void onModelChanged(EventFilterModel.EventType type) {
        switch(type) {
            case FILTER_SERVER:
            {
                // Checks every camera owned by the current server before rebuilding the source
                // summary and filtered list; no camera is unchecked here.
                int ownerDsId = mEventFilterModel.getOwnerDsId();
                for(CamModel cm : mCameraListModel.getCameraList()) {
                    if(cm.getOwnerDsId() == ownerDsId)
                        cm.setChecked(true);
                }
                updateSourcePref();
            }
            break;

            // Checks each camera listed in the group, taking only the first camera whose id
            // matches; a group that is not in the map or has no camera ids changes nothing before
            // the source refresh.
            case FILTER_GROUP:
            {
                int groupId = mEventFilterModel.getGroupId();
                GroupModel groupModel = GroupListModel.getInstance().getGroupMap().get(groupId);
                if (null != groupModel) {
                    int[] cameraIds = groupModel.getCameraIds();
                    if (null != cameraIds) {
                        for (int cameraId : cameraIds) {
                            for (CamModel cm : mCameraListModel.getCameraList()) {
                                if (cm.getId() == cameraId) {
                                    cm.setChecked(true);
                                    break;
                                }
                            }
                        }
                    }
                }
                // Only the source summary is redrawn here; the camera count summary is updated by
                // a FILTERED_CAMERAS event or the next initView.
                updateSourcePref();
            }
            break;

            case FILTERED_CAMERAS:{
                updateCameraPref();
            }
            break;

            case REC_MODE:{
                updateModePref();
            }
            break;

            // Only the open case is handled; when a bound is set, its summary comes from the
            // TIME_FROM event instead.
            case IS_ANY_TIME_FROM:{
                if(true == mEventFilterModel.isAnyTimeFrom()){
                    mTimeFromPref.setSummary(R.string.str_any_time);
                }
            }
            break;

            // Formats the new start bound with the same pattern initView uses, so both paths show
            // identical text.
            case TIME_FROM:{
                Date dateFrom = mEventFilterModel.getTimeFrom();
                mTimeFromPref.setSummary(SynoUtils.convertTimestampToDateFmtString(dateFrom, "yyyy/MM/dd a hh:mm:ss"));
            }
            break;

            case IS_ANY_TIME_TO:{
                if(true == mEventFilterModel.isAnyTimeTo()) {
                    mTimeToPref.setSummary(R.string.str_any_time);
                }
            }
            break;

            case TIME_TO:{
                Date dateTo = mEventFilterModel.getTimeTo();
                mTimeToPref.setSummary(SynoUtils.convertTimestampToDateFmtString(dateTo, "yyyy/MM/dd a hh:mm:ss"));
            }
            break;

            default:
                break;
        }


    }
}
