package com.zalvono.svslib.ui.utils

import androidx.lifecycle.MutableLiveData

import com.zalvono.svslib.core.util.SVSUtils

/**
 * Equal values are skipped to avoid redundant observer notifications. Off the main thread,
 * postValue is used because setValue is main-thread only.
 */
fun <DataType> updateField(field: MutableLiveData<DataType>, newValue: DataType) {
    if (field.value != newValue) {
        if (SVSUtils.isMainThread()) {
            field.value = newValue
        } else {
            field.postValue(newValue)
        }
    }
}

/** The receiver form of updateField, also usable as a setter reference (field::updateField). */
@JvmName("updateFieldOf")
fun <DataType> MutableLiveData<DataType>.updateField(newValue: DataType) = updateField(this, newValue)
