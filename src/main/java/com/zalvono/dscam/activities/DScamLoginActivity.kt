/*
 * Login form that reuses the DScamLoginHelper hooks for resume, success and failure. It fills the
 * address field from two sources: a "refill" intent delivered to the running activity, and a
 * profile picked on ProfileListActivity in search-only mode. Both write into viewModel.address, so
 * the field shows whichever came last.
 */
package com.zalvono.dscam.activities

import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import com.zalvono.dscam.R
import com.zalvono.dscam.helper.DScamLoginHelper
import com.zalvono.dscam.models.ProfileModel
import com.zalvono.svslib.core.define.TagName
import com.zalvono.sylibx.login.model.LoginData
import com.zalvono.sylibx.login.ui.constant.DefaultLoginUiConstant
import com.zalvono.sylibx.login.ui.constant.ILoginUiConstant
import com.zalvono.sylibx.login.ui.viewmodel.BaseLoginViewModel
import com.zalvono.sylibx.switchaccount.core.ui.activity.AbstractSwitchLoginActivity

class DScamLoginActivity : AbstractSwitchLoginActivity(), DScamLoginHelper, TagName {

    override var isLoginCompleting = false

    override val uiConstant: ILoginUiConstant = DefaultLoginUiConstant()

    override val viewModelProvider: BaseLoginViewModel get() = viewModel

    override val viewModel: BaseLoginViewModel by viewModels { DScamSwitchLoginViewModel.Factory(application) }

    override val onLoginSuccessIntent: Intent get() = Intent(this, MainActivity::class.java)

    override val activityProvider get() = this

    /**
     * Only intents whose "refill" extra is true replace the activity intent; other new intents
     * leave both the intent and the address untouched.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (intent.getBooleanExtra("refill", false)) {
            setIntent(intent)
            // A missing "address" extra sets the field to null.
            viewModel.address.set(intent.getStringExtra("address"))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.str_login)
        // Opens the profile list with "searchOnly" true and receives the pick through launcher.
        setOnSearchLanClickListener {
            val intent = Intent(this, ProfileListActivity::class.java).putExtra("searchOnly", true)
            launcher.launch(intent)
        }
        setOnLoginSuccessHandler { _, _ ->
            onDScamLoginSuccess()
        }
    }

    override fun onResume() {
        super.onResume()
        onDScamLoginActivityResumed()
    }

    override fun onHandleLoginFail(exception: Exception, loginData: LoginData?) {
        onDScamLoginFail(exception) {
            super.onHandleLoginFail(exception, loginData)
        }
    }

    /**
     * Registered as a property initializer so it exists before the activity starts, which
     * registerForActivityResult requires.
     */
    private val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onScanResult(it) }
    private fun onScanResult(result: ActivityResult) {
        // A cancelled result with no data, a missing extra or another type all give null and leave
        // the address unchanged.
        val profiles = result.data?.getSerializableExtra(SZ_PROFILES) as? ProfileModel
        profiles?.let {
            viewModel.address.set(profiles.address)
        }
    }

    /**
     * Left empty so that pressing back here triggers no logout.
     */
    override fun doLogoutWhenBackPressed() {
        // do nothing here
    }

    companion object {
        const val SZ_PROFILES = "profiles"
    }
}
