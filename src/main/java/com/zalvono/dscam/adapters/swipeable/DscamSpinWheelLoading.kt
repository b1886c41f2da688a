/*
 * Draws the app's standard loading indicator: a 24 dp circular spinner in the app colour, placed
 * in the middle of a box that spans the whole available width.
 */
package com.zalvono.dscam.adapters.swipeable

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import com.zalvono.dscam.R

/** The app's loading spinner, centred in a full-width row. */
@Composable
fun DscamSpinWheelLoading(modifier: Modifier = Modifier) {
    Box(modifier = modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        // The spinner gets a fresh Modifier rather than the caller's, so padding or height passed
        // in shapes only the outer row.
        CircularProgressIndicator(modifier = Modifier.size(24.dp), color = colorResource(R.color.app_color))
    }
}
