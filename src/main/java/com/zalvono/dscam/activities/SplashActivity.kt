/*
 * Installs the system splash screen, immediately starts the login portal activity and finishes
 * every activity in this task. A pre-draw listener holds back drawing the content until onPause
 * marks the activity ready, so the splash is not drawn a second time during the handoff.
 */
package com.zalvono.dscam.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.fragment.app.FragmentActivity
import com.zalvono.dscam.misc.App
import com.zalvono.dscam.utils.SynoUtils
import com.zalvono.svslib.core.define.TagName
import java.util.concurrent.atomic.AtomicBoolean

class SplashActivity : FragmentActivity(), TagName {
    private val isReady = AtomicBoolean(false)

    private fun getCompleteIntent(): Intent {
        return Intent(App.getContext(), DScamLoginPortalActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        installSplashScreen()
        preventDrawingSplashTwice()

        SynoUtils.startActivityWithFlag(tagName, this, getCompleteIntent())
        finishAffinity()
    }

    override fun onPause() {
        super.onPause()
        isReady.set(true)
    }

    private fun preventDrawingSplashTwice() {
        val content: View = findViewById(android.R.id.content)
        // Returning false cancels the current draw pass; drawing proceeds only once isReady is
        // true.
        content.viewTreeObserver.addOnPreDrawListener {
            isReady.get()
        }
    }
}
