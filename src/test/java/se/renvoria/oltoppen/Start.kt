package se.renvoria.oltoppen

import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The app's start (README): the API stand-in, then MainActivity launched as Android launches it,
 * printing the rows the list shows once it has loaded. Not one of the tests.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class Start {

    @Test
    fun start() {
        startApi()
        val activity = launchMain().get()
        val list = activity.mRecyclerView
        println(activity.findViewById<TextView>(R.id.toolbarLabel).text)
        for (i in 0 until list.childCount) {
            val texts = ArrayList<String>()
            for (id in listOf(R.id.widgetTitle, R.id.rank, R.id.title, R.id.productName, R.id.vote)) {
                list.getChildAt(i).findViewById<TextView>(id)?.let { if (it.isShown) texts.add(it.text.toString()) }
            }
            println(texts.joinToString("  "))
        }
    }
}
