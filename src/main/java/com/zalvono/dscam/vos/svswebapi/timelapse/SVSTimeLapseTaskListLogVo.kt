package com.zalvono.dscam.vos.svswebapi.timelapse

import com.zalvono.svslib.core.vos.BasicVo

/** The logged form of a ListTask reply: the task ids without their names. */
class SVSTimeLapseTaskListLogVo(val data: SVSTimeLapseTasksLogVo? = null) : BasicVo() {
    class SVSTimeLapseTasksLogVo(val task: Array<SVSTimeLapseTaskLogVo>? = null)
    class SVSTimeLapseTaskLogVo(val id: Int = 0)
}
