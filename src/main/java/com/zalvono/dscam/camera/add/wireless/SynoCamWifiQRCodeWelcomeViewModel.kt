/*
 * Forwards page navigation to another activity and, when that activity returns RESULT_OK, passes
 * its result data back and finishes the current one. attach must be called before onGoto, because
 * launching uses the launcher registered there. Any other result code leaves the current activity
 * open.
 */
package com.zalvono.dscam.camera.add.wireless

import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zalvono.dscam.activities.PageForwardHelper

class SynoCamWifiQRCodeWelcomeViewModel(
    application: Application,
) :
    AndroidViewModel(application), PageForwardHelper {

    class Factory(
        private val application: Application
    ) : ViewModelProvider.NewInstanceFactory() {

        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return SynoCamWifiQRCodeWelcomeViewModel(application) as T
        }
    }

    /**
     * registerForActivityResult throws once the activity is STARTED, and this ViewModel outlives
     * an activity recreated on rotation, so each activity registers through [attach] while it is
     * being created.
     */
    private lateinit var resultLauncher: ActivityResultLauncher<Intent>

    fun attach(context: FragmentActivity) {
        resultLauncher = createActivityResultLauncher(context)
    }

    override fun onGoto(intent: Intent) {
        resultLauncher.launch(intent)
    }

    private fun createActivityResultLauncher(context: FragmentActivity) =
        context.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // Only a successful result is relayed, so cancelling the forwarded page returns the user
        // to this one.
        if (it.resultCode == Activity.RESULT_OK) {
            // Passes the returned data Intent on as is, so this activity's own caller receives the
            // same extras.
            context.setResult(Activity.RESULT_OK, it.data)
            context.finish()
        }
    }

}
