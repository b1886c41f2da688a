/*
 * Runs a screen that loads cameras, camera groups and CMS data from the server and shows them in a
 * filterable CameraListView. refresh clears three shared singleton models and starts four requests
 * in parallel. The group and CMS lists page themselves, and each request's listener calls
 * ShowListIfAllReqComplete, so the list is filtered only after the last one finishes. That final
 * step also starts a streaming-key request that repeats every 25 minutes until onDestroy. A
 * support ActionMode handles multi-selection: its spinner shows the selection count, and its menu
 * opens several live views at once or enables or disables the selected cameras through
 * SrvCameraOperateTask.
 */
package com.zalvono.dscam.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.view.ActionMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvono.dscam.R;
import com.zalvono.dscam.camera.CamInfoActivity;
import com.zalvono.dscam.activities.MultiLiveviewActivity;
import com.zalvono.dscam.activities.ToolbarActivity;
import com.zalvono.dscam.exceptions.ConnectionException;
import com.zalvono.dscam.exceptions.ErrorCodeException;
import com.zalvono.dscam.misc.Common;
import com.zalvono.dscam.misc.SourceFilterBuilder;
import com.zalvono.dscam.models.CameraDataManager;
import com.zalvono.dscam.models.CamModel;
import com.zalvono.dscam.models.CmsListModel;
import com.zalvono.dscam.models.CmsModel;
import com.zalvono.dscam.models.EventFilterModel;
import com.zalvono.dscam.models.FloatingPlayerManager;
import com.zalvono.dscam.models.GroupListModel;
import com.zalvono.dscam.models.SourceFilterListModel;
import com.zalvono.dscam.models.SourceFilterModel;
import com.zalvono.dscam.net.WebAPI;
import com.zalvono.dscam.tasks.camera.GetStmKeyTask;
import com.zalvono.dscam.tasks.CmsGetInfoTask;
import com.zalvono.dscam.tasks.NetworkTask;
import com.zalvono.dscam.tasks.SrvCameraListTask;
import com.zalvono.dscam.tasks.camera.SrvCameraOperateTask;
import com.zalvono.dscam.tasks.SrvCmsListTask;
import com.zalvono.dscam.tasks.SrvGroupListTask;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.dscam.views.CameraListView;
import com.zalvono.dscam.views.ReSelectableSpinner;
import com.zalvono.dscam.views.SourceFilterListView;
import com.zalvono.dscam.vos.ApiVo;
import com.zalvono.svslib.core.define.CamDefine;

import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class CameraListFragment extends Fragment {
    private static final String TAG = CameraListFragment.class.getSimpleName();

    /**
     * Set in onAttach and used as the context for every dialog, inflation, intent and the
     * ToolbarActivity and FragmentActivity casts below.
     */
    private Activity mActivity;

    /**
     * Process-wide singletons; onCreate and each refresh clear them, and the four requests below
     * fill them again.
     */
    private CameraDataManager mCameraListModel;
    private GroupListModel mGroupListModel;
    private CmsListModel mCmsListModel;

    private ActionMode mActionMode;
    private Menu mActionModeMenu;
    private CameraListView mListView;

    /**
     * One field per request of a refresh round; ShowListIfAllReqComplete reads all four, so
     * refresh must have assigned each before any listener runs.
     */
    private SrvCameraListTask mCameraListTask;
    private SrvGroupListTask mGroupListTask;
    private SrvCmsListTask mCmsListTask;
    private CmsGetInfoTask mCmsGetInfoTask;
    // A protocol error reissues a request once per refresh.
    private boolean mProtocolRetried;
    /**
     * The enable or disable request started from the action mode; a new one aborts an unfinished
     * earlier one, and cancelAllTasks aborts it too.
     */
    private SrvCameraOperateTask mCameraOperateTask;

    /**
     * Both are created lazily by fetchRtspStmKey; onDestroy nulls the handler, which is what stops
     * the finish listener from reposting the runnable.
     */
    private Handler mStmKeyHandler = null;
    private Runnable mStmKeyRunnable = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A retained instance survives configuration changes, so onCreate and the model resets
        // below run once per fragment rather than on each recreation of the activity.
        setRetainInstance(true);

        mCameraListModel = CameraDataManager.getInstance();
        // An empty camera list makes the first onResume call refresh.
        mCameraListModel.resetCameraList();

        mGroupListModel = GroupListModel.getInstance();
        mGroupListModel.resetGroupMap();

        mCmsListModel = CmsListModel.getInstance();
        mCmsListModel.resetCMSInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root is cast directly to CameraListView, and the fragment routes clicks,
        // edit mode and camera operations through viewListener.
        mListView = (CameraListView) inflater.inflate(R.layout.fragment_camera_list_older, container, false);
        mListView.setViewListener(viewListener);
        return mListView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mActivity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mListView.destroy();

        // With the pending runnable removed and the handler nulled, a GetStmKeyTask still in
        // flight finds no handler in onFinish and does not reschedule itself.
        if (null != mStmKeyHandler) {
            mStmKeyHandler.removeCallbacks(mStmKeyRunnable);
            mStmKeyHandler = null;
        }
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

        // Cameras already in the shared model are not fetched again; the view is only re-filtered
        // and each camera's snapshot-loaded flag is cleared.
        int cameraListSize = mCameraListModel.getCameraList().size();
        if (cameraListSize == 0) {
            refresh();
        } else {
            mListView.filterCameraListView();
            for (CamModel item : mCameraListModel.getCameraList())
                item.setSnapshotLoaded(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Clears the querying flag and aborts every unfinished request; the streaming-key timer is
        // not touched here and keeps running until onDestroy.
        mCameraListModel.setQuerying(false);
        cancelAllTasks();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_camera_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.refresh:
                refresh();
                break;
            case R.id.all_liveview: {
                // Collects every shown camera except SERVER_HD and GROUP_HD rows and cameras that
                // are DELETED or UNSUPPORT_MPEG4, marking each one selected as it is taken.
                ArrayList<CamModel> liveviewCameras = new ArrayList<>();
                for (CamModel cm : mListView.getShownCameraList()) {
                    if (cm.getViewType() != CamModel.ViewType.SERVER_HD
                            && cm.getViewType() != CamModel.ViewType.GROUP_HD
                            && cm.getStatus() != CamDefine.LegacyCamStatus.DELETED
                            && cm.getStatus() != CamDefine.LegacyCamStatus.UNSUPPORT_MPEG4) {
                        cm.setSelected(true);
                        // Adds each camera at most once, even if the shown list holds it more than
                        // once.
                        if (!!!liveviewCameras.contains(cm)) liveviewCameras.add(cm);
                    }
                }
                // If nothing qualifies, for example a list of only deleted cameras, a dialog is
                // shown and no activity starts.
                if (liveviewCameras.size() > 0) {
                    navMultiLiveview(liveviewCameras);
                } else {
                    new AlertDialog.Builder(mActivity)
                            .setTitle(R.string.str_multiple_liveview)
                            .setMessage(R.string.str_no_available_camera)
                            .setPositiveButton(R.string.str_ok, null)
                            .show();
                }
                break;
            }
            case R.id.filter: {
                new SourceFilterBuilder(SourceFilterListModel.SourceFilterType.CAMERALIST);
                final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                // The dialog's content is a SourceFilterListView set to the camera-list filter
                // type, and its inner list is looked up to handle taps.
                SourceFilterListView view = (SourceFilterListView) View.inflate(mActivity, R.layout.dialog_source_filter_list, null);
                view.setFilterType(SourceFilterListModel.SourceFilterType.CAMERALIST);
                builder.setView(view);
                final AlertDialog dialog = builder.create();

                ListView filterListView = view.findViewById(R.id.list_filters);
                filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        List<SourceFilterModel> filterList = SourceFilterListModel.getInstance(SourceFilterListModel.SourceFilterType.CAMERALIST).getFilterList();
                        // Acts as single choice: every filter is unchecked and only the tapped
                        // row, found by its position i, is checked.
                        for (SourceFilterModel sfm : filterList) sfm.setChecked(false);
                        SourceFilterModel itemModel = filterList.get(i);
                        itemModel.setChecked(true);

                        EventFilterModel eventFilterModel = EventFilterModel.getInstance(SourceFilterListModel.SourceFilterType.CAMERALIST);
                        // Writes the choice into the shared EventFilterModel for the camera list;
                        // source types other than ALL, SERVER and GROUP leave that model
                        // unchanged.
                        switch (itemModel.getSourceType()) {
                            case ALL:
                                eventFilterModel.setFilterAll();
                                break;
                            case SERVER:
                                eventFilterModel.setOwnerDsId(itemModel.getServerId());
                                break;
                            case GROUP:
                                eventFilterModel.setGroupId(itemModel.getGroupId());
                                break;
                        }

                        // The list is re-filtered from the updated model before the dialog closes.
                        mListView.filterCameraListView();
                        dialog.dismiss();
                    }
                });

                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                break;
            }
            case R.id.edit:
                // Only the model's edit flag is set here; the action mode itself begins in
                // viewListener.startActionMode.
                mCameraListModel.setInEditMode(true);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Starts a full reload. The three models are cleared, the querying flag is set, and four
     * requests are launched that ShowListIfAllReqComplete joins again.
     */
    public void refresh() {
        mCameraListModel.resetCameraList();
        mGroupListModel.resetGroupMap();
        mCmsListModel.resetCMSInfo();
        mCameraListModel.setQuerying(true);
        // Resetting the flag gives this round a single protocol-error retry again.
        mProtocolRetried = false;
        // The current time gives each refresh a distinct image cache signature.
        mListView.setGlideCacheSignature(Long.toString(System.currentTimeMillis()));

        // The four requests run at once. Each completion or logged failure calls
        // ShowListIfAllReqComplete, and only the call that finds all four complete finishes the
        // round.
        fetchCameraList();
        fetchGroupList(0);
        fetchCmsList(0);
        fetchCmsInfo();
    }

    private void fetchCameraList() {
        // An unfinished request from an earlier round or retry is aborted before its field is
        // replaced.
        if (mCameraListTask != null && !mCameraListTask.isComplete())
            mCameraListTask.abort();
        mCameraListTask = new SrvCameraListTask();
        mCameraListTask.setOnCompleteListener(new NetworkTask.OnCompleteListener<Void>() {
            @Override
            public void onComplete(Void unused) {
                ShowListIfAllReqComplete();
            }
        });
        mCameraListTask.setOnExceptionListener(new NetworkTask.OnExceptionListener() {
            @Override
            public void onException(Exception e) {
                // Any failure of the camera request clears the querying flag before the error is
                // classified.
                mCameraListModel.setQuerying(false);
                Log.e(TAG, "fetchCameraList: ", e);

                final Common.ErrInfo info;
                // Server error codes supply their own ErrInfo; any other exception is mapped by
                // ConnectionException.getErrInfo.
                if (e instanceof ErrorCodeException) {
                    info = ((ErrorCodeException) e).getErrInfo();
                } else if (e instanceof ProtocolException && !mProtocolRetried) {
                    // A first protocol error reissues the whole camera request without a dialog,
                    // leaving the querying flag already cleared above.
                    mProtocolRetried = true;
                    fetchCameraList();
                    return;
                } else {
                    info = ConnectionException.getErrInfo(e);
                }

                // No dialog is built once the activity is finishing. Pressing OK logs out only
                // when SynoUtils.shouldLogout accepts the error.
                if (!mActivity.isFinishing()) {
                    new AlertDialog.Builder(mActivity)
                            .setTitle(R.string.str_cameras)
                            .setMessage(info.getStringResId())
                            .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if ( SynoUtils.shouldLogout(info) ) {
                                                    SynoUtils.logout((FragmentActivity) mActivity, null);
                                                }
                                            }
                                        }
                            ).show();
                }
            }
        });
        mCameraListTask.execute();
    }

    /**
     * Pages through groups. Each completion uses the number of groups now in the map as the next
     * offset and keeps fetching until that number reaches the model's total.
     */
    private void fetchGroupList(int offset) {
        if (mGroupListTask != null && !mGroupListTask.isComplete())
            mGroupListTask.abort();
        mGroupListTask = new SrvGroupListTask();
        mGroupListTask.setOffset(offset);
        mGroupListTask.setOnCompleteListener(new NetworkTask.OnCompleteListener<Void>() {
            @Override
            public void onComplete(Void unused) {
                // For example, with a total of 120 and pages of 50, the offsets run 0, 50 and 100;
                // at 120 the condition fails and the gate is checked.
                int offset = mGroupListModel.getGroupMap().size();
                if (offset < mGroupListModel.getTotal())
                    fetchGroupList(offset);
                else
                    ShowListIfAllReqComplete();
            }
        });
        mGroupListTask.setOnExceptionListener(new NetworkTask.OnExceptionListener() {
                    @Override
                    public void onException(Exception e) {
                        // Error codes and other exceptions are only logged, so the list can still
                        // show with whatever groups were loaded.
                        if (e instanceof ErrorCodeException)
                            Log.e(TAG, "fetchGroupList: " + ((ErrorCodeException) e).getErrInfo());
                        else if (e instanceof ProtocolException && !mProtocolRetried) {
                            // A first protocol error restarts paging from offset 0, and this
                            // branch returns before ShowListIfAllReqComplete because the new task
                            // replaces mGroupListTask.
                            mProtocolRetried = true;
                            fetchGroupList(0);
                            return;
                        } else
                            Log.e(TAG, "fetchGroupList: ", e);

                        ShowListIfAllReqComplete();
                    }
                });
        mGroupListTask.execute();
    }

    /**
     * Uses the same paging scheme as fetchGroupList, with the CMS map size as the next offset and
     * the model's total as the end.
     */
    private void fetchCmsList(int offset) {
        if (mCmsListTask != null && !mCmsListTask.isComplete())
            mCmsListTask.abort();
        mCmsListTask = new SrvCmsListTask();
        mCmsListTask.setOffset(offset);
        mCmsListTask.setOnCompleteListener(new NetworkTask.OnCompleteListener<Void>() {
            @Override
            public void onComplete(Void unused) {
                int offset = mCmsListModel.getCmsMap().size();
                if (offset < mCmsListModel.getTotal())
                    fetchCmsList(offset);
                else
                    ShowListIfAllReqComplete();
            }
        });
        mCmsListTask.setOnExceptionListener(new NetworkTask.OnExceptionListener() {
                    @Override
                    public void onException(Exception e) {
                        if (e instanceof ErrorCodeException)
                            Log.e(TAG, "fetchCmsList: " + ((ErrorCodeException) e).getErrInfo());
                        else if (e instanceof ProtocolException && !mProtocolRetried) {
                            // The retry flag is shared by all four requests, so after any one of
                            // them has retried, a protocol error in another is logged like any
                            // other error.
                            mProtocolRetried = true;
                            fetchCmsList(0);
                            return;
                        } else
                            Log.e(TAG, "fetchCmsList: ", e);

                        ShowListIfAllReqComplete();
                    }
                });
        mCmsListTask.execute();
    }

    /**
     * Fetches CMS information as one request without paging. Its errors are logged and do not stop
     * the list from showing.
     */
    private void fetchCmsInfo() {
        if (mCmsGetInfoTask != null && !mCmsGetInfoTask.isComplete())
            mCmsGetInfoTask.abort();
        mCmsGetInfoTask = new CmsGetInfoTask();
        mCmsGetInfoTask.setOnCompleteListener(new NetworkTask.OnCompleteListener<Void>() {
            @Override
            public void onComplete(Void unused) {
                ShowListIfAllReqComplete();
            }
        });
        mCmsGetInfoTask.setOnExceptionListener(new NetworkTask.OnExceptionListener() {
            @Override
            public void onException(Exception e) {
                if (e instanceof ErrorCodeException)
                    Log.e(TAG, "fetchCmsInfo: " + ((ErrorCodeException) e).getErrInfo());
                else if (e instanceof ProtocolException && !mProtocolRetried) {
                    mProtocolRetried = true;
                    fetchCmsInfo();
                    return;
                } else
                    Log.e(TAG, "fetchCmsInfo: ", e);

                ShowListIfAllReqComplete();
            }
        });
        mCmsGetInfoTask.execute();
    }

    /**
     * Starts the periodic streaming-key request, but only when the server's known camera API
     * reports a max version of 8 or more. A null ApiVo or a lower version does nothing.
     */
    private void fetchRtspStmKey() {
        ApiVo apiVo = WebAPI.getInstance().getKnownAPI("SYNO.SurveillanceStation.Camera");
        if (apiVo != null && 8 <= apiVo.getMaxVersion()) {
            // A Handler built this way uses the looper of the thread that first reaches this line,
            // and later posts run on that thread.
            if (null == mStmKeyHandler)
                mStmKeyHandler = new Handler();
            if (null == mStmKeyRunnable) {
                mStmKeyRunnable = new Runnable() {
                    @Override
                    public void run() {
                        final GetStmKeyTask stmKeyTask = new GetStmKeyTask();
                        // When the task finishes, successfully or not, the runnable is posted
                        // again 25 minutes later, as long as the handler has not been cleared by
                        // onDestroy.
                        stmKeyTask.setOnFinishListener(new NetworkTask.OnFinishListener() {
                            @Override
                            public void onFinish() {
                                if (null != mStmKeyHandler) {
                                    mStmKeyHandler.removeCallbacks(mStmKeyRunnable);
                                    mStmKeyHandler.postDelayed(mStmKeyRunnable, TimeUnit.MINUTES.toMillis(25));
                                }
                            }
                        });

                        // With CMS enabled, the id of each CMS server in the shared map is added
                        // to the same request.
                        if (true == CmsListModel.getInstance().isCmsEnabled()) {
                            Iterator<CmsModel> pIter = CmsListModel.getInstance().getCmsMap().values().iterator();
                            while (pIter.hasNext()) {
                                CmsModel cmsModel = pIter.next();
                                stmKeyTask.addServer(cmsModel.getId());
                            }
                        }

                        stmKeyTask.execute();
                    }
                };
            }

            // Removing the runnable before posting keeps one copy queued, even when a later
            // refresh reaches this method while a 25-minute repost is pending.
            mStmKeyHandler.removeCallbacks(mStmKeyRunnable);
            mStmKeyHandler.post(mStmKeyRunnable);
        }
    }

    /**
     * Aborts each request that exists and has not finished. The streaming-key runnable is left
     * alone.
     */
    private void cancelAllTasks() {
        if (mCameraListTask != null && !mCameraListTask.isComplete())
            mCameraListTask.abort();
        if (mGroupListTask != null && !mGroupListTask.isComplete())
            mGroupListTask.abort();
        if (mCmsListTask != null && !mCmsListTask.isComplete())
            mCmsListTask.abort();
        if (mCmsGetInfoTask != null && !mCmsGetInfoTask.isComplete())
            mCmsGetInfoTask.abort();
        if (mCameraOperateTask != null && !mCameraOperateTask.isComplete())
            mCameraOperateTask.abort();
    }

    /**
     * The join point of a refresh round. While a paging request has replaced its field with a new,
     * unfinished task, the check fails and the round waits.
     */
    private void ShowListIfAllReqComplete() {
        if (true == mCameraListTask.isComplete() &&
            true == mGroupListTask.isComplete() &&
            true == mCmsListTask.isComplete() &&
            true == mCmsGetInfoTask.isComplete()) {
            // Runs once, for the last request to complete: it clears the busy flag, applies the
            // current filter and starts the streaming-key cycle.
            mCameraListModel.setQuerying(false);
            mListView.filterCameraListView();

            fetchRtspStmKey();
        }
    }

    /**
     * Adapter for the action-mode spinner. Its two items are the select-all and deselect-all
     * actions, but the closed spinner always shows the selection count instead of an item label.
     */
    public class SelectModeAdapter extends ArrayAdapter<String> {
        private int selectCount = 0;

        public SelectModeAdapter(Context context, int resource, String[] objects) {
            super(context, resource, objects);
        }

        public void setSelectCount(int selectCount) {
            this.selectCount = selectCount;
        }

        /**
         * The count is kept between zero and the model's camera count: 3 plus -5 gives 0, and 9
         * plus 3 with 10 cameras gives 10.
         */
        public void incSelectCount(int inc) {
            this.selectCount += inc;
            this.selectCount = Math.max(this.selectCount, 0);
            this.selectCount = Math.min(this.selectCount, mCameraListModel.getCameraList().size());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv;
            if (convertView == null) {
                tv = (TextView) LayoutInflater.from(mActivity)
                        .inflate(R.layout.action_mode_spinner_item, parent, false);
            } else {
                tv = (TextView) convertView;
            }
            // A count of zero shows the no-item text; any other count is put into the
            // selected-items format string with the device's locale.
            switch (selectCount) {
                case 0:
                    tv.setText(R.string.str_no_item);
                    break;
                default:
                    String title = String.format(Locale.getDefault(),
                            mActivity.getString(R.string.str_num_of_selected_item), selectCount);
                    tv.setText(title);
                    break;
            }
            return tv;
        }
    }

    /**
     * Created in onCreateActionMode; numOfCamerasSeleted and the select helpers read it, so they
     * depend on an action mode having been created first.
     */
    private SelectModeAdapter mSelectModeAdapter;

    /**
     * Drives multi-selection. It builds the spinner and menu, handles live view, enable and
     * disable, and clears edit mode when the mode ends.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(final ActionMode actionMode, Menu menu) {
            LayoutInflater inflater = mActivity.getLayoutInflater();
            View customView = inflater.inflate(R.layout.action_mode_spinner, null);

            final ReSelectableSpinner spinner = customView.findViewById(R.id.spinner);

            // The array order puts select-all at position 0 and deselect-all at position 1,
            // matching SELECT_ALL and DESELECT_ALL.
            mSelectModeAdapter = new SelectModeAdapter(mActivity, R.layout.action_mode_spinner_item,
                    new String[]{getString(R.string.str_select_all),
                            getString(R.string.str_deselect_all)});
            mSelectModeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(mSelectModeAdapter);
            actionMode.setCustomView(customView);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(android.widget.AdapterView<?> adapterView, View view, int i, long l) {
                    // Positions other than the two constants return without changing the
                    // selection.
                    switch (i) {
                        case SELECT_ALL:
                            selectAll();
                            break;
                        case DESELECT_ALL:
                            deselectAll();
                            break;
                        default:
                            return;
                    }
                }

                @Override
                public void onNothingSelected(android.widget.AdapterView<?> adapterView) {
                }
            });

            MenuInflater menuInflater = actionMode.getMenuInflater();
            Common.PrivAuth privilege = SynoUtils.getUserPriv();

            menuInflater.inflate(R.menu.menu_camera_list_edit, menu);
            // For users who are neither admin nor manager, the options, enable and disable items
            // are hidden, each only if the menu contains it.
            if (privilege != Common.PrivAuth.PRIV_AUTH_ADMIN &&
                privilege != Common.PrivAuth.PRIV_AUTH_MANAGER) {
                MenuItem edit = menu.findItem(R.id.options_edit);
                if (edit != null)
                    edit.setVisible(false);
                MenuItem enable = menu.findItem(R.id.enable);
                if (enable != null)
                    enable.setVisible(false);
                MenuItem disable = menu.findItem(R.id.disable);
                if (disable != null)
                    disable.setVisible(false);
            }

            // Every camera starts unselected and the selection count at zero. After that the view
            // switches to showing only cameras that are not deleted.
            deselectAll();
            mListView.showNotDeleted();
            mActionModeMenu = menu;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            mActionModeMenu = menu;
            // Returning false tells the ActionMode the menu was not changed; the menu is still
            // remembered for getActionModeMenu.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            boolean result = true;
            switch (menuItem.getItemId()) {
                case R.id.multiple_liveview: {
                    ArrayList<CamModel> multiLiveviewCameras = new ArrayList<CamModel>();
                    boolean unusableCamera = false;
                    // Deleted and UNSUPPORT_MPEG4 cameras are deselected and flagged. Every other
                    // selected camera is collected at most once.
                    for (CamModel cm : mListView.getShownCameraList()) {
                        // remove deleted or un-liveviewable camera;
                        if (cm.getStatus() == CamDefine.LegacyCamStatus.DELETED || cm.getStatus() == CamDefine.LegacyCamStatus.UNSUPPORT_MPEG4) {
                            cm.setSelected(false);
                            unusableCamera = true;
                            continue;
                        }

                        // skip duplicated camera
                        if (!!!multiLiveviewCameras.contains(cm)) {
                            if (cm.isSelected())
                                multiLiveviewCameras.add(cm);
                        }
                    }

                    // With nothing collected, the message depends on whether any unusable camera
                    // was seen: if one was, it says no camera is available; otherwise it says none
                    // is selected.
                    if (multiLiveviewCameras.size() > 0) {
                        navMultiLiveview(multiLiveviewCameras);
                    } else {
                        new AlertDialog.Builder(mActivity)
                                .setTitle(R.string.str_multiple_liveview)
                                .setMessage(unusableCamera ? R.string.str_no_available_camera
                                        : R.string.warn_no_camera_selected)
                                .setPositiveButton(R.string.str_ok, null)
                                .show();
                    }
                    break;
                }
                case R.id.enable: {
                    // Collects the selected shown cameras and clears their selection before the
                    // request is sent.
                    List<CamModel> enableCameras = new ArrayList<CamModel>();
                    for (CamModel cm : mListView.getShownCameraList()) {
                        if (cm.isSelected()) {
                            enableCameras.add(cm);
                            cm.setSelected(false);
                        }
                    }

                    // With no selection, a warning is shown and false is returned; otherwise
                    // operateCameras enables them and refreshes on success.
                    if (enableCameras.size() > 0) {
                        viewListener.operateCameras(enableCameras, true);
                    } else {
                        new AlertDialog.Builder(mActivity)
                                .setTitle(R.string.str_no_cameras)
                                .setMessage(R.string.warn_no_camera_selected)
                                .setPositiveButton(R.string.str_ok, null)
                                .show();
                        result = false;
                    }
                    break;
                }
                case R.id.disable: {
                    // Works like enable, but passes false so the selected cameras are disabled.
                    List<CamModel> disableCameras = new ArrayList<CamModel>();
                    for (CamModel cm : mListView.getShownCameraList()) {
                        if (cm.isSelected()) {
                            disableCameras.add(cm);
                            cm.setSelected(false);
                        }
                    }

                    if (disableCameras.size() > 0) {
                        viewListener.operateCameras(disableCameras, false);
                    } else {
                        new AlertDialog.Builder(mActivity)
                                .setTitle(R.string.str_no_cameras)
                                .setMessage(R.string.warn_no_camera_selected)
                                .setPositiveButton(R.string.str_ok, null)
                                .show();
                        result = false;
                    }
                    break;
                }
                default:
                    result = false;
            }
            return result;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            // Clearing mActionMode lets startActionMode open a new mode later, and the view is
            // re-filtered from the full list again.
            mCameraListModel.setInEditMode(false);
            mActionMode = null;
            mListView.filterCameraListView();
        }

        // Selects every shown camera and sets the spinner count to how many there are.
        private void selectAll() {
            int count = 0;
            for (CamModel cm : mListView.getShownCameraList()) {
                cm.setSelected(true);
                count++;
            }
            mSelectModeAdapter.setSelectCount(count);
            mSelectModeAdapter.notifyDataSetChanged();
            mListView.updateCameraListUI();
        }

        // Clears the selection on every shown camera and resets the count to zero.
        private void deselectAll() {
            for (CamModel cm : mListView.getShownCameraList()) {
                cm.setSelected(false);
            }
            mSelectModeAdapter.setSelectCount(0);
            mSelectModeAdapter.notifyDataSetChanged();
            mListView.updateCameraListUI();
        }

        // Spinner positions, matching the order of the adapter's string array.
        public final static int SELECT_ALL = 0;
        public final static int DESELECT_ALL = 1;
    };

    /**
     * Returns the menu last passed to onCreateActionMode or onPrepareActionMode. It is null before
     * any action mode has been created.
     */
    public Menu getActionModeMenu() {
        return mActionModeMenu;
    }

    /**
     * Callbacks the CameraListView uses to hand navigation, camera operations, action-mode control
     * and selection changes back to the fragment.
     */
    private CameraListView.ViewListener viewListener = new CameraListView.ViewListener() {
        @Override
        public void navSingleLiveview(CamModel cm) {
            // The build plays one camera live in its floating player, as LiveviewFragment does.
            FloatingPlayerManager.INSTANCE.play(cm);
        }

        @Override
        public void navCameraInfoView(CamModel cm) {
            Bundle bundle = new Bundle();
            // Passes the camera's id on its host under the key "camId" to CamInfoActivity.
            bundle.putInt("camId", cm.getCamIdOnHost());
            Intent intent = new Intent(mActivity, CamInfoActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }

        @Override
        public void operateCameras(List<CamModel> cameraModels, boolean blEnableTask) {
            // Only one operate request runs at a time; an unfinished earlier one is aborted.
            if (mCameraOperateTask != null && !!!mCameraOperateTask.isComplete())
                mCameraOperateTask.abort();

            mCameraOperateTask = new SrvCameraOperateTask(cameraModels);
            mCameraOperateTask.setEnableTask(blEnableTask);
            mCameraOperateTask.setOnCompleteListener(new NetworkTask.OnCompleteListener<Void>() {
                @Override
                public void onComplete(Void unused) {
                    // On success, any open action mode is closed and edit mode cleared, then a
                    // full refresh reloads the cameras so their new state shows.
                    if (mActionMode != null) {
                        mActionMode.finish();
                        mCameraListModel.setInEditMode(false);
                    }
                    refresh();
                }
            });
            mCameraOperateTask.setOnExceptionListener(new NetworkTask.OnExceptionListener() {
                @Override
                public void onException(Exception e) {
                    // Failures clear the querying flag, close any open action mode and show the
                    // same error dialog, with optional logout, as fetchCameraList. There is no
                    // protocol retry here.
                    mCameraListModel.setQuerying(false);
                    if (mActionMode != null) {
                        mActionMode.finish();
                        mCameraListModel.setInEditMode(false);
                    }
                    e.printStackTrace();

                    final Common.ErrInfo info;
                    if (e instanceof ErrorCodeException) {
                        info = ((ErrorCodeException) e).getErrInfo();
                    } else {
                        info = ConnectionException.getErrInfo(e);
                    }

                    if (!mActivity.isFinishing()) {
                        new AlertDialog.Builder(mActivity)
                                .setTitle(R.string.str_cameras)
                                .setMessage(info.getStringResId())
                                .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if ( SynoUtils.shouldLogout(info) ) {
                                                    SynoUtils.logout((FragmentActivity) mActivity, null);
                                                }
                                            }
                                        }
                                ).show();
                    }
                }
            });
            // The busy flag is set before the request starts; it is cleared through refresh on
            // success or directly on failure.
            mCameraListModel.setQuerying(true);
            mCameraOperateTask.execute();
        }

        @Override
        public void startActionMode() {
            // Does nothing while a mode is already open, so repeated calls do not stack action
            // modes.
            if (mActionMode == null) {
                mActionMode = ((ToolbarActivity) mActivity)
                        .startSupportActionMode(mActionModeCallback);
                mCameraListModel.setInEditMode(true);
            }
        }

        @Override
        public void finishActionMode() {
            // Ends the open mode, if any; onDestroyActionMode then clears mActionMode.
            if (mActionMode != null) {
                mActionMode.finish();
                mCameraListModel.setInEditMode(false);
            }
        }

        @Override
        public void cancelCameraListTask() {
            cancelAllTasks();
        }

        @Override
        public void numOfCamerasSeleted(int num) {
            // num is a change in the count rather than a total, so it may be negative;
            // incSelectCount keeps the result in range.
            mSelectModeAdapter.incSelectCount(num);
            mSelectModeAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Leaves edit mode, then opens MultiLiveviewActivity with the cameras as a Serializable list
     * under the key "liveview_cameras".
     */
    private void navMultiLiveview(ArrayList<CamModel> liveviewCameras) {
        mCameraListModel.setInEditMode(false);

        Bundle b = new Bundle();
        b.putSerializable("liveview_cameras", liveviewCameras);

        Intent intent = new Intent(getActivity(), MultiLiveviewActivity.class);
        intent.putExtras(b);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 8964 is handled; its result triggers a refresh when the returned
        // extras carry REFRESH set to "YES".
        switch (requestCode) {
            case 8964:
                try {
                    // A null intent, null extras or a missing key each throws a
                    // NullPointerException here, which the catch turns into no refresh.
                    if (data.getExtras().getString("REFRESH").equals("YES"))
                        refresh();
                } catch (NullPointerException e) { // No refresh when back navigated from single liveview view.
                    break;
                }
                break;
            default:
                break;
        }
    }
}
