/*
 * Hosts the app's main screen after login: a navigation drawer whose entries swap a single tagged
 * fragment into the container, a toolbar, and a floating video player that can move into
 * picture-in-picture. Start-up sends a user who is not logged in to the login portal; otherwise it
 * restores the start page, fills the drawer and login history, asks for the notification and
 * Bluetooth permissions, and waits for notification and camera data before starting new-camera
 * detection. Drawer taps only record the choice in mSelectedFragmentInfo, and the fragment is
 * swapped when the drawer finishes closing. Lifecycle callbacks pair up polling and listeners, and
 * the shared controllers are torn down once when the activity finishes.
 */
package com.zalvono.dscam.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.Rational;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.internal.NavigationMenuItemView;
import com.google.android.material.internal.NavigationMenuView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.zalvono.dscam.R;
import com.zalvono.dscam.camera.CameraController;
import com.zalvono.dscam.camera.add.CameraAddHost;
import com.zalvono.dscam.camera.add.DetectCameraViewModel;
import com.zalvono.dscam.camera.add.DetectNewCamPopupWindow;
import com.zalvono.dscam.cameraadd.CameraAddActivity;
import com.zalvono.dscam.debug.DebugUtility;
import com.zalvono.dscam.debug.NewDebugUtility;
import com.zalvono.dscam.download.DownloadController;
import com.zalvono.dscam.fragments.BaseFragment;
import com.zalvono.dscam.fragments.CameraFragment;
import com.zalvono.dscam.fragments.HomeModeFragment;
import com.zalvono.dscam.fragments.LicenseFragment;
import com.zalvono.dscam.fragments.MultiViewFragment;
import com.zalvono.dscam.fragments.NotificationFragment;
import com.zalvono.dscam.homemode.HomeModeManager;
import com.zalvono.dscam.misc.App;
import com.zalvono.dscam.misc.LogCategory;
import com.zalvono.dscam.models.AutoLoginManager;
import com.zalvono.dscam.models.CamModel;
import com.zalvono.dscam.models.CmsListModel;
import com.zalvono.dscam.models.FloatingPlayerManager;
import com.zalvono.dscam.models.GroupListModel;
import com.zalvono.dscam.models.NotificationDataManager;
import com.zalvono.dscam.models.OfflineNotificationDataManager;
import com.zalvono.dscam.models.SrvNotificationDataManager;
import com.zalvono.dscam.models.SynoCamCandidate;
import com.zalvono.dscam.pip.PIPManager;
import com.zalvono.dscam.recording.RecPageDataManager;
import com.zalvono.dscam.recording.RecPageFragment;
import com.zalvono.dscam.snapshot.SnapshotFragment;
import com.zalvono.dscam.snapshot.SnapshotListViewController;
import com.zalvono.dscam.sns.Definition;
import com.zalvono.dscam.sns.SNSManager;
import com.zalvono.dscam.tasks.GlobalCameraDataFetcher;
import com.zalvono.dscam.timeLapse.PageTimeLapseFragment;
import com.zalvono.dscam.utils.CameraCapabilitiesUtil;
import com.zalvono.dscam.utils.FirebaseManager;
import com.zalvono.dscam.utils.NetworkUtils;
import com.zalvono.dscam.utils.PrefUtils;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.dscam.views.NewFloatingPlayer;
import com.zalvono.svs.synoplayer.SynoPlayer;
import com.zalvono.svslib.bleconnector.BleScanner;
import com.zalvono.svslib.core.model.LoginModel;
import com.zalvono.svslib.core.model.SVSManager;
import com.zalvono.svslib.core.util.LogUtility;
import com.zalvono.svslib.core.util.SVSPkgVersionUtils;
import com.zalvono.svslib.core.util.SVSPrefUtils;
import com.zalvono.svslib.core.util.SVSStringUtilsKt;
import com.zalvono.svslib.core.util.SVSUtils;
import com.zalvono.svslib.ui.component.activity.SVSBaseActivity;
import com.zalvono.svslib.ui.utils.SVSSnackbarBuilderKt;
import com.zalvono.svslib.ui.utils.SVSUiUtils;
import com.zalvono.svslibx.log.SLog;
import com.zalvono.sylibx.login.model.LoginData;
import com.zalvono.sylib.pushutil.common.PushUtil;
import com.zalvono.sylibx.switchaccount.core.history.manager.ShareHistoryManager;
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Serves as the drawer's item listener and as the CameraAddHost that launches the camera-add
 * wizard, sending its result to onCameraAddResult.
 */
public class MainActivity extends SVSBaseActivity
        implements NavigationView.OnNavigationItemSelectedListener, CameraAddHost {

    /**
     * The single tag given to every fragment placed in R.id.container; getCurrentFragment finds
     * the visible page by this tag.
     */
    private final static String mFragmentTag = "fragments";
    /**
     * Group id for the login-history submenu items, whose item ids are their positions in
     * mHistoryRecords.
     */
    private static final int HISTORY_ITEM_ID_BASE = 0;
    DrawerLayout mDrawer;
    /**
     * Window in milliseconds (2 * 1000 = 2000) passed to DoubleBackToExit.
     */
    public static final int BACK_DELAY = 2 * 1000;
    /**
     * Menu item ids (0, 1, 2 …) of the history entries; onNavigationItemSelected uses membership
     * here to tell a history tap from a page tap.
     */
    private final List<Integer> mLoginHistoryIds = new ArrayList<>();
    private static final String TAG = MainActivity.class.getSimpleName();
    private LoginModel mModel;
    Toolbar mToolbar;
    NavigationView mNavigationView;
    /**
     * The drawer item chosen last, kept so its home-mode labels can be deselected when another
     * item is picked.
     */
    private MenuItem mPrevItem;
    private HomeModeManager.HomeModeDataChangedListener mCallbackListener = null;

    /**
     * Filled on the background thread in initHistory and read on the UI thread by item id, so an
     * id is an index into this list.
     */
    private List<HistoryRecord> mHistoryRecords = null;
    /**
     * Makes destroyControllers run its teardown only once, although both onPause and onDestroy
     * call it.
     */
    private boolean mIsDestroyed = false;
    private BroadcastReceiver mReceiver = null;
    private NotificationDataManager.NotificationDataInterface mNotiDataListner;
    /**
     * Registered as a field initializer so it exists before the activity starts, as the Activity
     * Result API requires.
     */
    private final ActivityResultLauncher<Intent> cameraAddLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onCameraAddResult
    );

    /**
     * The singletons held at construction; destroyControllers releases them only if they are still
     * the current instances, then drops both references.
     */
    private DownloadController mDownloadCtrl = DownloadController.getInstance();
    private SnapshotListViewController mSnapshotCtrl = SnapshotListViewController.getInstance();
    /**
     * Set by a PiP button tap that first sends the app home; the onUserLeaveHint that follows sees
     * it and finishes entering PiP.
     */
    private Boolean isPipModeClick = false;
    /**
     * True between onStop and the next onResume; onLeavePIPMode reads it to decide whether to end
     * the app.
     */
    private Boolean isActivityStopped = false;

    private final DetectCameraViewModel detectCameraController = new DetectCameraViewModel(this);
    private DetectNewCamPopupWindow popupWindow;
    /**
     * Each permission group is requested at most once per activity instance, because
     * requirePermissions runs again after every permission result.
     */
    private boolean hasRequestBLEPermission = false;
    private boolean hasRequestNotificationPermission = false;

    private OnBackPressedCallback mDrawerBackCallback; // for drawer only

    /**
     * Given BACK_DELAY and the wall clock; the back callback below asks it whether a press should
     * leave to the home screen.
     */
    private final DoubleBackToExit mDoubleBackToExit = new DoubleBackToExit(BACK_DELAY, System::currentTimeMillis);

    /**
     * Binds each drawer item id to its page class and caches one fragment instance per page in
     * static state, so instances outlive this activity until clearFragment runs.
     */
    public enum FragmentInfo {
        MULTIVIEW(R.id.nav_multiview, MultiViewFragment.class),
        CAMERA(R.id.nav_camera, CameraFragment.class),
        RECORDING(R.id.nav_recording_list, RecPageFragment.class),
        TIMELAPSE(R.id.nav_timeLapse_list, PageTimeLapseFragment.class),
        SNAPSHOT(R.id.nav_snapshots, SnapshotFragment.class),
        NOTIFICATION(R.id.nav_notification, NotificationFragment.class),
        HOMEMODE(R.id.nav_home_mode, HomeModeFragment.class),
        LICENSE(R.id.nav_licenses, LicenseFragment.class),;

        int mId;
        Class<?> mType;
        Fragment mFragment;

        FragmentInfo(int id, Class<?> type) {
            mId = id;
            mType = type;
        }

        /**
         * Creates the page by reflection on first use and caches it; if creation fails the error
         * is logged and null is returned, and the next call tries again.
         */
        Fragment getFragment() {
            if (mFragment == null) {
                try {
                    mFragment = (Fragment) mType.newInstance();
                } catch (InstantiationException e) {
                    LogUtility.e(TAG, "InstantiationException ", e);
                } catch (IllegalAccessException e) {
                    LogUtility.e(TAG, "IllegalAccessException ", e);
                }
            }
            return mFragment;
        }

        /**
         * Linear search over the eight pages; returns null for an id with no page, such as a
         * login-history item.
         */
        static FragmentInfo getById(int id) {
            for (FragmentInfo f : FragmentInfo.values()) {
                if (f.mId == id)
                    return f;
            }

            return null;
        }

        /**
         * Set all fragments null
         */
        static void clearFragment() {
            // After this, each getFragment call builds a new instance.
            for (FragmentInfo f : FragmentInfo.values()) {
                f.mFragment = null;
            }
        }

        /**
         * Decides from server version and user rights whether a drawer page may be shown; ids
         * without a rule, such as multiview or camera, always count as visible.
         */
        static boolean isFragmentVisible(int id) {
            if (id == R.id.nav_snapshots) {
                // Snapshots need the surveillance package at version 7.0.0 or later and the user's
                // snapshot-view right.
                return SVSPkgVersionUtils.INSTANCE.isSVSVersionAtLeast(7, 0, 0) && LoginModel.INSTANCE.getAllowSnapshotView();
            } else if (id == R.id.nav_notification) {
                // Notifications need admin rights or personal-notification support, a registered
                // main activity, and an available push service on that activity.
                return (SynoUtils.isUserAdmin() || SVSPkgVersionUtils.INSTANCE.isSupportPersonalNotification())
                        && SynoUtils.getMainActivity() != null
                        && PushUtil.checkPushServiceAvailable(SynoUtils.getMainActivity());
            } else if (id == R.id.nav_home_mode) {
                return SVSPkgVersionUtils.INSTANCE.isSupportHomeMode();
            } else if (id == R.id.nav_licenses) {
                // Licenses are shown only to admins and only where the server supports the license
                // web API.
                return SVSPkgVersionUtils.INSTANCE.isSupportLicenseWebapi() && SynoUtils.isUserAdmin();
            } else if (id == R.id.nav_timeLapse_list) {
                return SVSPkgVersionUtils.INSTANCE.isSupportTimeLapse();
            } else {
                return true;
            }
        }
    }

    /**
     * Fallback page when the stored start page is hidden or is the license page.
     */
    public static final FragmentInfo DEFAULT_FRAGMENT_INFO = FragmentInfo.MULTIVIEW;

    /**
     * Edge-to-edge drawing is switched on before super.onCreate; the navigation view's inset
     * listener below then pads for the system bars itself.
     */
    @Override
    protected void onCreate(Bundle savedState) {
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        super.onCreate(savedState);

        // Base back handler, always enabled; it runs only when no callback added later is enabled.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // When DoubleBackToExit allows it, the home screen is brought forward instead of
                // finishing, so the activity and its player state stay alive.
                if (mDoubleBackToExit.onBack()) {
                    startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    return;
                }
                // Otherwise the user is told to press back again to leave.
                Toast.makeText(MainActivity.this, com.zalvono.string.R.string.check_to_leave_toast, Toast.LENGTH_SHORT).show();
            }
        });

        // for drawer only
        mDrawerBackCallback = new OnBackPressedCallback(false) {
            // Enabled only while the drawer is open, so back then closes the drawer instead of
            // counting toward the exit.
            @Override
            public void handleOnBackPressed() {
                mDrawer.closeDrawer(GravityCompat.START);
            }
        };
        // Added after the exit callback; the dispatcher tries the latest enabled callback first,
        // so this one wins while the drawer is open.
        getOnBackPressedDispatcher().addCallback(this, mDrawerBackCallback);

        setContentView(R.layout.activity_main);
        mDrawer = findViewById(R.id.drawer_layout);
        mNavigationView = findViewById(R.id.nav_view);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // Due to Material Lib. Will set weight = 0.0f
        mNavigationView.post(() -> {
            // Runs after the menu views exist; history entries are the items whose action view
            // contains text_second_line.
            NavigationMenuView navigationMenuView = mNavigationView.findViewById(com.google.android.material.R.id.design_navigation_view);

            for (int i = 0; i < navigationMenuView.getChildCount(); i++) {
                View view = navigationMenuView.getChildAt(i);

                if (view instanceof NavigationMenuItemView) {
                    NavigationMenuItemView navigationMenuItemView = (NavigationMenuItemView) view;
                    if (navigationMenuItemView.findViewById(R.id.text_second_line) != null) {
                        AppCompatCheckedTextView textView = navigationMenuItemView.findViewById(com.google.android.material.R.id.design_menu_item_text);
                        if (textView != null) {
                            FrameLayout actionArea = navigationMenuItemView.findViewById(com.google.android.material.R.id.design_menu_item_action_area);
                            if (actionArea != null) {
                                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) actionArea.getLayoutParams();
                                // Weight 1 lets the two-line action area fill the row once the
                                // default title text view is removed.
                                layoutParams.weight = 1.0f;
                                actionArea.setLayoutParams(layoutParams);
                                navigationMenuItemView.removeView(textView);
                            }
                        }
                    }
                }
            }
        });

        // Only when a header is present, the drawer takes left, top and bottom padding from the
        // system bar and cutout insets and keeps its own right padding.
        if (mNavigationView.getHeaderView(0) != null) {
            ViewCompat.setOnApplyWindowInsetsListener(mNavigationView, (v, metrics) -> {
                Insets bar = metrics.getInsets(
                        WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
                v.setPadding(bar.left, bar.top, v.getPaddingRight(), bar.bottom);

                return metrics;
            });
        }

        // Registered before anything else because other code, such as
        // FragmentInfo.isFragmentVisible, reaches this activity through SynoUtils.getMainActivity.
        SynoUtils.setMainActivity(this);

        mModel = LoginModel.INSTANCE;
        // Runs before the login check so a notification tap from a logged-out state is sent to the
        // login portal with its extras.
        handleIntent(getIntent());
        // Without an initialised login model none of the setup below can run, so the activity
        // hands over to the login portal and finishes.
        if (!mModel.isInited()) {
            Intent loginIntent = new Intent(this, DScamLoginPortalActivity.class);
            SynoUtils.startActivityWithFlag(getTagName(), this, loginIntent);
            finish();
            return;
        }

        DebugUtility.setForceDisableWebSocket(DebugUtility.getDebugSetting(NewDebugUtility.FORCE_DISABLE_WEBSOCKET, false));

        // Must come after setContentView, since selectFragment looks up items in mNavigationView's
        // menu.
        selectStartFragment();

        initToolbar();
        initNavigation();
        initHistory();
        initDownloadController();
        initWebAPIData();

        CameraCapabilitiesUtil.prefetchCameraCapabilities();

        // Starts the permission chain: notification first on Android 13 and later, then Bluetooth
        // after the first result arrives.
        requirePermissions();

        // Runs once notification data is ready: camera data is fetched, new-camera detection
        // starts if the user may add cameras, and the launch intent is handled again so a pending
        // event can now be opened.
        OfflineNotificationDataManager.INSTANCE.addDataReadyListener(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                LogUtility.v("auto_play_notification", "Notification data ready");

                GlobalCameraDataFetcher.INSTANCE.fetchData(() -> {
                    LogUtility.v("auto_play_notification", "Camera data ready");
                    if (LoginModel.INSTANCE.getAllowCameraAddDelete()) {
                        initDetectSynoCamTasks();
                    }

                    LogUtility.v("auto_play_notification", "Handle intent.");
                    handleIntent(getIntent());
                }, false);

                // Clean finished listener
                OfflineNotificationDataManager.INSTANCE.removeDataReadyListener(this);
                return Unit.INSTANCE;
            }
        });

        // The PiP media-control receiver is kept only where PiP is available; onEnterPIPMode
        // registers it.
        if (PIPManager.isPIPModeAvailable()) {
            mReceiver = PIPManager.getActionReceiver();
        }
    }

    /**
     * Asks for at most one permission group per call; the result callback calls back here, which
     * moves on to the next group because the first flag is already set.
     */
    private void requirePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            final String[] permission = new String[]{Manifest.permission.POST_NOTIFICATIONS};
            // Request code 0 is the notification permission; it returns early so the Bluetooth
            // request waits for this result.
            if (!hasRequestNotificationPermission && !SVSUtils.INSTANCE.hasPermissions(permission)) {
                hasRequestNotificationPermission = true;
                requestPermissions(permission, 0);
                return;
            }
        }

        final String[] blePermissions = BleScanner.INSTANCE.getBluetoothPermissions();
        if (!hasRequestBLEPermission && !SVSUtils.INSTANCE.hasPermissions(blePermissions)) {
            hasRequestBLEPermission = true;
            // Request code 5 is the Bluetooth group; onRequestPermissionsResult starts camera
            // detection when this code comes back.
            requestPermissions(blePermissions, 5);
        }
    }

    private void initDownloadController() {
        mDownloadCtrl.setActivity(this);
        mDownloadCtrl.setDownloadHintPanel(findViewById(R.id.download_hint_panel));
    }

    private void initWebAPIData() {
        // The license menu item is refreshed each time auto-login data arrives, because it is
        // enabled only once CMS info is ready.
        AutoLoginManager.INSTANCE.addFetchDataListener(this::updateLicenseMenuItem);
        AutoLoginManager.INSTANCE.fetchData();
    }

    // for new synocam detection
    private void initDetectSynoCamTasks() {
        // Hide popup when Floating player is maximized
        detectCameraController.setDoBlockDetection(() -> {
            // Detection is held back while the floating player is maximized, so the new-camera
            // popup does not cover full-screen video.
            final NewFloatingPlayer player = FloatingPlayerManager.getFloatingPlayer();

            return player != null && player.isMaximize();
        });

        // Show popup window when finding new synocam(s)
        detectCameraController.setOnNewSynoCamDetectedListener((infos) -> {
            // Each batch of found cameras either refreshes the open popup or opens a new one.
            onNewCamMessage(infos);

            return Unit.INSTANCE;
        });

        launchDetectSynoCamTask();
    }

    // launch detect synocam(s) task after having some necessary permission and camera cur needs be added.
    private void launchDetectSynoCamTask() {
        final boolean hasAllPermissionGranted = BleScanner.INSTANCE.isAllBlePermissionGranted(this);
        final boolean isBleServiceEnabled = BleScanner.INSTANCE.isBleOnAndEnabled(this);

        // Bluetooth scanning is allowed only when every Bluetooth permission is granted and the
        // radio is on; the controller is told which case holds.
        detectCameraController.launchDetectSynoCamTask(hasAllPermissionGranted && isBleServiceEnabled);
    }

    /**
     * Launches through the launcher registered at construction so the wizard's result comes back
     * to onCameraAddResult.
     */
    @Override
    public void launchCameraAdd(Intent intent) {
        cameraAddLauncher.launch(intent);
    }

    /**
     * Cancelled or failed wizard runs are ignored; a successful run without data is logged and
     * dropped.
     */
    private void onCameraAddResult(ActivityResult activityResult) {
        if (activityResult.getResultCode() == Activity.RESULT_OK) {
            final Intent data = activityResult.getData();
            if (data == null) {
                SLog.INSTANCE.e(LogCategory.CamWizard, "Synocam wizard result with null extra data", null);
                return;
            }
            // Number of cameras the wizard added, 0 when absent; with 3, the newest 3 cameras are
            // loaded and the plural message is shown with "3".
            final int cameraAdded = data.getIntExtra("camera_add", 0);
            if (cameraAdded > 0) {
                CameraController.getInstance().loadNewestCameras(cameraAdded);
                SVSSnackbarBuilderKt.svsSnackbar(findViewById(android.R.id.content), (builder) -> {
                    // A count of exactly 1 picks the singular string, any other positive count the
                    // plural one.
                    final CharSequence msg = SVSStringUtilsKt.synoStr(cameraAdded == 1 ? R.string.camera_added : R.string.cameras_added, this, String.valueOf(cameraAdded));

                    builder.setMessage(msg.toString());

                    return null;
                }).show(Snackbar.LENGTH_SHORT);
            }
        }
    }

    /**
     * At most one popup exists; cancelling it clears popupWindow so the next detection creates a
     * fresh one.
     */
    private void onNewCamMessage(List<? extends SynoCamCandidate> camInfos) {
        if (popupWindow != null) {
            // if window exist, just update
            popupWindow.updateContent(camInfos);
        } else {
            // if window not exist, create it and show
            popupWindow = new DetectNewCamPopupWindow(this, camInfos);
            // Choosing a found camera switches to the camera page, then opens the add wizard with
            // that camera's data.
            popupWindow.setOnAddCamListener((isWireless, detectedCamInfo, detectedCamBLEInfo) -> {
                selectFragment(MainActivity.FragmentInfo.CAMERA);

                Intent intent = new Intent(this, CameraAddActivity.class);
                intent.putExtra("detected_cam_info", detectedCamInfo);
                intent.putExtra("is_wireless", isWireless);
                // Bluetooth data is attached only for a wireless camera that returned some.
                if (isWireless && detectedCamBLEInfo.length > 0) {
                    intent.putExtra("detected_cam_ble_info", detectedCamBLEInfo);
                }
                // FLAG_ACTIVITY_NO_USER_ACTION stops onUserLeaveHint from firing here as the
                // wizard opens, so it does not trigger automatic PiP.
                this.launchCameraAdd(intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION));
                return Unit.INSTANCE;
            });
            popupWindow.setOnCancelListener(() -> {
                popupWindow = null;
                return Unit.INSTANCE;
            });
            popupWindow.showPopupWindow();
        }
    }

    /**
     * The status bar is shown or hidden again on each orientation change.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        showHideStatusBar(config);
    }

    /**
     * Stops timeline playback of a running floating player; used when the activity stops.
     */
    private void pauseFloatingPlayer() {
        NewFloatingPlayer player = FloatingPlayerManager.getFloatingPlayer();
        if (player != null && player.isRunning()) {
            player.getTimelinePlayerManager().stop();
        }
    }

    /**
     * Playback is stopped and the stopped state noted, which onLeavePIPMode later reads.
     */
    @Override
    protected void onStop() {
        super.onStop();

        pauseFloatingPlayer();

        isActivityStopped = true;
    }

    /**
     * Dispatches on the new PiP state to the enter and leave handlers.
     */
    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration config) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, config);

        if (isInPictureInPictureMode) {
            onEnterPIPMode();
        } else {
            onLeavePIPMode();
        }
    }

    /**
     * Automatic entry, as from onUserLeaveHint, not from the PiP button.
     */
    public void enterPIPMode() {
        enterPIPMode(false);
    }

    /**
     * Computes the PiP aspect ratio and source rectangle from the floating player's surface, and
     * enters PiP only if that player is playing or the PiP button was tapped.
     */
    public void enterPIPMode(boolean isClickPIPButton) {
        // Trace for a button tap: first call with true sets the flag and goes home; the home move
        // fires onUserLeaveHint, which calls again with true, clears the flag here and falls
        // through to enter PiP.
        if (isPipModeClick) {
            isPipModeClick = false;
        } else if (isClickPIPButton) {
            isPipModeClick = true;
            startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return;
        }
        // On the multiview page with no floating player yet, the first available player on the
        // current page is started so PiP has video to show.
        if ((getCurrentFragment() instanceof MultiViewFragment)
                && !FloatingPlayerManager.isPlayerOpened()) {
                ((MultiViewFragment) getCurrentFragment()).playCurrentPageFirstAvailablePlayer(isClickPIPButton);
        }
        if (FloatingPlayerManager.isPlayerOpened()) {
            FloatingPlayerManager.INSTANCE.preparePIPMode();
            NewFloatingPlayer player = FloatingPlayerManager.getFloatingPlayer();
            // Only when the player's mode supports PiP.
            if (player != null && PIPManager.isPlayerModeSupportPiPMode()) {
                SynoPlayer synoPlayer = player.getTimelinePlayerManager().getSynoPlayer();
                if (synoPlayer.isPlaying() || isClickPIPButton) {
                    SurfaceView surfaceView = synoPlayer.getSurface();
                    int[] location = new int[2];

                    surfaceView.getLocationOnScreen(location);

                    // The source rectangle uses the surface's on-screen position and its real
                    // height; only the aspect ratio uses the clamped height.
                    int left = location[0];
                    int top = location[1];
                    int right = left + surfaceView.getWidth();
                    int width = surfaceView.getWidth();
                    int height;

                    // Keep the aspect ratio within the range allowed for picture-in-picture
                    if (surfaceView.getHeight() > 2.39f * width) {
                        // Android limits the PiP aspect ratio to between 1:2.39 and 2.39:1, so a
                        // tall surface is cut to 2.39 times its width.
                        height = (int) Math.floor(2.39f * width);
                    } else if (surfaceView.getHeight() < 0.41841f * width) {
                        // 0.41841 is about 1 / 2.39; a 1000-pixel-wide, 300-pixel-high surface
                        // gets height ceil(418.41) = 419, a ratio of 1000:419.
                        height = (int) Math.ceil(0.41841f * width);
                    } else {
                        height = surfaceView.getHeight();
                    }
                    // A surface not yet laid out would give a zero-sized ratio, so a fixed
                    // 1074:918 ratio is used.
                    if (width == 0 || height == 0) {
                        width = 1074;
                        height = 918;
                    }

                    // The last argument records whether PiP came from multiview, which
                    // onLeavePIPMode uses to restore the page.
                    PIPManager.enterPIPMode(this, new Rational(width, height),
                            new Rect(left, top, right, top + surfaceView.getHeight()),
                            getCurrentFragment() instanceof MultiViewFragment);
                    // Posted to the player's queue so the task is hidden from recents after the
                    // PiP switch has started.
                    player.post(()-> setExcludeFromRecents(true));
                }
            }
        }
    }

    /**
     * Called when the user leaves the app by choice; it finishes a button-started PiP, or enters
     * automatic PiP where it is available and switched on.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        if (isPipModeClick) {
            enterPIPMode(true);
        } else if (PIPManager.isPIPModeAvailable() && PIPManager.isEnableAutoPIPMode()) {
            enterPIPMode();
        }
    }

    /**
     * A new intent reaching the running activity, such as a notification tap, goes through the
     * same handling as the launch intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * After creation, shows up to two notices: the QuickConnect tunnel warning unless the user
     * chose not to be reminded, and a notice of an upcoming minimum server version.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The preference file and key share one name; "don't remind" stores false and later
        // launches skip the dialog.
        SharedPreferences pref = PrefUtils.getSharedPreferences("showQuickConnFromTunnelWarn");
        if (NetworkUtils.isQuickConnFromTunnel()
                && pref.getBoolean("showQuickConnFromTunnelWarn", true)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.str_login)
                    .setMessage(R.string.warn_quickconnect_tunnel)
                    .setPositiveButton(R.string.str_ok, null)
                    .setNegativeButton(R.string.dont_remind, (dialogInterface, i)
                            -> pref.edit().putBoolean("showQuickConnFromTunnelWarn", false).apply())
                    .create().show();
        }

        final UpcomingSvsMinVersionNotice upcomingVersionNotice = new UpcomingSvsMinVersionNotice(FirebaseManager.INSTANCE);
        final UpcomingSvsMinVersionDecision decision = upcomingVersionNotice.decide();
        // Only an Announce decision shows the dialog, naming the current and the upcoming minimum
        // versions; any other decision is only logged.
        if (decision instanceof UpcomingSvsMinVersionDecision.Announce) {
            final String currentVersion = SVSPrefUtils.INSTANCE.getSVSPkgBuildVersionString();
            final String upcomingVersion = ((UpcomingSvsMinVersionDecision.Announce) decision).getMinVersionName();
            new AlertDialog.Builder(this)
                .setMessage(SVSStringUtilsKt.synoStr(R.string.warn_svs_upcoming_min_version, this, currentVersion, upcomingVersion))
                .setPositiveButton(R.string.str_ok, null)
                .create().show();
        } else {
            LogUtility.d(TAG, "Upcoming SVS minimum notice stays quiet: " + decision);
        }
    }

    /**
     * Each registration here has a matching removal in onPause, so polling and listeners run only
     * while the activity is in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();

        isActivityStopped = false;

        HomeModeManager.getInstance().startPolling();

        // getNotiDataListener returns the same object every time, so onPause removes exactly this
        // listener.
        NotificationDataManager.Companion.getInstance().addDataListener(getNotiDataListener());

        // Queries the current unviewed count at once instead of waiting for the next change event.
        NotificationDataManager.Companion.getInstance().queryNotificationUnViewNum((count) -> {
            updateNotificationUnViewNum(count);
            return Unit.INSTANCE;
        });

        SynoUtils.setMainActivityOnForeground(true);
        SynoUtils.updateStatusBarVisibility(this);
    }

    /**
     * Creates the listener once and reuses it, since add and remove must receive the same
     * instance.
     */
    private NotificationDataManager.NotificationDataInterface getNotiDataListener() {
        if (mNotiDataListner == null) {
            mNotiDataListner = new NotificationDataManager.NotificationDataInterface() {
                @Override
                public void onUnViewNumChanged(int unViewNum) {
                   updateNotificationUnViewNum(unViewNum);
                }
            };
        }

        return mNotiDataListner;
    }

    /**
     * Sets the toolbar menu icon to its badge variant for any non-zero count, and writes the count
     * into the drawer's notification item, hiding it at zero.
     */
    private void updateNotificationUnViewNum(int unViewNum) {
        // update toolbar icon
        mToolbar.setNavigationIcon(unViewNum != 0 ? R.drawable.bt_navi_menu_noti : R.drawable.bt_navi_menu);

        // update nav menu icon
        MenuItem menuItem = mNavigationView.getMenu().findItem(R.id.nav_notification);
        final FrameLayout parent = ((FrameLayout) menuItem.getActionView());
        final TextView counter = parent.findViewById(R.id.nav_notification_unview_num);
        counter.setText(String.valueOf(unViewNum));
        counter.setVisibility(unViewNum == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Does nothing while the notification page is hidden; otherwise the header's snooze icon is
     * updated.
     */
    public void updateNotificationSnoozeIcon() {
        if (!FragmentInfo.isFragmentVisible(R.id.nav_notification)) {
            return;
        }

        // Posted to the main looper so the view change runs on the UI thread whichever thread
        // calls this.
        Handler handler1 = new Handler(Looper.getMainLooper());
        handler1.post(() -> {
            int pushEnableIconId;
            SrvNotificationDataManager mSrvNotificationDataManager = SrvNotificationDataManager.getInstance();
            // Push counts as active only when enabled, available on the server, and not muted;
            // then nav_snooze is shown, in every other case nav_snooze_on.
            if (SNSManager.isPushEnabled(false)
                    && mSrvNotificationDataManager.isSVSPushAvailable()
                    && !mSrvNotificationDataManager.getMuteData().isMute()) {
                pushEnableIconId = 0;
            } else {
                pushEnableIconId = 1;
            }
            ImageView snoozeImage = mNavigationView.getHeaderView(0).findViewById(R.id.nav_setting_notification_img);
            snoozeImage.setImageResource(pushEnableIconId != 0 ? R.drawable.nav_snooze_on : R.drawable.nav_snooze);
        });
    }

    /**
     * On entering PiP: resize listeners are attached, the media-control receiver is registered,
     * the floating player goes full screen and is resized after layout, and the PiP flag is set.
     */
    private void onEnterPIPMode() {
        setPlayerAdjustListener();

        // From Android 13 the receiver is registered as not exported, so only this app's own
        // broadcasts reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, new IntentFilter("media_control"), android.content.Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, new IntentFilter("media_control"));
        }

        // Without a floating player only the listener and receiver steps take effect.
        NewFloatingPlayer player = FloatingPlayerManager.getFloatingPlayer();

        if (player == null) {
            return;
        }

        player.flashToFullScreenMaximize();
        player.post(player::adjustPlayerSize);

        // Audio focus is updated only when the player is not muted.
        if (!SVSPrefUtils.INSTANCE.getPlayerMute()){
            player.updateAudioFocus(false);
        }
        PIPManager.setWasInPIPMode(true);
    }

    /**
     * Undoes onEnterPIPMode and, for PiP started from multiview, restores the camera and the page
     * that held it.
     */
    private void onLeavePIPMode() {
        setExcludeFromRecents(false);
        // Unregistering a receiver that was never registered throws IllegalArgumentException,
        // which is logged and ignored.
        try {
            unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
            LogUtility.e(TAG, "LeavePIPMode with illegalArgumentException ", e);
        }
        clearPlayerAdjustListener();

        NewFloatingPlayer player = FloatingPlayerManager.getFloatingPlayer();

        // The multiview page is sent to calculateCameraPage, which gives -1 when PiP held no
        // camera.
        if (PIPManager.isOpenedFromMultiView()) {
            if (player != null) {
                CamModel currentCam = PIPManager.getCurrentCamera();
                player.setCameraToRestore(currentCam);
            }
            ((MultiViewFragment) getCurrentFragment()).targetPage = calculateCameraPage();
        }

        // PiP data is cleared only after the camera and page have been read from it.
        PIPManager.resetPIPData();

        // If the activity is already stopped when PiP ends, the whole task is finished and the
        // process exits.
        if (isActivityStopped) {
            finishAffinity();
            System.exit(0);
        }
    }

    /**
     * Page index of the PiP camera in the multiview grid, or -1 when no camera is recorded;
     * assumes the current fragment is the multiview page.
     */
    private int calculateCameraPage() {
        CamModel currentCamera = PIPManager.getCurrentCamera();
        if (currentCamera != null) {
            return ((MultiViewFragment) getCurrentFragment()).calculatePageOfCamId(currentCamera.getId());
        }
        return -1;
    }

    /**
     * Applies the flag to each of the app's tasks; hidden while in PiP, shown again on leaving.
     */
    private void setExcludeFromRecents(boolean isExcludeFromRecents) {
        ActivityManager am = (ActivityManager) SVSManager.INSTANCE.getContext().getSystemService(
                Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.AppTask> tasks = am.getAppTasks();
            if (tasks != null && tasks.size() > 0) {
                for (int i = 0; i < tasks.size(); i++) {
                    tasks.get(i).setExcludeFromRecents(isExcludeFromRecents);
                }
            }
        }
    }

    /**
     * Hooks the floating player's resize handling while in PiP; a no-op when no player is open.
     */
    private void setPlayerAdjustListener() {
        if (FloatingPlayerManager.isPlayerOpened()) {
            FloatingPlayerManager.getFloatingPlayer().setupAdjustListener();
        }
    }

    /**
     * Counterpart of setPlayerAdjustListener, used on leaving PiP.
     */
    private void clearPlayerAdjustListener() {
        if (FloatingPlayerManager.isPlayerOpened()) {
            FloatingPlayerManager.getFloatingPlayer().cleanupAdjustListener();
        }
    }

    /**
     * Stops the work started in onResume; when the activity is finishing, controllers are torn
     * down here already instead of waiting for onDestroy.
     */
    @Override
    protected void onPause() {
        super.onPause();

        HomeModeManager.getInstance().stopPolling();
        NotificationDataManager.Companion.getInstance().removeDataListener(getNotiDataListener());

        SynoUtils.setMainActivityOnForeground(false);
        if (this.isFinishing()) {
            destroyControllers();
        }
    }

    /**
     * The destroyControllers flag makes this a no-op if onPause already tore down; the
     * main-activity reference is then cleared.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        destroyControllers();
        SynoUtils.setMainActivity(null);
    }

    /**
     * Handles no options item, so the selection falls through to other handlers.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    /**
     * Handles only the notification action; other intents are ignored.
     */
    private void handleIntent(Intent intent) {
        if (Definition.ACTION_NOTIFICATION.equals(intent.getAction())) {
            // A floating player opened from multiview is closed before the notification page
            // opens.
            if (FloatingPlayerManager.getFloatingPlayer() != null && FloatingPlayerManager.getFloatingPlayer().isOpenFromMultiView()) {
                FloatingPlayerManager.INSTANCE.close();
            }
            // The event id is read as an int and widened to long; the default 0 means no event to
            // open.
            long eventId = intent.getIntExtra("event_id", 0);
            // When logged in, the notification page is selected and, for a positive id, the
            // matching event is triggered on that page.
            if (mModel.isInited()) {
                LogUtility.v("auto_play_notification", "Is open notification, id = " + eventId);

                selectFragment(FragmentInfo.NOTIFICATION);
                if (eventId > 0) {
                    Fragment f = FragmentInfo.NOTIFICATION.getFragment();
                    LogUtility.v("auto_play_notification", "noti fragment is " + f);
                    if (f != null) {
                        ((NotificationFragment) f).triggerEventById(eventId);
                    }
                }
            } else {
                // When logged out, the intent's extras go to the login portal under the
                // "login_redirect" action and this activity finishes.
                Intent loginIntent = new Intent(this, DScamLoginPortalActivity.class);
                loginIntent.setAction("login_redirect");
                loginIntent.putExtras(intent.getExtras());
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                SynoUtils.startActivityWithFlag(getTagName(), this, loginIntent);
                finish();
            }
        }
    }

    /**
     * History items ask for re-login; page items update the home-mode label state, record the
     * chosen page and close the drawer, and onDrawerClosed then swaps the fragment.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // History item ids are list positions, so the id indexes mHistoryRecords directly.
        if (mLoginHistoryIds.contains(item.getItemId())) {
            reLoginWithConfirm(this, mHistoryRecords.get(item.getItemId()));
        } else {
            // The home-mode in/out labels carry the selected state of their item, so the previous
            // home-mode item's labels are deselected first.
            if (mPrevItem != null && R.id.nav_home_mode == mPrevItem.getItemId()) {
                mPrevItem.getActionView().findViewById(R.id.nav_home_mode_in).setSelected(false);
                mPrevItem.getActionView().findViewById(R.id.nav_home_mode_out).setSelected(false);
            }

            if (item.getItemId() == R.id.nav_home_mode) {
                item.getActionView().findViewById(R.id.nav_home_mode_in).setSelected(true);
                item.getActionView().findViewById(R.id.nav_home_mode_out).setSelected(true);
            }

            // Only records the choice; selectFragment calls this too, so a menu-only update never
            // swaps fragments twice.
            mSelectedFragmentInfo = FragmentInfo.getById(item.getItemId());
            mPrevItem = item;

            mDrawer.closeDrawer(GravityCompat.START);
        }

        // Returning true shows the item as checked.
        return true;
    }

    /**
     * Clears cached group, CMS and recording list data during teardown so a later login starts
     * empty.
     */
    private void resetModelData() {
        GroupListModel.getInstance().resetGroupMap();
        CmsListModel.getInstance().resetCMSInfo();
        RecPageDataManager.getInstance().resetRecList();
    }

    /**
     * Page chosen in the drawer, shown by onDrawerClosed once the drawer finishes closing.
     */
    private FragmentInfo mSelectedFragmentInfo;

    private void initToolbar() {
        setSupportActionBar(mToolbar);

        // The toggle keeps the toolbar icon in step with the drawer; 0 and 0 are the accessibility
        // string ids.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, mDrawer, mToolbar, 0, 0);
        toggle.getDrawerArrowDrawable().setColor(getResources().getColor(R.color.tool_bar_icon));
        mDrawer.addDrawerListener(toggle);
        // Drawer events drive the back callback, home-mode updates, the snooze icon, the status
        // bar style and the delayed fragment swap.
        mDrawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                // Back now closes the drawer.
                mDrawerBackCallback.setEnabled(true);

                // Home-mode status listening only runs while the drawer is open; onDrawerClosed
                // removes the same cached callback.
                HomeModeManager.getInstance().addStatusChangedListener(getRefreshDataCallback());
                SynoUtils.checkNotificationStatus();
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                updateHomeModeTitle();
                updateNotificationSnoozeIcon();

                // Dark status bar while the drawer moves; once it settles, the style follows the
                // current page and drawer state.
                if (newState == DrawerLayout.STATE_DRAGGING || newState == DrawerLayout.STATE_SETTLING) {
                    updateStatusBarStyle(true);
                } else {
                    updateStatusBarStyle();
                }
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                mDrawerBackCallback.setEnabled(false);

                // Reopening the notification page, if already added, reloads its list before
                // selectFragment, which would skip an added fragment.
                if (FragmentInfo.NOTIFICATION == mSelectedFragmentInfo && FragmentInfo.NOTIFICATION.getFragment().isAdded()) {
                    ((NotificationFragment) (FragmentInfo.NOTIFICATION.getFragment())).reloadList();
                }

                // This performs the swap for the page chosen in onNavigationItemSelected.
                selectFragment(mSelectedFragmentInfo);
                HomeModeManager.getInstance().removeStatusChangedListener(getRefreshDataCallback());
            }
        });
        toggle.syncState();
    }

    /**
     * Fills the drawer header with the current address and account, empty when no login data
     * exists, and wires header taps to settings screens.
     */
    private void initNavigation() {
        View headerView = mNavigationView.getHeaderView(0);
        TextView nav_title = headerView.findViewById(R.id.nav_title);
        TextView nav_address = headerView.findViewById(R.id.nav_address);
        View nav_setting_notification = headerView.findViewById(R.id.nav_setting_notification);

        SVSPrefUtils prefUtils = SVSPrefUtils.INSTANCE;
        LoginData loginData = prefUtils.getCurrentLoginData(App.getContext());
        String address = loginData != null ? loginData.getUserInputAddress() : "";
        String account = loginData != null ? loginData.getAccount() : "";
        nav_address.setText(address);
        nav_title.setText(account);

        // The notification-settings button closes an open drawer before opening its screen.
        nav_setting_notification.setOnClickListener(v -> {
            if (mDrawer.isDrawerOpen(GravityCompat.START)) {
                mDrawer.closeDrawer(GravityCompat.START);
            }

            Intent notiSetting = new Intent(this, NotificationSettingsActivity.class);
            SynoUtils.startActivityWithFlag(getTagName(), this, notiSetting);
        });

        headerView.setOnClickListener(v -> {
            if (mDrawer.isDrawerOpen(GravityCompat.START)) {
                mDrawer.closeDrawer(GravityCompat.START);
            }

            Intent settings = new Intent(this, SettingsActivity.class);
            SynoUtils.startActivityWithFlag(getTagName(), this, settings);
        });

        // The item listener is set last, after visibility is applied.
        updateDrawerItemVisible();
        mNavigationView.setNavigationItemSelectedListener(this);
    }

    /**
     * Applies FragmentInfo.isFragmentVisible to the header and menu: snapshots, notifications and
     * licenses are shown or hidden, home mode and time-lapse are only ever made visible.
     */
    private void updateDrawerItemVisible() {
        View headerView = mNavigationView.getHeaderView(0);

        Menu menu = mNavigationView.getMenu();

        headerView.findViewById(R.id.nav_setting_notification).setVisibility(
                FragmentInfo.isFragmentVisible(R.id.nav_notification) ? View.VISIBLE : View.GONE);
        menu.findItem(R.id.nav_snapshots).setVisible(FragmentInfo.isFragmentVisible(R.id.nav_snapshots));
        menu.findItem(R.id.nav_notification).setVisible(FragmentInfo.isFragmentVisible(R.id.nav_notification));
        menu.findItem(R.id.nav_licenses).setVisible(FragmentInfo.isFragmentVisible(R.id.nav_licenses));
        updateLicenseMenuItem();

        // Showing home mode also starts home-mode polling.
        if (FragmentInfo.isFragmentVisible(R.id.nav_home_mode)) {
            HomeModeManager.getInstance().startPolling();
            MenuItem home = menu.findItem(R.id.nav_home_mode);
            home.setVisible(true);
        }

        if (FragmentInfo.isFragmentVisible(R.id.nav_timeLapse_list)) {
            MenuItem timeLapse = menu.findItem(R.id.nav_timeLapse_list);
            timeLapse.setVisible(true);
        }
    }

    /**
     * The license item is enabled, item and text alike, only once CMS info is ready; it is left
     * alone while hidden.
     */
    private void updateLicenseMenuItem() {
        if (!FragmentInfo.isFragmentVisible(R.id.nav_licenses)) {
            return;
        }

        MenuItem menuItem = mNavigationView.getMenu().findItem(R.id.nav_licenses);
        if (CmsListModel.getInstance().isCmsInfoReady()) {
            SynoUtils.setMenuItemEnabled(menuItem, true);
            SynoUtils.setMenuTextEnabled(menuItem, true);
        } else {
            SynoUtils.setMenuItemEnabled(menuItem, false);
            SynoUtils.setMenuTextEnabled(menuItem, false);
        }
    }

    /**
     * Reads login history on a background thread and rebuilds the history submenu on the UI
     * thread, marking the entry that matches the current login.
     */
    public void initHistory() {
        MenuItem menuItem = mNavigationView.getMenu().findItem(R.id.nav_history);
        Menu subMenu = menuItem.getSubMenu();

        ShareHistoryManager historyMgr = ShareHistoryManager.getInstance(getApplicationContext());

        //  MenuItem-Title
        SpannableString styledTitle = new SpannableString(menuItem.getTitle());
        styledTitle.setSpan(new TextAppearanceSpan(this, R.style.DScam_NavigationTitle),
                0, styledTitle.length(), 0);
        menuItem.setTitle(styledTitle);

        // History reading stays off the UI thread; mHistoryRecords is read only inside the
        // runOnUiThread block, after it has been set.
        new Thread(() -> {
            mHistoryRecords = historyMgr.getAllHistory();
            runOnUiThread(() -> {
                LoginData loginData = SVSPrefUtils.INSTANCE.getCurrentLoginData(this);
                String address = loginData != null ? loginData.getUserInputAddress() : "";
                String account = loginData != null ? loginData.getAccount() : "";
                boolean isHttps = loginData != null ? loginData.isHttps() : false;
                // The stored address is reduced to its host form before comparison with the
                // history records.
                address = SynoUtils.getOriginalHost(address);
                // Rebuilding starts from an empty submenu.
                subMenu.clear();
                int index = 0;
                for (HistoryRecord record : mHistoryRecords) {
                    // Item id and order both equal the index: the third record gets id 2 and
                    // points to mHistoryRecords.get(2).
                    MenuItem item = subMenu.add(HISTORY_ITEM_ID_BASE, index, index, "");
                    item.setActionView(R.layout.login_history_latest);
                    TextView second_line = item.getActionView().findViewById(R.id.text_second_line);
                    second_line.setText(record.getAccount()
                            + (record.isHttps() ? " (" + getString(com.zalvono.sylibx.switchaccount.core.R.string.str_encrypted_connection) + ")" : ""));
                    TextView first_line = item.getActionView().findViewById(R.id.text_first_line);
                    first_line.setText(record.getUserInputAddress());
                    // The current login must match on address, HTTPS flag and account; that entry
                    // is disabled and shows the logged-in mark.
                    if (record.getUserInputAddress().equals(address) && record.isHttps() == isHttps && record.getAccount().equals(account)) {
                        item.setEnabled(false);
                        item.getActionView().findViewById(R.id.image_logged_in).setVisibility(View.VISIBLE);
                    }
                    // Adds the index to mLoginHistoryIds so taps on this item are routed to
                    // re-login.
                    mLoginHistoryIds.add(index);
                    index++;
                }
            });
        }).start();
    }

    /**
     * Chooses the first page from preferences by enum ordinal and sets the toolbar title from it.
     */
    private void selectStartFragment() {
        int idx = PrefUtils.getStartFragmentIdx();
        FragmentInfo fi;
        // A start index of -1 means resume the page selected last.
        if (idx == -1)
            fi = FragmentInfo.values()[PrefUtils.getLastSelectFragmentIdx()];
        else
            fi = FragmentInfo.values()[PrefUtils.getStartFragmentIdx()];
        // Hidden pages and the license page are never opened at start; multiview is used instead.
        if (!FragmentInfo.isFragmentVisible(fi.mId) || (fi.mId == R.id.nav_licenses)) {
            fi = DEFAULT_FRAGMENT_INFO;
        }
        selectFragment(fi);
        // Pages that are not BaseFragment are treated as the time-lapse page to read the title.
        if (fi.getFragment() instanceof BaseFragment)
            updateTitle(((BaseFragment) fi.getFragment()).getTitle());
        else
            updateTitle(((PageTimeLapseFragment) fi.getFragment()).getTitle());
    }

    /**
     * Makes the page current: updates drawer selection, swaps the fragment, and saves its ordinal
     * as the last selected page.
     */
    public void selectFragment(FragmentInfo fi) {
        int id = fi.mId;
        MenuItem menuItem = mNavigationView.getMenu().findItem(id);
        // Returns without change when the menu has no item for this page.
        if (menuItem == null)
            return;
        // Runs the same bookkeeping as a user tap, so mSelectedFragmentInfo and mPrevItem stay in
        // step.
        onNavigationItemSelected(menuItem);
        mNavigationView.setCheckedItem(id);

        // A page that failed to instantiate is not placed in the container.
        Fragment f = fi.getFragment();
        if (f != null)
            replaceFragment(f);

        // Saved by ordinal, the index selectStartFragment reads back.
        PrefUtils.setLastSelectedFragment(fi.ordinal());

        LogUtility.d(TAG, "selectFragment = " + f.getClass().getName() + "@" + System.identityHashCode(f));
    }

    /**
     * Shows the "in" or "out" home-mode label per current state; both are hidden when no
     * customized setting is on.
     */
    private void updateHomeModeTitle() {
        FrameLayout actionView = (FrameLayout) mNavigationView.getMenu().findItem(R.id.nav_home_mode).getActionView();

        TextView modeIn = actionView.findViewById(R.id.nav_home_mode_in);
        TextView modeOut = actionView.findViewById(R.id.nav_home_mode_out);

        if (HomeModeManager.getInstance().isHomeModeIn()) {
            modeIn.setVisibility(View.VISIBLE);
            modeOut.setVisibility(View.INVISIBLE);
        } else {
            modeIn.setVisibility(View.INVISIBLE);
            modeOut.setVisibility(View.VISIBLE);
        }

        if (!HomeModeManager.getInstance().isAnyCustomizedSettingEnabled()) {
            modeIn.setVisibility(View.INVISIBLE);
            modeOut.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Caches one method reference, since each evaluation of this::updateHomeModeTitle makes a new
     * object and removal must match the added one.
     */
    private HomeModeManager.HomeModeDataChangedListener getRefreshDataCallback() {
        if (mCallbackListener == null) {
            mCallbackListener = this::updateHomeModeTitle;
        }

        return mCallbackListener;
    }

    /**
     * Asks for confirmation, with a download warning when downloads are pending, then logs in
     * again with the chosen history record.
     */
    private void reLoginWithConfirm(final Context context, HistoryRecord record) {
        // confirm block
        int message = R.string.str_confirm_logout;
        // Any pending download switches the message to the download warning.
        if (!DownloadController.getInstance().isEmpty()) {
            message = R.string.download_hint_before_logout;
        }
        if (mDrawer.isDrawerOpen(GravityCompat.START)) {
            mDrawer.closeDrawer(GravityCompat.START);
        }
        // Only the yes button starts re-login; cancel just closes the dialog.
        new AlertDialog.Builder(context)
                .setTitle(com.zalvono.string.R.string.logout_title)
                .setMessage(message)
                .setPositiveButton(R.string.str_yes, (dlg, i) -> {
                    SynoUtils.reLogin(this, record.toLoginData());
                })
                .setNegativeButton(R.string.str_cancel, null)
                .show();
    }

    /**
     * Swaps in a fragment under the shared tag unless it is already added.
     */
    public void replaceFragment(Fragment f) {
        FragmentManager mgr = getSupportFragmentManager();
        if (mgr != null && true != f.isAdded()) {
            // Committing after state is saved throws IllegalStateException, so the swap is skipped
            // and logged.
            if (!mgr.isDestroyed() && !mgr.isStateSaved()) {
                // Moving to multiview first closes the floating player.
                if (f instanceof MultiViewFragment) {
                    FloatingPlayerManager.INSTANCE.close();
                }
                mgr.beginTransaction()
                        .replace(R.id.container, f, mFragmentTag)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .commit();
            } else {
                LogUtility.d(TAG, "Try to replace fragment when fragManager is not valid.");
            }
        }
    }

    public void updateTitle(String str) {
        mToolbar.setTitle(str);
    }

    public void updateSubTitle(CharSequence strSubtitle) {
        mToolbar.setSubtitle(strSubtitle);
    }

    /**
     * Multiview uses the dark palette for toolbar, drawer background and navigation bar; other
     * pages use the light one.
     */
    public void updateToolbarStyle() {
        boolean isDarkTheme = getCurrentFragment() instanceof MultiViewFragment;

        int colorBg = SynoUtils.getColor(isDarkTheme ? R.color.tool_bar_bg_dark : R.color.tool_bar_bg);
        int colorTitle = SynoUtils.getColor(isDarkTheme ? R.color.tool_bar_title_dark : R.color.tool_bar_title);

        mDrawer.setBackgroundColor(colorBg);
        mToolbar.setTitleTextColor(colorTitle);
        mToolbar.setSubtitleTextColor(colorTitle);
        mToolbar.setBackgroundColor(colorBg);

        // navigation icons
        Window window = getWindow();
        // With a dark background the navigation bar icons are made light, and dark otherwise.
        window.setNavigationBarColor(colorBg);
        new WindowInsetsControllerCompat(window, window.getDecorView())
                .setAppearanceLightNavigationBars(!isDarkTheme);
    }

    /**
     * Dark when the page is multiview or the drawer is open.
     */
    public void updateStatusBarStyle() {
        boolean isDarkTheme = getCurrentFragment() instanceof MultiViewFragment || mDrawer.isDrawerOpen(GravityCompat.START);

        updateStatusBarStyle(isDarkTheme);
    }

    /**
     * Sets the status bar colour and the light-status-bar flag that picks icon colour.
     */
    public void updateStatusBarStyle(boolean isDarkTheme) {
        int colorBg = SynoUtils.getColor(isDarkTheme ? R.color.tool_bar_bg_dark : R.color.tool_bar_bg);

        // status bar parameters
        int systemUIVisibility = getWindow().getDecorView().getSystemUiVisibility();
        // XOR with 0xFFFFFFFF gives the flag's complement, so dark mode clears only
        // LIGHT_STATUS_BAR and light mode sets it for dark icons.
        systemUIVisibility = isDarkTheme
                ? systemUIVisibility & (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR ^ 0xFFFFFFFF)
                : systemUIVisibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;

        // status bar style
        getWindow().setStatusBarColor(colorBg);
        getWindow().getDecorView().setSystemUiVisibility(systemUIVisibility);
    }

    /**
     * The fragment placed under the shared tag, or null when none is placed.
     */
    public Fragment getCurrentFragment() {
        if (null != getSupportFragmentManager()) {
            return getSupportFragmentManager().findFragmentByTag(mFragmentTag);
        } else {
            return null;
        }
    }

    /**
     * Every permission result calls requirePermissions, which asks for the next ungranted group; a
     * Bluetooth result (code 5) also retries camera detection.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] releases) {
        super.onRequestPermissionsResult(requestCode, permissions, releases);

        requirePermissions();

        if (5 == requestCode) {
            launchDetectSynoCamTask();
        }
    }

    /**
     * Phones only: portrait shows the status bar and landscape hides it; tablets keep it as it is.
     */
    private void showHideStatusBar(Configuration newConfig) {
        if (SVSUiUtils.INSTANCE.isTablet()) return;

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // exit fullscreen
            SynoUtils.setStatusBarVisibility(this, true);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // enter fullscreen
            SynoUtils.setStatusBarVisibility(this, false);
        }
    }

    /**
     * Tears down shared state once, from onPause while finishing or from onDestroy.
     */
    private void destroyControllers() {
        if (mIsDestroyed) {
            return;
        }
        mIsDestroyed = true;
        // Each controller is released only if it is still the current singleton instance.
        if (mSnapshotCtrl == SnapshotListViewController.getInstance()) {
            mSnapshotCtrl.release();
        }
        if (mDownloadCtrl == DownloadController.getInstance()) {
            DownloadController.release();
        }
        mSnapshotCtrl = null;
        mDownloadCtrl = null;

        // The floating player is closed and home-mode polling stopped before cached data and
        // fragments are cleared.
        FloatingPlayerManager.INSTANCE.close();
        LogUtility.d(TAG, "App has been killed");
        HomeModeManager.getInstance().stopPolling();
        resetModelData();
        // Clearing the cached fragments makes the next activity build fresh pages.
        FragmentInfo.clearFragment();
    }

    /**
     * Does not call super, so nothing is written to the bundle.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
    }

    /**
     * Created lazily by getActionMode and reused for each edit session.
     */
    private ActionModeEdit mActionModeEdit;

    /**
     * The event list's edit action mode, made once; EventListView starts it and refreshes its
     * count through mSelectModeAdapter.
     */
    public ActionModeEdit getActionMode() {
        // One instance serves each edit session.
        if (mActionModeEdit == null) {
            mActionModeEdit = new ActionModeEdit();
        }
        return mActionModeEdit;
    }

    /**
     * Edit mode of the event list: its spinner shows how many events are selected and selects all
     * or none; its items delete, lock or unlock the selected events (when the user may); leaving
     * the mode clears the selection.
     */
    public class ActionModeEdit implements androidx.appcompat.view.ActionMode.Callback {
        /**
         * Public so the event list can refresh the spinner's count text.
         */
        public android.widget.ArrayAdapter<String> mSelectModeAdapter;

        /**
         * Returns the first EventListFragment among the attached fragments, or null when none is
         * attached.
         */
        private com.zalvono.dscam.fragments.EventListFragment getEventListFragment() {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof com.zalvono.dscam.fragments.EventListFragment) {
                    return (com.zalvono.dscam.fragments.EventListFragment) fragment;
                }
            }
            return null;
        }

        /**
         * The fragment's list view, or null when no event list fragment is attached.
         */
        private com.zalvono.dscam.views.EventListView getEventListView() {
            com.zalvono.dscam.fragments.EventListFragment fragment = getEventListFragment();
            return fragment == null ? null : fragment.mEventListView;
        }

        /**
         * Builds the select-all spinner as the mode's custom view and inflates the recording
         * actions, without download.
         */
        @Override
        public boolean onCreateActionMode(androidx.appcompat.view.ActionMode mode, Menu menu) {
            // Row 0 is "select all" and row 1 "deselect all"; onItemSelected relies on this order.
            mSelectModeAdapter = new android.widget.ArrayAdapter<String>(MainActivity.this,
                    android.R.layout.simple_spinner_item,
                    new String[]{getString(R.string.str_select_all), getString(R.string.str_deselect_all)}) {
                @Override
                public View getView(int position, View convertView, android.view.ViewGroup parent) {
                    // The closed spinner shows the selected count, whatever the chosen row.
                    TextView tv = (TextView) super.getView(position, convertView, parent);
                    com.zalvono.dscam.views.EventListView list = getEventListView();
                    // With no list, the count is 0 and the "no item" text shows.
                    int count = list == null ? 0 : list.getSelections().length;
                    if (count == 0) {
                        tv.setText(R.string.str_no_item);
                    } else {
                        // With 3 events selected, the format string is filled with 3.
                        tv.setText(String.format(java.util.Locale.getDefault(), getString(R.string.str_num_of_selected_item), count));
                    }
                    return tv;
                }
            };
            // The dropdown shows the two plain rows; only the closed view is replaced by the
            // count.
            mSelectModeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            android.widget.Spinner spinner = new android.widget.Spinner(MainActivity.this);
            spinner.setAdapter(mSelectModeAdapter);
            spinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
                // The spinner reports its first row once on showing; only later reports are choices.
                private boolean shown = false;

                @Override
                public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                    com.zalvono.dscam.fragments.EventListFragment fragment = getEventListFragment();
                    if (!shown) {
                        shown = true;
                    } else if (fragment != null) {
                        if (position == 0) {
                            fragment.selectAll();
                        } else {
                            fragment.selectNone();
                        }
                        // Redraws the closed spinner so the count matches the new selection.
                        mSelectModeAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onNothingSelected(android.widget.AdapterView<?> parent) {
                }
            });
            mode.setCustomView(spinner);
            // Starts from the recording action menu; download is always removed.
            mode.getMenuInflater().inflate(R.menu.menu_rec_action, menu);
            menu.removeItem(R.id.menu_item_download);
            // Without delete rights, delete, lock and unlock are removed too, leaving only the
            // spinner.
            if (!com.zalvono.dscam.misc.Common.blCanDeleteEvent) {
                menu.removeItem(R.id.menu_item_delete);
                menu.removeItem(R.id.menu_item_lock);
                menu.removeItem(R.id.menu_item_unlock);
            }
            return true;
        }

        /**
         * The menu never changes after creation, so false is returned.
         */
        @Override
        public boolean onPrepareActionMode(androidx.appcompat.view.ActionMode mode, Menu menu) {
            return false;
        }

        /**
         * Routes delete, lock and unlock to the event list; returns false when no list is attached
         * or the item is unknown.
         */
        @Override
        public boolean onActionItemClicked(androidx.appcompat.view.ActionMode mode, MenuItem item) {
            com.zalvono.dscam.fragments.EventListFragment fragment = getEventListFragment();
            if (fragment == null) {
                return false;
            }
            int id = item.getItemId();
            if (id == R.id.menu_item_delete) {
                fragment.deleteSelectedEvents();
            } else if (id == R.id.menu_item_lock) {
                fragment.lockUnlockSelectedEvents(true);
            } else if (id == R.id.menu_item_unlock) {
                fragment.lockUnlockSelectedEvents(false);
            } else {
                return false;
            }
            return true;
        }

        /**
         * Leaving the mode clears the list's selection so the next session starts empty.
         */
        @Override
        public void onDestroyActionMode(androidx.appcompat.view.ActionMode mode) {
            com.zalvono.dscam.views.EventListView list = getEventListView();
            if (list != null) {
                list.clearSelection();
            }
        }
    }
}
