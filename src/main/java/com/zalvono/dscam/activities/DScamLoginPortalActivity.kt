/*
 * Login entry screen that shows the logos and a settings button, asks for GDPR agreement, and
 * loads shared account history to refresh the recommended login. Once agreement is reported,
 * analytics collection follows the user's choice and the view model's current login data, if any,
 * is logged in. On resume, a relogin intent carrying "profiles" starts a login at once. When this
 * screen was opened with "login_redirect", the main screen launched after success gets the
 * notification action and the incoming extras.
 */
package com.zalvono.dscam.activities

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import com.zalvono.dscam.R
import com.zalvono.dscam.helper.DScamLoginHelper
import com.zalvono.dscam.misc.Common
import com.zalvono.dscam.sns.Definition
import com.zalvono.dscam.utils.FirebaseManager
import com.zalvono.svslib.core.define.TagName
import com.zalvono.sylibx.gdprhelper.AgreementInfo
import com.zalvono.sylibx.gdprhelper.GDPRHelper
import com.zalvono.sylibx.login.model.LoginData
import com.zalvono.sylibx.login.ui.constant.DefaultLoginPortalUiConstant
import com.zalvono.sylibx.login.ui.constant.ILoginPortalUiConstant
import com.zalvono.sylibx.switchaccount.core.history.interfaces.HistoryQueryListener
import com.zalvono.sylibx.switchaccount.core.history.manager.ShareHistoryManager
import com.zalvono.sylibx.switchaccount.core.ui.activity.AbstractSwitchLoginPortalActivity

class DScamLoginPortalActivity : AbstractSwitchLoginPortalActivity(), DScamLoginHelper,
    GDPRHelper.Callbacks, TagName {
    override var isLoginCompleting = false

    override val viewModelProvider: DScamSwitchLoginViewModel get() = loginViewModel

    override val loginViewModel: DScamSwitchLoginViewModel by viewModels { DScamSwitchLoginViewModel.Factory(application) }

    override val activityProvider get() = this
    /**
     * Built anew on each access. For a "login_redirect" launch, the incoming extras are copied so
     * the main screen receives the same notification data.
     */
    override val onLoginSuccessIntent get() = Intent(this, MainActivity::class.java).also {
            intent?.let { inIntent ->
                if ("login_redirect" == inIntent.action) {
                    it.action = Definition.ACTION_NOTIFICATION
                    inIntent.extras?.let { inExtras -> it.putExtras(inExtras) }
                }
            }
        }

    override val uiConstant: ILoginPortalUiConstant = DefaultLoginPortalUiConstant()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLogoTopResource(R.drawable.login_icon)
        setLogoBottomResource(R.drawable.login_logo)
        setHelpButtonVisible(false)
        setOnSettingClickListener {
            startActivity(Intent(this, LoginSettingsActivity::class.java))
        }
        setOnLoginSuccessHandler { _, _ ->
            onDScamLoginSuccess()
        }
        // onGDPRAgreed is where control continues after this check reports agreement.
        GDPRHelper.checkAgreement(this, supportFragmentManager, null, true)
        // When the history query finishes, the recommended login data is refreshed.
        ShareHistoryManager.getInstance(this).queryHistoryFromSynoApps(object :
            HistoryQueryListener {
            override fun onHistoryQueryComplete() {
                updateRecommendLoginData()
            }
        })
    }

    override fun onHandleLoginFail(exception: Exception, loginData: LoginData?) {
        onDScamLoginFail(exception) {
            super.onHandleLoginFail(exception, loginData)
        }
    }

    override fun onResume() {
        super.onResume()
        onDScamLoginActivityResumed()
        // The setIntent(null) below leaves no intent on later resumes, so the relogin runs only
        // once for the delivered intent.
        intent?.extras?.let { extras ->
            if (extras.getBoolean(Common.INTENT_BUNDLE_KEY_RELOGIN, false)) {
                extras.getParcelable<LoginData?>("profiles")?.let {
                    loginViewModel.startLogin(it)
                    setIntent(null)
                }
            }
        }
    }

    /**
     * Does nothing when the view model holds no current login data.
     */
    private fun queryHistoryThenLogin() {
        loginViewModel.currentLoginData?.let {
            loginViewModel.startLogin(it)
        }
    }

    override fun onGDPRAgreed(fromDialog: Boolean, info: AgreementInfo, extra: Bundle?) {
        FirebaseManager.setAnalyticsCollectionEnabled(info.isAgreeUdc)
        queryHistoryThenLogin()
    }
}
