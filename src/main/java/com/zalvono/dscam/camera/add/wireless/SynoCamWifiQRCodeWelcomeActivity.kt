package com.zalvono.dscam.camera.add.wireless

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.zalvono.dscam.R
import com.zalvono.svslib.ui.component.activity.SVSBaseActivity

/**
 * First page of the Wi-Fi QR code setup: tells what comes and leads to
 * [SynoCamWifiQRCodeGenerateActivity]; a camera set up there is handed back to the caller.
 */
class SynoCamWifiQRCodeWelcomeActivity : SVSBaseActivity() {

    val viewModel: SynoCamWifiQRCodeWelcomeViewModel by viewModels {
        SynoCamWifiQRCodeWelcomeViewModel.Factory(application)
    }

    override val titleResId = R.string.wifi_qrcode_welcome_page_title

    override val childFragmentClass: Class<out Fragment>
        get() = SynoCamWifiQRCodeWelcomeFragment::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        // The view model registers this activity for the next page's result, which must happen
        // before STARTED.
        viewModel.attach(this)
        super.onCreate(savedInstanceState)
    }

    class SynoCamWifiQRCodeWelcomeFragment : Fragment() {

        private val viewModel: SynoCamWifiQRCodeWelcomeViewModel by activityViewModels()

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val context = requireContext()
            return LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                addView(TextView(context).apply { setText(R.string.wifi_qrcode_welcome_title) })
                addView(TextView(context).apply { setText(R.string.wifi_qrcode_welcome_content) })
                addView(Button(context).apply {
                    setText(R.string.str_next)
                    setOnClickListener { viewModel.goto(SynoCamWifiQRCodeGenerateActivity::class.java) }
                })
            }
        }
    }
}
