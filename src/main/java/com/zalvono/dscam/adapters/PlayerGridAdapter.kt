/*
 * Lays out one multiview player cell for each entry of playerBundles, in a grid that fills the
 * PlayerGridView. The row and column counts come from the layout string that
 * PlayerFragment.layoutMap holds for the current bundle count, and they swap when the device is
 * portrait and the grid view is fullscreen. Binding first attaches the bundle's player to the
 * cell's MultiViewPlayerView, then resizes the cell and sets the camera name from
 * TimelinePlayerManager. Every cell shares the one PlayerControlPanel passed in.
 */
package com.zalvono.dscam.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalvono.dscam.R
import com.zalvono.dscam.fragments.PlayerBundle
import com.zalvono.dscam.fragments.PlayerFragment
import com.zalvono.dscam.timeline.TimelinePlayerManager
import com.zalvono.dscam.views.MultiViewPlayerView
import com.zalvono.dscam.views.PlayerControlPanel
import com.zalvono.dscam.views.PlayerGridView
import com.zalvono.svslib.core.util.SVSUtils
import com.zalvono.svslib.ui.utils.getInflater

class PlayerGridAdapter(
    val view: PlayerGridView,
    val timelinePlayerManager: TimelinePlayerManager,
    val playerControlPanel: PlayerControlPanel,
    val playerBundles: HashMap<Int, PlayerBundle>
) : RecyclerView.Adapter<PlayerGridAdapter.PlayerGridViewHolder>() {

    init {
        setHasStableIds(true)
    }

    private val isFullscreen: Boolean
        get() = view.isFullscreen == true

    private val itemAmount: Int
        get() = playerBundles.size

    private val isPortrait: Boolean
        get() = SVSUtils.isPortrait()

    /**
     * Requires layoutMap to hold an entry for the current bundle count, because a missing entry
     * makes the !! throw NullPointerException.
     */
    private val layoutText: String
        get() = PlayerFragment.layoutMap[itemAmount]!!

    private val frontNumber: Int
        get() = PlayerFragment.parseFrontNum(this.layoutText)
    private val backNumber: Int
        get() = PlayerFragment.parseBackNum(this.layoutText)

    /**
     * Example: if the layout text parses to front 2 and back 3, the grid is 2 rows by 3 columns,
     * and it becomes 3 rows by 2 columns when portrait and fullscreen.
     */
    private val rowCount: Int
        get() = if (isPortrait && isFullscreen) backNumber else frontNumber
    private val colCount: Int
        get() = if (isPortrait && isFullscreen) frontNumber else backNumber

    override fun getItemCount(): Int {
        return itemAmount
    }

    /**
     * Bundles are looked up with the position as the map key, and a position with no bundle gets
     * id 0.
     */
    override fun getItemId(position: Int): Long {
        return playerBundles[position]?.hashCode()?.toLong() ?: 0L
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlayerGridViewHolder {
        val playerView = parent.getInflater()
            .inflate(R.layout.item_multiview, null) as MultiViewPlayerView
        playerView.setPlayerControlPanel(playerControlPanel)
        return PlayerGridViewHolder(playerView)
    }

    override fun onBindViewHolder(holder: PlayerGridViewHolder, position: Int) {
        holder.setPlayer(position)
        holder.updateView(position)
    }

    inner class PlayerGridViewHolder(itemView: MultiViewPlayerView) :
        RecyclerView.ViewHolder(itemView) {
        private val playerView = itemView

        fun setPlayer(position: Int) {
            playerBundles[position]?.run {
                if (!playerView.isPlayerAdded(synoPlayer))
                    playerView.removePlayer(synoPlayer)
                playerView.setPlayer(synoPlayer, listener, blClearStatus)
            }
        }

        fun updateView(position: Int) {
            this.updatePlayerSize()
            this.updateCamName(position)
        }

        private fun updateCamName(position: Int) {
            playerView.setCamNameByCamModel(timelinePlayerManager.getCamModel(position))
        }

        /**
         * Each cell takes an equal share of the grid view's current size, using integer division,
         * so a 1200 by 600 view with 3 columns and 2 rows gives 400 by 300 cells. The sizes are
         * read at bind time, so a cell only resizes when it is rebound.
         */
        private fun updatePlayerSize() {
            this.itemView.layoutParams = RecyclerView.LayoutParams(
                view.width / colCount,
                view.height / rowCount
            )
        }
    }
}
