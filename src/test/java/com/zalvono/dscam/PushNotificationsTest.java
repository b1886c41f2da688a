package com.zalvono.dscam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.zalvono.dscam.activities.MainActivity;
import com.zalvono.dscam.activities.NotificationFilterActivity;
import com.zalvono.dscam.activities.NotificationMuteScheduleActivity;
import com.zalvono.dscam.activities.NotificationSettingsActivity;
import com.zalvono.dscam.camera.add.wireless.SynoWifiCamAddActivity;
import com.zalvono.dscam.cameraadd.CameraAddActivity;
import com.zalvono.dscam.fragments.NotificationFragment;
import com.zalvono.dscam.models.FloatingPlayerManager;
import com.zalvono.dscam.models.NotificationFilterModel;
import com.zalvono.dscam.models.SimpleSynoCamCandidate;
import com.zalvono.dscam.services.TaskIntentService;
import com.zalvono.dscam.sns.EncryptionManager;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.dscam.utils.encryption.EncryptionDao;
import com.zalvono.dscam.utils.encryption.EncryptionDatabase;
import com.zalvono.dscam.utils.encryption.EncryptionProfile;
import com.zalvono.sylib.pushutil.global.internal.FcmService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.DefaultContextExtKt;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import kotlin.Unit;

import stub.camera.WifiCameraStandIn;
import stub.nas.EncryptionApis;
import stub.nas.NasStandIn;
import stub.relay.RelayStandIn;

/** Push notifications: pairing with the relay, the notification page, settings on the NAS, an incoming push. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PushNotificationsTest.PlayServicesPresent.class, PushNotificationsTest.FcmToken.class})
public class PushNotificationsTest {
    // The token that every shadowed getToken call returns, so each run pairs with the same value.
    static final String FCM_TOKEN = "fcm-token-of-this-phone";

    /** The phone has Play services, as one with the Play store does: FCM push is available. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesPresent {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            // ConnectionResult.SUCCESS is the value Play services uses for "available", so every
            // availability check in the app passes.
            return ConnectionResult.SUCCESS;
        }
    }

    /** FCM (outside system) hands this phone its token. */
    @Implements(FirebaseMessaging.class)
    public static class FcmToken {
        @Implementation
        protected static FirebaseMessaging getInstance() throws ReflectiveOperationException {
            // Gets the JDK's Unsafe singleton by reflection and uses allocateInstance to create a
            // FirebaseMessaging object without running any constructor, so no Firebase app has to
            // be configured for the test.
            Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            unsafe.setAccessible(true);
            Object u = unsafe.get(null);
            Object instance = u.getClass().getMethod("allocateInstance", Class.class).invoke(u, FirebaseMessaging.class);
            // Robolectric's own set-up of an instance it shadows, which the skipped constructor would make.
            java.lang.reflect.Method init = FirebaseMessaging.class.getDeclaredMethod("$$robo$init");
            init.setAccessible(true);
            init.invoke(instance);
            // Each call allocates a fresh instance; only getToken below is given test behaviour.
            return (FirebaseMessaging) instance;
        }

        @Implementation
        protected Task<String> getToken() {
            // Tasks.forResult gives an already-completed task, so listeners added to it get the
            // token without any network round trip.
            return Tasks.forResult(FCM_TOKEN);
        }
    }

    private NasStandIn nas;
    private RelayStandIn relay;
    // Kept so teardown can destroy the activity; it stays null in tests that never log in, such as
    // the channel and DAO tests.
    private ActivityController<MainActivity> main;

    @Before
    public void start() {
        // Sends Robolectric and app log output to stdout so it appears with the test output.
        ShadowLog.stream = System.out;
        LoginTest.online();
        nas = NasStandIn.start();
        relay = RelayStandIn.start();
        // Granted up front so the app is allowed to post the status-bar notifications that the
        // incoming-push tests look for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // A fresh process: no filter left from an earlier test.
        NotificationFilterModel.getInstance().startConfigure();
        NotificationFilterModel.getInstance().resetConfigure();
        // The reset sits between start and commit, so the cleared configuration is what gets
        // committed.
        NotificationFilterModel.getInstance().commitConfigure();
    }

    @After
    public void stop() {
        nas.stop();
        relay.stop();
        // The try/finally makes stopKoin run even when closing the player or tearing down the
        // activity throws, so the next test can start Koin again.
        try {
            FloatingPlayerManager.INSTANCE.close();
            // The activity is paused, stopped and destroyed in lifecycle order; a null controller
            // means nothing was built.
            if (main != null) main.pause().stop().destroy();
        } finally {
            DefaultContextExtKt.stopKoin();
        }
    }

    private MainActivity login() throws Exception {
        // setup() runs create, start and resume on the login intent, and the controller is stored
        // for teardown and for the incoming-push test, which replaces it.
        main = Robolectric.buildActivity(MainActivity.class, LoginTest.login(nas, "admin", "admin123")).setup();
        // Lets the work that login posts to the main looper run before the activity is used.
        ShellTest.settle();
        return main.get();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds of idling the main looper and sleeping 50 ms give background work about
        // 5 s to post back its results.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // Checked once more after the loop, so a condition still false after 100 rounds fails the
        // test here.
        assertTrue(done.getAsBoolean());
    }

    /** The settings page as the drawer header opens it. */
    private PreferenceFragmentCompat settings() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationSettingsActivity.class);
        // Each call builds a separate activity; pushAndMuteScheduleSavedOnNas calls it a second
        // time to read the page again after push is on.
        NotificationSettingsActivity page = Robolectric.buildActivity(NotificationSettingsActivity.class, intent).setup().get();
        ShellTest.settle();
        // The preference fragment sits in R.id.container; the cast fails if a different fragment
        // is hosted there.
        return (PreferenceFragmentCompat) page.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private JsonObject notification() {
        // Tests write into this JSON before login and poll it afterwards to see what the app sent
        // to the NAS.
        return nas.data().getAsJsonObject("notification");
    }

    /** Turns push on in the settings; returns the switch once the NAS has this phone's target. */
    private TwoStatePreference pushOn(PreferenceFragmentCompat page) throws Exception {
        TwoStatePreference push = page.findPreference("push_notification");
        // Push must start off, so the click below turns it on rather than off.
        assertFalse(push.isChecked());
        push.performClick();
        // Exactly one target means this phone alone has registered; any other count keeps the wait
        // going until it fails.
        waitFor(() -> notification().getAsJsonObject("targets").size() == 1);
        ShellTest.settle();
        return push;
    }

    private int relayEvent(int eventId, long time, String text) {
        // The token comes from the NAS's registerToken, so push must already be on; the event id
        // is passed both as the event and in the extra data as a string.
        return relay.post(notification().get("registerToken").getAsString(), eventId, time, text,
                Map.of(), Map.of("camid", "1", "event_id", String.valueOf(eventId)));
    }

    /** With push on and two events at the relay, the notification page as the drawer opens it. */
    private MainActivity notificationPage() throws Exception {
        MainActivity activity = login();
        pushOn(settings());
        // Event 11 is 600 s older than event 12, so a newest-first list puts "Newer motion" above
        // "Older motion".
        relayEvent(11, 1700000000L, "Older motion");
        relayEvent(12, 1700000600L, "Newer motion");
        MenuItem item = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_notification);
        // The drawer entry must be visible before it is selected.
        assertTrue(item.isVisible());
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The drawer opens and closes without animation (false), so no animation frames have to be
        // run.
        drawer.openDrawer(GravityCompat.START, false);
        ShellTest.settle();
        activity.onNavigationItemSelected(item);
        drawer.closeDrawer(GravityCompat.START, false);
        ShellTest.settle();
        // A second settle gives a turn to work that was posted while the first settle ran.
        ShellTest.settle();
        return activity;
    }


    /** Events the relay holds show newest first; a tap plays one; delete all (confirmed) empties the page. */
    @Test
    public void notificationPageListsPlaysAndDeletes() throws Exception {
        MainActivity activity = notificationPage();
        List<String> texts = CameraListTest.texts(activity.findViewById(R.id.container));
        // If either text is missing, its indexOf is -1, so the ordering check cannot pass by
        // chance.
        assertTrue(texts.toString(), texts.indexOf("Newer motion") >= 0 && texts.indexOf("Newer motion") < texts.indexOf("Older motion"));

        RecyclerView list = find(activity.findViewById(R.id.container), RecyclerView.class);
        // Rows are matched by their visible text rather than by position, and only the row for
        // "Older motion" (event 11) is tapped.
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> row = new ArrayList<>();
            AppStartTest.visibleTexts(list.getChildAt(i), row);
            if (row.contains("Older motion")) list.getChildAt(i).findViewById(R.id.swipeable_container).performClick();
        }
        ShellTest.settle();
        // The floating player must be showing event 11, the row that was tapped.
        assertEquals(11, FloatingPlayerManager.getFloatingPlayer().getNotificationModel().getId());
        // Closes the player before the more-menu is opened, so only the list is left on screen.
        FloatingPlayerManager.INSTANCE.close();
        ShellTest.settle();

        NotificationFragment page = (NotificationFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // Calls the fragment's handler directly with the item from the activity's options menu,
        // which opens its more-window.
        page.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_item_noti_more));
        ((View) ShellTest.field(ShellTest.field(page, "mNotificationMoreWindow"), "mDeleteAll")).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShellTest.settle();
        texts = CameraListTest.texts(activity.findViewById(R.id.container));
        // Neither event text may remain after the confirmed delete-all.
        assertFalse(texts.toString(), texts.contains("Newer motion") || texts.contains("Older motion"));
    }

    /** A keyword in the filter page narrows the notification page to the events that contain it. */
    @Test
    public void filterNarrowsNotificationPage() throws Exception {
        MainActivity activity = notificationPage();
        NotificationFragment page = (NotificationFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // The search item starts the filter activity; Robolectric only records that start, so the
        // activity is built from the recorded intent.
        page.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_item_noti_search));
        Intent open = shadowOf(activity).getNextStartedActivity();
        NotificationFilterActivity filter = Robolectric.buildActivity(NotificationFilterActivity.class, open).setup().get();
        ((EditText) filter.findViewById(R.id.filter_keyword)).setText("older");
        filter.findViewById(R.id.toolbar_finish).performClick();
        // The result comes back with RESULT_OK and no data, so the keyword has to reach the page
        // by some other route than the result intent.
        shadowOf(activity).receiveResult(open, Activity.RESULT_OK, null);
        ShellTest.settle();
        List<String> texts = CameraListTest.texts(activity.findViewById(R.id.container));
        // The lowercase keyword "older" has to match "Older motion", so the match must ignore case
        // for this to pass.
        assertTrue(texts.toString(), texts.contains("Older motion") && !texts.contains("Newer motion"));
    }

    /** Push on turns the NAS's mobile push on; a mute schedule is saved for this phone's target. */
    @Test
    public void pushAndMuteScheduleSavedOnNas() throws Exception {
        // Set to false before login, so the wait further down proves that turning push on enabled
        // it.
        notification().getAsJsonObject("setting").addProperty("mobileEnable", false);
        login();
        pushOn(settings());
        waitFor(() -> notification().getAsJsonObject("setting").get("mobileEnable").getAsBoolean());
        PreferenceFragmentCompat page = settings();
        // Snoozed for an hour: the row shows when the snooze ends.
        page.findPreference("mute_duration").performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.mute_duration_list)).performItemClick(null, 2, 2);
        // The summary must end in an HH:MM time for the snooze to count as shown.
        String snooze = page.findPreference("mute_duration").getSummary().toString();
        assertTrue(snooze, snooze.matches("Muted until .*\\d\\d:\\d\\d"));

        // Built without an intent, as the settings row would start it.
        NotificationMuteScheduleActivity mute = Robolectric.buildActivity(NotificationMuteScheduleActivity.class).setup().get();
        ShellTest.settle();
        PreferenceFragmentCompat schedule = (PreferenceFragmentCompat) mute.getSupportFragmentManager().findFragmentById(R.id.container);
        schedule.<TwoStatePreference>findPreference("mute_schedule_switch").performClick();
        // Leaving the page with a change raises a save prompt, and its positive button confirms
        // the save.
        mute.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The first entry of targets, which pushOn waited to see as the only one.
        JsonObject target = notification().getAsJsonObject("targets").entrySet().iterator().next().getValue().getAsJsonObject();
        waitFor(() -> target.get("mute_sche_enable").getAsBoolean());
    }

    /** A push FCM delivers is stored and shown in the status bar; its tap opens the main screen on that event. */
    @Test
    public void incomingPushPostedAndOpensEvent() throws Exception {
        // A NAS that keeps the notification history on the phone.
        nas.data().getAsJsonObject("info").getAsJsonObject("version").addProperty("build", "6400");
        login();
        // raw_data holds a %CAMERA% placeholder filled from args, so the expected text "Motion at
        // Front Door" shows the substitution happened.
        String msg = "{\"raw_data\":\"Motion at %CAMERA%\",\"args\":{\"CAMERA\":\"Front Door\"},"
                + "\"extra_data\":{\"camid\":\"1\",\"event_id\":\"77\",\"noti_time\":\"1700000000\"}}";
        // Calling onMessageReceived directly stands in for FCM delivering a data message whose
        // payload sits under the "msg" key.
        Robolectric.setupService(FcmService.class).onMessageReceived(new RemoteMessage.Builder("relay").addData("msg", msg).build());
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Waits for at least two notifications, then finds the event's notification by its text.
        waitFor(() -> shadowOf(nm).size() >= 2);
        Notification posted = null;
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if ("Motion at Front Door".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) posted = n;
        }
        assertNotNull(posted);
        // getSavedIntent returns the Intent that tapping the notification would send.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // The reset the push helper asks of the task service takes it off the status bar.
        Robolectric.buildService(TaskIntentService.class, TaskIntentService.resetNotifications(RuntimeEnvironment.getApplication())).create().startCommand(0, 1);
        // The notification is looked up by the tap intent's event_id; a missing extra reads as 0.
        waitFor(() -> shadowOf(nm).getNotification(tap.getIntExtra("event_id", 0)) == null);
        // MainActivity launches as standard: the tap starts a new one on that intent.
        main.pause().stop().destroy();
        main = Robolectric.buildActivity(MainActivity.class, tap).setup();
        // The floating player appears once the new activity has opened the event from the tap
        // intent.
        waitFor(() -> FloatingPlayerManager.getFloatingPlayer() != null);
        ShellTest.settle();
        List<String> texts = CameraListTest.texts(main.get().findViewById(R.id.container));
        assertTrue(texts.toString(), texts.contains("Motion at Front Door"));
        // The player has to show the same event id that the tap intent carried.
        assertEquals(tap.getIntExtra("event_id", 0), FloatingPlayerManager.getFloatingPlayer().getNotificationModel().getId());
    }

    /** The task service, started for a push task, runs in the foreground on a channel the phone has, as Android 8 and later require. */
    @Test
    public void taskServiceForegroundNotificationHasChannel() {
        // Only create() is run, so the foreground notification checked below must already be set
        // during onCreate.
        TaskIntentService service = Robolectric.buildService(TaskIntentService.class, TaskIntentService.resetNotifications(RuntimeEnvironment.getApplication())).create().get();
        Notification foreground = shadowOf(service).getLastForegroundNotification();
        assertNotNull(foreground.getChannelId());
        // The channel id must name a channel registered with the NotificationManager, not just any
        // id.
        assertNotNull(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class).getNotificationChannel(foreground.getChannelId()));
    }

    /** With push on, the notification list's refresh starts detection: a camera the NAS announces shows the popup, which opens the wizard with it. */
    @Test
    public void cameraAnnouncedByNasOpensWizard() throws Exception {
        // Sets up a camera on the NAS's LAN and returns the name that the wizard is expected to
        // list.
        String shown = CameraAddWizardTest.ownMakeOnLan(nas);
        // A NAS that keeps the notification history on the phone: its list's refresh marks the data ready.
        nas.data().getAsJsonObject("info").getAsJsonObject("version").addProperty("build", "6400");
        MainActivity activity = notificationPage();
        while (shadowOf(activity).getNextStartedActivityForResult() != null) ;
        // Once the notification list has refreshed, detection shows the popup; draining earlier
        // starts first means the next recorded start is the wizard's.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        CameraActionsTest.chooseInMenu(activity.getString(R.string.add_wired_cameras));
        Intent wizard = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("127.0.0.2", ((SimpleSynoCamCandidate) wizard.getParcelableArrayExtra("detected_cam_info")[0]).getHost());
        CameraAddActivity add = Robolectric.buildActivity(CameraAddActivity.class, wizard).setup().get();
        // Idles long enough for the wizard to load and list the detected camera.
        CameraAddManualTest.idle(40);
        assertTrue(CameraListTest.texts(add.getWindow().getDecorView()).contains(shown));
    }

    /** A new camera advertising over Bluetooth shows the popup, whose wireless choice opens the wizard, and its wireless page, with it. */
    @Test
    public void cameraAdvertisingOverBluetoothOpensWizard() throws Exception {
        WifiCameraStandIn camera = CameraAddWirelessTest.cameraInReach(nas, null, null);
        nas.data().getAsJsonObject("info").getAsJsonObject("version").addProperty("minor", "2");
        nas.data().getAsJsonObject("info").getAsJsonObject("version").addProperty("build", "6400");
        MainActivity activity = notificationPage();
        while (shadowOf(activity).getNextStartedActivityForResult() != null) ;
        // The advertisement is sent again on every poll round, so it is caught whenever scanning
        // begins.
        waitFor(() -> {
            CameraAddWirelessTest.advertise(camera);
            return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null;
        });
        CameraActionsTest.chooseInMenu(activity.getString(R.string.add_wireless_cameras));
        Intent wizard = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A missing extra reads as false, so the check fails unless the wizard was asked for the
        // wireless path.
        assertTrue(wizard.getBooleanExtra("is_wireless", false));
        CameraAddActivity add = Robolectric.buildActivity(CameraAddActivity.class, wizard).setup().get();
        CameraAddManualTest.idle(5);
        // The wizard starts the wireless page by itself; that start is read and built here.
        Intent wireless = shadowOf(add).getNextStartedActivityForResult().intent;
        SynoWifiCamAddActivity page = Robolectric.buildActivity(SynoWifiCamAddActivity.class, wireless).setup().get();
        CameraAddManualTest.idle(20);
        assertTrue(CameraListTest.texts(page.getWindow().getDecorView()).contains(CameraAddWirelessTest.CAMERA_SERIAL));
        // The next button is enabled once the advertised camera is listed.
        assertTrue(page.findViewById(R.id.next_button).isEnabled());
    }

    /** The shared keys the app keeps for the NAS and account logged in last. */
    private static List<String> sharedKeys() throws InterruptedException {
        // The callback stores its result in a list because a lambda can only capture an
        // effectively final container.
        List<List<String>> got = new ArrayList<>();
        EncryptionManager.getEncodedSharedKey(keys -> {
            got.add(keys);
            // The callback is a Kotlin function type, so it has to return Unit.INSTANCE.
            return Unit.INSTANCE;
        });
        // The callback may run later on another thread, so the main looper is polled until it has
        // delivered.
        waitFor(() -> !got.isEmpty());
        return got.get(0);
    }

    /** Push on exchanges a key with the NAS; a push it sealed with that key is opened and shown; logout deletes the key and unpairs. */
    @Test
    public void encryptedPushOpenedWithExchangedKey() throws Exception {
        // A NAS that encrypts its notifications.
        nas.data().getAsJsonObject("info").getAsJsonObject("version").addProperty("build", "6600");
        MainActivity activity = login();
        pushOn(settings());
        // The NAS side of the exchange: it records a shared key under this phone's target.
        waitFor(() -> notification().has("sharedKeys"));
        // The first target holding a shared key is the one the push below is sealed for.
        String target = notification().getAsJsonObject("sharedKeys").keySet().iterator().next();
        // The phone side: the app has stored the key for the NAS and account it logged in with.
        waitFor(() -> sharedKeysSaved());
        String msg = "{\"raw_data\":\"Sealed motion at %CAMERA%\",\"args\":{\"CAMERA\":\"Yard\"},\"extra_data\":{\"event_id\":\"5\"}}";
        // The push carries only encrypted_data, so the plain text can only be shown if the phone
        // opens it with the exchanged key.
        String push = "{\"encrypted_data\":\"" + EncryptionApis.seal(nas, target, msg) + "\"}";
        Robolectric.setupService(FcmService.class).onMessageReceived(new RemoteMessage.Builder("relay").addData("msg", push).build());
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        waitFor(() -> shadowOf(nm).getAllNotifications().stream()
                .anyMatch(n -> "Sealed motion at Yard".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))));

        // Shows the logout confirmation dialog, whose positive button is pressed next.
        SynoUtils.logoutWithConfirm(activity);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Logout must remove the stored key, leaving the key list empty.
        waitFor(() -> !sharedKeysSaved());
        // Logout unpairs the phone from the relay too.
        waitFor(() -> relayEvent(6, 1700000000L, "after logout") == 0);
    }

    /** A profile stored again under its id replaces the row, as the insert's replace strategy says. */
    @Test
    public void sharedKeyStoredAgainUnderItsIdReplacesRow() {
        // An in-memory Room database with main-thread queries allowed, so the DAO can be called
        // straight from the test thread.
        EncryptionDao dao = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), EncryptionDatabase.class)
                .allowMainThreadQueries().build().encryptionDao();
        for (String key : List.of("old", "new")) {
            EncryptionProfile profile = new EncryptionProfile("NAS1", "admin", key);
            // Both profiles get id 1, so the second insert hits the same primary key.
            profile.setId(1);
            dao.insertWithoutLog(profile);
        }
        // Only "new" may remain; if the second insert had added a row, both keys would come back.
        assertEquals(List.of("new"), dao.getEncodedSharedKeyWithoutLog("NAS1", "admin"));
    }

    // Wraps sharedKeys for use in a BooleanSupplier, which cannot throw checked exceptions, so an
    // interrupt becomes a test failure.
    private static boolean sharedKeysSaved() {
        try {
            return !sharedKeys().isEmpty();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    // A depth-first search that checks the view itself before its children and returns the first
    // match in that order, or null if there is none.
    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
