/*
 * Base screen for license activation that shows one PageFragment at a time under a toolbar with a
 * title and a Next button. Subclasses supply the first page through createFragment and the Next
 * action through goNext. setFragment swaps the page and copies its title into the header.
 * setBusyStatus shows a loading mask and blocks touches on the whole window while work runs.
 */
package com.zalvono.dscam.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalvono.dscam.R;
import com.zalvono.dscam.databinding.ActivityLicenseActivationBinding;
import com.zalvono.dscam.ui.LoadingProgressView;
import com.zalvono.dscam.utils.SynoUtils;

public abstract class LicenseActivationBaseActivity extends ToolbarActivity {
    public static final String ACTIVATE_MODE = "activateMode";
    public static final String SELECTED_DS_ID = "selectedDsId";
    Button mNextTextBtn;
    View mMaskView;
    LoadingProgressView mLoadingView;
    TextView mTitleText;

    /**
     * Read from the ACTIVATE_MODE extra, defaulting to true when the extra is absent.
     */
    protected Boolean activateMode;
    protected ActivityLicenseActivationBinding binding;

    /**
     * A page supplies its layout and title string resource IDs; the page is inflated without
     * attaching it to the container, and the fragment transaction attaches it.
     */
    public static abstract class PageFragment extends Fragment {
        public abstract int getLayoutId();
        public abstract int getTitleId();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(getLayoutId(), container, false);
        }

        public String getTitle() {
            return getString(getTitleId());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activateMode = getIntent().getBooleanExtra(ACTIVATE_MODE, true);

        binding = ActivityLicenseActivationBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setToolBar(R.id.top_bar);
        setDisplayShowTitleEnabled(false);
        setDisplayHomeAsUpEnabled(true);

        // The views must be looked up before the listener is wired and the first page's title is
        // set.
        initView();
        initEventListener();
        setFragment(createFragment());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            goPrevious();
        }
        // Every item is reported as handled, but only home does anything; it goes back through
        // goPrevious.
        return true;
    }

    private void initView() {
        mTitleText = findViewById(R.id.header);
        mNextTextBtn = findViewById(R.id.btn_text_next);
        mMaskView = findViewById(R.id.mask);
        mLoadingView = findViewById(R.id.loading_view);
    }

    protected abstract PageFragment createFragment();

    protected abstract void goNext();

    protected void goPrevious() {
        finish();
    }

    protected void setBusyStatus(boolean blBusy) {
        mMaskView.setVisibility(blBusy ? View.VISIBLE : View.GONE);
        mLoadingView.setVisibility(blBusy ? View.VISIBLE : View.GONE);
        if (blBusy) {
            // FLAG_NOT_TOUCHABLE makes the window ignore all touches while busy; clearing it
            // restores input.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    protected void setActionBtnVisibility(int visibility) {
        // Up navigation is shown exactly when the Next button is visible.
        setDisplayHomeAsUpEnabled(visibility == View.VISIBLE);
        mNextTextBtn.setVisibility(visibility);
    }

    protected void setNextBtnEnabled(boolean blEnabled) {
        mNextTextBtn.setEnabled(blEnabled);
        // Disabled buttons turn gray so their state is visible.
        mNextTextBtn.setTextColor(blEnabled ? SynoUtils.getColor(R.color.license_btn) : Color.GRAY);
    }

    protected void setTitleText(String text) {
        mTitleText.setText(text);
    }

    private void initEventListener() {
        mNextTextBtn.setOnClickListener(view -> goNext());
    }

    protected void setFragment(PageFragment fragment) {
        replaceFragment(fragment);
        setTitleText(fragment.getTitle());
    }

    private void replaceFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager == null) return;

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.container, fragment, "fragments")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commitNow();
    }

    public void showLicenseReusedErrorDialog(String strList) {
        // A null or empty list gives a generic invalid-license alert.
        if (TextUtils.isEmpty(strList)) {
            SynoUtils.getPlaintAlertDialogBuilder(this, R.string.license_invalid).show();
            return;
        }

        // Comma-separated keys: "A,B" gives a count of 2 in the message, followed by each key on
        // its own line under the license-key heading.
        String[] licenseList = strList.split(",");
        int reusedCount = licenseList.length;
        StringBuilder message = new StringBuilder();
        message.append(String.format(getString(R.string.license_reused_error), reusedCount)).append("\n\n");
        message.append(getString(R.string.license_key)).append(":\n");
        for (String license : licenseList) {
            message.append("\n").append(license);
        }

        SynoUtils.getPlaintAlertDialogBuilder(this, message.toString(), null)
                .setTitle(R.string.str_warning)
                .show();
    }
}
