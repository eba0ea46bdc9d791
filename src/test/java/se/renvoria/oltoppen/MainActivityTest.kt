package se.renvoria.oltoppen

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import se.renvoria.oltoppen.helpers.HardwareId

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Before
    fun setUp() = startApi()

    @Test
    fun topList() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil("rows") { activity.adapter.itemCount > 0 }
        println(requested())
        println(HardwareId.get(activity))
        val row = activity.mRecyclerView.findViewHolderForAdapterPosition(1)!!.itemView
        println(row.findViewById<TextView>(R.id.title).text)
        println(row.findViewById<TextView>(R.id.vote).text)
        println(row.findViewById<TextView>(R.id.rank).text)
        val teaser = activity.mRecyclerView.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<RecyclerView>(R.id.recycler_view_list)
        println(teaser.adapter!!.itemCount)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loader).visibility)
    }
}
