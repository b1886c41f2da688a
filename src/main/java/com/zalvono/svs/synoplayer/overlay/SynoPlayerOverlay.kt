package com.zalvono.svs.synoplayer.overlay

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.ProgressBar

/**
 * The layer over the video: overlay elements (detection zones, masks, grids) and the loading
 * indicator.
 */
class SynoPlayerOverlay @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val layer = OverlayLayer(this)
    private val elements = ArrayList<OverlayElement>()

    private val loadingView = ProgressBar(context).apply {
        isIndeterminate = true
        visibility = GONE
    }

    var isLoading: Boolean = false
        set(value) {
            field = value
            loadingView.visibility = if (value) VISIBLE else GONE
        }

    init {
        setWillNotDraw(false)
        addView(loadingView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    /**
     * Shows [element] in place of what was shown.
     */
    fun applyOverlay(element: OverlayElement) = applyOverlay(listOf(element))

    /**
     * Shows the elements of [list] in place of what was shown.
     */
    fun applyOverlay(list: List<OverlayElement>) {
        elements.clear()
        elements.addAll(list)
        layer.setElements(elements)
    }

    /**
     * Shows [element] beside what is shown.
     */
    fun addOverlay(element: OverlayElement) {
        elements.add(element)
        layer.setElements(elements)
    }

    /**
     * Shows nothing over the video.
     */
    fun clearOverlay() = applyOverlay(emptyList())

    fun removeOverlay(element: OverlayElement?) {
        element ?: return
        elements.remove(element)
        layer.removeElement(element)
    }

    /**
     * [l] hears of the element that took focus.
     */
    fun setOnFocusChangeListener(l: ((OverlayElement) -> Unit)?) {
        layer.onFocusListener = l
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        layer.draw(canvas)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return layer.onTouchEvent(event) || super.onTouchEvent(event)
    }
}
