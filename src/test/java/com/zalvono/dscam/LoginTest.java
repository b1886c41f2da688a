package com.zalvono.dscam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import com.zalvono.dscam.activities.DScamLoginActivity;
import com.zalvono.dscam.activities.MainActivity;
import com.zalvono.dscam.models.MultiViewListManager;
import com.zalvono.dscam.net.WebAPI;
import com.zalvono.dscam.pip.PIPManager;
import com.zalvono.dscam.preferences.MultiViewSharedPreference;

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
import org.robolectric.shadows.ShadowLooper;

import com.zalvono.sylibx.pushutil.global.internal.FcmProviderInitProvider;

import stub.nas.NasStandIn;

/** Login: the login page logs in to the NAS stand-in and the main screen opens. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private NasStandIn nas;

    @Before
    public void startNas() {
        ShadowLog.stream = System.out;
        online();
        nas = NasStandIn.start();
    }

    @After
    public void stopNas() {
        nas.stop();
        // App.onCreate starts Koin for each test; the next test starts it again.
        DefaultContextExtKt.stopKoin();
    }

    /**
     * What the device gives the app: the manifest's push init provider is created (Robolectric
     * creates no providers by itself), and a network with internet, which the tasks check.
     */
    static void online() {
        Robolectric.setupContentProvider(FcmProviderInitProvider.class,
                "com.zalvono.DScam.sylibx.pushutil.serviceprovider.initprovider");
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        // A fresh process: the WebAPI singleton keeps no login of an earlier test (logout clears it too),
        // the main screen's page cache no pages of an earlier test's activity, the multi-view no camera
        // choice and the player no picture-in-picture of an earlier test.
        WebAPI.getInstance().clearCookies();
        MultiViewListManager.getInstance().resetList();
        PIPManager.resetPIPData();
        PIPManager.setWasInPIPMode(false);
        try {
            Method clear = MainActivity.FragmentInfo.class.getDeclaredMethod("clearFragment");
            clear.setAccessible(true);
            clear.invoke(null);
            Field multiView = MultiViewSharedPreference.class.getDeclaredField("instance");
            multiView.setAccessible(true);
            multiView.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static Intent login(NasStandIn nas, String account, String password) throws InterruptedException {
        Activity login = Robolectric.buildActivity(DScamLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_address)).setText("127.0.0.1:" + nas.port());
        ((EditText) login.findViewById(R.id.login_account)).setText(account);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_submit).performClick();
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(login).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(50);
        }
        return null;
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
}
