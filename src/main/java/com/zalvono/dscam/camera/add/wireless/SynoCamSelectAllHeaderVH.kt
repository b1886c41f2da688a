/*
 * Renders a select-all header row for a list of SynoCamCandidate items by hosting Compose UI
 * inside a view holder's container. inflateContent adds a ComposeView that observes three flows
 * from the shared ListSelectionHelper, so the checkbox state and the count text recompose whenever
 * the selection or the list contents change. Tapping the row flips the all-selected state through
 * the helper and then invokes the caller's callback. The nested builder passes the helper and the
 * callback to each new instance.
 */
package com.zalvono.dscam.camera.add.wireless

import android.content.Context
import android.view.ViewGroup
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.viewinterop.AndroidView
import com.zalvono.dscam.adapters.swipeable.BaseViewHolder
import com.zalvono.dscam.databinding.ItemSwipeListBinding
import com.zalvono.dscam.models.SynoCamCandidate
import com.zalvono.dscam.viewmodels.ListSelectionHelper
import com.zalvono.svslib.core.util.str
import com.zalvono.svslib.ui.component.button.SVSCheckBox
import com.zalvono.svslib.ui.utils.context
import com.zalvono.string.R as SR
import com.zalvono.svslib.ui.R as UiR

class SynoCamSelectAllHeaderVH(
    containerBinding: ItemSwipeListBinding,
    private val listSelectionHelper: ListSelectionHelper<SynoCamCandidate>,
    private val onSelectAllClick: () -> Unit,
) : BaseViewHolder(containerBinding) {

    /**
     * Everything shown here comes from the helper's flows rather than from data passed in.
     */
    override fun inflateContent(parent: ViewGroup) {
        parent.addView(
            ComposeView(context).apply {
                // The composition is disposed only when the view tree's lifecycle is destroyed,
                // not when the view detaches from the window, so the header keeps its collectors
                // while it is scrolled off screen and back.
                setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
                setContent {
                    // collectAsState starts from each StateFlow's current value and triggers
                    // recomposition on every later emission.
                    val allSelected by listSelectionHelper.isAllSelectedFlow.collectAsState()
                    val selecedItems by listSelectionHelper.selectedItemFlow.collectAsState()
                    val listItems by listSelectionHelper.listItemsFlow.collectAsState()
                    SelectAllHeader(
                        Modifier.clickable {
                            // Uses allSelected from the latest composition: if every item is
                            // selected, the tap clears the selection; otherwise it selects all
                            // items. The helper is updated first, then the callback runs.
                            listSelectionHelper.setAllSelection(!allSelected)
                            onSelectAllClick()
                        },
                        listItems.size,
                        selecedItems.size,
                        allSelected,
                    )
                }
            },
        )
    }

    @Composable
    fun SVSCheckBox(modifier: Modifier, checked: Boolean) {
        // The factory creates the view once, and update re-runs on recomposition to push the new
        // checked value into it.
        AndroidView(
            factory = {
                SVSCheckBox(context).apply {
                    // Clicks are handled by the header row
                    isClickable = false
                }
            },
            modifier = modifier,
            update = { view ->
                view.text = if (checked) {
                    // The label names the action a tap would perform: a checked box offers
                    // deselect, and an unchecked box offers select.
                    str(SR.string.deselect_all, context)
                } else {
                    str(SR.string.select_all, context)
                }
                view.isChecked = checked
            },
        )
    }

    @Composable
    private fun SelectAllHeader(modifier: Modifier, totalCount: Int, selectedCount: Int, allSelected: Boolean) {
        Row(
            modifier = modifier
                .padding(
                    horizontal = dimensionResource(UiR.dimen.list_item_padding_horizontal),
                    vertical = dimensionResource(UiR.dimen.list_item_padding_vertical_small),
                ).fillMaxSize(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            SVSCheckBox(modifier, allSelected)
            // Shows selected over total, so 3 of 5 selected gives (3/5). Both values are list
            // sizes, so an empty list shows (0/0).
            Text(text = "($selectedCount/$totalCount)")
        }
    }

    /**
     * Holds the shared helper and callback, so every header it creates works on the same selection
     * state.
     */
    class SelectAllHeaderBuilder(
        context: Context,
        private val listSelectionHelper: ListSelectionHelper<SynoCamCandidate>,
        private val onSelectAllClick: () -> Unit,
    ) : Builder<SynoCamSelectAllHeaderVH>(context) {
        override fun createInstance(containerBinding: ItemSwipeListBinding): SynoCamSelectAllHeaderVH =
            SynoCamSelectAllHeaderVH(
                containerBinding,
                listSelectionHelper,
                onSelectAllClick,
            )
    }
}
