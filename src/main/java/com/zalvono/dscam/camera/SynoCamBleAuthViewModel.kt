package com.zalvono.dscam.camera

import android.app.Application
import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zalvono.dscam.camera.add.wireless.SynoWifiCamConfigUseCase
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.ui.bind.LoadingViewModelInterface
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Checks an activated camera's account and password over its BLE connection; [authStateField]
 * turns true once the camera accepts them.
 */
class SynoCamBleAuthViewModel(application: Application) : AndroidViewModel(application),
    LoadingViewModelInterface, TagName {

    class Factory(private val activity: FragmentActivity) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return SynoCamBleAuthViewModel(activity.application) as T
        }
    }

    override val isLoadingState = MutableStateFlow(false)

    val authStateField = MutableStateFlow(false)

    /** Gives the camera's BLE connection; without it no credentials can be checked. */
    var wifiCamConfigUseCaseProvider: ((
        lifecycleOwner: LifecycleOwner,
        context: Context,
    ) -> SynoWifiCamConfigUseCase?)? = null

    /** Returns whether the camera accepted the credentials. */
    suspend fun authenticate(lifecycleOwner: LifecycleOwner, context: Context, account: String, password: String): Boolean {
        setLoading(true)
        val result = wifiCamConfigUseCaseProvider?.invoke(lifecycleOwner, context)
            ?.verifyCamCredentials(account, password) ?: false
        setLoading(false)
        authStateField.emit(result)
        return result
    }
}
