/*
 * Lists connection profiles under headers: saved login history and, unless the history-only extra
 * is set, devices found on the local network. On each resume the history is reread, and when
 * scanning is allowed a new network scan starts under a multicast lock. The scan callback rebuilds
 * the found-device list while holding a lock on it, then rebinds on the UI thread. Picking a
 * profile stops the scan and either sends the profile to the offline license info screen, when
 * started with the activating action, or returns it to the caller. The activating action also adds
 * a menu that opens the same info screen without a profile.
 */
package com.zalvono.dscam.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.zalvono.dscam.R;
import com.zalvono.dscam.adapters.ProfileListAdapter;
import com.zalvono.dscam.models.ProfileModel;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.dscam.widgets.ManuallyAddNASMoreWindow;
import com.zalvono.lib.util.BroadcastLocker;
import com.zalvono.lib.util.BroadcastLockerFactory;
import com.zalvono.svslib.core.model.SVSManager;
import com.zalvono.sylib.libfindhost.core.data.model.NASInfo;
import com.zalvono.sylib.libfindhost.core.util.FindHostTask;
import com.zalvono.sylibx.switchaccount.core.history.manager.ShareHistoryManager;
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class ProfileListActivity extends ToolbarActivity {
    /**
     * Intent extra: when true, only history is shown and no scan runs.
     */
    public static final String HISTORY_ONLY = "historyOnly";
    /**
     * Intent action that sends a picked profile on to the offline license info screen instead of
     * returning it.
     */
    public static final String ACTION_ACTIVATING = "activating";

    private boolean mHistoryOnly;
    private MaterialProgressBar mProgressBar;
    private ProfileListAdapter mProfileListAdapter;
    private ShareHistoryManager mShareHistoryManager;
    private FindHostTask mFindHost;
    private BroadcastLocker mLock = null;

    /**
     * Each row carries a kind, and its int value is exposed through getValue.
     */
    public enum ProfileType {
        PROFILE_HEADER(0),
        PROFILE_HISTORY(1),
        PROFILE_DS_IN_LAN(2);

        private final int value;

        ProfileType(final int newValue) {
            value = newValue;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * History rows, rebuilt from the share history manager on every resume.
     */
    private final List<ProfileModel> mHistoryProfileList = new ArrayList<>();
    /**
     * Found-device rows, written by the scan callback and read by bind; both sides synchronize on
     * this list.
     */
    private final List<ProfileModel> mDsInLanProfileList = new ArrayList<>();
    /**
     * Passed to the adapter at creation; bind refills the adapter from the two lists above.
     */
    private final List<ProfileModel> mProfileModelList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_list);

        setToolBar(com.zalvono.svslib.core.R.id.toolbar);
        setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.history);

        mHistoryOnly = getIntent().getBooleanExtra(HISTORY_ONLY, false);

        mShareHistoryManager = ShareHistoryManager.getInstance(getApplicationContext());
        mProfileListAdapter = new ProfileListAdapter(this, mProfileModelList);

        mProgressBar = findViewById(R.id.progress);
        mProgressBar.setVisibility(View.GONE);

        ListView listView = findViewById(R.id.list_profiles);

        listView.setTextFilterEnabled(true);
        listView.setClickable(true);
        // Header rows ignore taps; any other row goes to onSelectProfile.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            ProfileModel profileModel = mProfileListAdapter.getItem(position);

            if (profileModel.getType() == ProfileType.PROFILE_HEADER) {
                return;
            }

            onSelectProfile(profileModel);
        });

        listView.setAdapter(mProfileListAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // History comes first so its section is drawn at once; findHost then starts a scan that
        // fills the second section later.
        findHistory();
        findHost();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a running scan and releases the multicast lock when the screen is destroyed.
        if (mFindHost != null) {
            mFindHost.shutdown();
        }

        if (mLock != null) {
            mLock.release();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (ACTION_ACTIVATING.equals(getIntent().getAction())) {
            getMenuInflater().inflate(R.menu.menu_offline_license, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            // This item exists only when the activating menu was inflated. Its popup action starts
            // the info screen with no profile and passes activateMode through, which defaults to
            // true.
            case R.id.options:
                new ManuallyAddNASMoreWindow(this, () -> {
                    final Intent activate_intent = new Intent(this, LicenseOfflineInfoActivity.class)
                            .putExtra("activateMode", getIntent().getBooleanExtra("activateMode", true));
                    SynoUtils.startActivityWithFlag(getTagName(), this, activate_intent);
                    return Unit.INSTANCE;
                }).showPopupWindow();
                return true;
        }
        return true;
    }

    /**
     * Each stored record becomes a history row carrying its address, account, password and https
     * flag, and the list is then rebound at once.
     */
    private void findHistory() {
        mHistoryProfileList.clear();

        // history
        Collection<HistoryRecord> historyRecords = mShareHistoryManager.getAllHistory();

        ProfileModel profileModel;
        for (final HistoryRecord historyRecord : historyRecords) {
            profileModel = new ProfileModel();
            profileModel.setType(ProfileType.PROFILE_HISTORY);
            profileModel.setAddress(historyRecord.getUserInputAddress());
            profileModel.setAccount(historyRecord.getAccount());
            profileModel.setPasswd(historyRecord.getPassword());
            profileModel.setHttps(historyRecord.isHttps());

            mHistoryProfileList.add(profileModel);
        }

        bind();
    }

    private void findHost() {
        // History-only mode never scans, so the progress bar stays hidden.
        if (mHistoryOnly) {
            return;
        }

        // The earlier scan is stopped first: stopping reports it finished, which hides the bar.
        if (mFindHost != null) {
            mFindHost.shutdown();
        }
        mProgressBar.setVisibility(View.VISIBLE);

        // A multicast lock lets the device receive multicast replies during discovery. It is
        // released when a new scan starts or in onDestroy.
        if (mLock != null) {
            mLock.release();
        }
        mLock = BroadcastLockerFactory.getMulticastLock(this);
        mLock.acquire();

        // Both callbacks do their view work through runOnUiThread. The device list is locked while
        // it is rebuilt, so bind never reads it halfway through.
        mFindHost = new FindHostTask(SVSManager.INSTANCE.getContext(), new FindHostTask.Callback() {
            @Override
            public void onUpdateFoundDevice(List<NASInfo> foundNASList) {
                synchronized (mDsInLanProfileList) {
                    mDsInLanProfileList.clear();
                    ProfileModel profileModel;
                    for (NASInfo nas : foundNASList) {
                        // Only devices with an available IP are listed, and SRM systems are
                        // skipped.
                        if (nas.isIPAvailable()) {
                            if ("SRM".equals(nas.getOSName())) {
                                // skip SRM
                                continue;
                            }
                            profileModel = new ProfileModel();
                            profileModel.setType(ProfileType.PROFILE_DS_IN_LAN);
                            profileModel.setAddress(nas.getDSIP());
                            profileModel.setName(nas.getDSName());
                            // An admin port of 0 falls back to 5000; any other value is kept as
                            // is.
                            long defaultPort = 5000;
                            long adminPort = nas.getAdminPort();
                            if (adminPort == 0) {
                                adminPort = defaultPort;
                            }
                            profileModel.setPort(adminPort);

                            mDsInLanProfileList.add(profileModel);
                        }
                    }
                    // Sorted by name ignoring case, for example alpha, Beta, gamma.
                    Collections.sort(mDsInLanProfileList, (profile1, profile2) -> profile1.getName().compareToIgnoreCase(profile2.getName()));

                    runOnUiThread(ProfileListActivity.this::bind);
                }
            }

            @Override
            public void onFindTaskFinished(boolean isSuccess) {
                runOnUiThread(() -> mProgressBar.setVisibility(View.GONE));
            }
        });

        mFindHost.startTask(SVSManager.INSTANCE.getContext());
    }

    /**
     * Stops any running scan before the profile is handed on.
     */
    public void onSelectProfile(@NonNull ProfileModel profileModel) {
        if (mFindHost != null) {
            mFindHost.shutdown();
        }

        Bundle mBundle = new Bundle();
        // In both branches the profile travels under the key profiles.
        mBundle.putSerializable("profiles", profileModel);

        String action = getIntent().getAction();
        if (action != null && action.equals(ACTION_ACTIVATING)) {
            // LicenseOfflineInfoActivity show activity
            final Intent activate_intent = new Intent(this, LicenseOfflineInfoActivity.class)
                    .putExtras(mBundle)
                    .putExtra("activateMode", getIntent().getBooleanExtra("activateMode", true));
            SynoUtils.startActivityWithFlag(getTagName(), this, activate_intent);
        } else {
            // Without the activating action, the caller's own intent, now carrying the profile, is
            // set as the OK result and the screen closes.
            setResult(RESULT_OK, getIntent()
                    .putExtras(mBundle));
            finish();
        }
    }

    /**
     * Rebuilds the adapter from scratch. It adds a history header and the history rows, then,
     * unless in history-only mode, a LAN header and the found devices read under the list lock.
     * For example, 2 history entries and 3 devices give 7 rows.
     */
    private void bind() {
        mProfileListAdapter.clear();
        mProfileListAdapter.addHeader(getString(R.string.history));
        for (ProfileModel _nas : mHistoryProfileList) {
            mProfileListAdapter.add(_nas);
        }

        if (!mHistoryOnly) {
            mProfileListAdapter.addHeader(getString(R.string.login_ds_in_lan));
            synchronized (mDsInLanProfileList) {
                for (ProfileModel _nas : mDsInLanProfileList) {
                    mProfileListAdapter.add(_nas);
                }
            }
        }

        mProfileListAdapter.notifyDataSetChanged();
    }

    /**
     * Null is ignored. Otherwise the row is removed from the in-memory history, and the stored
     * record is deleted using its original host, account and https flag with an empty password.
     */
    public void onDeleteSelectedHistory(ProfileModel profileModel) {
        if (profileModel == null) {
            return;
        }

        mHistoryProfileList.remove(profileModel);

        // The stored record is matched by the host that getOriginalHost derives from the row's
        // address.
        String originalHost = SynoUtils.getOriginalHost(profileModel.getAddress());

        HistoryRecord record = new HistoryRecord(originalHost, profileModel.getAccount(), "", profileModel.isHttps(), null, null);
        mShareHistoryManager.deleteHistory(record);
    }
}
