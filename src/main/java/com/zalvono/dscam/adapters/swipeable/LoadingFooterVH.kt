/*
 * Builds a list footer row whose content is a Compose view that expands a spinner into view while
 * the shared loading flow is true and collapses it when the flow turns false. The builder keeps
 * the flow and hands it to each holder it creates. inflateContent then adds a ComposeView to the
 * container it is given. The composable reads the flow's latest value on each recomposition, so
 * the footer follows loading changes without being rebound.
 */
package com.zalvono.dscam.adapters.swipeable

import android.content.Context
import android.view.ViewGroup
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.unit.dp
import com.zalvono.dscam.databinding.ItemSwipeListBinding
import com.zalvono.svslib.ui.utils.context
import kotlinx.coroutines.flow.StateFlow

class LoadingFooterVH(
    containerBinding: ItemSwipeListBinding,
    private val isLoadingFlow: StateFlow<Boolean>
) : BaseViewHolder(containerBinding) {

    class LoadingFooterBuilder(
        context: Context,
        private val isLoadingFlow: StateFlow<Boolean>
    ) : Builder<LoadingFooterVH>(context) {

        /**
         * Each footer built by this builder shares the same flow instance, so one loading state
         * drives all of them.
         */
        override fun createInstance(containerBinding: ItemSwipeListBinding): LoadingFooterVH {
            return LoadingFooterVH(containerBinding, isLoadingFlow)
        }
    }

    override fun inflateContent(parent: ViewGroup) {
        val composeView = ComposeView(context).apply {
            // The composition is disposed only when the view tree's lifecycle owner is destroyed,
            // not when the view detaches, so a recycled footer keeps its composition.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent {
                LoadingItem(isLoadingFlow)
            }
        }
        parent.addView(composeView)
    }

    // Shows the loading indicator while the flow reports loading
    @Composable
    private fun LoadingItem(isLoadingFlow: StateFlow<Boolean>) {
        // collectAsState starts from the flow's current value, so a footer that is bound while
        // loading is already true shows the spinner right away.
        AnimatedVisibility(
            visible = isLoadingFlow.collectAsState().value,
            enter = expandVertically(),
            exit = shrinkVertically(),
        ) {
            DscamSpinWheelLoading(modifier = Modifier.padding(vertical = 15.dp))
        }
    }
}
