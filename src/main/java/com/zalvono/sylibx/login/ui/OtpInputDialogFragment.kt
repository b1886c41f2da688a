/*
 * Builds the one-time-code dialog from the two arguments newInstance stores, and reports the
 * outcome to the hosting activity when it implements OtpDialogCallBack. The trust checkbox shows
 * only when the support-trust argument is true. OK sends the trimmed code and the checkbox state,
 * while Cancel or dismissing the dialog reports onOtpCancel. Create it through newInstance, since
 * onCreateDialog reads its arguments with requireArguments.
 */
package com.zalvono.sylibx.login.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.zalvono.dscam.R
import com.zalvono.dscam.databinding.DialogEnterOtpBinding

/** Asks for the one-time code, and whether to trust this device where the server allows it. */
class OtpInputDialogFragment : DialogFragment() {
    /** Implemented by the activity that shows the dialog. */
    interface OtpDialogCallBack {
        fun onOtpTextInput(input: String, isTrust: Boolean)
        fun onOtpCancel()
    }

    /**
     * Evaluated on every use, so a host that does not implement the interface, or a detached
     * fragment, just gets no callback.
     */
    private val callBack get() = activity as? OtpDialogCallBack

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val binding = DialogEnterOtpBinding.inflate(layoutInflater)
        binding.trustLayout.visibility = if (requireArguments().getBoolean(ARG_SUPPORT_TRUST)) View.VISIBLE else View.GONE
        binding.trustCheck.setText(R.string.str_trust_device)
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.enter_otp_code)
            .setMessage(requireArguments().getString(ARG_MESSAGE))
            .setView(binding.root)
            .setPositiveButton(R.string.str_ok) { _, _ ->
                callBack?.onOtpTextInput(binding.otp.text.toString().trim(), binding.trustCheck.isChecked)
            }
            .setNegativeButton(R.string.str_cancel) { _, _ -> callBack?.onOtpCancel() }
            .create()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Back press or a touch outside cancels without the negative button, so onOtpCancel is
        // reported here as well.
        callBack?.onOtpCancel()
    }

    companion object {
        const val TAG = "OtpInputDialogFragment"
        private const val ARG_MESSAGE = "message"
        private const val ARG_SUPPORT_TRUST = "support_trust"

        fun newInstance(message: String, isSupportTrustDevice: Boolean) = OtpInputDialogFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_MESSAGE, message)
                putBoolean(ARG_SUPPORT_TRUST, isSupportTrustDevice)
            }
        }
    }
}
