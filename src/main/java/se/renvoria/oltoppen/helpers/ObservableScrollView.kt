/*
 * Wraps a ScrollView so that one listener hears each scroll change as a delta, and so that a flag
 * can stop it from taking touches.
 */
package se.renvoria.oltoppen.helpers

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ScrollView

/**
 * A ScrollView that reports its scroll changes and whose scrolling can be switched off.
 */
class ObservableScrollView(context: Context, attrs: AttributeSet?) : ScrollView(context, attrs) {

    interface OnScrollChangedListener {
        fun onScrollChanged(deltaX: Int, deltaY: Int)
    }

    private var listener: OnScrollChangedListener? = null
    private var enableScrolling = true

    fun setOnScrollChangedListener(listener: OnScrollChangedListener) {
        this.listener = listener
    }

    fun setEnableScrolling(enable: Boolean) {
        enableScrolling = enable
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // Reports deltas, not positions: a move of the top from 120 to 150 gives deltaY 30, and
        // scrolling back up gives a negative delta.
        listener?.onScrollChanged(l - oldl, t - oldt)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // When scrolling is off, this and onTouchEvent return false, so the touch is neither
        // claimed nor handled here.
        return enableScrolling && super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return enableScrolling && super.onTouchEvent(ev)
    }
}
