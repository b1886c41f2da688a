package com.zalvono.svslib.ui.bind

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

// Skips the first emission, which LiveData delivers right after subscribing.
fun <T> MutableLiveData<T>.observeWithoutInitialTrigger(owner: LifecycleOwner, observer: Observer<T>) {
    // The flag is per call, so each wrapped observer skips only its own first delivery.
    var isFirst = true
    observe(owner, Observer {
        if (isFirst) {
            isFirst = false
        } else {
            observer.onChanged(it)
        }
    })
}

/**
 * Same as above, but without a lifecycle owner; the first delivered value is dropped. Returns the
 * wrapping observer, which the caller passes to removeObserver to stop observing.
 */
fun <T> MutableLiveData<T>.observeForeverWithoutInitialTrigger(observer: Observer<T>): Observer<T> {
    var isFirst = true
    return Observer<T> {
        if (isFirst) {
            isFirst = false
        } else {
            observer.onChanged(it)
        }
    }.also { observeForever(it) }
}
