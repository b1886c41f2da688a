/*
 * Restores the login when needed and tells listeners when the camera data load after login has
 * finished. reLoginIfNeeded runs on the main thread and either reports success at once or recovers
 * the connection from the stored login through a view model. fetchData starts the global camera
 * data fetch. When that fetch completes, the profiler step closes, the offline license is
 * imported, and each registered FetchDataListener is called once and then dropped.
 */
package com.zalvono.dscam.models

import android.app.Application
import android.os.Handler
import android.os.Looper
import com.zalvono.dscam.activities.DScamSwitchLoginViewModel
import com.zalvono.dscam.misc.App
import com.zalvono.dscam.misc.LoginProfiler
import com.zalvono.dscam.net.WebAPI
import com.zalvono.dscam.tasks.GlobalCameraDataFetcher
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.model.LoginModel
import com.zalvono.svslib.core.util.LogUtility
import com.zalvono.svslib.core.util.SVSPrefUtils

object AutoLoginManager : TagName {
    /**
     * Being a set, a listener added twice is called only once; it is emptied after each
     * completion, so listeners must register again for the next fetch.
     */
    private val mListenerList = HashSet<FetchDataListener>()

    /**
     * Reports success at once while logged in; otherwise logs in again with the stored login and
     * reports its result. Without a stored login the listener is never called.
     */
    @JvmOverloads
    fun reLoginIfNeeded(listener: LoginCallbackListener? = null) {
        // Posting to the main looper keeps the checks and the observeForever calls on the main
        // thread, which LiveData requires.
        Handler(Looper.getMainLooper()).post {
            if (LoginModel.isInited() && WebAPI.getInstance().isLoggedIn) {
                listener?.onLoginComplete(true)
                return@post
            }
            val loginData = SVSPrefUtils.getCurrentLoginData(App.getContext())
            if (loginData == null) {
                LogUtility.e(tagName, "No stored login, not auto login")
                return@post
            }
            val viewModel = DScamSwitchLoginViewModel(App.getContext() as Application)
            // Null values are skipped; each non-null auth result reports success, and each
            // non-null exception reports failure.
            viewModel.authResult.observeForever { if (it != null) listener?.onLoginComplete(true) }
            viewModel.loginException.observeForever { if (it != null) listener?.onLoginComplete(false) }
            viewModel.recoverConnection(loginData)
        }
    }

    fun fetchData() {
        GlobalCameraDataFetcher.fetchData(object : GlobalCameraDataFetcher.GblDataListener {
            override fun onFetchCompleted() {
                allReqComplete()
            }
        }, true, ArrayList())
    }

    private fun allReqComplete() {
        LoginProfiler.stepEnd(LoginProfiler.LoginStep.FetchData)
        LoginProfiler.loginComplete()

        OfflineLicenseDataManager.getInstance().importOfflineLicense()

        for (listener in mListenerList) {
            listener.onLoadCompleted()
        }
        mListenerList.clear()
    }

    fun addFetchDataListener(listener: FetchDataListener) {
        mListenerList.add(listener)
    }

    fun removeFetchDataListener(listener: FetchDataListener) {
        mListenerList.remove(listener)
    }

    val isDataReady: Boolean
        get() = GlobalCameraDataFetcher.isDataReady

    interface FetchDataListener {
        fun onLoadCompleted()
    }

    fun interface LoginCallbackListener {
        fun onLoginComplete(loginSuccess: Boolean)
    }
}
