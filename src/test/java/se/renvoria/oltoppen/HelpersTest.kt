/*
 * Robolectric tests for helper code: Productfragment showing the item it is given and asking for
 * the first list page, doAsync running its block off the main thread, and PullDownModal turning a
 * pull on a ScrollView into events. The modal test sends real down, move and up sequences,
 * starting at y 100. It records each event key and the last distance.
 */
package se.renvoria.oltoppen

import android.os.Bundle
import android.os.Looper
import android.view.MotionEvent
import android.widget.ScrollView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import se.renvoria.oltoppen.dataModel.TeaserItem
import se.renvoria.oltoppen.helpers.EventKey
import se.renvoria.oltoppen.helpers.PullDownEvents
import se.renvoria.oltoppen.helpers.PullDownModal
import se.renvoria.oltoppen.helpers.doAsync

@RunWith(RobolectricTestRunner::class)
class HelpersTest {

    @Test
    fun productfragmentShowsTheItemAndRequestsTheFirstPage() {
        startApi()
        val main = launchMain().get()
        // Counts the tttest lines logged so far, so that only lines logged after the fragment
        // starts are searched.
        val replies = ShadowLog.getLogsForTag("tttest").size
        val fragment = Productfragment()
        fragment.arguments = Bundle().apply { putParcelable("item", TeaserItem(id = 1, title = "Granskog", horizontalList = arrayListOf())) }
        main.supportFragmentManager.beginTransaction().replace(R.id.menuFragmentHolder, fragment).commitNow()
        assertEquals("Granskog", text(fragment.requireView(), R.id.titleView))
        val page = apiGet("/v1/list.php?offset=0").toString()
        // The body of the first page, as the API gives it, must appear in a new tttest line.
        waitUntil("the first page") { ShadowLog.getLogsForTag("tttest").drop(replies).any { it.msg == page } }
    }

    @Test
    fun doAsyncRunsTheBlockOffTheMainThread() {
        var thread: Thread? = null
        doAsync { thread = Thread.currentThread() }
        waitUntil("the block") { thread != null }
        // The recorded thread is not the main looper's, so the block did not run on the main
        // thread.
        assertNotSame(Looper.getMainLooper().thread, thread)
    }

    @Test
    fun pullDownModalTranslatesCancelsFinishesAndResets() {
        val events = ArrayList<EventKey>()
        var dist = 0f
        val view = ScrollView(RuntimeEnvironment.getApplication())
        val modal = PullDownModal()
        modal.init(view, RuntimeEnvironment.getApplication()) { event: PullDownEvents -> events.add(event.key); dist = event.dist }
        // A third of the window height is the pull distance that the finishing case goes past.
        val third = modal.getWindowHeight() / 3f
        fun pull(vararg ys: Float) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 100f, 0))
            for (y in ys) view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0f, y, 0))
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, ys.last(), 0))
        }

        // A 50 px pull down, from 100 to 150, moves the view by less than the finger moved and
        // then cancels.
        pull(150f)
        assertEquals(listOf(EventKey.Translation, EventKey.Cancel), events)
        assertTrue(dist > 0 && dist < 50)
        events.clear()
        // A pull up to 50 only gives scrolling back.
        pull(50f)
        assertEquals(listOf(EventKey.EnableScroll), events)
        events.clear()
        // A pull of a third of the height plus 10 px finishes.
        pull(100 + third + 10)
        assertEquals(listOf(EventKey.Translation, EventKey.Finish), events)
        events.clear()
        // With a scroll of 20 set, the same short pull as the first gives only Reset.
        modal.setScroll(20)
        pull(150f)
        assertEquals(listOf(EventKey.Reset), events)
    }
}
