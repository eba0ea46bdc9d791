/*
 * Base activity that wraps each content layout in a SwipeBackLayout placed over a full-size shadow
 * view coloured from R.color.black_p50, and fades that shadow as the layout is dragged. Passing a
 * layout ID to setContentView builds this container, so setDragEdge and getSwipeBackLayout work
 * only after that call.
 */
package se.renvoria.oltoppen.helpers

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity

import com.liuguangqiang.swipeback.SwipeBackLayout

import se.renvoria.oltoppen.R

abstract class SwipeDownActivity : AppCompatActivity(), SwipeBackLayout.SwipeBackListener {

	private var swipeBackLayout: SwipeBackLayout? = null
	private var ivShadow: ImageView? = null

	override fun setContentView(layoutResID: Int) {
		super.setContentView(getContainer())
		// Inflated with no parent, so the layout_* attributes on the XML root are ignored and
		// SwipeBackLayout applies its own defaults.
		val view = LayoutInflater.from(this).inflate(layoutResID, null)
		swipeBackLayout!!.addView(view)
	}

	private fun getContainer(): View {
		val activityContainer = RelativeLayout(this)
		swipeBackLayout = SwipeBackLayout(this)
		swipeBackLayout!!.setOnSwipeBackListener(this)
		ivShadow = ImageView(this)
		ivShadow!!.setBackgroundColor(resources.getColor(R.color.black_p50))
		val parentParams = RelativeLayout.LayoutParams(
				 ViewGroup.LayoutParams.MATCH_PARENT,
				 ViewGroup.LayoutParams.MATCH_PARENT
		)
		activityContainer.addView(ivShadow, parentParams)
		// The shadow is added first, so it is drawn beneath the swipe layout.
		activityContainer.addView(swipeBackLayout)
		return activityContainer
	}

	/**
	 * Sets the edge that the swipe-back drag starts from.
	 */
	fun setDragEdge(dragEdge: SwipeBackLayout.DragEdge) {
		swipeBackLayout!!.setDragEdge(dragEdge)
	}

	override fun onViewPositionChanged(fractionAnchor: Float, fractionScreen: Float) {
		// At fractionScreen 0 the shadow is fully opaque, at 0.5 its alpha is 0.5, and at 1 it
		// disappears.
		ivShadow!!.setAlpha(1 - fractionScreen)
	}

	fun getSwipeBackLayout(): SwipeBackLayout? {
		return swipeBackLayout
	}
}
