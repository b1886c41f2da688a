package com.zalvono.dscam.vos.svswebapi.timelapse

import com.zalvono.svslib.core.vos.BasicVo

/** Reply of TimeLapse ListTask: the time-lapse tasks (id and name). */
class SVSTimeLapseTaskListVo(val data: SVSTimeLapseTasksVo? = null) : BasicVo() {
    class SVSTimeLapseTasksVo(val task: Array<SVSTimeLapseTaskVo>? = null)
    class SVSTimeLapseTaskVo(val id: Int = 0, val name: String = "")
}
