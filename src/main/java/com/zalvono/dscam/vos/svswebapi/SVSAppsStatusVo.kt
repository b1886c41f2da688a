/*
 * Wraps a response whose nested data holds one Boolean per app, and answers whether a given SVSApp
 * is enabled. isEnabled reaches through data.appsStatus and reads the Boolean field whose name
 * equals the app's name. The field names in AppStatusVo therefore decide which apps can ever
 * report true.
 */
package com.zalvono.dscam.vos.svswebapi

import com.zalvono.dscam.misc.SVSApp
import com.zalvono.svslib.core.vos.BasicVo

class SVSAppsStatusVo(val data: AppsStatusVo): BasicVo() {

    /**
     * Returns false instead of throwing when the app has no matching field or the read fails, so
     * an app this response does not list counts as disabled.
     */
    fun isEnabled(app: SVSApp): Boolean {
        return try {
            // The lookup uses the exact, case-sensitive name on the runtime class, so an app named
            // Liveview reads the Liveview field.
            val field = data.appsStatus::class.java.getDeclaredField(app.name)
            // Kotlin keeps a val's backing field private, so access has to be opened before the
            // value can be read.
            field.isAccessible = true
            // Reads the value held by this response's appsStatus instance.
            field.getBoolean(data.appsStatus)
        } catch (e: Exception) {
            false
        }
    }

    //<region> Response VO

    class AppsStatusVo(
        val appsStatus: AppStatusVo
    ) {
        class AppStatusVo( // Field names must match SVSApp names; isEnabled looks them up by reflection
            val ActionRule: Boolean,
            val AddOns: Boolean,
            val AnalyticsLabelTool: Boolean,
            val AnalyticsVerificationTool: Boolean,
            val AppCenter: Boolean,
            val Archiving: Boolean,
            val AudioPattern: Boolean,
            val AxisAcsCtrler: Boolean,
            val CMS: Boolean,
            val Camera: Boolean,
            val CameraGroup: Boolean,
            val CameraPreview: Boolean,
            val CameraSelector: Boolean,
            val Client: Boolean,
            val DpUtils: Boolean,
            val DualAuth: Boolean,
            val Emap: Boolean,
            val EmapViewer: Boolean,
            val Event: Boolean,
            val EventPlayer: Boolean,
            val FaceRecognition: Boolean,
            val Flotr: Boolean,
            val HelpBrowser: Boolean,
            val HomeMode: Boolean,
            val IOModule: Boolean,
            val IPSpeaker: Boolean,
            val ImageEnhancement: Boolean,
            val Joystick: Boolean,
            val LayoutEdit: Boolean,
            val License: Boolean,
            val Liveview: Boolean,
            val Log: Boolean,
            val Notification: Boolean,
            val PersonalSettings: Boolean,
            val ResourceMonitor: Boolean,
            val SmartSearch: Boolean,
            val Snapshot: Boolean,
            val System: Boolean,
            val TaskQueue: Boolean,
            val TimeLapse: Boolean,
            val Timeline: Boolean,
            val Transactions: Boolean,
            val User: Boolean,
            val Utils: Boolean,
            val VideoAnalytics: Boolean,
            val VisualStation: Boolean,
            val WebPlayer: Boolean,
            val WelcomeTip: Boolean,
            val Widgets: Boolean,
            val YoutubeLive: Boolean
        )
    }

    //</region>
}
