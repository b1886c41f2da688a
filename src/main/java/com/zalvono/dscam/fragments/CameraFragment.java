/*
 * Shows the camera list page and sends its menu actions to a popup, to reorder and filter
 * activities, and to the camera-add flow. The shared CameraController singleton loads and
 * refreshes the CameraView list, and this fragment receives its data callbacks only between
 * onResume and onPause. Activities are launched with a Request ordinal as the request code, and
 * onActivityResult maps that code back to decide whether to refresh the whole list or reload only
 * edited cameras. The first resume triggers a full load; later resumes reapply a filter or search
 * or just show the normal page.
 */
package com.zalvono.dscam.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.zalvono.dscam.R;
import com.zalvono.dscam.activities.CameraReorderActivity;
import com.zalvono.dscam.camera.CameraController;
import com.zalvono.dscam.camera.CameraFilterActivity;
import com.zalvono.dscam.camera.add.CameraAddHost;
import com.zalvono.dscam.cameraadd.CameraAddActivity;
import com.zalvono.dscam.misc.LogCategory;
import com.zalvono.dscam.models.CameraDataManager;
import com.zalvono.dscam.models.CmsListModel;
import com.zalvono.dscam.timeline.TimelineDataManager;
import com.zalvono.dscam.ui.BaseListView;
import com.zalvono.dscam.utils.SessionDataManager;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.dscam.views.CameraView;
import com.zalvono.dscam.webapi.param.camera.SVSCamSimpleIdParam;
import com.zalvono.dscam.widgets.CameraPageMoreWindow;
import com.zalvono.svslib.core.model.LoginModel;
import com.zalvono.svslib.core.util.SVSPkgVersionUtils;
import com.zalvono.svslibx.log.SLog;

import java.util.ArrayList;

/**
 * The fragment is responsible for camera list page.
 */
public class CameraFragment extends BaseFragment implements CameraController.CamDataListener {
    /**
     * The same singleton is also given this fragment in onCreateView and used as the data-listener
     * registry.
     */
    private final CameraController mController;
    /**
     * False until the first load, so the first onResume always calls mController.load.
     */
    private boolean mIsLoaded;
    private CameraPageMoreWindow mCameraPageMoreWindow;
    private CameraPageMoreWindow.MenuClickListener mMenuListener;
    private MenuItem mMenuItemSearch;
    private MenuItem mMenuItemAdd;
    private MenuItem mMenuItemMore;

    /**
     * Ordinals are the request codes: REORDER 0, ADD 1, FILTER 2, EDIT 3. onActivityResult turns
     * codes back into values by ordinal, so reordering or inserting constants changes which result
     * is handled.
     */
    public enum Request {
        REORDER,
        ADD,
        FILTER,
        EDIT,
    }

    public CameraFragment() {
        super(R.string.str_cameras, R.id.nav_camera);
        mController = CameraController.getInstance();
        mIsLoaded = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is a CameraView and also serves as the base class's mListView, so the
        // base selection and result logic acts on this list.
        CameraView view = (CameraView) inflater.inflate(R.layout.fragment_camera_list, container, false);
        mListView = view;
        view.setFragment(this);
        mController.setFragment(this);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Overrides the base method without calling it, so this menu is inflated even in selection
        // mode.
        inflater.inflate(R.menu.menu_camera_list, menu);
        mMenuItemSearch = menu.findItem(R.id.menu_item_cam_search);
        mMenuItemAdd = menu.findItem(R.id.menu_item_cam_add);
        mMenuItemMore = menu.findItem(R.id.menu_item_cam_more);
        // Add is shown only when the package supports the camera check and the login allows adding
        // and deleting cameras.
        mMenuItemAdd.setVisible(SVSPkgVersionUtils.INSTANCE.isSupportSynoCam() && LoginModel.INSTANCE.getAllowCameraAddDelete());
        setMoreBtnEnabled(true);
    }

    public void setSearchBtnEnabled(boolean blEnabled) {
        SynoUtils.setMenuItemEnabled(mMenuItemSearch, blEnabled);
    }

    public void setAddBtnEnabled(boolean blEnabled) {
        SynoUtils.setMenuItemEnabled(mMenuItemAdd, blEnabled);
    }

    public void setMoreBtnEnabled(boolean blEnabled) {
        // More stays disabled while the list is empty, even when enabled is requested.
        SynoUtils.setMenuItemEnabled(mMenuItemMore, blEnabled && !mListView.isEmpty());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read before the listener is registered; if any camera status is still running, a reload
        // happens even after the first load.
        final boolean blAnyCamStatusExecuting = CameraDataManager.getInstance().isAnyCamStatusExecuting();
        CameraController.getInstance().addCamDataListener(this);

        if (!mIsLoaded || blAnyCamStatusExecuting) {
            mListView.setSearchResultLayoutVisibility(false);
            mController.load(blAnyCamStatusExecuting);
            mIsLoaded = true;
        } else {
            // When a filter or search result bar is active the filtered list is recomputed;
            // otherwise only the page state is reset to normal.
            if (mController.isCamListFiltered() || mController.isSearchResultBarVisible()) {
                mController.doListFiltered();
            } else {
                mListView.updatePageView(BaseListView.PAGE_STATE.NORMAL);
            }
        }
        // Covers an unfiltered list view that is empty while CameraDataManager already holds
        // cameras, e.g. three cached cameras and no rows, by rebuilding the list at once.
        if (!mController.isCamListFiltered() && mListView.isEmpty() && CameraDataManager.getInstance().getCameraList().size() != 0) {
            onCameraDataReady();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters on pause so onCameraDataReady runs only while the page is resumed.
        CameraController.getInstance().removeCamDataListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ((CameraView) mListView).closeAllSwipe();

        // Any open swipe rows are closed above before the chosen action runs.
        switch (item.getItemId()) {
            case R.id.menu_item_cam_more:
                // A new popup is built on each tap, but it reuses the one cached click listener.
                mCameraPageMoreWindow = new CameraPageMoreWindow(this);
                mCameraPageMoreWindow.setClickListener(getMenuItemListener());
                mCameraPageMoreWindow.showPopupWindow();
                break;
            case R.id.menu_item_cam_add:
                openCameraAddActivity();
                break;
            case R.id.menu_item_cam_search:
                openFilterActivity();
                break;
            default:
                break;
        }
        // Always falls through so the base class can handle the home button and return the result.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Created lazily once and reused. Each callback dismisses the current popup, clears its
     * listener and drops the reference before acting.
     */
    private CameraPageMoreWindow.MenuClickListener getMenuItemListener() {
        if (mMenuListener == null) {
            mMenuListener = new CameraPageMoreWindow.MenuClickListener() {
                @Override
                public void onSwitchLayout() {
                    // Camera list layout menu listener of toolbar
                    mCameraPageMoreWindow.dismiss();
                    mCameraPageMoreWindow.setClickListener(null);
                    mCameraPageMoreWindow = null;
                    ((CameraView) mListView).switchListGrid();
                }

                @Override
                public void onReOrderClicked() {
                    mCameraPageMoreWindow.dismiss();
                    mCameraPageMoreWindow.setClickListener(null);
                    mCameraPageMoreWindow = null;

                    Intent reorderIntent = new Intent(getActivity(),
                            CameraReorderActivity.class);
                    // Uses the REORDER ordinal (0) as the request code so onActivityResult sends
                    // the result to the REORDER case.
                    SynoUtils.startActivityForResultWithFlag(getTagName(), CameraFragment.this, reorderIntent, Request.REORDER.ordinal());
                }
            };
        }
        return mMenuListener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode must be a Request ordinal; the base handler has already run for result code
        // 2002.
        switch (Request.values()[requestCode]) {
            case REORDER:
                if (resultCode == AppCompatActivity.RESULT_OK) {
                    // camera list is not necessary to reload
                    mController.updateCameraList();
                }
                break;
            case EDIT:
                if (resultCode == AppCompatActivity.RESULT_OK) {
                    // An edit result carries the affected camera ids under the CAMID key, and only
                    // those cameras are reloaded.
                    ArrayList<Integer> searchedList = data.getIntegerArrayListExtra(SVSCamSimpleIdParam.CamParamKey.CAMID.getKey());
                    mController.loadPartialCameras(searchedList, true);
                }
                break;
            case ADD:
            // Add and filter results fall through with no action here.
            default:
                break;
        }
    }

    @Override
    public void onCameraDataReady() {
        // Clears today's cached motion timeline before rebuilding the list from the newly loaded
        // camera data.
        TimelineDataManager.getInstance().invalidateMotionToday();
        mController.updateCameraList();
    }

    /**
     * Checked in order: a CMS host may always add, then a removed camera limit allows it, and
     * otherwise the session's can-add flag decides.
     */
    private boolean canAddCam() {
        CmsListModel cmsListModel = CmsListModel.getInstance();
        if (cmsListModel.isCmsHost()) {
            return true;
        } else if (SVSPkgVersionUtils.INSTANCE.isRemoveMaxCamLimit()) {
            return true;
        } else {
            return SessionDataManager.INSTANCE.getCanAddMoreCam();
        }
    }

    private void openCameraAddActivity() {
        // When no more cameras may be added, an OK-only dialog shows the insufficient-license
        // message.
        if (canAddCam()) {
            // allow to add camera
            launchCameraAdd();
        } else {
            // show over limit dialog
            new AlertDialog.Builder(requireContext())
                    .setMessage(R.string.alert_license_insufficient)
                    .setPositiveButton(R.string.str_ok, null)
                    .show();
        }
    }

    private void launchCameraAdd() {
        FragmentActivity activity = requireActivity();
        // The host activity runs the add wizard; a host that does not implement CameraAddHost only
        // gets an error logged.
        if (activity instanceof CameraAddHost) {
            ((CameraAddHost)activity).launchCameraAdd(new Intent(getActivity(), CameraAddActivity.class));
        } else {
            SLog.INSTANCE.e(LogCategory.CamWizard, "Camera add needs a CameraAddHost, hosted by " + requireActivity().getClass().getName(), null);
        }
    }


    @Override
    protected void openFilterActivity() {
        // The base hook is empty; the filter activity uses the FILTER ordinal (2), which
        // onActivityResult ignores.
        super.openFilterActivity();
        Intent filterIntent = new Intent(getActivity(), CameraFilterActivity.class);
        SynoUtils.startActivityForResultWithFlag(getTagName(), this, filterIntent, Request.FILTER.ordinal());
    }
}
