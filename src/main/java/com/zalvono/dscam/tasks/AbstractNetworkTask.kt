/*
 * Runs one network call off the main thread and hands its outcome to optional listeners. execute
 * launches a coroutine in the given scope (or GlobalScope on the main dispatcher), while query
 * suspends and returns an ApiResponse. Both call suspendPreExecute, then doInBackground on
 * Dispatchers.IO, then suspendPostExecute. Subclasses supply doNetworkAction; its failures are
 * stored in the shared exception field instead of being thrown, and onPostExecute reads that field
 * to choose the fault or success path. abort sets a flag that every stage checks and cancels the
 * job that execute launched.
 */
package com.zalvono.dscam.tasks

import android.accounts.NetworkErrorException
import android.content.Intent
import com.zalvono.dscam.activities.DScamCertificateManageActivity
import com.zalvono.dscam.misc.App
import com.zalvono.dscam.net.ApiRequest
import com.zalvono.dscam.net.DSMApiErrorInfo
import com.zalvono.dscam.net.WebApiException
import com.zalvono.dscam.utils.SynoUtils
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.LogUtility
import com.zalvono.svslib.core.util.SVSPrefUtils
import com.zalvono.svslib.core.vos.BasicVo
import com.zalvono.sylib.util.NetworkUtils
import com.zalvono.sylibx.sycertificatemanager.util.AbstractCertificateUtil
import com.zalvono.sylibx.sycertificatemanager.util.CertificateUtil
import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Abstract network task
 */
abstract class AbstractNetworkTask<Result> : TagName {

    /**
     * Set only by execute, so abort cannot cancel a coroutine started by query; that case relies
     * on the isAborted checks alone.
     */
    private var job: Job? = null
    /**
     * Null only with the deprecated constructor, which makes execute fall back to GlobalScope on
     * Dispatchers.Main.
     */
    private var coroutineScope: CoroutineScope?

    private var exception: Exception? = null

    /**
     * Set at the start of onPostExecute, so it is true even for an aborted task that reached that
     * stage.
     */
    var isComplete = false
        private set
    /**
     * Nothing resets this, so once set every later stage of this instance is skipped.
     */
    var isAborted = false
        private set

    var onCompleteListener: ((Result?) -> Unit)? = null
        @JvmName("setCompleteListener") set
    var onExceptionListener: ((Exception) -> Unit)? = null
        @JvmName("setExceptionListener") set
    var onFinishListener: ((Result?) -> Unit)? = null
        @JvmName("setFinishListener") set

    /**
     * When false, a null result is turned into a "Null api response" exception and goes down the
     * fault path.
     */
    open var acceptNullResult = false

    constructor(coroutineScope: CoroutineScope) {
        this.coroutineScope = coroutineScope
    }

    @Deprecated("Should pass coroutineScope to avoid api return after ui destroyed")
    constructor() {
        coroutineScope = null
    }

    @Deprecated("Use kotlin setter", ReplaceWith("onCompleteListener = listener"))
    fun setLegacyOnCompleteListener(listener: (Result) -> Unit): AbstractNetworkTask<Result> {
        // The non-null assertion holds while acceptNullResult is false, because null results then
        // never reach the complete listener.
        this.onCompleteListener = { listener(it!!) }
        return this
    }

    @Deprecated("Use kotlin setter", ReplaceWith("onCompleteListener = listener"))
    fun setLegacyNullableOnCompleteListener(listener: (Result?) -> Unit): AbstractNetworkTask<Result> {
        // Null results are accepted here so they reach the listener instead of becoming an
        // exception.
        this.acceptNullResult = true
        this.onCompleteListener = { listener(it) }
        return this
    }

    @Deprecated("Use kotlin lambda directly")
    interface OnCompleteListener<Result> {
        fun onComplete(result: Result)
    }

    @Deprecated("Use kotlin setter", ReplaceWith("onCompleteListener = listener"))
    fun setOnCompleteListener(listener: OnCompleteListener<Result>): AbstractNetworkTask<Result> {
        // Legacy Void tasks complete with null, which Java listeners take as it is.
        @Suppress("UNCHECKED_CAST")
        this.onCompleteListener = { listener.onComplete(it as Result) }
        return this
    }

    @Deprecated("Use kotlin setter", ReplaceWith("onExceptionListener = listener"))
    fun setLegacyOnExceptionListener(listener: (Exception) -> Unit): AbstractNetworkTask<Result> {
        this.onExceptionListener = { listener(it) }
        return this
    }

    @Deprecated("Use kotlin lambda directly")
    interface OnExceptionListener {
        fun onException(exception: Exception)
    }

    @Deprecated("Use kotlin setter", ReplaceWith("onExceptionListener = listener"))
    fun setOnExceptionListener(listener: OnExceptionListener): AbstractNetworkTask<Result> {
        this.onExceptionListener = { listener.onException(it) }
        return this
    }

    @Deprecated("Use kotlin setter", ReplaceWith("onFinishListener = listener"))
    fun setLegacyOnFinishListener(listener: (Result?) -> Unit): AbstractNetworkTask<Result> {
        this.onFinishListener = { listener(it) }
        return this
    }

    @Deprecated("Use kotlin lambda directly")
    interface OnFinishListener<Result> {
        fun onFinish(result: Result?)
    }

    @Deprecated("Use kotlin setter", ReplaceWith("onFinishListener = listener"))
    fun setOnFinishListener(listener: OnFinishListener<Result>): AbstractNetworkTask<Result> {
        this.onFinishListener = { listener.onFinish(it) }
        return this
    }

    /****************************************************************************************************
     * Background network processing
     */

    @Throws(Exception::class)
    protected abstract fun doNetworkAction(): Result?

    suspend fun query(): ApiResponse<Result> {
        // Can call abort when the device is offline, which the next check catches.
        suspendPreExecute()

        if (isAborted) return ApiResponse(null, CancellationException())

        var result: Result? = null
        withContext(Dispatchers.IO) {
            result = doInBackground()
        }

        // An abort during the IO call skips post-processing, so no complete, exception or finish
        // listener runs.
        if (isAborted) return ApiResponse(null, CancellationException())

        suspendPostExecute(result)
        // By now the listeners have already run; exception is null on success.
        return ApiResponse(result, exception)
    }

    fun execute(): Job {
        // Using the caller's own context ties the coroutine to that scope's lifetime, so
        // cancelling the scope cancels the task.
        val dispatcher = coroutineScope?.coroutineContext ?: Dispatchers.Main
        val scope = coroutineScope ?: GlobalScope
        return scope.launch(dispatcher) {
            suspendPreExecute()

            var result: Result? = null
            withContext(Dispatchers.IO) {
                result = doInBackground()
            }

            // Has no abort check of its own; onPostExecute returns early when aborted, and a
            // cancelled job never gets here because withContext throws.
            suspendPostExecute(result)
        }.also { job = it }
    }

    open fun abort() {
        isAborted = true
        // Only cancels a job that execute launched and that is still active.
        job?.let { if (it.isActive) it.cancel() }
    }

    protected open suspend fun suspendPreExecute() {
        onPreExecute()
    }

    protected open suspend fun suspendPostExecute(result: Result?) {
        onPostExecute(result)
    }

    private fun onPreExecute() {
        // Offline: the exception and finish listeners fire with null, then abort stops the later
        // stages, so the complete listener never runs.
        if (!NetworkUtils.isNetworkConnected(App.getContext())) {
            onExceptionListener?.invoke(NetworkErrorException("Internet connection unavailable"))
            onFinishListener?.invoke(null)
            this.abort()
        }
    }

    protected open fun doInBackground(): Result? {
        if (isAborted) return null

        var result: Result? = null
        try {
            result = doNetworkAction()
            // Throwing here routes a null result into the catch, which stores it as the task's
            // exception.
            if (result == null && !acceptNullResult) throw RuntimeException("Null api response")
            logResponseSummary(result)
        } catch (e: Exception) {
            // Not rethrown; onPostExecute reports it through onPostFault.
            exception = e
        }
        return result
    }

    protected open fun onPostExecute(result: Result?) {
        isComplete = true

        if (isAborted) {
            LogUtility.d(tagName, "Task is aborted")
            return
        }

        // Covers a null result that arrives without a recorded exception, for example from an
        // overriding doInBackground.
        if (result == null && !acceptNullResult && exception == null) {
            exception = RuntimeException("Null api response")
        }

        if (exception != null) {
            // On the fault path the complete listener is skipped, but the finish listener below
            // still runs.
            this.onPostFault(exception!!)
        } else {
            this.onPostSuccess(result)
            val error = result
            // A BasicVo with isSuccess false still counts as success here; the failure is only
            // logged and the complete listener still receives it.
            if (error is BasicVo) {
                if (error.isSuccess) {
                    LogUtility.d(tagName, "Succeeded")
                } else {
                    LogUtility.e(tagName, "Failed with error code = " + error.error?.code)
                }
            }
            onCompleteListener?.invoke(result)
        }
        // Runs on both the fault and success paths, always after the listener specific to that
        // path.
        onFinishListener?.invoke(result)
    }

    protected open fun onPostSuccess(result: Result?) {
    }

    protected open fun onPostFault(e: Exception) {
        // A timeout broadcasts a relay update, then continues to certificate handling and the
        // exception listener like any other error.
        if (e is SocketTimeoutException) {
            LogUtility.e(tagName, "Update relay action due to timeout")
            updateRelayAction()
        } else if (e is WebApiException) {
            // Only these two error kinds trigger a message and logout; other WebApiException kinds
            // fall through to the shared handling.
            if (listOf(DSMApiErrorInfo.SESSION_TIMEOUT, DSMApiErrorInfo.SID_NOT_FOUND).contains(e.errorInfo)) {
                SynoUtils.showMessageAndLogout(e.errorInfo.resId)
            }
        }

        // Every exception goes to the certificate handler when a main activity exists. Trusting
        // re-logs in with the stored login data, or logs out to the login page if there is none;
        // not trusting always logs out.
        SynoUtils.getMainActivity()?.let { activity ->
            CertificateUtil.handleCertificateError(e, activity, object : AbstractCertificateUtil.CallBack {
                override fun trust() {
                    SVSPrefUtils.getCurrentLoginData(activity)?.let {
                        SynoUtils.reLogin(activity, it)
                    } ?: run {
                        SynoUtils.logout(activity, null)
                        SynoUtils.navigateToLoginPage(activity.applicationContext)
                    }
                }

                override fun unTrust() {
                    SynoUtils.logout(activity, null)
                    SynoUtils.navigateToLoginPage(activity.applicationContext)
                }
            }, DScamCertificateManageActivity::class.java)
        }

        LogUtility.e(tagName, "Exception when execute NetworkTask", e)
        // Invoked last, after logout, relay or certificate side effects have started.
        onExceptionListener?.invoke(e)
    }

    private fun logResponseSummary(result: Result?) {
        if (result == null) {
            LogUtility.e(tagName, "Webapi response: null")
        } else if (result is BasicVo) {
            val className = result.javaClass.simpleName
            val success = result.isSuccess
            // Empty when the response has no error, giving e.g. "success=true" with no suffix.
            val error = result.error?.let { " error=${it.code}" } ?: ""
            LogUtility.v(tagName, "Webapi response: $className success=$success$error")
        } else {
            LogUtility.v(tagName, "Webapi response: ${result.javaClass.simpleName}")
        }
    }

    /**
     * Check if an api response contains error code.
     *
     * @throws WebApiException if error detected.
     */
    @Throws(Exception::class)
    protected open fun checkApiResultIsValid(request: ApiRequest<*>, result: Result?) {
        // Results that are not BasicVo are never checked and pass through unchanged.
        if (result is BasicVo) {
            result.error?.let {
                // The request maps the numeric error code to its own error info, so the same code
                // can mean different things per API class.
                throw WebApiException.get(request.javaClass, request.getErrorInfo(it.code))
            }
        }
    }

    @Deprecated("Unused anymore", ReplaceWith(""))
    protected open fun getLogFormClassType(): Class<out BasicVo>? {
        return null
    }

    private fun updateRelayAction() {
        val context = App.getContext()
        val i = Intent()
        // Setting the package keeps the relay broadcast inside this app.
        i.setPackage(context.packageName)
        i.action = "com.zalvono.sylib.syhttp3.UPDATE_RELAY"
        context.sendBroadcast(i)
    }
}
