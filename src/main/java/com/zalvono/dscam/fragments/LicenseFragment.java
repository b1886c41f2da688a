/*
 * Shows the license list page and adds an activate item to the menu when test activation is
 * supported and the server is not a CMS paired slave. The OnlineLicenseListView is refreshed on
 * every resume. Tapping activate runs OnlineLicenseDataManager.testActivation, passing it the
 * failure message and a callback that opens the online license agreement screen.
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

import com.zalvono.dscam.R;
import com.zalvono.dscam.activities.LicenseAgreementOnlineActivity;
import com.zalvono.dscam.models.CmsListModel;
import com.zalvono.dscam.models.OnlineLicenseDataManager;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.dscam.views.OnlineLicenseListView;
import com.zalvono.svslib.core.util.SVSPkgVersionUtils;

/**
 *
 * The fragment is responsible for license list page.
 *
 */
public class LicenseFragment extends BaseFragment {
    private static final String TAG = "LicenseFragment";

    /**
     * Holds the inflated license list view; it is a separate field from the base class's
     * mListView.
     */
    private OnlineLicenseListView mListView;

    public LicenseFragment() {
        super(R.string.licenses, R.id.nav_licenses);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes of the host activity.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mListView = (OnlineLicenseListView) inflater.inflate(R.layout.fragment_license_list, container, false);
        mListView.setFragment(this);
        return mListView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_license_list, menu);
        // Hides activate when test activation is unsupported or the server is a CMS paired slave;
        // the null check covers a menu without that item.
        if(!SVSPkgVersionUtils.INSTANCE.isSupportLicenseTestActivation() || CmsListModel.getInstance().isCmsPairedSlave()) {
            MenuItem item = menu.findItem(R.id.activate);
            if(item != null) {
                item.setVisible(false);
            }
        }
        // The base call inflates nothing here, since GetOptionsMenuLayoutId stays 0.
        super.onCreateOptionsMenu(menu,inflater);
    }

    @Override
    public void onResume() {
        super.onResume();
        mListView.refresh();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == R.id.activate) {
            // The callback builds and starts the license agreement activity and returns null.
            OnlineLicenseDataManager.getInstance().testActivation(R.string.add_licenses_failed, () -> {
                Intent activateLicenseIntent = new Intent(getActivity(), LicenseAgreementOnlineActivity.class);
                SynoUtils.startActivityWithFlag(getTagName(), LicenseFragment.this, activateLicenseIntent);
                return null;
            });
            // Returns true so the activate tap is consumed and not passed to the base class.
            return true;
        }

        return super.onOptionsItemSelected(item);

    }
}
