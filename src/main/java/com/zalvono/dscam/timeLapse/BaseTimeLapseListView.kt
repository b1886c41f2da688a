/*
 * Shows a loading indicator under the last row of a RecyclerView-backed list by using an item
 * decoration instead of an extra adapter item. Once the decoration is attached, getItemOffsets
 * inflates and measures the loading layout on its first call and reserves that height below the
 * last item. onDrawOver then shifts the canvas to that item's bottom edge and draws the cached
 * view there. setLoadingItemDecorationVisible attaches a new decoration or removes the stored one,
 * and loadingDecoration is the state shared between those calls.
 */
package com.zalvono.dscam.timeLapse

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zalvono.dscam.R
import com.zalvono.dscam.adapters.swipeable.SwipeListAdapter
import com.zalvono.dscam.databinding.WidgetPagingLoadingBinding
import com.zalvono.dscam.reclist.ListViewWithEmptyStyle
import com.zalvono.svslib.core.util.StringDelegate
import com.zalvono.svslib.ui.utils.getInflater

abstract class BaseTimeLapseListView<Adapter : SwipeListAdapter<*, *>>
@JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ListViewWithEmptyStyle<Adapter>(context, attrs, defStyle) {
    /**
     * Reference to the decoration currently attached, kept so the hide call can remove it; null
     * when none is attached.
     */
    private var loadingDecoration: LoadingItemDecoration? = null

    override val emptyImgId: Int = R.drawable.icon_time_lampase_empty
    override val emptyText by StringDelegate(R.string.str_no_event, context)

    /**
     * The binding and view are created by the first getItemOffsets call on the last item and
     * reused by every later draw.
     */
    inner class LoadingItemDecoration : RecyclerView.ItemDecoration() {
        private var loadingView: View? = null
        private var binding: WidgetPagingLoadingBinding? = null
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val adapter = parent.adapter
            if (adapter != null) {
                val itemPosition = parent.getChildAdapterPosition(view)
                // LoadingView
                if (itemPosition == adapter.itemCount - 1) {
                    // Only the last adapter position gets the extra space; with 10 items, position
                    // 9 receives the loading view's measured height below it.
                    initLoadingView(parent)
                    if (binding != null && binding!!.root != null) {
                        outRect.bottom += binding!!.root.measuredHeight
                    }
                }
            }
        }

        override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            super.onDrawOver(
                c,
                parent,
                state
            )
            // The last-visible-position lookup needs a LinearLayoutManager, so lists with any
            // other layout manager draw no indicator.
            if (parent.layoutManager !is LinearLayoutManager) {
                return
            }
            val lm = parent.layoutManager as LinearLayoutManager?
            val adapter = parent.adapter
            if (lm == null || adapter == null) {
                return
            }
            val position = lm.findLastVisibleItemPosition()
            // Check last item
            if (position == adapter.itemCount - 1) {
                val view = lm.findViewByPosition(position)
                if (view != null) {
                    c.save()
                    // Moves the origin to the last item's bottom edge, where getItemOffsets
                    // reserved space; save and restore keep this shift from affecting later
                    // drawing.
                    c.translate(
                        0f,
                        view.bottom.toFloat()
                    )
                    if (binding != null && binding!!.progressBar2 != null && binding!!.progressBar2.animation != null) {
                        binding!!.progressBar2.animation.startOffset = 500
                    }
                    if (binding != null && binding!!.progressBar2 != null) {
                        binding!!.progressBar2.invalidate()
                    }
                    // The view has no parent and was laid out at (0, 0), so the translate alone
                    // decides where it lands on the canvas.
                    loadingView?.draw(c)
                    c.restore()

                    parent.scrollBy(0, 0)
                }
            }
        }

        // Parent width is passed as EXACTLY, so the child spec follows the view's layout params
        // within the width minus horizontal padding. Height is UNSPECIFIED, so a non-fixed height
        // measures to its content. This runs only while binding is null, so resizing the parent
        // later does not re-measure.
        private fun initLoadingView(parent: RecyclerView) {
            if (binding == null) {
                binding = WidgetPagingLoadingBinding.inflate(
                    parent.getInflater(),
                    parent,
                    false
                )
                val v = binding!!.root
                loadingView = v
                val widthSpec = View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY)
                val heightSpec = View.MeasureSpec.makeMeasureSpec(parent.height, View.MeasureSpec.UNSPECIFIED)
                val childWidth = ViewGroup.getChildMeasureSpec(
                    widthSpec,
                    parent.paddingLeft + parent.paddingRight,
                    v.layoutParams.width
                )
                val childHeight = ViewGroup.getChildMeasureSpec(
                    heightSpec,
                    parent.paddingTop + parent.paddingBottom,
                    v.layoutParams.height
                )
                v.measure(childWidth, childHeight)
                // Laying the view out at the origin gives it bounds, which draw() needs for a view
                // that is never added to the hierarchy.
                v.layout(0, 0, v.measuredWidth, v.measuredHeight)
            }
        }
    }

    /** Use RecyclerView.ItemDecoration to draw LoadingView at the bottom of list view  */
    fun setLoadingItemDecorationVisible(isVisible: Boolean) {
        // Only a RecyclerView list supports item decorations; for any other list type, the call
        // does nothing.
        if (listView is RecyclerView) {
            if (isVisible) {
                // A new decoration starts with no inflated view, so the loading layout is inflated
                // and measured again on its first offset pass.
                val decoration = LoadingItemDecoration()
                loadingDecoration = decoration
                listView.addItemDecoration(decoration)
            } else {
                val decoration = loadingDecoration
                // When no decoration is stored there is nothing to remove, so hiding twice in a
                // row has no effect.
                if (decoration != null) {
                    listView.removeItemDecoration(decoration)
                    loadingDecoration = null
                }
            }
        }
    }
}
