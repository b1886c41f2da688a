/*
 * Fetches the Time Lapse task list through the ListTask method and returns it once the shared
 * result check has run, using the highest version that WebAPI reports for the TimeLapse API.
 */
package com.zalvono.dscam.tasks.timelapse

import com.zalvono.dscam.net.WebAPI
import com.zalvono.dscam.net.svswebapi.ApiSVSTimeLapse
import com.zalvono.dscam.tasks.NetworkTask
import com.zalvono.dscam.vos.svswebapi.timelapse.SVSTimeLapseTaskListLogVo
import com.zalvono.dscam.vos.svswebapi.timelapse.SVSTimeLapseTaskListVo
import com.zalvono.svslib.core.vos.BasicVo

/**
 * Lists the tasks of the Time Lapse service
 */
class SVSTimeLapseListTaskTask : NetworkTask<Any, Any, SVSTimeLapseTaskListVo>() {
  override fun doNetworkAction(): SVSTimeLapseTaskListVo {
    val targetApi = WebAPI.getInstance().getKnownAPI("SYNO.SurveillanceStation.TimeLapse")

    val taskListTaskApi = ApiSVSTimeLapse<SVSTimeLapseTaskListVo>(SVSTimeLapseTaskListVo::class.java)
    taskListTaskApi.setApiMethod("ListTask")
    // The version is not fixed but taken from the known API's maxVersion, so it follows what the
    // connected server reports.
    taskListTaskApi.setApiVersion(targetApi.maxVersion)

    val svsTimeLapseTaskListVo  = taskListTaskApi.call()
    checkApiResultIsValid(taskListTaskApi, svsTimeLapseTaskListVo)
    return svsTimeLapseTaskListVo
  }

  /**
   * Overrides the base class hook with SVSTimeLapseTaskListLogVo as the class for this response's
   * log form.
   */
  override fun getLogFormClassType(): Class<out BasicVo> = SVSTimeLapseTaskListLogVo::class.java

  companion object {
    const val ALL_TASK_ID = -1
  }
}
