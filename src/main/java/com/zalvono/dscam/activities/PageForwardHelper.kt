/*
 * Builds an Intent for a target activity and starts it, with hooks that let implementers adjust
 * the Intent first. goto creates the Intent via createIntent, then calls onIntentCreated, then the
 * optional listener, then onGoto. onGoto starts it through SynoUtils with tagName. Implementers
 * must only supply getApplication.
 */
package com.zalvono.dscam.activities

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import com.zalvono.dscam.utils.SynoUtils
import com.zalvono.svslib.core.define.TagName

interface PageForwardHelper: TagName
{
    fun onIntentCreated(intent: Intent){}
    // By default the context comes from getApplication, so it is the application context.
    fun getContext(): Context = getApplication<Application>().applicationContext

    fun <T: Application> getApplication(): T

    fun createIntent(target: Class<out Activity>): Intent
    {
        return Intent(getContext(), target)
    }

    fun goto(
        target: Class<out Activity>,
        onIntentCreatedListener: ((Intent) -> Unit)? = null)
    {
        val intent = createIntent(target)
        onIntentCreated(intent)
        onIntentCreatedListener?.invoke(intent)
        onGoto(intent)
    }

    fun onGoto(intent: Intent)
    {
        SynoUtils.startActivityWithFlag(tagName, getContext(), intent)
    }
}
