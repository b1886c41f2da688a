/*
 * Names the IVA task operations: fetching, enabling and saving a task.
 */
package com.zalvono.dscam.webapi

enum class SVSIVAApiBehavior {
    GET_IVA_TASK,
    ENABLE_IVA_TASK,
    SAVE_IVA_TASK
}
