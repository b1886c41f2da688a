/*
 * Wraps a Compose loading screen in a plain Android View, so view-based hosts can show it where a
 * View is expected. createTestConnectionView creates a new ComposeView on each call and sets
 * TestConnectionLoading as its content. That composable stacks a logo, a looping Lottie progress
 * animation, a title and a description in one column.
 */
package com.zalvono.dscam.camera

import android.content.Context
import android.view.View
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import com.zalvono.svslib.ui.R

/**
 * Builds the view of the test-connection pages, which show only the loading placeholder.
 */
object TestConnectionUIHelper {
    /**
     * Returns the View type rather than a composable, so callers need no Compose code of their
     * own.
     */
    fun createTestConnectionView(context: Context): View = ComposeView(context).apply {
        // Disposed with the hosting fragment's view tree.
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        setContent {
            TestConnectionLoading()
        }
    }
}

@Composable
fun TestConnectionLoading() {
    // Content sits slightly above the vertical center
    Box(Modifier.fillMaxSize(), contentAlignment = BiasAlignment(0f, -0.2f)) {
        // wrapContentSize keeps the column only as large as its content, which leaves free space
        // for the Box's bias to place it. With a 1000 px tall box and 400 px of content, there are
        // 600 px free, and the top offset is 600 * (1 - 0.2) / 2 = 240 px instead of 300 px when
        // centered.
        Column(
            Modifier
                .wrapContentSize()
                .padding(dimensionResource(R.dimen.M9)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // A null contentDescription marks the logo as decorative, so screen readers skip it.
            Image(
                painter = painterResource(id = com.zalvono.dscam.R.drawable.img_logo_surveillance),
                contentDescription = null,
                modifier = Modifier.size(64.dp),
            )
            // The composition loads from the raw resource and stays null until loading finishes.
            val composition by rememberLottieComposition(
                LottieCompositionSpec.RawRes(com.zalvono.dscam.R.raw.lottie_connection_progress)
            )
            // Progress runs from start to end and restarts without stopping for as long as this
            // composable stays in the composition.
            val progress by animateLottieCompositionAsState(
                composition,
                iterations = LottieConstants.IterateForever,
            )
            // Progress is passed as a lambda, so the state is read when the animation draws. The
            // 120 by 2 dp size shapes the animation into a thin horizontal bar.
            LottieAnimation(
                composition = composition,
                progress = { progress },
                modifier = Modifier
                    .padding(dimensionResource(R.dimen.M9))
                    .width(120.dp)
                    .height(2.dp),
            )
            Text(
                text = stringResource(com.zalvono.dscam.R.string.testing_connection_title),
                color = colorResource(id = com.zalvono.svslib.ui.R.color.C1),
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            // The description uses a smaller fixed size and color C2, so it reads as secondary to
            // the bold title above it.
            Text(
                text = stringResource(com.zalvono.dscam.R.string.testing_connection_desc),
                modifier = Modifier.padding(dimensionResource(R.dimen.M3)),
                color = colorResource(id = com.zalvono.svslib.ui.R.color.C2),
                fontSize = 14.sp,
                textAlign = TextAlign.Center
            )
        }
    }
}
