/*
 * A callback run once the stored login history has been loaded.
 */
package com.zalvono.sylibx.switchaccount.core.history.interfaces

fun interface HistoryQueryListener {
    fun onHistoryQueryComplete()
}
