/*
 * Base for list fragments that share the screen with a floating player. It reaches the player's
 * info strip, control panel and player only through the optional floatingPlayer, and keeps the
 * list laid out around that strip. Selecting or resetting slides the strip back into view. Resume
 * pads the empty view by the strip's height and scrolls the selected row out from under it.
 * newInstance picks the concrete list for a FragmentType and attaches the player.
 */
package com.zalvono.dscam.reclist

import android.animation.ValueAnimator
import android.content.res.Configuration
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout

import com.zalvono.svs.synoplayer.SynoPlayer
import com.zalvono.dscam.adapters.swipeable.FloatingPlayerListAdapter
import com.zalvono.dscam.fragments.BaseListFragment
import com.zalvono.dscam.views.FloatingPlayer
import com.zalvono.dscam.views.NewFloatingPlayer
import com.zalvono.dscam.views.PlayerControlPanel
import com.zalvono.svslib.core.model.Swipeable

abstract class PlayerBaseListFragment<Model : Swipeable, Adapter : FloatingPlayerListAdapter<Model, *>, ListView : ListViewWithEmptyStyle<Adapter>> : BaseListFragment<Model, Adapter, ListView>() {

    enum class FragmentType {
        CAMERA, RECORDING, NOTIFICATION
    }

    /**
     * Sole source for playerInfo, playerControlPanel and synoPlayer; each getter yields null while
     * this is null, so every use below is null-guarded.
     */
    protected open var floatingPlayer: NewFloatingPlayer? = null
    protected val playerInfo: LinearLayout?
        get() = if (floatingPlayer != null) {
            floatingPlayer!!.playerInfo
        } else null

    protected val playerControlPanel: PlayerControlPanel?
        get() = if (floatingPlayer != null) {
            floatingPlayer!!.playerControlPanel
        } else null

    /**
     * Null both when no floating player is attached and when it has no timelinePlayerManager.
     */
    protected val synoPlayer: SynoPlayer?
        get() = if (floatingPlayer != null && floatingPlayer!!.timelinePlayerManager != null) {
            floatingPlayer!!.timelinePlayerManager!!.synoPlayer
        } else null

    override var selectedModel: Model?
        get() = super.selectedModel
        set(value) {
            // Store first, then reveal the strip, so every selection change, including clearing to
            // null, slides it back to translationY 0.
            super.selectedModel = value
            showPlayerInfo()
        }

    override fun onResume() {
        super.onResume()
        // Padding comes before scrolling; both depend on the strip's height, which is only known
        // after layout.
        bindPlayerInfoViewTreeObserver()
        scrollToSelectedItem()
    }

    fun bindPlayerInfoViewTreeObserver() {
        val internalPlayerInfo: LinearLayout? = playerInfo
        internalPlayerInfo?.let {
            // Add padding to empty view
            val vto = internalPlayerInfo.getViewTreeObserver()
            // The listener removes itself after the first layout pass in which the list view
            // exists; until then it fires on every layout pass.
            vto?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (listViewWithEmptyStyle != null) {
                        listViewWithEmptyStyle!!.emptyStyleView.setPadding(
                            0,
                            internalPlayerInfo.getHeight(), 0, 0
                        )
                        vto!!.removeOnGlobalLayoutListener(this)
                    }
                }
            })
        }
    }

    abstract var type: FragmentType
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Guard: a configuration change can arrive before the adapter has been set.
        if (isAdapterInitialized) {
            adapter.notifyDataSetChanged()
        }
    }

    override fun scrollToSelectedItem() {
        val selectedModel: Swipeable? = selectedModel
        if (selectedModel != null) {
            val position: Int =
                (adapter as FloatingPlayerListAdapter<*, *>).listModel.indexOf(selectedModel)
            if (position != -1) {
                val internalPlayerInfo: LinearLayout? = playerInfo
                // Posted so the strip's height is measured. Example: strip 200 px tall, row at y
                // 150 → scrolled so the row sits 200 px from the top; in a 1000 px list, a row at
                // y 850 (> 800) → scrollToPosition; rows between 200 and 800 stay put.
                internalPlayerInfo?.post {
                    val verticalOffset = internalPlayerInfo.height

                    val selectedView: View? =
                        if (listViewLayoutManager != null) listViewLayoutManager!!.findViewByPosition(position) else null
                    // A null view means the row is off screen, so it is handled like a row hidden
                    // under the strip.
                    if (selectedView == null || selectedView.y < verticalOffset) {
                        //scroll top if selected item is over player info position
                        if (listViewLayoutManager != null) {
                            listViewLayoutManager!!.scrollToPositionWithOffset(position, verticalOffset)
                        }
                    } else if (listViewWithEmptyStyle != null && selectedView.y > listViewWithEmptyStyle!!.height - verticalOffset) {
                        // selected item is near the bottom edge of the list
                        if (listViewLayoutManager != null) {
                            listViewLayoutManager!!.scrollToPosition(position)
                        }
                    }
                }
            }
        }
    }

    override fun resetSelection() {
        super.resetSelection()
        if (listViewLayoutManager != null) {
            // Back to the top after clearing the selection, then the strip is shown again.
            listViewLayoutManager!!.scrollToPosition(0)
        }
        showPlayerInfo()
    }

    override fun initialListView() {
        prepareHeader()
    }

    /**
     * Returns null when there is no control panel and Unit otherwise; subclasses may override it
     * to prepare their own header.
     */
    open fun prepareHeader(): Unit? {
        val playerControlPanel = playerControlPanel
        return playerControlPanel?.showHeader(false, 0)
    }

    fun showPlayerInfo() {
        val internalPlayerInfo: LinearLayout? = playerInfo
        internalPlayerInfo?.post {
            // Animates from the strip's current offset to 0 over 300 ms, e.g. from -200 back to
            // rest; if the offset is already 0, nothing visibly changes.
            ValueAnimator.ofFloat(internalPlayerInfo.translationY, 0f).setDuration(300).apply {
                addUpdateListener { animation: ValueAnimator ->
                    internalPlayerInfo.translationY = (animation.animatedValue as Float)
                }
                start()
            }
        }
    }

    open fun reset() {
        // Clearing through the setter also shows the strip; the list is emptied afterwards and
        // redrawn.
        selectedModel = null
        adapter.listModel.clear()
        adapter.notifyDataSetChanged()
    }

    companion object {
        fun newInstance(
            type: FragmentType,
            floatingPlayer: NewFloatingPlayer?
        ): PlayerBaseListFragment<*, *, *> {
            val fragment: PlayerBaseListFragment<*, *, *> = when (type) {
                FragmentType.CAMERA -> PlayerRecListFragment()
                FragmentType.RECORDING -> PlayerRecPageListFragment()
                FragmentType.NOTIFICATION -> PlayerNotificationListFragment()
            }
            // Set on the new fragment before it is returned, so the getters see the player from
            // the first lifecycle call.
            fragment.floatingPlayer = floatingPlayer
            return fragment
        }

        /** The older floating player's form: the list of that type, with no current player attached. */
        @Suppress("UNUSED_PARAMETER")
        fun newInstance(type: FragmentType, floatingPlayer: FloatingPlayer): PlayerBaseListFragment<*, *, *> =
            newInstance(type, null as NewFloatingPlayer?)
    }
}
