/*
 * Draws a drawable line below RecyclerView children and reserves room for it. getItemOffsets adds
 * the drawable's intrinsic height below every item, and onDraw paints the drawable into that gap,
 * inset on each side by the padding. The drawable is loaded once from the resource id and reused
 * by every draw call.
 */
package com.zalvono.sylibx.switchaccount.core.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

class DividerItemDecoration @JvmOverloads constructor(context: Context, resId: Int, padding: Int = 0) : RecyclerView.ItemDecoration() {
    private val mDivider: Drawable?
    private val mPadding: Int

    init {
        mDivider = ContextCompat.getDrawable(context, resId)
        // The padding is given in dp, so with 8 on a screen of density 2.0, mPadding is 16 px;
        // toInt drops any fraction.
        mPadding = convertDpToPixel(padding.toFloat(), context).toInt()
    }

    override fun onDraw(c: Canvas, parent: RecyclerView) {
        drawVertical(c, parent)
    }

    private fun drawVertical(c: Canvas, parent: RecyclerView) {
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight

        val childCount = parent.childCount
        if (childCount <= 0) {
            return
        }

        // The loop stops before the last attached child, so no line is painted under the bottom
        // visible item, though its gap is still reserved by getItemOffsets.
        for (i in 0 until childCount - 1) {
            val child = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            // Starting after the bottom margin places the line inside the offset gap rather than
            // over the child.
            val top = child.bottom + params.bottomMargin
            val bottom = top + mDivider!!.intrinsicHeight
            mDivider.setBounds(left + mPadding, top, right - mPadding, bottom)
            mDivider.draw(c)
        }
    }

    /**
     * Not reached from onDraw; it paints a strip to the right of every attached child, including
     * the last.
     */
    fun drawHorizontal(c: Canvas?, parent: RecyclerView) {
        val top = parent.paddingTop
        val bottom = parent.height - parent.paddingBottom

        val childCount = parent.childCount
        if (childCount <= 0) {
            return
        }

        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            val left = child.right + params.rightMargin
            val right = left + mDivider!!.intrinsicHeight
            mDivider.setBounds(left, top, right, bottom)
            mDivider.draw(c!!)
        }
    }

    override fun getItemOffsets(outRect: Rect, itemPosition: Int, parent: RecyclerView) {
        outRect.set(0, 0, 0, mDivider!!.intrinsicHeight)
    }

    private fun convertDpToPixel(dp: Float, context: Context): Float {
        return dp * getDensity(context)
    }

    private fun getDensity(context: Context): Float {
        return context.resources.displayMetrics.density
    }
}
