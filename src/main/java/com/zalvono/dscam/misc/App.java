/*
 * Sets up the process-wide application. The constructor keeps a static instance so static helpers
 * can reach the application context. onCreate then brings up, in a fixed order, dependency
 * injection, the shared SVSManager context, logging, push, certificates, the native player, the
 * HTTP relay client, consent handling and network listeners. A foreground flag, flipped by
 * PassCodeObserver callbacks, starts as background and is read by the player retry checker and
 * isInBackground. Going to background stops running players unless picture-in-picture is or was
 * active.
 */
package com.zalvono.dscam.misc;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import androidx.appcompat.app.AppCompatDelegate;

import com.zalvono.dscam.R;
import com.zalvono.dscam.debug.DebugUtility;
import com.zalvono.dscam.debug.NewDebugUtility;
import com.zalvono.dscam.fragments.MultiViewFragment;
import com.zalvono.dscam.models.FloatingPlayerManager;
import com.zalvono.dscam.net.AuthInterceptorFactory;
import com.zalvono.dscam.pip.PIPManager;
import com.zalvono.dscam.receivers.ConnectivityReceiver;
import com.zalvono.dscam.models.runtime.StatusManager;
import com.zalvono.dscam.sns.SNSManager;
import com.zalvono.dscam.utils.FirebaseManager;
import com.zalvono.dscam.utils.Imp4Utils;
import com.zalvono.dscam.utils.PrefUtils;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.svs.synoplayer.JavaNatives;
import com.zalvono.svs.synoplayer.SynoPlayer;
import com.zalvono.svslib.bleconnector.BluetoothModuleKt;
import com.zalvono.svslib.core.define.TagName;
import com.zalvono.svslib.core.model.SVSManager;
import com.zalvono.svslib.core.util.LogUtility;
import com.zalvono.svslib.core.util.SVSPrefUtils;
import com.zalvono.sylibx.gdprhelper.AppType;
import com.zalvono.sylibx.gdprhelper.GDPRHelper;
import com.zalvono.sylibx.passcode.PassCodeObserver;
import com.zalvono.sylibx.switchaccount.core.history.helper.HistoryMigrateHelper;
import com.zalvono.sylibx.sycertificatemanager.CertificateShare;
import com.zalvono.sylibx.sycertificatemanager.CertificateStorageManager;
import com.zalvono.sylibx.syhttp3.SyHttpClient;
import com.zalvono.sylibx.syhttp3.relay.utils.RelayUtil;
import com.zalvono.sylibx.syhttp3.util.QuickConnectUtil;
import com.zalvono.sylibx.udcutil.core.UdcUtil;

import io.github.aakira.napier.LogLevel;

import kotlin.jvm.functions.Function0;

import org.koin.android.java.KoinAndroidApplication;
import org.koin.core.context.DefaultContextExtKt;

public class App extends Application implements TagName {

    /**
     * Set in the constructor, before onCreate; the static getters dereference it, so calling them
     * before the application object exists throws NullPointerException.
     */
    private static App sInstance = null;
    private boolean mInBackground = true;

    /**
     * The lambda reads mInBackground each time it is invoked, so it returns true only while in the
     * foreground, and false before the first onForeground.
     */
    private final Function0<Boolean> synoPlayerRetryChecker = () -> !mInBackground;

    public App() {
        sInstance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        DefaultContextExtKt.startKoin(KoinAndroidApplication.create(getContext())
                .modules(BluetoothModuleKt.getBluetoothModule()));
        // Prepared right after Koin, because registerConnectivityReceiver and HomeModePrefUtils
        // take their context from SVSManager.
        SVSManager.INSTANCE.prepare(this);
        AuthInterceptorFactory.INSTANCE.install(this);

        // Logging and the crash handler are set up before the first LogUtility.v call below.
        initAppLog();
        SNSManager.initPushCallBack();
        // The push status holder that the push receivers and the SNS client read.
        StatusManager.initInstance(this);

        LogUtility.v(getTagName(), "onCreate");
        SynoUtils.printEnvironmentRelatedLogs();

        CertificateShare.queryCertificatesFromSynoApps(null);
        // Loaded at once, so that connections accept the certificates the user trusted before.
        CertificateStorageManager.getInstance(this);
        HistoryMigrateHelper.INSTANCE.upgradeOldHistory(getContext());

        JavaNatives.init(this, getPackageName());

        // Set type of workaround for the player.
        int type = Integer.parseInt(NewDebugUtility.INSTANCE.getWorkaroundType());
        // The value parsed above must be a whole number, or parseInt throws NumberFormatException
        // and onCreate stops there.
        SynoPlayer.Companion.setWorkaroundType(SynoPlayer.WorkaroundType.Companion.get(type));

        Context context = this;
        initSyHttp();
        // Chooses the China or global app type by build, both named by the UDC type's name
        // resource. The current analytics setting is passed as the initial value, along with a
        // lambda that re-reads it and a callback that returns the flag it receives unchanged.
        GDPRHelper.init(context, SynoUtils.isChinaApk() ?
                        AppType.china(UdcUtil.getType().getNameResourceId()) :
                        AppType.global(UdcUtil.getType().getNameResourceId()),
                FirebaseManager.INSTANCE.isAnalyticsCollectionEnabled(),
                (asContext) -> FirebaseManager.INSTANCE.isAnalyticsCollectionEnabled(),
                isAnalyticsCollectionEnabled -> isAnalyticsCollectionEnabled);

        registerConnectivityReceiver();

        // Forces the light theme for the whole app, whatever the system setting.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        Imp4Utils.INSTANCE.rotateUnusedFolders();
    }

    public static Context getContext() {
        return sInstance.getApplicationContext();
    }

    /** The server package's build number, the one SVSPkgVersionUtils gates features on. */
    public static int getPkgBuildVersion() {
        return SVSPrefUtils.INSTANCE.getSvsPkgBuildVersion();
    }

    /** The server package's version as major.minor.small-build. */
    public static String getPkgVersionStr() {
        SVSPrefUtils prefs = SVSPrefUtils.INSTANCE;
        // For example, major 9, minor 0, small 1 and build 123 give "9.0.1-123".
        return prefs.getSVSPkgBuildMajor() + "." + prefs.getSVSPkgBuildMinor() + "." + prefs.getSVSPkgBuildSmall() + "-" + getPkgBuildVersion();
    }

    public static void setPkgBuildVersion(int buildVersion) {
        SVSPrefUtils.INSTANCE.setSvsPkgBuildVersion(buildVersion);
    }

    public static Function0<Boolean> getSynoPlayerRetryChecker() {
        return sInstance.synoPlayerRetryChecker;
    }

    private void initAppLog() {
        // The log level comes from a stored name; LogLevel.valueOf throws IllegalArgumentException
        // if that string is not a constant name.
        LogUtility.initAppLog(getContext(), getString(R.string.app_name), true, LogLevel.valueOf(SVSPrefUtils.INSTANCE.getLogLevel()));
        QuickConnectUtil.INSTANCE.setEnableLog(DebugUtility.isShowQuickConnectLog());

        // The previous handler is captured before it is replaced, so the new one can log the crash
        // and then hand it on. Without this chaining, the platform's default crash handling would
        // not run.
        Thread.UncaughtExceptionHandler originalHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            LogUtility.e(getTagName(), "App Crash!!!!!", e);
            // Pass the crash on to the original handler.
            if (originalHandler != null) {
                originalHandler.uncaughtException(t, e);
            }
        });
    }

    private void initSyHttp() {
        // Force clear all relay records every time when app launch.
        RelayUtil.clearAllRelayRecords();
        // Hole punching follows the stored preference, which is read again for the log line.
        SyHttpClient.setUseHolePunch(this, PrefUtils.isHolePunchEnable());
        LogUtility.d(getTagName(), "HolePunch: " + PrefUtils.isHolePunchEnable());
        String packageName = this.getPackageName();
        // Registers relay info for this package under an http and an https entry, each with one id
        // and the same ping path.
        RelayUtil.addRelayInfo(packageName, "http", new String[]{"dsm"}, new String[]{"/webman/pingpong.cgi?quickconnect=true"}, null);
        RelayUtil.addRelayInfo(packageName, "https", new String[]{"dsm_https"}, new String[]{"/webman/pingpong.cgi?quickconnect=true"}, null);

        // Update Relay init when changed from background to foreground
        PassCodeObserver.register(this, new PassCodeObserver.AppCallback() {
            @Override
            public void onForeground() {
                // Sends the relay update action, limited to this package by setPackage;
                // registerConnectivityReceiver listens for the same action.
                Intent intent = new Intent();
                intent.setAction("com.zalvono.sylib.syhttp3.UPDATE_RELAY");
                intent.setPackage(App.this.getPackageName());
                App.this.sendBroadcast(intent);
                // Set after the broadcast; from here, the retry checker and isInBackground report
                // foreground.
                mInBackground = false;
                LogUtility.d(App.this.getTagName(), "Changed to Foreground");
            }

            @Override
            public void onBackground() {
                mInBackground = true;
                LogUtility.d(App.this.getTagName(), "Changed to Background");
                // Players keep running while picture-in-picture is active or was active, so a PIP
                // window is not stopped when the app goes to background.
                if (!PIPManager.isInPIPMode() && !PIPManager.getWasInPIPMode()) {
                    stopAllSynoPlayers();
                }
            }
        });
    }

    public static boolean isInBackground() {
        return sInstance.mInBackground;
    }

    private void registerConnectivityReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("com.zalvono.sylib.syhttp3.UPDATE_RELAY");
        ConnectivityReceiver receiver = new ConnectivityReceiver();

        // RECEIVER_NOT_EXPORTED and the three-argument overload exist from API 33; older releases
        // use the two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }

        ConnectivityManager cm = (ConnectivityManager)SVSManager.INSTANCE.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        DebugNetworkCallback debugNetworkCallback = new DebugNetworkCallback();
        // registerDefaultNetworkCallback needs API 24 or later; here it runs once per process,
        // from onCreate.
        cm.registerDefaultNetworkCallback(debugNetworkCallback);
    }

    private void stopAllSynoPlayers() {
        // Both the floating player and its SynoPlayer must exist before stop() is called.
        if (FloatingPlayerManager.getFloatingPlayer() != null && FloatingPlayerManager.INSTANCE.getSynoPlayer() != null) {
            FloatingPlayerManager.INSTANCE.getSynoPlayer().stop();
        }
        // Only a MultiViewFragment shown in the main activity is stopped; other fragments, or a
        // missing activity, are skipped.
        if (SynoUtils.getMainActivity() != null && SynoUtils.getMainActivity().getCurrentFragment() instanceof MultiViewFragment) {
            ((MultiViewFragment)SynoUtils.getMainActivity().getCurrentFragment()).stopAllPlayers();
        }
    }

}
