package com.zalvono.dscam.webapi.manager

import com.zalvono.dscam.tasks.AbstractNetworkTask
import com.zalvono.dscam.tasks.ApiResponse
import com.zalvono.dscam.tasks.NetworkTask
import com.zalvono.svslib.core.vos.BasicVo

interface WebApiManagerProtocol<in ApiBehavior> {

    fun getTask(behavior: ApiBehavior, param: ApiParam): NetworkTask<Any, Any, *>?

    fun sendWebApi(
        behavior: ApiBehavior,
        param: ApiParam = EmptyParam(),
        onComplete: (BasicVo) -> Unit = {},
        onException: (Exception) -> Unit = {},
        onFinish: (BasicVo?) -> Unit = {}
    ): NetworkTask<Any, Any, *>? = getTask(behavior, param)?.apply {
        @Suppress("UNCHECKED_CAST")
        (this as NetworkTask<Any, Any, Any?>).setOnCompleteListener(
            object : AbstractNetworkTask.OnCompleteListener<Any?> {
                override fun onComplete(result: Any?) {
                    // A null result or one that is not a BasicVo is dropped, and onComplete is not
                    // called for it.
                    if (result is BasicVo) onComplete(result)
                }
            }
        )
        setOnExceptionListener(
            object : AbstractNetworkTask.OnExceptionListener {
                override fun onException(exception: Exception) {
                    onException(exception)
                }
            }
        )
        // onFinish gets the result when it is a BasicVo, else null (a fault, or no result).
        onFinishListener = { result -> onFinish(result as? BasicVo) }
        // Listeners are attached before execute() so no callback can fire before they are set.
        execute()
    }

}

/**
 * Runs the manager's task for [behavior] in the calling coroutine and returns its result, with no
 * listener set. A behavior the manager has no task for (param of another type) gives no response
 * and an IllegalArgumentException.
 *
 * [T] is the response type the caller expects for this behavior.
 */
@Suppress("UNCHECKED_CAST")
suspend fun <T> WebApiManagerProtocol<*>.query(
    behavior: Any,
    param: ApiParam = EmptyParam()
): ApiResponse<T> {
    val task = (this as WebApiManagerProtocol<Any>).getTask(behavior, param)
        ?: return ApiResponse(null, IllegalArgumentException("No task for $behavior with ${param.javaClass.simpleName}"))
    return task.query() as ApiResponse<T>
}

/**
 * [query] for callers that read the response as the common [BasicVo] (success flag, error code)
 * or cast it themselves.
 */
@JvmName("queryBasicVo")
suspend fun WebApiManagerProtocol<*>.query(
    behavior: Any,
    param: ApiParam = EmptyParam()
): ApiResponse<BasicVo> = query<BasicVo>(behavior, param)
