package com.zalvono.sylibx.switchaccount.core.ui.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.zalvono.sylibx.switchaccount.core.manager.other.interfaces.MultipleLoginHandler
import com.zalvono.sylibx.switchaccount.core.manager.other.interfaces.SwitchHandler

/** A LoginViewModel that also tells when the connection in use is left. */
abstract class SwitchLoginViewModel(application: Application) : LoginViewModel(application),
    SwitchHandler, MultipleLoginHandler {
    val isCurrentLeaved = MutableLiveData<Boolean?>()
}
