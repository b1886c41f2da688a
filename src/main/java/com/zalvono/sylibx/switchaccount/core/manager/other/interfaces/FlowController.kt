package com.zalvono.sylibx.switchaccount.core.manager.other.interfaces

/** Lets a hook go on with a flow or stop it. */
interface FlowController {
    fun proceed()
    fun cancel()
}
