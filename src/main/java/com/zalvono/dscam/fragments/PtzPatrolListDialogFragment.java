/*
 * Shows the patrol list of one camera in a dialog and reports the chosen patrol back to the
 * hosting activity. The camera id comes from the fragment arguments, and while it is -1 nothing is
 * fetched. Each load starts from an emptied shared model and chains list requests page by page
 * until the loaded count reaches the server's total, with the model's querying flag raised the
 * whole time. An error lowers the flag and shows an alert that may log the user out. The view
 * reports a pick, a refresh or a dismiss through a listener.
 */
package com.zalvono.dscam.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvono.dscam.R;
import com.zalvono.dscam.exceptions.ConnectionException;
import com.zalvono.dscam.exceptions.ErrorCodeException;
import com.zalvono.dscam.misc.Common;
import com.zalvono.dscam.models.PtzPatrolListModel;
import com.zalvono.dscam.tasks.NetworkTask;
import com.zalvono.dscam.tasks.SrvPtzPatrolTask;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.dscam.views.PtzPatrolListView;

public class PtzPatrolListDialogFragment extends DialogFragment {

    private final static String TAG = PtzPatrolListDialogFragment.class.getSimpleName();
    private PtzPatrolListView mView;
    private PtzPatrolListModel mPtzPatrolListModel;
    private SrvPtzPatrolTask mPtzPatrolTask;
    private FragmentListener mFragmentListener;
    /**
     * -1 means no camera was given; fetches are skipped while it stays -1.
     */
    private int mCameraId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // keep the fragment when rotating
        setRetainInstance(true);
        // The model is a shared singleton, so it is emptied before this dialog loads its own rows.
        mPtzPatrolListModel = PtzPatrolListModel.getInstance();
        mPtzPatrolListModel.resetPatrolList();
        Bundle bundle = getArguments();
        if (null != bundle) {
            mCameraId = bundle.getInt("cameraId", -1);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Tablets and phones use different dialog styles
        boolean isLargeScreen = getResources().getBoolean(R.bool.large_screen);
        Dialog dialog;
        // large_screen is a resource boolean, so the style follows the device's resource
        // qualifiers.
        if (isLargeScreen) {
            dialog = new Dialog(getActivity(), R.style.ActionBar_Solid_Dscam_TabletDialog);
        } else {
            dialog = new Dialog(getActivity(), R.style.ActionBar_Solid_Dscam_PhoneDialog);
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = (PtzPatrolListView) inflater.inflate(R.layout.fragment_ptz_patrol_list, container, false);
        mView.setViewListener(viewListener);
        // Runs on every view creation, so a recreated view reloads the list from the start.
        if (-1 != mCameraId) {
            mPtzPatrolListModel.resetPatrolList();
            fetchPatrolList(0);
        }
        return mView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement FragmentListener; otherwise attaching fails with a
        // ClassCastException naming the interface.
        if (activity instanceof FragmentListener) {
            mFragmentListener = (FragmentListener) activity;
        } else {
            throw new ClassCastException(activity.toString() + " must implemenet PtzPatrolListDialogFragment.FragmentListener");
        }
    }

    private void fetchPatrolList(int offset) {
        // Create new patrol list task
        if (mPtzPatrolTask != null && !mPtzPatrolTask.isComplete()) {
            mPtzPatrolTask.abort();
        }
        mPtzPatrolTask = new SrvPtzPatrolTask();
        // The setters chain; the offset is the number of patrols already loaded.
        mPtzPatrolTask.setMethod("ListPatrol").setCameraId(mCameraId).setOffset(offset);
        mPtzPatrolTask.setOnCompleteListener(new NetworkTask.OnCompleteListener<Void>() {
            @Override
            public void onComplete(Void result) {
                // Keep fetching until all patrols are loaded
                int pos = mPtzPatrolListModel.getPatrolList().size();
                // Example: with a total of 25 and pages of 10, fetches run at 0, 10 and 20; after
                // the third the size is 25 and the flag is lowered.
                if (pos < mPtzPatrolListModel.getTotal()) {
                    fetchPatrolList(pos);
                } else {
                    mPtzPatrolListModel.setQuerying(false);
                }
            }
        });

        mPtzPatrolTask.setOnExceptionListener(new NetworkTask.OnExceptionListener() {
            @Override
            public void onException(Exception e) {
                // The chain stops at the first failure, and rows already loaded stay in the model.
                mPtzPatrolListModel.setQuerying(false);
                Log.e(TAG, "fetchPatrolList: ", e);
                showExceptionMsg(e, R.string.str_patrol);
            }
        });
        // Raised before every page request, so it stays true across the whole chain.
        mPtzPatrolListModel.setQuerying(true);
        mPtzPatrolTask.execute();
    }

    private void refresh() {
        if (null == mPtzPatrolListModel) {
            // Fetched here in case the field has not been set yet.
            mPtzPatrolListModel = PtzPatrolListModel.getInstance();
        }
        mPtzPatrolListModel.resetPatrolList();
        if (-1 != mCameraId) {
            fetchPatrolList(0);
        }
    }


    private void showExceptionMsg(Exception e, int title) {
        Common.ErrInfo info;

        // Show error message of Synology Surveillance API
        if (e instanceof ErrorCodeException) {
            // Server error codes carry their own info; any other exception is mapped through
            // ConnectionException.
            info = ((ErrorCodeException) e).getErrInfo();
        } else {
            info = ConnectionException.getErrInfo(e);
        }

        // The dialog is skipped when detached or while the activity is finishing.
        Activity activity = getActivity();
        // The dialog is built on the activity, so it needs a live one.
        if (null != activity && !activity.isFinishing()) {
            new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(info.getStringResId())
                    .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The captured info decides, when OK is pressed, whether the error
                            // should end the session.
                            if (SynoUtils.shouldLogout(info)) {
                                SynoUtils.logout(getActivity(), null);
                            }
                        }
                    }).show();
        }
    }

    private PtzPatrolListView.ViewListener viewListener = new PtzPatrolListView.ViewListener() {
        @Override
        public void onfinish(int id) {
            // The chosen id reaches the host before the dialog closes.
            mFragmentListener.onPatrolListFinish(id);
            dismiss();
        }

        @Override
        public void onRefresh() {
            refresh();
        }

        @Override
        public void onDismiss() {
            dismiss();
        }
    };

    public interface FragmentListener {
        void onPatrolListFinish(int id);
    }
}
