/*
 * Runs the multi-page flow that activates or deactivates license keys offline, chosen by the
 * "activateMode" intent extra. initPageList builds the page list. goNext and goPrevious move an
 * index through it. Leaving the last page starts activateLicense. Activation sends one request.
 * Deactivation first fetches a server timestamp and passes it to the deactivate request. On
 * success the keys are recorded in OfflineLicenseDataManager with ADD or DEL together with the
 * entered server details, and a dialog offers to log in with those details. infoFragment collects
 * the address, account, password, model and serial that every request reads.
 */
package com.zalvono.dscam.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvono.dscam.R;
import com.zalvono.dscam.models.DsInfoDataManager;
import com.zalvono.dscam.models.OfflineLicenseDataManager;
import com.zalvono.dscam.models.ProfileModel;
import com.zalvono.dscam.offlinelicense.OfflineLicenseData;
import com.zalvono.dscam.tasks.SrvLicenseOfflineActivateTask;
import com.zalvono.dscam.tasks.SrvLicenseOfflineDeactivateTask;
import com.zalvono.dscam.tasks.SrvLicenseOfflineTimestampTask;
import com.zalvono.dscam.ui.TextField;
import com.zalvono.dscam.utils.SynoUtils;

import java.util.ArrayList;
import java.util.List;

public class LicenseOfflineActivationActivity extends LicenseActivationBaseActivity {
    /**
     * Read from the intent. It decides both which pages exist and which request chain
     * activateLicense starts.
     */
    private boolean mActivateMode;

    private infoFragment mInfoFragment;
    private LicenseAgreementBaseActivity.AgreementFragment mAgreementFrament;
    private LicenseKeyBaseActivity.KeyFragment mKeyFragment;
    private List<PageFragment> mPages;
    private int mPageIndex;

    private SrvLicenseOfflineTimestampTask mTmTask;
    private SrvLicenseOfflineActivateTask mActTask;
    private SrvLicenseOfflineDeactivateTask mDeactTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so mActivateMode already holds the intent value if the base
        // class builds the page list during its own onCreate. A missing extra means activate mode.
        mActivateMode = getIntent().getBooleanExtra("activateMode", true);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected PageFragment createFragment() {
        initPageList();
        // mPageIndex starts at 0, so the first page shown is the agreement in activate mode and
        // the server info page in deactivate mode.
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
     * Activate mode yields three pages (agreement, info, key), so goNext activates when leaving
     * index 2. Deactivate mode yields two (info, key) and acts when leaving index 1. The key page
     * is told the mode so it can behave accordingly.
     */
    protected void initPageList() {
        mPages = new ArrayList<>();

        if (mActivateMode) {
            mAgreementFrament = new LicenseAgreementBaseActivity.AgreementFragment();
            mPages.add(mAgreementFrament);
        }

        mInfoFragment = new infoFragment();
        mPages.add(mInfoFragment);

        mKeyFragment = new LicenseKeyBaseActivity.KeyFragment();
        mKeyFragment.setActivateMode(mActivateMode);
        mPages.add(mKeyFragment);
    }

    protected void activateLicense() {
        // Busy is set once here. Each request chain clears it on its failure paths.
        setBusyStatus(true);

        if (mActivateMode) {
            doActivateKey();
        } else {
            getTmAndDeactivateKey();
        }
    }

    private void doActivateKey() {
        // An unfinished earlier request is aborted so only one activation is in flight and its
        // listeners report the result.
        if (mActTask != null && !mActTask.isComplete()) {
            mActTask.abort();
        }

        mActTask = new SrvLicenseOfflineActivateTask(mInfoFragment.getModel(), mInfoFragment.getSerial(), mKeyFragment.getFormattedLicenseString());

        mActTask.setOnCompleteListener(vo -> {
            // A response that succeeded but is flagged blocked is treated as a failure, just like
            // an unsuccessful one.
            if (!vo.isSuccess() || vo.isBlocked()) {
                SynoUtils.getPlaintAlertDialogBuilder(this, R.string.alert_license_add_failed).show();

            } else {
                // Saves the keys along with the server address, credentials, model and serial,
                // tagged ADD, so the offline license store records the activation.
                OfflineLicenseDataManager.getInstance().add(mKeyFragment.getKeyList(), mInfoFragment.getAddress(), mInfoFragment.getAccount(),
                        mInfoFragment.getPassword(), mInfoFragment.getModel(), mInfoFragment.getSerial(), OfflineLicenseData.OPERATION.ADD);

                showConfirmLoginDialog();
            }

            setBusyStatus(false);
        });

        mActTask.setOnExceptionListener(error -> {
            // A thrown error produces the same alert as a rejected response, after printing the
            // stack trace.
            error.printStackTrace();

            SynoUtils.getPlaintAlertDialogBuilder(this, R.string.alert_license_add_failed).show();

            setBusyStatus(false);
        });

        mActTask.execute();
    }

    /**
     * Deactivation is a two-step chain: timestamp request, then the deactivate request that
     * carries it.
     */
    private void getTmAndDeactivateKey() {
        // Any empty key cancels the whole operation before a request is sent. For example, keys
        // "AAA" and "" stop at the second and show the invalid-licenses alert.
        for (String key : mKeyFragment.getKeyList()) {
            if (key.isEmpty()) {
                SynoUtils.getPlaintAlertDialogBuilder(this, R.string.invalid_licenses).show();
                setBusyStatus(false);
                return;
            }
        }

        // As with activation, an unfinished timestamp request is aborted before starting a new
        // one.
        if (mTmTask != null && !mTmTask.isComplete()) {
            mTmTask.abort();
        }

        mTmTask = new SrvLicenseOfflineTimestampTask(mInfoFragment.getModel(), mInfoFragment.getSerial());

        mTmTask.setOnCompleteListener(vo -> {
            if (!vo.isSuccess()) {
                SynoUtils.getPlaintAlertDialogBuilder(this, R.string.delete_licenses_failed).show();

                setBusyStatus(false);

            } else {
                // Busy stays set here because the deactivate request continues the chain and
                // clears it on its own failure paths.
                doDeactivateKey(vo.getTimestamp());
            }
        });

        mTmTask.setOnExceptionListener(error -> {
            error.printStackTrace();

            SynoUtils.getPlaintAlertDialogBuilder(this, R.string.delete_licenses_failed).show();

            setBusyStatus(false);
        });

        mTmTask.execute();
    }

    private void doDeactivateKey(int timestamp) {
        if (mDeactTask != null && !mDeactTask.isComplete()) {
            mDeactTask.abort();
        }

        // Sends the same formatted key string as activation, plus the timestamp from the previous
        // step.
        mDeactTask = new SrvLicenseOfflineDeactivateTask(mInfoFragment.getModel(), mInfoFragment.getSerial(), mKeyFragment.getFormattedLicenseString(), timestamp);

        mDeactTask.setOnCompleteListener(vo -> {
            if (!vo.isSuccess()) {
                SynoUtils.getPlaintAlertDialogBuilder(this, R.string.delete_licenses_failed).show();

                setBusyStatus(false);

            } else {
                // Records the keys tagged DEL, using the same stored fields as the activation
                // path.
                OfflineLicenseDataManager.getInstance().add(mKeyFragment.getKeyList(), mInfoFragment.getAddress(), mInfoFragment.getAccount(),
                        mInfoFragment.getPassword(), mInfoFragment.getModel(), mInfoFragment.getSerial(), OfflineLicenseData.OPERATION.DEL);

                showConfirmLoginDialog();
            }
        });

        mDeactTask.setOnExceptionListener(error -> {
            error.printStackTrace();

            SynoUtils.getPlaintAlertDialogBuilder(this, R.string.delete_licenses_failed).show();

            setBusyStatus(false);
        });

        mDeactTask.execute();
    }

    private void showConfirmLoginDialog() {
        // Titled success. The message warns about activation or deactivation according to the
        // mode.
        SynoUtils.getConfirmDialogBuilder(this, R.string.success,
                mActivateMode ? R.string.offline_license_activation_warning : R.string.offline_license_deactivation_warning,
                R.string.str_login, R.string.later, (dialogInterface, i) -> {
                    // Opens the login screen with "refill" and the entered address, account and
                    // password, so that screen can prefill them. This activity is not finished on
                    // this path.
                    Intent intent = new Intent(LicenseOfflineActivationActivity.this, DScamLoginActivity.class);
                    intent.putExtra("refill", true)
                            .putExtra("address", mInfoFragment.getAddress())
                            .putExtra("user", mInfoFragment.getAccount())
                            .putExtra("pass", mInfoFragment.getPassword());

                    startActivity(intent);

                }, (dialogInterface, i) -> {
                    // Choosing later closes this activity.
                    finish();
                }).show();
    }

    /**
     * Page that collects the five server fields the activity's requests read through the getters.
     * Fields can be typed in or filled from a saved profile picked in ProfileListActivity. A text
     * watcher enables the next button only when all five are non-empty.
     */
    public static class infoFragment extends PageFragment {
        private TextField mAddress;
        private TextField mAccount;
        private TextField mPassword;
        private TextField mModel;
        private TextField mSerial;

        private TextWatcher mTextWatcher;

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_license_add_info, container, false);
            return view;
        }

        @Override
        public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            ((LicenseOfflineActivationActivity) getActivity()).setActionBtnVisibility(View.VISIBLE);

            initView(view);
            // Must run after initView, because the watcher is attached to the fields initView
            // assigns.
            initTextWatcher();
        }

        @Override
        public String getTitle() {
            return SynoUtils.getString(R.string.server_selection);
        }

        @Override
        public int getLayoutId() {
            return R.layout.fragment_license_add_info;
        }

        @Override
        public int getTitleId() {
            return R.string.server_selection;
        }

        public String getAddress() {
            // Each getter reads the field's current text, so it only works once initView has run.
            return mAddress.getText().toString();
        }

        public String getAccount() {
            return mAccount.getText().toString();
        }

        public String getPassword() {
            return mPassword.getText().toString();
        }

        public String getModel() {
            return mModel.getText().toString();
        }

        public String getSerial() {
            return mSerial.getText().toString();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // A cancelled pick changes nothing.
            if (Activity.RESULT_OK != resultCode) {
                return;
            }

            Bundle bundle = data.getExtras();

            try {
                // Expects the picked ProfileModel under "profiles". Null data, a missing extra or
                // a missing profile all end in the caught NullPointerException, leaving the fields
                // unchanged.
                ProfileModel selectedProfile = (ProfileModel) bundle.getSerializable("profiles");

                final DsInfoDataManager.DsInfoData historyData = DsInfoDataManager.getInstance().getByAddress(selectedProfile.getAddress());

                mAddress.setText(selectedProfile.getAddress());
                mAccount.setText(selectedProfile.getAccount());
                mPassword.setText(selectedProfile.getPasswd());

                // Model and serial are filled only if stored DS info exists for the profile's
                // address. Otherwise only the address and credentials are set.
                if (historyData != null) {
                    mModel.setText(historyData.getModel());
                    mSerial.setText(historyData.getSerial());
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        private void initView(View view) {
            mAddress = (TextField) view.findViewById(R.id.address);
            mAccount = (TextField) view.findViewById(R.id.account);
            mPassword = (TextField) view.findViewById(R.id.password);
            mModel = (TextField) view.findViewById(R.id.model);
            mSerial = (TextField) view.findViewById(R.id.serial);

            mAddress.setNextBtnVisibility(View.VISIBLE);

            // The address field's next button opens the profile list restricted to history, and
            // its result returns to onActivityResult above.
            mAddress.setNextBtnClickListener(view1 -> {
                startActivityForResult(new Intent(getContext(), ProfileListActivity.class).putExtra("historyOnly", true), 0);
            });
        }

        private void initTextWatcher() {
            mTextWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Non-short-circuit | evaluates isEmpty on all five fields. The result is true
                    // if any one is empty.
                    boolean isAnyFieldEmpty = mAddress.isEmpty() | mAccount.isEmpty() | mPassword.isEmpty() |
                            mModel.isEmpty() | mSerial.isEmpty();

                    ((LicenseOfflineActivationActivity) getActivity()).setNextBtnEnabled(!isAnyFieldEmpty);
                }
            };

            mAddress.addTextChangedListener(mTextWatcher);
            mAccount.addTextChangedListener(mTextWatcher);
            mPassword.addTextChangedListener(mTextWatcher);
            mModel.addTextChangedListener(mTextWatcher);
            mSerial.addTextChangedListener(mTextWatcher);

            ((LicenseOfflineActivationActivity) getActivity()).setNextBtnEnabled(false);
        }
    }
}
