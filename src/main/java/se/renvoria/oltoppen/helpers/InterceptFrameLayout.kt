package se.renvoria.oltoppen.helpers

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * Takes every touch meant for its children, so its OnTouchListener receives the whole gesture.
 */
class InterceptFrameLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return true
    }
}
