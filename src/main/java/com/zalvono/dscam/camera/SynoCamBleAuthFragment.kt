/*
 * Builds a small vertical form in code, with an account field, a masked password field and an OK
 * button, and hands the typed values to SynoCamBleAuthViewModel. The check runs in a coroutine
 * bound to the view's lifecycle, so it is cancelled when the view is destroyed. A rejection shows
 * a short toast, while acceptance is only reported through the view model's authStateField.
 */
package com.zalvono.dscam.camera

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.zalvono.dscam.R
import com.zalvono.dscam.fragments.FragmentWithLifecycleLog
import kotlinx.coroutines.launch

/** Asks for the camera's account and password and has them checked over BLE. */
class SynoCamBleAuthFragment : FragmentWithLifecycleLog() {

    /**
     * The view model is scoped to the activity, so any screen of that activity shares this
     * instance and its wifiCamConfigUseCaseProvider.
     */
    private val viewModel: SynoCamBleAuthViewModel by activityViewModels {
        SynoCamBleAuthViewModel.Factory(requireActivity())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val account = EditText(context).apply { setHint(R.string.account) }
        val password = EditText(context).apply {
            setHint(R.string.password)
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        val button = Button(context).apply {
            setText(R.string.str_ok)
            setOnClickListener {
                viewLifecycleOwner.lifecycleScope.launch {
                    val isAuthed = viewModel.authenticate(
                        viewLifecycleOwner, context, account.text.toString(), password.text.toString()
                    )
                    // authenticate also returns false when no use case provider is set, so that
                    // case shows the same verify-failed toast.
                    if (!isAuthed) {
                        Toast.makeText(context, R.string.str_verify_failed, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(account)
            addView(password)
            addView(button)
        }
    }
}
