/*
 * Lays out player tiles in a horizontal StaggeredGridLayoutManager whose span count comes from
 * PlayerFragment.layoutMap for the player amount. The spans getter is recomputed on every read:
 * portrait fullscreen takes the back number and every other case the front number.
 * updateGridLayout applies it and rebinds all tiles.
 */
package com.zalvono.dscam.views

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.zalvono.dscam.fragments.PlayerFragment

class PlayerGridView @JvmOverloads constructor(
    context: Context,
    private val playerAmount: Int = 6,
    attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {

    private var normalHeight: Int = 0

    /**
     * Null when the grandparent is not a PlayerView; the spans getter then treats the grid as not
     * fullscreen.
     */
    val isFullscreen: Boolean?
        get() = (parent?.parent as? PlayerView)?.isFullscreen

    private val isPortrait: Boolean
        get() = Configuration.ORIENTATION_PORTRAIT == resources.configuration.orientation

    /**
     * layoutMap must hold an entry for playerAmount; a missing entry makes the !! throw during
     * construction.
     */
    private val spans: Int
        get() = PlayerFragment.layoutMap[playerAmount]!!.let { spans ->
            if (isPortrait && isFullscreen == true) {
                PlayerFragment.parseBackNum(spans)
            } else {
                PlayerFragment.parseFrontNum(spans)
            }
        }

    init {
        layoutManager = StaggeredGridLayoutManager(spans, StaggeredGridLayoutManager.HORIZONTAL)
        setHasFixedSize(true)
        // Records the first non-zero height seen at a global layout, then refreshes the grid once;
        // later layouts leave normalHeight alone.
        viewTreeObserver.addOnGlobalLayoutListener {
            if (normalHeight == 0) {
                normalHeight = height
                updateGridLayout()
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (isFullscreen == false) {
            normalHeight = height
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateGridLayout()
    }

    fun updateGridLayout() = (layoutManager as? StaggeredGridLayoutManager)?.let {
        it.spanCount = spans
        adapter?.notifyDataSetChanged()
    }
}
