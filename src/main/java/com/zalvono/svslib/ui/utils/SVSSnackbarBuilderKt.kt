/*
 * Runs the caller's lambda on a new builder and builds the result, which still has to be shown.
 */
@file:JvmName("SVSSnackbarBuilderKt")

package com.zalvono.svslib.ui.utils

import android.view.View

@JvmOverloads
fun svsSnackbar(
    parentView: View,
    builderAction: SVSSnackbarBuilder.() -> Unit = {}
): SVSSnackbar {
    return SVSSnackbarBuilder(parentView).apply(builderAction).build()
}
