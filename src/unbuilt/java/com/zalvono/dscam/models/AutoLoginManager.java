/*
 * Restores a login session from saved history when the login model or web API is not ready. It
 * then fetches camera data and notifies waiting listeners. The saved record drives a LoginTask,
 * and the web API URL is set from that record first. One shared instance keeps the current task,
 * so a new auto-login is refused while a task is still running. Fetch listeners are kept until the
 * next data load finishes; then each is called once and all are dropped.
 */
package com.zalvono.dscam.models;

import com.zalvono.dscam.misc.App;
import com.zalvono.dscam.net.WebAPI;
import com.zalvono.dscam.tasks.GlobalCameraDataFetcher;
import com.zalvono.dscam.tasks.LoginTask;
import com.zalvono.lib.util.SynoURL;
import com.zalvono.svslib.core.model.LoginModel;
import com.zalvono.svslib.core.util.LogUtility;
import com.zalvono.sylib.history.HistoryRecord;
import com.zalvono.sylib.history.ShareHistoryManager;
import com.zalvono.sylib.sycertificatemanager.CertificateStorageManager;
import com.zalvono.sylib.syhttp3.relay.utils.RelayUtil;

import java.util.HashSet;

public class AutoLoginManager {
    private static final String TAG = AutoLoginManager.class.getName();

    static private AutoLoginManager instance;

    static public AutoLoginManager getInstance() {
        if (instance == null) {
            instance = new AutoLoginManager();
        }
        return instance;
    }

    private LoginTask mLoginTask;
    private final HashSet<FetchDataListener> mListenerList = new HashSet<>();

    /**
     * Both checks must pass before the listener is told success right away; if either model is not
     * initialized, a login from the saved history starts instead.
     */
    public void reLoginIfNeeded(final LoginCallbackListener listener) {
        if (!LoginModel.INSTANCE.isInited()) {
            LogUtility.d(TAG, "LoginModel is not initialized, perform login.");
            autoLoginFromCache(listener);
        } else if (!WebAPI.getInstance().isInited()) {
            LogUtility.d(TAG, "WebAPI is not initialized, perform login.");
            autoLoginFromCache(listener);
        } else {
            if (listener != null) {
                listener.onLoginComplete(true);
            }
        }
    }

    private void autoLoginFromCache(LoginCallbackListener listener) {
        // While a task is neither complete nor aborted, the call returns early and the listener
        // passed here is never called.
        if (mLoginTask != null && !mLoginTask.isComplete() && !mLoginTask.isAborted()) {
            LogUtility.e(TAG, "LoginTask still running.");
            return;
        } else {
            mLoginTask = null;
        }

        // Only the auto-login callback goes on to log in; the other three outcomes just log, and
        // the listener is never told.
        ShareHistoryManager.getInstance(App.getContext(), "com.zalvono.dscam")
                .getLoginInfo(new ShareHistoryManager.QueryLoginInfoListener() {
                    @Override
                    public void onGetAutoLoginInfo(HistoryRecord historyRecord) {
                        login(historyRecord, listener);
                    }

                    @Override
                    public void onGetLatestLoginInfo(HistoryRecord historyRecord) {
                        LogUtility.e(TAG, "onGetLatestLoginInfo, not auto login");
                    }

                    @Override
                    public void onGetLatestLoginFullInfo(HistoryRecord historyRecord) {
                        LogUtility.e(TAG, "onGetLatestLoginFullInfo, not auto login");
                    }

                    @Override
                    public void onQueryLoginInfoFail() {
                        LogUtility.e(TAG, "Failed to query login info.");
                    }
                });
    }

    private void login(HistoryRecord record, final LoginCallbackListener listener) {
        LogUtility.d(TAG, "Start perform LoginTask");

        WebAPI webAPI = WebAPI.getInstance();
        // Clears the web API, relay records and certificate flag before the new URL is set, so
        // nothing from an earlier session carries over.
        webAPI.reset();
        RelayUtil.clearAllRelayRecords();
        CertificateStorageManager.setIsLegalCertificate(true);
        String url = record.getAddress();
        // The port is chosen by the record's protocol, for example HTTPS with port 5001 gives
        // "address:5001". A port of 0 or less leaves the address as it is.
        int port = (record.isHttps()) ? record.getHttpsPort() : record.getHttpPort();
        if (port > 0)
            url = url + ":" + port;
        webAPI.setUrl(SynoURL.composeValidURL(url,
                record.isHttps(),
                5000,
                5001).getURL());

        /* create a login task for the given account */
        mLoginTask = new LoginTask();
        // The login data takes the address with the port already appended, the same string used to
        // build the web API URL.
        LoginData loginData = new LoginData();
        loginData.setAccount(record.getAccount())
                .setPasswd(record.getPassword())
                .setAddress(url)
                .setHTTPS(record.isHttps());
        mLoginTask.SetLoginData(loginData);
        mLoginTask.setTestSession(true);
        // Success and failure each call the listener once, with true or false.
        mLoginTask.setOnCompleteListener(result -> {
            // login session success
            LogUtility.d(TAG, "Auto login succeeded.");
            if (listener != null) {
                listener.onLoginComplete(true);
            }
        });

        // Do some action when login failed
        mLoginTask.setOnExceptionListener(e -> {
            if (listener != null) {
                listener.onLoginComplete(false);
            }
            LogUtility.e(TAG, "Auto login failed.");
        });

        mLoginTask.execute();
    }

    /**
     * The true argument and completion callback are passed straight to GlobalCameraDataFetcher;
     * allReqComplete runs when it reports that all requests are done.
     */
    public void fetchData() {
        GlobalCameraDataFetcher.INSTANCE.fetchData(() -> allReqComplete(), true);
    }

    /**
     * Imports the offline license before notifying listeners. Clearing the set afterwards means a
     * listener must be added again to hear about the next fetch.
     */
    private void allReqComplete() {
        OfflineLicenseDataManager.getInstance().importOfflineLicense();
        for (FetchDataListener listener : mListenerList) {
            listener.onLoadCompleted();
        }
        mListenerList.clear();
    }

    public void addFetchDataListener(FetchDataListener listener) {
        // Backed by a HashSet, so adding the same listener twice still gives one notification.
        mListenerList.add(listener);
    }

    public void removeFetchDataListener(FetchDataListener listener) {
        mListenerList.remove(listener);
    }

    public boolean isDataReady() {
        return GlobalCameraDataFetcher.INSTANCE.isDataReady();
    }

    public interface FetchDataListener {
        void onLoadCompleted();
    }

    public interface LoginCallbackListener {
        void onLoginComplete(boolean loginSuccess);
    }
}
