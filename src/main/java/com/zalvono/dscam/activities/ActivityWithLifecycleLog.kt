/*
 * Abstract base activity that logs each overridden lifecycle and system callback at verbose level
 * under tagName. Every override calls super first, so the framework's behaviour is unchanged and
 * the log line is written after it returns. Subclasses get the logging just by extending this
 * class. Some callbacks log extra detail: the new configuration, intent action and data, request
 * and result codes, and each permission's grant result.
 */
package com.zalvono.dscam.activities

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.LogUtility

abstract class ActivityWithLifecycleLog : AppCompatActivity(), TagName {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtility.v(tagName, "onCreate")
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        LogUtility.v(tagName, "onWindowFocusChanged")
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtility.v(tagName, "onDestroy")
    }

    override fun onStop() {
        super.onStop()
        LogUtility.v(tagName, "onStop")
    }

    override fun onResume() {
        super.onResume()
        LogUtility.v(tagName, "onResume")
    }

    override fun onPause() {
        super.onPause()
        LogUtility.v(tagName, "onPause")
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        LogUtility.v(tagName, "onRequestPermissionsResult")
        // zip pairs each grant result with the permission at the same index and stops at the
        // shorter array, so an empty result from a cancelled request logs nothing; for example,
        // results [0, -1] with permissions [A, B] log A with 0 and B with -1, the raw
        // PackageManager values for granted and denied.
        grantResults.zip(permissions).forEach {
            LogUtility.v(tagName, "permission: ${it.second}, granted: ${it.first}")
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        LogUtility.v(tagName, "onPostCreate")
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // This three-argument form of LogUtility.v carries a detail string after the callback
        // name, here the full Configuration text.
        LogUtility.v(tagName, "onConfigurationChanged", "newConfig: $newConfig")
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        LogUtility.v(tagName, "onPictureInPictureModeChanged", "isInPictureInPictureMode: $isInPictureInPictureMode, newConfig: $newConfig")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        LogUtility.v(tagName, "onSaveInstanceState")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // data may be null when the started activity returns no intent; the safe calls then print
        // "null" for both action and data instead of throwing.
        LogUtility.v(tagName, "onActivityResult", "requestCode: $requestCode, resultCode: $resultCode, action: ${data?.action}, data: ${data?.data}")
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        LogUtility.v(tagName, "onNewIntent", "action: ${intent.action}, data: ${intent.data}")
    }

    override fun onBackPressed() {
        // super.onBackPressed may already have started finishing the activity, so this line only
        // records that the callback ran.
        super.onBackPressed()
        LogUtility.v(tagName, "onBackPressed")
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        LogUtility.v(tagName, "onUserLeaveHint")
    }
}
