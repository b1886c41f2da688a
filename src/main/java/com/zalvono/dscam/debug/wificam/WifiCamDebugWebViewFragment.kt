/*
 * Shows a centred line of text with a clickable link to the camera's diagnosis page, and opens
 * that page in an external viewer as soon as the view is created. The link lets the user open the
 * page again. The text is built from a string resource by putting the link in place of its "{0}"
 * marker.
 */
package com.zalvono.dscam.debug.wificam

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.zalvono.dscam.R
import com.zalvono.dscam.fragments.FragmentWithLifecycleLog
import com.zalvono.svslib.ui.utils.SVSUiUtils
import com.zalvono.svslib.ui.utils.setContentClickable

class WifiCamDebugWebViewFragment : FragmentWithLifecycleLog() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): FrameLayout {
        val view = FrameLayout(inflater.context)
        val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER
        }
        val intent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(SynoCamDebugUrl)
        }
        // Splitting on both braces turns "Open {0} here" into "Open ", "0" and " here", which are
        // joined as "Open " + link + " here".
        val textView = TextView(inflater.context).apply {
            setContentClickable()
            val link = SVSUiUtils.createClickableLink(inflater.context, R.string.str_diagnosis_page) {
                startActivity(intent)
            }
            // "{0}" in the entry text is replaced by the clickable link
            text = getString(R.string.debug_wifi_cam_entry).split("{", "}").reduce<CharSequence, String> { acc, id ->
                TextUtils.concat(acc, if (id == "0") link else id)
            }
        }
        view.addView(textView, layoutParams)

        // The page opens immediately on view creation; the link is only there for opening it
        // again.
        startActivity(intent)

        return view
    }

    companion object {
        /**
         * Fixed address that both the automatic launch and the clickable link open.
         */
        private const val SynoCamDebugUrl = "http://192.168.0.50/wifi-debug.html"
    }
}
