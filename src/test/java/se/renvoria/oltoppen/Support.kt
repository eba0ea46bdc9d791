package se.renvoria.oltoppen

import android.os.Looper
import java.time.Duration
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** Starts the API stand-in once per test run; a running one is used as it is. */
fun startApi() = api.ApiServer.main(arrayOf())

/** Runs the main looper until the condition holds, as replies from the API arrive. */
fun waitUntil(what: String = "condition", condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        if (System.currentTimeMillis() > end) fail("Timed out waiting for $what")
        Thread.sleep(5)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }
}

/** The addresses MainActivity asked for, from its own log. */
fun requested(): List<String> = ShadowLog.getLogsForTag("getUrl").map { it.msg }
