package com.zalvono.dscam.webapi.manager

import com.zalvono.dscam.tasks.ApiResponse
import com.zalvono.dscam.tasks.NetworkTask
import com.zalvono.svslib.core.vos.BasicVo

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
    val task = (this as WebApiManagerProtocol<Any>).getTask(behavior, param) as NetworkTask<Any, Any, *>?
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
