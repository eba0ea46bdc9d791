/*
 * Turns touch events on a ScrollView into pull-down-to-close events sent to a single handler. init
 * stores the context, measures the window height and installs the touch listener. The host then
 * reports the scroll offset through setScroll, which disarms swipe-closing and sends Reset
 * whenever the content is scrolled down. Pressing at the top arms the gesture, and each move sends
 * a damped Translation or EnableScroll distance. On release it sends Finish if the pull went past
 * a third of the window height, and Cancel otherwise.
 */
package se.renvoria.oltoppen.helpers

import android.content.Context
import android.graphics.Point
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ScrollView

class PullDownModal {

	private var mContext: Context? = null
	private var mScrollView: ScrollView? = null

	/**
	 * Assigned in init, so calling setScroll with a positive value before init throws, because
	 * this lateinit handler is still unset.
	 */
	private lateinit var compHandler: (PullDownEvents) -> Unit

	// state
	private var canSwipeClose: Boolean = false
	private var start: Float = 0f
	private var dist: Float = 0f
	private var d: Double = 0.0
	private var height: Int = 0
	private var scrollY: Int = 0

	private val handleTouch = object: View.OnTouchListener {
		override fun onTouch(v: View?, event: MotionEvent): Boolean {
			val y: Float = event.getY()

			when (event.getAction()) {
				MotionEvent.ACTION_DOWN -> {
					this@PullDownModal.start = y
					// Swipe-to-close arms only when the content is at the top, and scrollY is
					// known only through setScroll.
					if (this@PullDownModal.scrollY <= 0) {
						this@PullDownModal.canSwipeClose = true
					}
				}

				MotionEvent.ACTION_MOVE -> {
					this@PullDownModal.dist = y - this@PullDownModal.start
					// Damped pull distance that approaches the window height
					this@PullDownModal.d = 1.0 - 1 / (this@PullDownModal.dist * 0.55 / this@PullDownModal.height + 1)
					// For height 2000 and a 400 px pull: 400 * 0.55 / 2000 = 0.11, then 1 - 1/1.11
					// ≈ 0.099, and times 2000 gives about 198 px.
					d *= this@PullDownModal.height

					if (this@PullDownModal.canSwipeClose) {
						// A downward drag at the top moves the modal, while an upward drag or a
						// scrolled view gives control back to scrolling.
						if (y > this@PullDownModal.start && this@PullDownModal.scrollY <= 0) {
							this@PullDownModal.compHandler(PullDownEvents(
									EventKey.Translation,
									dist = this@PullDownModal.d.toFloat()
							))
						} else {
							this@PullDownModal.compHandler(PullDownEvents(
									EventKey.EnableScroll,
									dist = this@PullDownModal.d.toFloat()
							))
						}
					}
				}

				MotionEvent.ACTION_UP -> {
					if (this@PullDownModal.canSwipeClose && y > this@PullDownModal.start && this@PullDownModal.scrollY <= 0) {
						// Uses the raw dist, not the damped d. With height 2000, a pull over 660
						// px finishes and a shorter one cancels.
						if (this@PullDownModal.dist > this@PullDownModal.height * 0.33) {
							this@PullDownModal.compHandler(PullDownEvents(
									EventKey.Finish
							))
						} else {
							this@PullDownModal.compHandler(PullDownEvents(
									EventKey.Cancel,
									dist = d.toFloat()
							))
						}
					}

					// Release never sets canSwipeClose to false; only setScroll with a positive
					// value clears it.
					if (this@PullDownModal.scrollY <= 0) {
						this@PullDownModal.canSwipeClose = true
					}
				}
			}

			// Returning false leaves the event unconsumed, so the ScrollView still handles its own
			// scrolling.
			return false
		}
	}

	fun init(scrollView: ScrollView, context: Context, completionHandler: (PullDownEvents) -> Unit) {
		this.mContext = context
		this.mScrollView = scrollView
		// Measured once here, so later changes to the window size are not picked up.
		this.height = getWindowHeight()

		scrollView.setOnTouchListener(this.handleTouch)
		this.compHandler = completionHandler
	}

	fun getWindowHeight(): Int {
		this.mContext?.apply {
			val windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
			val display = windowManager.defaultDisplay
			val size = Point()
			display.getSize(size)
			return size.y
		}
		// Without a context height stays 0, and then any downward release counts as past the
		// threshold and sends Finish.
		return 0
	}

	fun setScroll(scroll: Int) {
		this.scrollY = scroll
		if (scroll > 0) {
			this.canSwipeClose = false
			this.compHandler(PullDownEvents(
					EventKey.Reset,
					dist = 0f
			))
		}
	}
}
