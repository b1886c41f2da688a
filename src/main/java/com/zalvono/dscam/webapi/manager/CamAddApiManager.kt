/*
 * Maps each camera-add step to a new network task that performs it. A caller picks a behavior and
 * passes the parameter object that step expects. getTask casts that parameter to the step's own
 * type. If the cast fails it returns null instead of throwing, so callers must handle a missing
 * task.
 */
package com.zalvono.dscam.webapi.manager

import com.zalvono.dscam.tasks.NetworkTask
import com.zalvono.dscam.tasks.camera.activate.SynoCamActivateGetInfoTask
import com.zalvono.dscam.tasks.camera.activate.SynoCamActivateStartTask
import com.zalvono.dscam.tasks.camera.auth.SVSCamAuthGetInfoTask
import com.zalvono.dscam.tasks.camera.auth.SVSCamAuthStartTask
import com.zalvono.dscam.tasks.camera.save.SVSCamSaveDoneTask
import com.zalvono.dscam.tasks.camera.save.SVSCamSaveProgressTask
import com.zalvono.dscam.tasks.camera.save.SVSCamSaveTask
import com.zalvono.dscam.tasks.camera.search.SVSCamSearchQueryTask
import com.zalvono.dscam.tasks.camera.search.SVSCamSearchStartTask
import com.zalvono.dscam.tasks.license.SVSCheckQuotaTask
import com.zalvono.dscam.webapi.SVSCamAddApiBehavior
import com.zalvono.dscam.webapi.param.camera.add.SVSCamSearchQueryParam
import com.zalvono.dscam.webapi.param.camera.add.SynoCamActivateStartParam
import com.zalvono.dscam.webapi.param.camera.auth.SVSCamAuthStartParam
import com.zalvono.dscam.webapi.param.camera.auth.SynoCamAddGetInfoParam
import com.zalvono.dscam.webapi.param.camera.save.SVSCamAddDoneParam
import com.zalvono.dscam.webapi.param.camera.save.SVSCamSaveParam
import com.zalvono.dscam.webapi.param.camera.save.SVSCamSaveProgressParam
import com.zalvono.dscam.webapi.param.camera.save.SVSCheckQuotaParam
import com.zalvono.svslib.core.vos.BasicVo

/**
 * A singleton with no fields, so the one shared instance holds no per-request data between calls.
 */
object CamAddApiManager: WebApiManagerProtocol<SVSCamAddApiBehavior> {

    /**
     * The when is exhaustive over the enum, so adding a behavior constant fails compilation until
     * a branch is added here.
     */
    override fun getTask(behavior: SVSCamAddApiBehavior, param: ApiParam): NetworkTask<Any, Any, out BasicVo>? {
        return when (behavior) {
            // Search start takes no parameters, so param is ignored and a task is returned
            // whatever type param has.
            SVSCamAddApiBehavior.SEARCH_START -> SVSCamSearchStartTask()
            // The branches from here on follow one rule: a wrong param type yields null. For
            // example, an SVSCamSaveParam passed with SEARCH_QUERY gives null.
            SVSCamAddApiBehavior.SEARCH_QUERY -> (param as? SVSCamSearchQueryParam)?.let { SVSCamSearchQueryTask(it) }
            SVSCamAddApiBehavior.ACTIVATE_START -> (param as? SynoCamActivateStartParam)?.let { SynoCamActivateStartTask(it) }
            SVSCamAddApiBehavior.ACTIVATE_GET_INFO -> (param as? SynoCamAddGetInfoParam)?.let { SynoCamActivateGetInfoTask(it) }
            SVSCamAddApiBehavior.AUTH_START -> (param as? SVSCamAuthStartParam)?.let { SVSCamAuthStartTask(it) }
            // This step shares SynoCamAddGetInfoParam with ACTIVATE_GET_INFO, so only the behavior
            // decides which of the two tasks is built.
            SVSCamAddApiBehavior.AUTH_GET_INFO -> (param as? SynoCamAddGetInfoParam)?.let { SVSCamAuthGetInfoTask(it) }
            SVSCamAddApiBehavior.SAVE_START -> (param as? SVSCamSaveParam)?.let { SVSCamSaveTask(it) }
            SVSCamAddApiBehavior.SAVE_PROGRESS -> (param as? SVSCamSaveProgressParam)?.let { SVSCamSaveProgressTask(it) }
            SVSCamAddApiBehavior.ADD_DONE -> (param as? SVSCamAddDoneParam)?.let { SVSCamSaveDoneTask(it) }
            SVSCamAddApiBehavior.CHECK_QUOTA -> (param as? SVSCheckQuotaParam)?.let { SVSCheckQuotaTask(it) }
        }
    }
}
