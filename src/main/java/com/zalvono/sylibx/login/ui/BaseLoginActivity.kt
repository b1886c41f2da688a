package com.zalvono.sylibx.login.ui

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.Observable
import androidx.databinding.ObservableField
import com.zalvono.dscam.R
import com.zalvono.sylibx.login.model.AuthVo
import com.zalvono.sylibx.login.model.LoginData
import com.zalvono.sylibx.login.ui.constant.ILoginUiConstant
import com.zalvono.sylibx.login.ui.util.OtpUtil
import com.zalvono.sylibx.login.ui.viewmodel.BaseLoginViewModel

/**
 * The login form: address, account, password and HTTPS, kept in step with the view model's
 * fields. An intent extra [EXTRA_LOGIN_DATA] fills it. A one-time code is asked for when the
 * server wants one.
 */
abstract class BaseLoginActivity : AppCompatActivity(), OtpInputDialogFragment.OtpDialogCallBack {
    abstract val uiConstant: ILoginUiConstant

    abstract val viewModel: BaseLoginViewModel

    private var onLoginSuccess: ((LoginData, AuthVo) -> Unit)? = null
    private var onLoginFail: ((Exception, LoginData?) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_sy)
        intent?.getParcelableExtra<LoginData>(EXTRA_LOGIN_DATA)?.let {
            viewModel.address.set(it.userInputAddress)
            viewModel.account.set(it.account)
            viewModel.password.set(it.password.orEmpty())
            viewModel.isHttps.set(it.isHttps)
        }
        bind(view(R.id.login_address), viewModel.address)
        bind(view(R.id.login_account), viewModel.account)
        bind(view(R.id.login_password), viewModel.password)
        view<CheckBox>(R.id.login_https).apply {
            isChecked = viewModel.isHttps.get() == true
            setOnCheckedChangeListener { _, checked -> viewModel.isHttps.set(checked) }
        }
        view<View>(R.id.login_submit).setOnClickListener { viewModel.startLogin() }
        viewModel.authResult.observe(this) { result ->
            result ?: return@observe
            onLoginSuccess?.invoke(result.second, result.first)
        }
        viewModel.loginException.observe(this) { error ->
            error ?: return@observe
            onLoginFail?.invoke(error.exception, error.loginData)
        }
        viewModel.otpException.observe(this) { otpError ->
            otpError ?: return@observe
            OtpUtil.handleOtpError(this, otpError.exception, otpError.isSupportTrustDevice)
        }
    }

    private val fieldCallbacks = ArrayList<Pair<ObservableField<String>, Observable.OnPropertyChangedCallback>>()

    /** Text typed goes to the field; a value set on the field shows in the text box. */
    private fun bind(editText: EditText, field: ObservableField<String>) {
        editText.setText(field.get())
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) = field.set(s?.toString().orEmpty())
        })
        val callback = object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                val value = field.get().orEmpty()
                if (editText.text.toString() != value) editText.setText(value)
            }
        }
        field.addOnPropertyChangedCallback(callback)
        fieldCallbacks.add(field to callback)
    }

    override fun onDestroy() {
        super.onDestroy()
        fieldCallbacks.forEach { (field, callback) -> field.removeOnPropertyChangedCallback(callback) }
        fieldCallbacks.clear()
    }

    override fun onOtpTextInput(input: String, isTrust: Boolean) {
        val loginData = viewModel.otpException.value?.loginData ?: return
        loginData.otpCode = input
        loginData.isTrustDevice = isTrust
        viewModel.startLogin(loginData)
    }

    override fun onOtpCancel() {
        viewModel.cancelLogin()
    }

    fun setOnSearchLanClickListener(listener: View.OnClickListener) =
        view<View>(R.id.login_search_lan).setOnClickListener(listener)

    fun setOnLoginSuccessHandler(handler: (LoginData, AuthVo) -> Unit) {
        onLoginSuccess = handler
    }

    fun setOnLoginFailHandler(handler: (Exception, LoginData?) -> Unit) {
        onLoginFail = handler
    }

    companion object {
        const val EXTRA_LOGIN_DATA = "login_data"
    }

    private fun <T : View> view(id: Int): T = requireNotNull(findViewById<T>(id))
}
