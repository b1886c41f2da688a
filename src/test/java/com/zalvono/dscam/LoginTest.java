package com.zalvono.dscam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.URL;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.zalvono.dscam.activities.DScamAllConnectionActivity;
import com.zalvono.dscam.activities.DScamLoginActivity;
import com.zalvono.dscam.activities.DScamLoginPortalActivity;
import com.zalvono.dscam.activities.MainActivity;
import com.zalvono.dscam.camera.TwoWayAudioController;
import com.zalvono.dscam.activities.ProfileListActivity;
import com.zalvono.dscam.models.ProfileModel;
import com.zalvono.dscam.activities.SettingsActivity;
import com.zalvono.dscam.models.MultiViewListManager;
import com.zalvono.dscam.models.OfflineNotificationDataManager;
import com.zalvono.dscam.net.WebAPI;
import com.zalvono.dscam.pip.PIPManager;
import com.zalvono.dscam.preferences.MultiViewSharedPreference;
import com.zalvono.dscam.snapshot.SnapshotViewerController;
import com.zalvono.dscam.tasks.GlobalCameraDataFetcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.DefaultContextExtKt;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowLooper;

import com.zalvono.svslib.core.net.api.AbsApiMethod;
import com.zalvono.svslib.core.net.api.AbsApiMethodParams;
import com.zalvono.svslib.core.net.api.ApiInfoQuery;
import com.zalvono.svslib.core.vos.QueryVo;
import com.zalvono.sylibx.gdprhelper.GDPRHelper;
import com.zalvono.sylibx.login.model.LoginData;
import com.zalvono.sylib.pushutil.global.internal.FcmProviderInitProvider;
import com.zalvono.sylibx.switchaccount.core.history.manager.ShareHistoryManager;
import com.zalvono.sylibx.switchaccount.core.manager.CookieManager;
import com.zalvono.sylibx.webapi.EncryptedSharedPrefsCookiePersistor;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import stub.nas.NasStandIn;

/** Login: the login page logs in to the NAS stand-in and the main screen opens. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private NasStandIn nas, nasB;

    @Before
    public void startNas() {
        ShadowLog.stream = System.out;
        online();
        nas = NasStandIn.start();
    }

    @After
    public void stopNas() {
        nas.stop();
        if (nasB != null) nasB.stop();
        // App.onCreate starts Koin for each test; the next test starts it again.
        DefaultContextExtKt.stopKoin();
    }

    /**
     * What the device gives the app: the manifest's push init provider is created (Robolectric
     * creates no providers by itself), and a network with internet, which the tasks check.
     */
    static void online() {
        Robolectric.setupContentProvider(FcmProviderInitProvider.class,
                "com.zalvono.DScam.sylib.pushutil.serviceprovider.initprovider");
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        // A fresh process: the WebAPI singleton keeps no login of an earlier test (logout clears it too),
        // the main screen's page cache no pages of an earlier test's activity, the multi-view no camera
        // choice, the player no picture-in-picture, the notification list no data-ready state and the
        // camera model cache no models of an earlier test.
        WebAPI.getInstance().clearCookies();
        MultiViewListManager.getInstance().resetList();
        PIPManager.resetPIPData();
        PIPManager.setWasInPIPMode(false);
        OfflineNotificationDataManager.INSTANCE.resetData();
        com.zalvono.dscam.synocam.SynoCamCapabilitiesCache.INSTANCE.clear();
        try {
            Method clear = MainActivity.FragmentInfo.class.getDeclaredMethod("clearFragment");
            clear.setAccessible(true);
            clear.invoke(null);
            // Nor the connection history and stored sessions of an earlier test's application.
            for (Class<?> store : List.of(ShareHistoryManager.class, CookieManager.class)) {
                Field instance = store.getDeclaredField("INSTANCE");
                instance.setAccessible(true);
                instance.set(null, null);
            }
            // Nor two-way audio's switch to the older channel after a refused websocket.
            Field legacyAudio = TwoWayAudioController.class.getDeclaredField("fallbackToLegacy");
            legacyAudio.setAccessible(true);
            legacyAudio.setBoolean(null, false);
            Field multiView = MultiViewSharedPreference.class.getDeclaredField("instance");
            multiView.setAccessible(true);
            multiView.set(null, null);
            // Nor a camera fetch an earlier test left unfinished, which every later fetch would wait on.
            Method abortFetch = GlobalCameraDataFetcher.class.getDeclaredMethod("abort");
            abortFetch.setAccessible(true);
            abortFetch.invoke(GlobalCameraDataFetcher.INSTANCE);
            Field fetching = GlobalCameraDataFetcher.class.getDeclaredField("isProcessing");
            fetching.setAccessible(true);
            fetching.setBoolean(null, false);
            Field fetchListeners = GlobalCameraDataFetcher.class.getDeclaredField("listenerList");
            fetchListeners.setAccessible(true);
            ((List<?>) fetchListeners.get(null)).clear();
            // Nor the snapshot viewer's controller that an earlier test's viewer, snapshot or layout made:
            // it keeps that test's snapshot list, and a later viewer would show it.
            Field snapshotViewer = SnapshotViewerController.class.getDeclaredField("mInstance");
            snapshotViewer.setAccessible(true);
            if (snapshotViewer.get(null) != null) SnapshotViewerController.getInstance().release();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static Intent login(NasStandIn nas, String account, String password) throws InterruptedException {
        return login("127.0.0.1:" + nas.port(), account, password);
    }

    static Intent login(String address, String account, String password) throws InterruptedException {
        Activity login = Robolectric.buildActivity(DScamLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_address)).setText(address);
        ((EditText) login.findViewById(R.id.login_account)).setText(account);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        // What an earlier screen started is not this login's (one started for a result stays listed).
        shadowOf(login).clearNextStartedActivities();
        login.findViewById(R.id.login_submit).performClick();
        return next(login);
    }

    /** Idles while background requests run; the activity the given one starts, or null. */
    static Intent next(Activity activity) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(50);
        }
        return null;
    }

    /** Starts the portal with this intent, consent already given, and returns the activity it opens, if any. */
    static Intent startPortal(Intent intent) throws InterruptedException {
        GDPRHelper.setUdcStatus(RuntimeEnvironment.getApplication(), false);
        return next(Robolectric.buildActivity(DScamLoginPortalActivity.class, intent).setup().get());
    }

    @Test
    public void loginOpensMainScreen() throws Exception {
        Intent next = login(nas, "admin", "admin123");
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void wrongPasswordStaysOnLoginWithError() throws Exception {
        assertNull(login(nas, "admin", "wrong"));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        List<String> texts = new ArrayList<>();
        AppStartTest.visibleTexts(dialog.getWindow().getDecorView(), texts);
        // The NAS refuses the password (error 400); the app names the cause.
        assertTrue(texts.toString(), texts.contains(RuntimeEnvironment.getApplication().getString(R.string.error__login__wrong_account_password)));
    }

    @Test
    public void reloginThenNextStartLogsInWithSavedConnection() throws Exception {
        // As SynoUtils.reLogin hands a history entry to the portal.
        Intent relogin = new Intent(RuntimeEnvironment.getApplication(), DScamLoginPortalActivity.class)
                .putExtra("relogin", true)
                .putExtra("profiles", new LoginData("127.0.0.1:" + nas.port(), "admin", "admin123"));
        Intent next = startPortal(relogin);
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        int sessions = nas.sessions().size();

        // The next start: the portal logs in with the saved connection by itself.
        next = startPortal(new Intent(RuntimeEnvironment.getApplication(), DScamLoginPortalActivity.class));
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(sessions + 1, nas.sessions().size());
    }

    @Test
    public void persistentSessionCookieOfAddressComesBackAtNextStart() {
        // A NAS reached by address sets its session cookie with a max age and no domain (host-only).
        HttpUrl url = HttpUrl.get("http://127.0.0.1:" + nas.port() + "/webapi/entry.cgi");
        new PersistentCookieJar(new SetCookieCache(), new EncryptedSharedPrefsCookiePersistor(RuntimeEnvironment.getApplication()))
                .saveFromResponse(url, List.of(Cookie.parse(url, "id=abc; Max-Age=3600; path=/")));
        // The next start's jar reads the stored cookies back and sends the session again.
        List<Cookie> sent = new PersistentCookieJar(new SetCookieCache(),
                new EncryptedSharedPrefsCookiePersistor(RuntimeEnvironment.getApplication())).loadForRequest(url);
        assertEquals(1, sent.size());
        assertEquals("id=abc", sent.get(0).name() + "=" + sent.get(0).value());
    }

    @Test
    public void logoutFromSettingsEndsSessionAndShowsPortal() throws Exception {
        assertNotNull(login(nas, "admin", "admin123"));
        assertEquals(1, nas.sessions().size());
        FragmentActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.container);
        fragment.findPreference("logout").performClick();
        ShadowLooper.idleMainLooper();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 100 && !nas.sessions().isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(nas.sessions().isEmpty());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DScamLoginPortalActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The old tab screen resumed after a logout opens the login page once; the focus its window gets next opens none. */
    @Test
    public void oldTabScreenLogoutOpensLoginOnce() throws Exception {
        Common.m_bModeDoLogout = true;
        try {
            Activity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().windowFocusChanged(true).get();
            int logins = 0;
            for (Intent next; (next = shadowOf(tabs).getNextStartedActivity()) != null; ) {
                if (LoginActivity.class.getName().equals(next.getComponent().getClassName())) logins++;
            }
            assertEquals(1, logins);
        } finally {
            Common.m_bModeDoLogout = false;
        }
    }

    /** Turning the device keeps the old tab screen, so its destroy does not end the server session. */
    @Test
    public void oldTabScreenKeepsSessionWhenTurned() {
        org.robolectric.android.controller.ActivityController<MainTabActivity> tabs = Robolectric.buildActivity(MainTabActivity.class).setup();
        MainTabActivity shown = tabs.get();
        RuntimeEnvironment.setQualifiers("+land");
        tabs.configurationChange();
        assertSame(shown, tabs.get());
        assertFalse(shown.isDestroyed());
    }

    @Test
    public void loginGatesRefuseWithAppMessage() throws Exception {
        assertRefused("guest", "guest123", RuntimeEnvironment.getApplication().getString(R.string.error_no_privilege));
        nas.setBuild(2900);
        // The refusal names the version the app needs.
        assertRefused("admin", "admin123", "The surveillance software on this server is too old. Version 6.1 or later is needed.");
        nas.setBuild(6300);
        nas.licenses().remove(0);
        assertRefused("admin", "admin123", RuntimeEnvironment.getApplication().getString(R.string.error_insufficient_license));
    }

    private void assertRefused(String account, String password, String message) throws Exception {
        assertNull(login(nas, account, password));
        List<String> texts = new ArrayList<>();
        AppStartTest.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains(message));
    }

    @Test
    public void connectionsListSwitchRemoveAndAdd() throws Exception {
        // A second NAS on the same address, another port, with cameras of its own.
        nasB = NasStandIn.start();
        for (com.google.gson.JsonElement camera : nasB.cameras()) {
            camera.getAsJsonObject().addProperty("name", "B " + camera.getAsJsonObject().get("name").getAsString());
        }
        String here = "127.0.0.1:" + nas.port(), other = "127.0.0.1:" + nasB.port();
        assertNotNull(login(here, "admin", "admin123"));
        assertCamerasShown(login(other, "admin", "admin123"), nasB, nas);
        Activity page = Robolectric.buildActivity(DScamAllConnectionActivity.class).setup().get();
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        RecyclerView current = page.findViewById(R.id.current_connections_recycler_view);
        // Both are still logged in: the one in use first, then the other.
        assertEquals(List.of(other, here), texts(current, R.id.connection_address));
        current.getChildAt(1).performClick();
        Intent next = next(page);
        assertEquals(here, com.zalvono.svslib.core.util.SVSPrefUtils.INSTANCE.getCurrentLoginData(page).getUserInputAddress());
        assertCamerasShown(next, nas, nasB);

        page = Robolectric.buildActivity(DScamAllConnectionActivity.class).setup().get();
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        current = page.findViewById(R.id.current_connections_recycler_view);
        assertEquals(List.of(here, other), texts(current, R.id.connection_address));
        int sessions = nasB.sessions().size();
        current.getChildAt(1).findViewById(R.id.connection_remove).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 100 && texts(current, R.id.connection_address).size() > 1; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertEquals(sessions - 1, nasB.sessions().size());
        assertEquals(List.of(here), texts(current, R.id.connection_address));

        page.findViewById(R.id.add_connection).performClick();
        assertEquals(DScamLoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    /** A WebAPI method whose params name a recording server (dsId above 0) still posts its api, method and version. */
    @Test
    @SuppressWarnings("unchecked")
    public void apiMethodForRecordingServerPostsItsForm() throws Exception {
        com.zalvono.svslib.core.net.ConnectionManager.INSTANCE.setUrl(new URL(nas.baseUrl()));
        AbsApiMethod<?, AbsApiMethodParams, QueryVo> query = (AbsApiMethod) new ApiInfoQuery(1);
        AbsApiMethodParams params = new RecordingServerParams();
        params.prepare(query);
        QueryVo result = query.doExecute(params);
        assertTrue(result.getSuccess());
        assertTrue(result.getData().containsKey("SYNO.API.Info"));
    }

    static class RecordingServerParams extends AbsApiMethodParams {
        @Override
        public int getDsId() {
            return 2;
        }
    }

    /** Opens the main screen the login started: its live view shows this NAS's cameras, and none of the other's. */
    private static void assertCamerasShown(Intent main, NasStandIn shown, NasStandIn other) throws Exception {
        assertNotNull(main);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<MainActivity> shell = Robolectric.buildActivity(MainActivity.class, main).setup();
        ShellTest.settle();
        List<String> texts = new ArrayList<>();
        AppStartTest.visibleTexts(shell.get().getWindow().getDecorView(), texts);
        shell.pause().stop().destroy();
        // What it started (its permission requests) is not for the next page.
        while (shadowOf(shell.get()).getNextStartedActivity() != null) ;
        for (com.google.gson.JsonElement camera : shown.cameras()) {
            assertTrue(texts.toString(), texts.contains(camera.getAsJsonObject().get("name").getAsString()));
        }
        for (com.google.gson.JsonElement camera : other.cameras()) {
            assertFalse(texts.toString(), texts.contains(camera.getAsJsonObject().get("name").getAsString()));
        }
    }

    @Test
    public void lanSearchHandsChosenNasToLoginForm() throws Exception {
        String history = "localhost:" + nas.port(), found = "127.0.0.1:" + nas.port();
        assertNotNull(login(history, "admin", "admin123"));
        System.setProperty("findhost.port", Integer.toString(nas.port()));
        // The phone is on Wi-Fi, where the LAN search runs.
        WifiManager wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(wifi).setConnectionInfo(info);
        Activity form = Robolectric.buildActivity(DScamLoginActivity.class).setup().get();
        form.findViewById(R.id.login_search_lan).performClick();
        Intent search = shadowOf(form).getNextStartedActivity();
        Activity list = Robolectric.buildActivity(ProfileListActivity.class, search).setup().get();
        ListView view = list.findViewById(R.id.list_profiles);
        int lan = -1;
        for (int i = 0; i < 100 && lan < 0; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            for (int p = 0; p < view.getCount(); p++) {
                if (((ProfileModel) view.getItemAtPosition(p)).getType() == ProfileListActivity.ProfileType.PROFILE_DS_IN_LAN) lan = p;
            }
        }
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        List<String> texts = new ArrayList<>();
        AppStartTest.visibleTexts(view, texts);
        assertTrue(texts.toString(), texts.contains(history) && texts.contains(found));
        view.performItemClick(view.getChildAt(lan), lan, lan);
        assertTrue(list.isFinishing());
        shadowOf(form).receiveResult(search, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals(found, ((EditText) form.findViewById(R.id.login_address)).getText().toString());
    }

    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        return texts;
    }
}
