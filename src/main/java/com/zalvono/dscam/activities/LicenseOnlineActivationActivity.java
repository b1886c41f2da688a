/*
 * Runs the multi-page flow that activates license keys online. The pages are the agreement, an
 * optional server page shown when CMS is enabled, and the key page. Leaving the last page first
 * rejects keys already known locally. It then sends a verify request and, only if that passes, an
 * activate request to the chosen server id, which is 0 when no server page exists. Reused keys
 * reported by either request are listed in a warning dialog. A clean activation closes the
 * activity.
 */
package com.zalvono.dscam.activities;

import android.os.Bundle;
import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalvono.dscam.R;
import com.zalvono.dscam.models.CmsListModel;
import com.zalvono.dscam.models.CmsModel;
import com.zalvono.dscam.models.OnlineLicenseDataManager;
import com.zalvono.dscam.tasks.SrvLicenseActivateTask;
import com.zalvono.dscam.tasks.SrvLicenseVerifyTask;
import com.zalvono.dscam.utils.SynoUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class LicenseOnlineActivationActivity extends LicenseActivationBaseActivity {
    /**
     * Server id used when no server is chosen. serverFragment also treats this id as the local
     * host.
     */
    private final static int CMS_LOCAL_HOST = 0;

    private LicenseAgreementBaseActivity.AgreementFragment mAgreementFrament;
    private LicenseKeyBaseActivity.KeyFragment mKeyFragment;
    private List<PageFragment> mPages;
    private int mPageIndex;
    private serverFragment mServerFragment;

    private SrvLicenseVerifyTask mVerifyTask;
    private SrvLicenseActivateTask mActTask;

    @Override
    protected PageFragment createFragment() {
        initPageList();
        // mPageIndex starts at 0, so the agreement page is shown first.
        return mPages.get(mPageIndex);
    }

    /**
     * The pages of initPageList in turn; the last one activates.
     */
    @Override
    protected void goNext() {
        if (mPageIndex < mPages.size() - 1) {
            setFragment(mPages.get(++mPageIndex));
        } else {
            activateLicense();
        }
    }

    @Override
    protected void goPrevious() {
        // On the first page, going back closes the activity rather than moving to a page.
        if (mPageIndex > 0) {
            setFragment(mPages.get(--mPageIndex));
        } else {
            finish();
        }
    }

    /**
     * Without CMS there are two pages (agreement, key). With it there are three, and the server
     * page sits between them.
     */
    protected void initPageList() {
        mPages = new ArrayList<>();

        mAgreementFrament = new LicenseAgreementBaseActivity.AgreementFragment();
        mPages.add(mAgreementFrament);

        if (CmsListModel.getInstance().isCmsEnabled()) {
            mServerFragment = new serverFragment();
            mPages.add(mServerFragment);
        }

        mKeyFragment = new LicenseKeyBaseActivity.KeyFragment();
        mPages.add(mKeyFragment);
    }

    protected void activateLicense() {
        for (String key : mKeyFragment.getKeyList()) {
            // A key already stored in OnlineLicenseDataManager stops activation before busy is
            // set, so nothing needs resetting on this path.
            if (OnlineLicenseDataManager.getInstance().isKeyDuplicated(key)) {
                SynoUtils.getPlaintAlertDialogBuilder(this, R.string.alert_used_license).show();
                return;
            }
        }

        // Without a server page, mServerFragment stays null and the request targets id 0.
        final int dsId = (mServerFragment == null) ? CMS_LOCAL_HOST : mServerFragment.getSelectedDsId();
        final String keyStr = mKeyFragment.getFormattedLicenseString();

        setBusyStatus(true);
        doVerifyAndActivateKey(dsId, keyStr);
    }

    private void doVerifyAndActivateKey(int dsId, String keyStr) {
        // An unfinished verify request is aborted before starting a new one.
        if (mVerifyTask != null && !mVerifyTask.isComplete()) {
            mVerifyTask.abort();
        }

        mVerifyTask = new SrvLicenseVerifyTask(dsId, keyStr);

        mVerifyTask.setOnCompleteListener(vo -> {
            int verifyKey = vo.getData().getVerifyKey();
            String blackList = vo.getData().getBlackList();


            // Reused keys are checked before the verify value. A non-empty blacklist shows the
            // reused-key dialog even if verifyKey is positive.
            if (!blackList.isEmpty()) {
                showReusedErrorDialog(blackList);
                setBusyStatus(false);

            } else if (verifyKey <= 0) {
                SynoUtils.getPlaintAlertDialogBuilder(this, R.string.invalid_licenses).show();
                setBusyStatus(false);

            } else {
                // Activation is sent only after verification passes. Busy stays set because
                // doActivateKey clears it on its own failure paths.
                doActivateKey(dsId, keyStr);
            }
        });

        mVerifyTask.setOnExceptionListener(error -> {
            SynoUtils.getPlaintAlertDialogBuilder(this, R.string.alert_license_add_failed).show();

            setBusyStatus(false);
        });

        mVerifyTask.execute();
    }

    private void doActivateKey(int dsId, String keyStr) {
        // An unfinished activation request is aborted before starting a new one.
        if (mActTask != null && !mActTask.isComplete()) {
            mActTask.abort();
        }

        mActTask = new SrvLicenseActivateTask(dsId, keyStr);

        mActTask.setOnCompleteListener(vo -> {
            String activationErrorList = vo.getData().getActivationErrorList();

            // An empty error list means success, and the activity closes with busy still set.
            if (!activationErrorList.isEmpty()) {
                showReusedErrorDialog(vo.getData().getActivationErrorList());
                setBusyStatus(false);
            } else {
                finish();
            }
        });

        mActTask.setOnExceptionListener(error -> {
            SynoUtils.getPlaintAlertDialogBuilder(this, R.string.alert_license_add_failed).show();

            setBusyStatus(false);
        });

        mActTask.execute();
    }

    private void showReusedErrorDialog(String blackList) {
        // Expects a comma-separated key list. For "K1,K2", total is 2 and the message lists K1 and
        // K2 on separate lines below the label.
        String blackKeyList[] = blackList.split(",");
        int total = blackKeyList.length;

        StringBuilder sb = new StringBuilder();
        sb.append(String.format(SynoUtils.getString(R.string.license_reused_error), total));
        sb.append("\n\n");
        sb.append(SynoUtils.getString(R.string.license_key));
        sb.append(":\n");
        for (String key : blackKeyList) {
            sb.append("\n");
            sb.append(key);
        }

        SynoUtils.getPlaintAlertDialogBuilder(this, sb.toString(), null).setTitle(R.string.str_warning).show();
    }

    public static class serverFragment extends PageFragment {
        private ListView mServerList;
        /**
         * Defaults to the local-host id until a row is tapped.
         */
        private Integer mSelectedDsId = CMS_LOCAL_HOST;

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_license_add_server, container, false);
            return view;
        }

        @Override
        public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            ((LicenseOnlineActivationActivity) getActivity()).setActionBtnVisibility(View.VISIBLE);
            initServerList(view);
        }

        @Override
        public int getLayoutId() {
            return R.layout.fragment_license_add_server;
        }

        @Override
        public int getTitleId() {
            return R.string.server_selection;
        }

        public int getSelectedDsId() {
            // Unboxes the Integer, which the field initializer and the click handler keep
            // non-null.
            return mSelectedDsId;
        }

        @Override
        public String getTitle() {
            return SynoUtils.getString(R.string.server_selection);
        }

        private void initServerList(View view) {
            final List<Integer> serverIdList = new ArrayList<>();
            final List<String> serverNameList = new ArrayList<>();

            // LinkedHashMap iteration keeps the map's insertion order, so rows appear in that
            // order.
            LinkedHashMap<Integer, CmsModel> cmsMap = CmsListModel.getInstance().getCmsMap();

            for (Integer i : cmsMap.keySet()) {
                CmsModel cms = cmsMap.get(i);

                // filter out slaves that cannot be accessed.
                if (cms.getStatus() != CmsModel.SlaveStatus.NORMAL.ordinal()) {
                    continue;
                }

                // serverIdList and serverNameList grow together, so a row position indexes both.
                serverIdList.add(i);

                // Id 0 is labelled with the localized local-host string instead of its CMS name.
                if (i == CMS_LOCAL_HOST) {
                    serverNameList.add(SynoUtils.getString(R.string.localhost));
                } else {
                    serverNameList.add(cmsMap.get(i).getName());
                }
            }

            mServerList = (ListView) view.findViewById(R.id.server_list);
            mServerList.setAdapter(new ArrayAdapter<>(getContext(), R.layout.item_license_server_list, R.id.item_text, serverNameList));
            // Maps the tapped row position to its server id through the parallel list. The
            // adapter's own row id argument is not used.
            mServerList.setOnItemClickListener((adapterView, rowView, position, serverId) -> mSelectedDsId = serverIdList.get(position));

            // Checks the row at position 0, the first listed server. The constant's value is used
            // here as a row position.
            mServerList.setItemChecked(CMS_LOCAL_HOST, true);
        }
    }
}
