package com.zalvono.dscam.models

import com.zalvono.dscam.misc.LoginProfiler
import com.zalvono.dscam.tasks.GlobalCameraDataFetcher
import com.zalvono.svslib.core.define.TagName

object AutoLoginManager : TagName {
    private val mListenerList = HashSet<FetchDataListener>()

    fun fetchData() {
        GlobalCameraDataFetcher.fetchData(object : GlobalCameraDataFetcher.GblDataListener {
            override fun onFetchCompleted() {
                allReqComplete()
            }
        }, true, ArrayList())
    }

    private fun allReqComplete() {
        // The login profiling ends before listeners run, so their work is not counted in the fetch
        // step.
        LoginProfiler.stepEnd(LoginProfiler.LoginStep.FetchData)
        LoginProfiler.loginComplete()

        OfflineLicenseDataManager.getInstance().importOfflineLicense()

        for (listener in mListenerList) {
            listener.onLoadCompleted()
        }
        // Each listener is notified once and then dropped, so a caller waiting on a later fetch
        // has to register again.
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
}
