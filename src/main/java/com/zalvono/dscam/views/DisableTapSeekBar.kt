package com.zalvono.dscam.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar

class DisableTapSeekBar : AppCompatSeekBar {
    var listener: OnSeekBarChangeListener? = null
    var mIsDragging = false
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // The internal listener is registered through super, while the public setter only stores
        // the target. Drag state is therefore tracked whatever listener is set.
        super.setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // A user-driven progress change marks a drag until tracking stops.
                if (fromUser) mIsDragging = true
                listener?.onProgressChanged(seekBar, progress, fromUser)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                listener?.onStartTrackingTouch(seekBar)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                mIsDragging = false
                listener?.onStopTrackingTouch(seekBar)
            }
        })
    }

    override fun setOnSeekBarChangeListener(l: OnSeekBarChangeListener?) {
        listener = l
    }

    // override onTouchEvent() to disable tap to change progress,
    // but still allow drag to change progress
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return when {
            // An up event with no progress change since the last stop reaches the SeekBar only as
            // a cancel, which ends tracking without changing progress.
            event.action == MotionEvent.ACTION_UP && !mIsDragging -> {
                val cancel = MotionEvent.obtain(event)
                cancel.action = MotionEvent.ACTION_CANCEL
                super.onTouchEvent(cancel)
                cancel.recycle()
                true
            }
            else -> super.onTouchEvent(event)
        }
    }
}
