/*
 * Shows a dialog listing the PTZ presets of one camera and hands the chosen preset back to the
 * host activity. The camera id comes from the "cameraId" argument in onCreate, and creating the
 * view starts the first fetch. fetchPresetList loads the list page by page through
 * SrvPtzPresetTask into the shared PtzPresetListModel, chaining requests until the model holds the
 * reported total. The view's listener drives selection, refresh and dismissal. The host activity
 * must implement FragmentListener, which onAttach checks.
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
import com.zalvono.dscam.models.PtzPresetListModel;
import com.zalvono.dscam.tasks.NetworkTask;
import com.zalvono.dscam.tasks.SrvPtzPresetTask;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.dscam.views.PtzPresetListView;

/**
 * Utility class for showing a dialog window, in which preset list is showed and user can select.
 */

public class PtzPresetListDialogFragment extends DialogFragment {
    private static final String TAG = PtzPresetListDialogFragment.class.getSimpleName();

    // For container Activity to implement
    public interface FragmentListener {
        public void onPresetListFinish(int presetId);
    }

    /**
     * -1 means no camera was given; every fetch path is skipped while it stays -1.
     */
    private int mCameraId = -1;
    private PtzPresetListView mView;
    private PtzPresetListModel mPtzPresetListModel;
    private SrvPtzPresetTask mPtzPresetTask;

    private FragmentListener mFragmentListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retain this fragment across configuration changes
        this.setRetainInstance(true);
        // The model is a shared instance, so it is cleared here to drop presets left over from an
        // earlier use.
        mPtzPresetListModel = PtzPresetListModel.getInstance();
        mPtzPresetListModel.resetPresetList();

        Bundle arguments = getArguments();
        if (arguments != null) {
            mCameraId = arguments.getInt("cameraId", -1);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        boolean isLargeScreen = getResources().getBoolean(R.bool.large_screen);

        Dialog dialog;
        if (isLargeScreen) {
            dialog = new Dialog(getActivity(), R.style.ActionBar_Solid_Dscam_TabletDialog);
        } else {
            dialog = new Dialog(getActivity(), R.style.ActionBar_Solid_Dscam_PhoneDialog);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = (PtzPresetListView) inflater
                .inflate(R.layout.fragment_ptz_preset_list, container, false);
        mView.setViewListener(viewListener);

        // to fetch the list if camera is set
        if (mCameraId != -1) {
            // onCreateView runs again whenever the view is recreated, so the list is cleared
            // first; otherwise the completion handler would count old entries when computing the
            // next offset.
            mPtzPresetListModel.resetPresetList();
            fetchPresetList(0);
        }

        return mView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mFragmentListener = (FragmentListener) activity;
        } catch (ClassCastException cce) {
            throw new ClassCastException(activity.toString() + " must implemenet " + "PtzPresetListDialogFragment.FragmentListener");
        }
    }

    private void fetchPresetList(int offset) {
        // Only one request chain runs at a time; an unfinished task is aborted, so a refresh
        // during loading restarts from offset 0.
        if (mPtzPresetTask != null && !mPtzPresetTask.isComplete()) {
            mPtzPresetTask.abort();
        }
        mPtzPresetTask = new SrvPtzPresetTask();
        mPtzPresetTask  .setMethod("ListPreset")
                        .setCameraId(mCameraId)
                        .setOffset(offset);
        mPtzPresetTask.setOnCompleteListener(new NetworkTask.OnCompleteListener<Void>() {
            @Override
            public void onComplete(Void result) {
                // The next offset is how many presets the model now holds. With a total of 25 and
                // pages of 10, the calls use offsets 0, 10 and 20, then querying stops.
                int offset = mPtzPresetListModel.getPresetList().size();
                if (offset < mPtzPresetListModel.getTotal()) {
                    fetchPresetList(offset);
                } else {
                    mPtzPresetListModel.setQuerying(false);
                }
            }
        });
        mPtzPresetTask.setOnExceptionListener(new NetworkTask.OnExceptionListener() {
            @Override
            public void onException(Exception e) {
                // A failed page ends the whole chain; presets already loaded stay in the model.
                mPtzPresetListModel.setQuerying(false);
                Log.e(TAG, "fetchPresetList: ", e);
                showExceptionMsg(e, R.string.str_patrol);
            }
        });
        mPtzPresetListModel.setQuerying(true);
        mPtzPresetTask.execute();
    }

    private void refresh() {
        // Gets the model here if onCreate has not set it.
        if (mPtzPresetListModel == null) {
            mPtzPresetListModel = PtzPresetListModel.getInstance();
        }
        mPtzPresetListModel.resetPresetList();

        // to fetch the list if camera is set
        if (mCameraId != -1) {
            fetchPresetList(0);
        }
    }

    private PtzPresetListView.ViewListener viewListener = new PtzPresetListView.ViewListener() {
        @Override
        public void onfinish(int presetId) {
            // The result goes to the listener set in onAttach before the dialog closes.
            mFragmentListener.onPresetListFinish(presetId);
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
    /**
     * Maps the exception to an ErrInfo, using the exception's own info when it carries an error
     * code and ConnectionException's mapping otherwise. It then shows that message with the given
     * title.
     */
    private void showExceptionMsg(Exception e, int titleResId) {
        final Common.ErrInfo info;
        if (e instanceof ErrorCodeException) {
            info = ((ErrorCodeException) e).getErrInfo();
        } else {
            info = ConnectionException.getErrInfo(e);
        }
        Activity activity = getActivity();
        // The network callback can arrive after the fragment has left its activity, so the alert
        // is skipped then.
        if (activity != null && !activity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(titleResId).setMessage(info.getStringResId()).setPositiveButton(R.string.str_ok, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Pressing OK logs the user out only when the error is one that SynoUtils says
                    // requires it.
                    if (SynoUtils.shouldLogout(info)) {
                        SynoUtils.logout(getActivity(), null);
                    }
                }
            }).show();
        }
    }
}
