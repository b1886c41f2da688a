/*
 * Turns each time-lapse behavior into a new network task after checking the param's class. It also
 * keeps the last recording list task in shared state. A param of the wrong class throws
 * IllegalArgumentException instead of giving a task.
 */
package com.zalvono.dscam.webapi.manager

import com.zalvono.dscam.tasks.NetworkTask
import com.zalvono.dscam.tasks.timelapse.SVSTimeLapseCountByCategory
import com.zalvono.dscam.tasks.timelapse.SVSTimeLapseDeleteTask
import com.zalvono.dscam.tasks.timelapse.SVSTimeLapseListTask
import com.zalvono.dscam.tasks.timelapse.SVSTimeLapseListTaskTask
import com.zalvono.dscam.tasks.timelapse.SVSTimeLapseLockTask
import com.zalvono.dscam.tasks.timelapse.SVSTimeLapseUnlockTask
import com.zalvono.dscam.webapi.SVSTimeLapseApiBehavior
import com.zalvono.dscam.webapi.param.timelapse.TimeLapseCountByCategoryParam
import com.zalvono.dscam.webapi.param.timelapse.TimeLapseDeleteParam
import com.zalvono.dscam.webapi.param.timelapse.TimeLapseListParam
import com.zalvono.dscam.webapi.param.timelapse.TimeLapseLockParam
import com.zalvono.dscam.webapi.param.timelapse.TimeLapseUnlockParam

internal object TimeLapseApiManager : WebApiManagerProtocol<SVSTimeLapseApiBehavior> {

    // Most recently created recording list task
    var listTask: SVSTimeLapseListTask? = null

    /**
     * Five branches can give null on a wrong param class and so throw through the elvis, while
     * TASK_LIST never does.
     */
    override fun getTask(behavior: SVSTimeLapseApiBehavior, param: ApiParam): NetworkTask<Any, Any, *> {
        return when (behavior) {
            // The param is ignored here, so any ApiParam, EmptyParam included, is accepted.
            SVSTimeLapseApiBehavior.TASK_LIST -> {
                SVSTimeLapseListTaskTask() as NetworkTask<Any, Any, *>
            }
            SVSTimeLapseApiBehavior.RECORDING_COUNT_BY_CATEGORY -> {
                (param as? TimeLapseCountByCategoryParam)?.let {
                    SVSTimeLapseCountByCategory(it) as NetworkTask<Any, Any, *>
                }
            }
            // listTask is overwritten only when the cast succeeds, so a wrong param throws and
            // leaves the earlier task in place. It is stored before the task is returned, even if
            // the caller never runs it.
            SVSTimeLapseApiBehavior.RECORDING_LIST -> {
                (param as? TimeLapseListParam)?.let {
                    listTask = SVSTimeLapseListTask(it)
                    listTask as NetworkTask<Any, Any, *>?
                }
            }
            SVSTimeLapseApiBehavior.RECORDING_DELETE -> {
                (param as? TimeLapseDeleteParam)?.let {
                    SVSTimeLapseDeleteTask(it) as NetworkTask<Any, Any, *>
                }
            }
            SVSTimeLapseApiBehavior.RECORDING_LOCK -> {
                (param as? TimeLapseLockParam)?.let {
                    SVSTimeLapseLockTask(it) as NetworkTask<Any, Any, *>
                }
            }
            SVSTimeLapseApiBehavior.RECORDING_UNLOCK -> {
                (param as? TimeLapseUnlockParam)?.let {
                    SVSTimeLapseUnlockTask(it) as NetworkTask<Any, Any, *>
                }
            }
        } ?: throw IllegalArgumentException("Bad api param")
    }
}
