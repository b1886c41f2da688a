package com.zalvono.dscam.tasks

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CoroutineScope

/**
 * Reference to [AbstractNetworkTask]
 *
 * For legacy code
 *
 * NetworkTask<Params1, Params2, Result> is now NetworkTask<Result>
 */
@Deprecated("For legacy code support")
abstract class NetworkTask<DummyParams, DummyProgress, Result> : AbstractNetworkTask<Result> {

    /**
     * For legacy coroutine scope
     */
    constructor(coroutineScope: CoroutineScope) : super(coroutineScope)

    /**
     * For legacy code without a coroutine scope
     */
    constructor() : super()

    /**
     * For legacy listeners that are told only that the run ended, whatever its result
     */
    interface OnFinishListener {
        fun onFinish()
    }

    fun setOnFinishListener(listener: OnFinishListener): NetworkTask<DummyParams, DummyProgress, Result> {
        onFinishListener = { listener.onFinish() }
        return this
    }

    /**
     * For legacy tasks that hand on values while they run: onProgressUpdate gets them on the main
     * thread, unless the task is aborted by then.
     */
    protected fun publishProgress(vararg values: DummyProgress) {
        Handler(Looper.getMainLooper()).post { if (!isAborted) onProgressUpdate(*values) }
    }

    protected open fun onProgressUpdate(vararg values: DummyProgress) {
    }
}
