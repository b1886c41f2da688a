package com.zalvono.dscam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.zalvono.dscam.activities.DScamCertificateManageActivity;
import com.zalvono.dscam.activities.DScamLoginPortalActivity;
import com.zalvono.dscam.activities.MainActivity;
import com.zalvono.svslib.core.util.SVSNetworkUtils;
import com.zalvono.sylibx.gdprhelper.GDPRHelper;
import com.zalvono.sylibx.login.model.LoginData;
import com.zalvono.sylibx.sycertificatemanager.CertificateItem;
import com.zalvono.sylibx.sycertificatemanager.CertificateStorageManager;
import com.zalvono.sylibx.sycertificatemanager.UntrustedCertificateException;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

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
import org.robolectric.shadows.ShadowLooper;

import stub.nas.NasStandIn;

/** HTTPS: a NAS with a self-signed certificate brings the app's trust prompt; once trusted, login goes on and the certificate manager lists it. */
@RunWith(RobolectricTestRunner.class)
public class HttpsCertificateTest {
    /**
     * Started fresh for each test and stopped in stopNas; its port is part of the address the app
     * stores the certificate under.
     */
    private NasStandIn nas;

    @Before
    public void startNas() {
        // Sends Robolectric's captured log output to standard output, so the app's log lines
        // appear next to the test's own output.
        ShadowLog.stream = System.out;
        LoginTest.online();
        nas = NasStandIn.startHttps();
    }

    @After
    public void stopNas() {
        nas.stop();
        // Stops the Koin container the app started, so the next test's application can start its
        // own.
        DefaultContextExtKt.stopKoin();
    }

    @Test
    public void trustedCertificateLetsLoginGoOnAndIsManaged() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Host and port with no scheme: the form the app is given for login and the one the
        // certificate manager lists entries under.
        String address = "127.0.0.1:" + nas.port();
        GDPRHelper.setUdcStatus(app, false);
        Intent relogin = new Intent(app, DScamLoginPortalActivity.class).putExtra("relogin", true)
                .putExtra("profiles", new LoginData(address, "admin", "admin123", true));
        Activity portal = Robolectric.buildActivity(DScamLoginPortalActivity.class, relogin).setup().get();
        Dialog prompt = null;
        List<String> texts = new ArrayList<>();
        // Polls at most 200 times, 50 ms apart (about ten seconds), because the handshake runs off
        // the main thread; each round runs the main looper's pending tasks, then reads the newest
        // dialog's visible texts and stops once they include the untrusted-certificate subject.
        for (int i = 0; i < 200 && prompt == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            Dialog shown = ShadowDialog.getLatestDialog();
            // Cleared each round so texts holds only the latest dialog's texts, which the
            // assertion messages below print on failure.
            texts.clear();
            if (shown != null && shown.isShowing()) AppStartTest.visibleTexts(shown.getWindow().getDecorView(), texts);
            if (texts.contains(app.getString(R.string.str_certificate_not_trust_alert_subject))) prompt = shown;
        }
        // On timeout the message shows whatever the last shown dialog displayed.
        assertNotNull(texts.toString(), prompt);
        // The app's trust prompt names the address and the NAS's own certificate.
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.str_certificate_not_trust_alert_subject)));
        assertTrue(texts.toString(), texts.toString().contains(address) && texts.toString().contains("CN=standin-nas"));
        ((AlertDialog) prompt).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the positive button trusts the certificate, the portal's next started activity
        // must be the main screen.
        Intent next = LoginTest.next(portal);
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        Activity manager = Robolectric.buildActivity(DScamCertificateManageActivity.class).setup().get();
        // The list is taken as the first child of the content view, so this cast relies on the
        // manager's layout having the ListView at its root.
        ListView list = (ListView) ((ViewGroup) manager.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, list.getCount());
        assertTrue(list.getItemAtPosition(0).toString().startsWith(address));
        // Tapping the single entry opens a confirmation dialog; its positive button deletes the
        // certificate, and idling the looper lets the adapter refresh before the count is read.
        list.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, list.getAdapter().getCount());
        // Checked in storage as well, so the deletion is not only in the adapter; this also leaves
        // no trusted certificate for later tests.
        assertTrue(CertificateStorageManager.getInstance(app).getAllTrustedCertificateItems().isEmpty());
    }

    /** The client with certificate verification switched off (the SNS QC debug switch) still refuses a certificate nobody trusts, and takes it once the user trusts it. */
    @Test
    public void clientWithVerificationOffTakesOnlyTrustedCertificates() throws Exception {
        String address = "127.0.0.1:" + nas.port();
        // Any path serves: the call only has to reach the TLS handshake.
        Request request = new Request.Builder().url("https://" + address + "/webapi/query.cgi").build();
        // One client instance makes both calls, so the second call shows that trust stored
        // afterwards is read at handshake time.
        OkHttpClient client = SVSNetworkUtils.INSTANCE.getUnsafeOkHttpClient();
        UntrustedCertificateException untrusted = null;
        try {
            // close() releases the response if the call succeeds, before fail reports it.
            client.newCall(request).execute().close();
            fail("a certificate nobody trusts was taken");
        } catch (SSLException e) {
            // The trust decision arrives wrapped by the TLS stack, so the cause chain is walked
            // until an UntrustedCertificateException turns up or the chain ends; any other SSL
            // failure leaves untrusted null and the assertion below fails.
            for (Throwable cause = e; cause != null && untrusted == null; cause = cause.getCause()) {
                if (cause instanceof UntrustedCertificateException) untrusted = (UntrustedCertificateException) cause;
            }
        }
        assertNotNull(untrusted);
        CertificateStorageManager storage = CertificateStorageManager.getInstance(RuntimeEnvironment.getApplication());
        // The item keys the certificate by host and port, with its fingerprint and the subject and
        // issuer names taken from the refused certificate.
        CertificateItem item = new CertificateItem(address, CertificateStorageManager.fingerprintOf(untrusted.getCertificate()),
                untrusted.getCertificate().getSubjectX500Principal().getName(), untrusted.getCertificate().getIssuerX500Principal().getName());
        storage.trust(item);
        // try-with-resources closes the response, and finally deletes the item even when the
        // status check fails, so the certificate is not left trusted.
        try (Response response = client.newCall(request).execute()) {
            assertEquals(200, response.code());
        } finally {
            storage.delete(item);
        }
    }
}
