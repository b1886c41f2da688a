/*
 * Extends the recording row holder so that every bound row also shows the selected color bar,
 * turning it on after the base bind has run.
 */
package com.zalvono.dscam.adapters.swipeable

import android.view.View
import com.zalvono.svslib.core.model.Swipeable

abstract class FloatingPlayerRecViewHolder<Model : Swipeable>(adapter: SwipeListAdapter<Model, out FloatingPlayerRecViewHolder<Model>>, itemView: View) : RecBaseViewHolder<Model>(adapter, itemView) {

    override fun onBind(position: Int) {
        super.onBind(position)
        contentBinding.playerListSelectedColorBar.visibility = View.VISIBLE
    }
}
