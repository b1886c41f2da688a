/*
 * Account-switching screen that plugs the shared DScamLoginHelper steps into the library's
 * all-connections activity. Login success, resume and login failure are each forwarded to the
 * helper's onDScam functions. The view model comes from DScamSwitchLoginViewModel.Factory.
 * Removing a current or history record goes ahead with no extra work.
 */
package com.zalvono.dscam.activities

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import com.zalvono.dscam.helper.DScamLoginHelper
import com.zalvono.svslib.ui.R
import com.zalvono.sylibx.login.model.LoginData
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord
import com.zalvono.sylibx.switchaccount.core.manager.other.interfaces.FlowController
import com.zalvono.sylibx.switchaccount.core.ui.activity.AbstractAllConnectionActivity
import com.zalvono.sylibx.switchaccount.core.ui.viewmodel.SwitchLoginViewModel

class DScamAllConnectionActivity : AbstractAllConnectionActivity(), DScamLoginHelper {
    override var isLoginCompleting = false

    /**
     * Created lazily on first access through the factory with the application;
     * getSwitchLoginViewModel and viewModelProvider both return this same instance.
     */
    private val dscamSwitchLoginViewModel: SwitchLoginViewModel by viewModels { DScamSwitchLoginViewModel.Factory(application) }

    override fun getSwitchLoginViewModel() = dscamSwitchLoginViewModel

    override val activityProvider get() = this

    override val viewModelProvider: SwitchLoginViewModel get() = dscamSwitchLoginViewModel

    override val onLoginSuccessIntent get() = Intent(this, MainActivity::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both handler arguments are ignored; success handling is left entirely to the helper.
        setOnLoginSuccessHandler { _, _ ->
            onDScamLoginSuccess()
        }
    }

    override fun onResume() {
        super.onResume()
        onDScamLoginActivityResumed()
    }

    override fun onHandleLoginFail(exception: Exception, loginData: LoginData?) {
        // The base failure handling is passed as a lambda, so the helper decides whether it runs.
        onDScamLoginFail(exception) {
            super.onHandleLoginFail(exception, loginData)
        }
    }

    override fun getCurrentRecordColor(record: HistoryRecord) = getColor(R.color.C20)

    override fun getRecordAvatarColor(record: HistoryRecord) = getColor(R.color.C10)

    /**
     * Calling proceed at once lets the removal continue with no confirmation or cleanup step; the
     * history removal below does the same.
     */
    override fun doTaskBeforeRemoveCurrent(record: HistoryRecord, flowController: FlowController) {
        flowController.proceed()
    }

    override fun doTaskBeforeRemoveHistory(record: HistoryRecord, flowController: FlowController) {
        flowController.proceed()
    }
}
