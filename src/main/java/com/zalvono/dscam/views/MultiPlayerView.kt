/*
 * Shows several players as tiles in a PlayerGridView that init builds once and fills through a
 * PlayerGridAdapter over the given player bundles. timelinePlayerManager must be assigned before
 * the first init call, because building the grid reads its playerAmount. Later init calls only
 * swap the bundle map and request a full rebind. The per-tile setters post their work to the
 * view's message queue and find each tile by position through the grid's layout manager, using the
 * bundle map's keys as positions, so tiles that are not laid out are skipped.
 */
package com.zalvono.dscam.views

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.widget.FrameLayout

import com.zalvono.dscam.adapters.PlayerGridAdapter
import com.zalvono.dscam.fragments.PlayerBundle
import com.zalvono.dscam.timeline.TimelinePlayerManager
import com.zalvono.dscam.utils.SynoPlayerUtils
import com.zalvono.sylibx.switchaccount.core.R

class MultiPlayerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var gridView: PlayerGridView? = null

    private var gridAdapter: PlayerGridAdapter? = null

    /**
     * Keys double as adapter positions for getViewByIndex. The property is lateinit, so the loops
     * below throw if init has not run yet.
     */
    lateinit var playerBundles: HashMap<Int, PlayerBundle>

    lateinit var timelinePlayerManager: TimelinePlayerManager

    fun init(
        players: HashMap<Int, PlayerBundle>, playerControlPanel: PlayerControlPanel
    ) {
        playerBundles = players
        // The grid and adapter are created only on the first call; a control panel or map passed
        // to later calls is not handed to the existing adapter.
        if (gridView == null) {
            gridView = PlayerGridView(
                context, timelinePlayerManager.playerAmount
            ).apply {
                val adapter = PlayerGridAdapter(
                    this, timelinePlayerManager, playerControlPanel, players
                )
                this.adapter = adapter
                gridAdapter = adapter
                setBackgroundColor(resources.getColor(R.color.black))
                this@MultiPlayerView.addView(this, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            }
        }
        updateDataSetChanged()
    }

    fun setPlayerMask(index: Int, snapshot: Bitmap?) {
        post {
            getViewByIndex(index)?.setPlayerMask(snapshot)
        }
    }

    fun setLoading(index: Int, isLoading: Boolean) {
        post {
            getViewByIndex(index)?.setLoading(isLoading)
        }
    }

    fun setPlayerStatus(index: Int, status: SynoPlayerUtils.PlayerStatus) {
        post {
            getViewByIndex(index)?.apply {
                // An abnormal status clears the tile's snapshot mask before the status itself is
                // applied.
                if (SynoPlayerUtils.isPlayerAbnormal(status)) {
                    setPlayerMask(null)
                }
                setPlayerStatus(status)
            }
        }
    }

    fun setInfoBarVisibility(isVisible: Boolean) {

        post {
            playerBundles.forEach {
                getViewByIndex(it.key)?.setInfoBarVisibility(isVisible)
            }
        }
    }

    /**
     * Runs directly rather than posted, so it sees tile state from before any still-queued
     * setLoading calls. An empty map, or tiles that are not laid out, count as not loading.
     */
    fun isAnyViewLoading(): Boolean {

        if (playerBundles.isEmpty()) return false

        var isAnyLoading = false
        playerBundles.forEach {
            getViewByIndex(it.key)?.apply {
                isAnyLoading = isAnyLoading || isShowingLoadingIcon()
            }
        }
        return isAnyLoading
    }

    private fun getViewByIndex(index: Int): MultiViewPlayerView? {
        return gridView?.layoutManager?.findViewByPosition(index) as? MultiViewPlayerView
    }

    /**
     * -1 requests a full rebind and any other value refreshes only that position; both are posted
     * to run on a later turn of the message queue.
     */
    private fun updateDataSetChanged(index: Int = -1) {
        if (index != -1) {
            post { gridAdapter?.notifyItemChanged(index) }
        } else {
            post { gridAdapter?.notifyDataSetChanged() }
        }
    }
}
