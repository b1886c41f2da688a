/*
 * Keeps the account and password in LiveData and mirrors each write into a SynoCamCredentialModel,
 * so subclasses check the rules against the same values the fields show.
 */
package com.zalvono.dscam.cameraadd

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zalvono.svslib.core.model.SynoCamCredentialModel
import com.zalvono.svslib.ui.utils.updateField

/**
 * The account and password a user types for cameras, checked by [credentialModel].
 */
open class CameraCredentialBaseViewModel : ViewModel() {
    private val accountField = MutableLiveData("")
    private val passwordField = MutableLiveData("")

    protected val credentialModel = SynoCamCredentialModel()

    var account: String
        get() = accountField.value ?: ""
        set(value) {
            // The credential model is updated before the LiveData, so an observer reacting to the
            // new value finds the model already holding it.
            credentialModel.setAccount(value)
            accountField.updateField(value)
        }

    var password: String
        get() = passwordField.value ?: ""
        set(value) {
            credentialModel.setPassword(value)
            passwordField.updateField(value)
        }

    val observeAccount get() = accountField::observe
    val observePassword get() = passwordField::observe

    /**
     * Goes through the setters, so the credential model is reset as well.
     */
    open fun clearCredential() {
        account = ""
        password = ""
    }
}
