package se.renvoria.oltoppen

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.realm.Realm
import java.net.URL
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import se.renvoria.oltoppen.helpers.HardwareId
import se.renvoria.oltoppen.realm.Favorites

/** Starts the API stand-in once per test run; a running one is used as it is. */
fun startApi() = api.ApiServer.main(arrayOf())

const val BASE = "http://127.0.0.1:8765"

/** What the API stand-in answers, read beside the app. */
fun apiGet(path: String) = JSONObject(URL(BASE + path).readText())

/** Runs the main looper until the condition holds, as replies from the API arrive. */
fun waitUntil(what: String = "condition", condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        if (System.currentTimeMillis() > end) fail("Timed out waiting for $what")
        Thread.sleep(5)
        settle(20)
    }
}

/** Lets layout, animations and delayed posts run. */
fun settle(ms: Long = 600) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** The addresses MainActivity asked for, from its own log. */
fun requested(): List<String> = ShadowLog.getLogsForTag("getUrl").map { it.msg }

fun defaultList(activity: Activity) = "$BASE/v1/list.php?user=${HardwareId.get(activity)}&offset=0"

fun launchMain(intent: Intent? = null) = Robolectric.buildActivity(MainActivity::class.java, intent).setup().also {
    waitUntil("the list") { it.get().adapter.itemCount > 0 }
    settle()
}

fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

/** The row at the position, scrolled into view. */
fun row(list: RecyclerView, position: Int): View {
    list.scrollToPosition(position)
    settle(100)
    return list.findViewHolderForAdapterPosition(position)!!.itemView
}

fun clearFavorites() = Realm.getDefaultInstance().executeTransaction { realm ->
    realm.where(Favorites::class.java).findAll().forEach { it.deleteFromRealm() }
}

private var downTime = 0L

/** A finger on the activity's window at x, y (window coordinates). */
fun touch(activity: Activity, action: Int, x: Float, y: Float) {
    if (action == MotionEvent.ACTION_DOWN) downTime = SystemClock.uptimeMillis()
    val event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0)
    activity.dispatchTouchEvent(event)
    event.recycle()
}

fun center(view: View): Pair<Float, Float> {
    val location = IntArray(2)
    view.getLocationInWindow(location)
    return Pair(location[0] + view.width / 2f, location[1] + view.height / 2f)
}

/** Draws the window as the screen does, frame by frame, which moves drawers along. */
fun drawFrames(activity: Activity) {
    val bitmap = Bitmap.createBitmap(activity.window.decorView.width, activity.window.decorView.height, Bitmap.Config.ARGB_8888)
    repeat(30) {
        settle(20)
        activity.window.decorView.draw(Canvas(bitmap))
    }
}
