/*
 * Runs one API method call with its params, either on a coroutine or inline on the caller's
 * thread. The coroutine starts on the main dispatcher and moves the fetch and data handling to
 * ConnectionManager.networkPool. Both paths first check the abort flag, connectivity and API
 * validity. They then call preExecute, doExecute, onDataReady and onExecuteComplete in that order,
 * and report through executeResult, which marks completion and invokes the optional callback.
 * isAbort and isComplete are shared with stop and reset, and after stop no execute call does
 * anything until reset clears the flag.
 */
package com.zalvono.svslib.core.net.api

import android.accounts.NetworkErrorException
import android.content.Context
import android.net.ConnectivityManager
import com.zalvono.svslib.core.model.SVSManager
import com.zalvono.svslib.core.net.ConnectionManager
import com.zalvono.svslib.core.net.error.NoSuchApiException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A wrapper of [AbsApiMethod]
 * It provides several methods to execute the [AbsApiMethod]
 *
 */
class ApiMethodExecutor<ApiType : AbsApi, ParamsType : AbsApiMethodParams, ReturnType>(
    private val method: AbsApiMethod<ApiType, ParamsType, ReturnType>, private val params: ParamsType
) {
    /**
     * Set by executeResult on success and on failure alike; stop reads it to avoid cancelling a
     * job that has already reported.
     */
    var isComplete = false
        @Synchronized get
        private set
    var isAbort = false
        @Synchronized get
        private set

    private var job: Job? = null

    init {
        // Params are prepared only once, at construction, so an executor reused after reset runs
        // with the same prepared params.
        params.prepare(method)
    }

    fun execute() {
        execute(null, false)
    }

    fun execute(
        response: ((Boolean, Exception?, ReturnType?) -> Unit)?
    ) {
        execute(response, false)
    }

    fun blockExecute() {
        blockExecute(null)
    }

    fun blockExecute(
        response: ((Boolean, Exception?, ReturnType?) -> Unit)?
    ) {
        execute(response, true)
    }

    private fun execute(
        response: ((Boolean, Exception?, ReturnType?) -> Unit)?,
        isBlock: Boolean
    ) {
        // A stopped executor returns here without invoking the callback, so callers get no result
        // at all.
        if (isAbort) return

        // When offline, the failure is reported synchronously on the caller's thread, even for the
        // asynchronous entry points, and no coroutine is launched.
        if (!isNetworkConnected) {
            executeResult(
                false,
                NetworkErrorException(),
                null,
                response
            )
            return
        }

        if (!method.isApiValid()) {
            executeResult(
                false,
                NoSuchApiException(),
                null,
                response
            )
            return
        }

        if (isBlock) {
            syncExecute(response)
        } else {
            asyncExecute(response)
        }
    }

    /**
     * Stop the [ApiMethodExecutor] doing asynchronous execution if possible
     */
    fun stop() {
        stop(CancellationException())
    }

    fun stop(exception: CancellationException) {
        isAbort = true
        // Only asyncExecute assigns job, so during a blocking execution stop just sets isAbort and
        // cannot interrupt the call.
        job?.let { if (!isComplete) it.cancel(exception) }
    }

    fun reset() {
        isAbort = false
        isComplete = false
        // The running job is not cancelled here; only the reference is dropped.
        job = null
    }

    private fun syncExecute(
        response: ((Boolean, Exception?, ReturnType?) -> Unit)?
    ) {
        try {
            method.preExecute(params)
            // A null result from doExecute is reported as a NetworkErrorException rather than as a
            // success with null data.
            val data = method.doExecute(params) ?: throw NetworkErrorException()
            method.onDataReady(data)
            method.onExecuteComplete(data, params)
            this@ApiMethodExecutor.executeResult(
                true,
                null,
                data,
                response
            )
        } catch (e: Exception) {
            this@ApiMethodExecutor.executeResult(
                false,
                e,
                null,
                response
            )
        }
    }

    private fun asyncExecute(
        response: ((Boolean, Exception?, ReturnType?) -> Unit)?
    ) {
        // preExecute, onExecuteComplete and the callback run on the main dispatcher, while
        // doExecute and onDataReady run on networkPool.
        job = GlobalScope.launch(Dispatchers.Main) {
            try {
                // Pre execute
                method.preExecute(params)
                // Network connection
                val data = withContext(ConnectionManager.networkPool) {
                    method.doExecute(params)
                } ?: throw NetworkErrorException()
                // Data ready
                withContext(ConnectionManager.networkPool) {
                    method.onDataReady(data)
                }
                // Post execute
                method.onExecuteComplete(
                    data, params
                )
                this@ApiMethodExecutor.executeResult(
                    true,
                    null,
                    data,
                    response
                )

            } catch (e: Exception) {
                // If stop cancels the job while this block is running, the cancellation exception
                // is caught here too, so the callback reports failure with that exception.
                this@ApiMethodExecutor.executeResult(
                    false,
                    e,
                    null,
                    response
                )
            }
        }
    }

    /**
     * The end of executing method.
     * This is the only place to invoke the response callback
     */
    private fun executeResult(
        isSuccess: Boolean,
        e: Exception?,
        data: ReturnType?,
        response: ((Boolean, Exception?, ReturnType?) -> Unit)?
    ) {
        isComplete = true
        response?.invoke(isSuccess, e, data)
    }

    private val isNetworkConnected: Boolean
        get() {
            // A null activeNetworkInfo means there is no active network and is treated as
            // disconnected.
            val cm = SVSManager.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val ni = cm.activeNetworkInfo
            return ni != null && ni.isConnected
        }
}
