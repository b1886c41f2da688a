/*
 * Builds the login portal screen on a fixed layout, showing the connection the subclass recommends
 * and passing clicks and login outcomes to handlers the app installs. onCreate sets the layout,
 * wires the recommended-connection click, fills its texts, then observes the view model's
 * authResult and loginException. Every method that touches a view works only after setContentView
 * has run. The shown LoginData is cached so a click passes exactly what is on screen. The success
 * and fail handlers are nullable fields, so an outcome delivered while one is unset goes nowhere.
 */
package com.zalvono.sylibx.login.ui

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.zalvono.dscam.R
import com.zalvono.sylibx.login.model.AuthVo
import com.zalvono.sylibx.login.model.LoginData
import com.zalvono.sylibx.login.ui.constant.ILoginPortalUiConstant
import com.zalvono.sylibx.login.ui.viewmodel.BaseLoginViewModel

/**
 * The login portal: the recommended connection (or an empty one), a login button, a control to
 * log in to another connection, a settings button and the app's logos. Login outcomes of the
 * view model go to the success and fail handlers the app sets.
 */
abstract class BaseLoginPortalActivity : AppCompatActivity() {
    abstract val uiConstant: ILoginPortalUiConstant

    abstract fun getViewModel(): BaseLoginViewModel

    /** The connection offered on the portal, null for none. */
    abstract fun getRecommendLoginData(): LoginData?

    private var onRecommendClick: ((LoginData?) -> Unit)? = null
    private var onLoginSuccess: ((LoginData, AuthVo) -> Unit)? = null
    private var onLoginFail: ((Exception, LoginData?) -> Unit)? = null
    private var recommendLoginData: LoginData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_portal_sy)
        // The listener reads both fields when clicked, so a later updateRecommendLoginData or
        // setOnRecommendClickListener takes effect without wiring the view again.
        view<View>(R.id.portal_recommend).setOnClickListener { onRecommendClick?.invoke(recommendLoginData) }
        updateRecommendLoginData()
        getViewModel().authResult.observe(this) { result ->
            result ?: return@observe
            // authResult holds (AuthVo, LoginData) but the handler takes (LoginData, AuthVo),
            // hence the swapped order; a null result is skipped above.
            onLoginSuccess?.invoke(result.second, result.first)
        }
        getViewModel().loginException.observe(this) { error ->
            error ?: return@observe
            onLoginFail?.invoke(error.exception, error.loginData)
        }
    }

    /** Shows the recommended connection again, or the empty one. */
    fun updateRecommendLoginData() {
        val loginData = getRecommendLoginData()
        // Cached so the click passes the connection now displayed instead of asking the subclass
        // again.
        recommendLoginData = loginData
        view<TextView>(R.id.portal_recommend_address).text =
            loginData?.userInputAddress ?: getString(R.string.str_no_recommend_connection)
        view<TextView>(R.id.portal_recommend_account).text = loginData?.account.orEmpty()
    }

    fun setLogoTopResource(resId: Int) = view<ImageView>(R.id.portal_logo_top).setImageResource(resId)

    fun setLogoBottomResource(resId: Int) = view<ImageView>(R.id.portal_logo_bottom).setImageResource(resId)

    fun setHelpButtonVisible(visible: Boolean) {
        view<Button>(R.id.portal_help).visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setOnSettingClickListener(listener: View.OnClickListener) =
        view<View>(R.id.portal_setting).setOnClickListener(listener)

    fun setOnLoginClickListener(listener: View.OnClickListener) =
        view<View>(R.id.portal_login).setOnClickListener(listener)

    fun setOnLoginOtherClickListener(listener: View.OnClickListener) =
        view<View>(R.id.portal_login_other).setOnClickListener(listener)

    fun setOnRecommendClickListener(listener: (LoginData?) -> Unit) {
        onRecommendClick = listener
    }

    fun setOnLoginSuccessHandler(handler: (LoginData, AuthVo) -> Unit) {
        onLoginSuccess = handler
    }

    fun setOnLoginFailHandler(handler: (Exception, LoginData?) -> Unit) {
        onLoginFail = handler
    }

    /**
     * requireNotNull throws IllegalArgumentException when the id is not in the current layout, for
     * instance before setContentView.
     */
    private fun <T : View> view(id: Int): T = requireNotNull(findViewById<T>(id))
}
