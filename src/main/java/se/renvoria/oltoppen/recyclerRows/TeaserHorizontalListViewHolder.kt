/*
 * Binds a teaser item that holds a nested horizontal list. It sets a title, gives the inner
 * RecyclerView a new adapter and horizontal layout manager, and pads both so the content lines up
 * with a centred container on wide screens. Inner rows come from a recycled view pool handed in at
 * construction. A scroll listener writes the list's offset back into the bound item when scrolling
 * stops, and bind restores that offset, so each item keeps its position when holders are reused.
 */
package se.renvoria.oltoppen.recyclerRows

import android.content.Context
import android.graphics.Point
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import se.renvoria.oltoppen.R
import se.renvoria.oltoppen.dataModel.TeaserItem
import se.renvoria.oltoppen.recyclerAdapters.RecyclerAdapter

class TeaserHorizontalListViewHolder : TeaserBaseViewHolder<TeaserItem> {
    private var recycler_view_list: RecyclerView = itemView.findViewById(R.id.recycler_view_list)
    private var widgetTitle: TextView = itemView.findViewById(R.id.widgetTitle)
    private var horizontalListItems: ArrayList<TeaserItem>? = null
    /**
     * Read by the scroll listener. It is safe to read only because bind assigns it before the
     * listener is attached.
     */
    private lateinit var bbItem: TeaserItem
    /**
     * Used to turn the dp constants below into pixels.
     */
    private var density: Float = itemView.context.resources.displayMetrics.density
    private var scrollListener: RecyclerView.OnScrollListener

    constructor(itemView: View, horizontalViewPool: RecyclerView.RecycledViewPool) : super(itemView){
        recycler_view_list.setRecycledViewPool(horizontalViewPool)

        // Remember the horizontal scroll position once scrolling stops
        scrollListener = object: RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    // The offset is stored on the item, not on the holder, so it survives the
                    // holder being rebound to another item.
                    bbItem.offset = recycler_view_list.computeHorizontalScrollOffset()
                }
            }
        }
    }

    private fun setBlockTitle(widgetTitle: TextView){
        val containerMax = itemView.context.resources.getInteger(R.integer.inner_container_max)
        val wm = itemView.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val size = Point()
        display.getSize(size)
        val originalSidePadding = 16

        var sidePadding = (originalSidePadding * density).toInt()
        // Example: a screen 1600 px wide, inner_container_max 600 and density 2 give a 1200 px
        // container. The padding is then floor((1600 - 1200) / 2) = 200 px. Narrower screens keep
        // 16 dp, which is 32 px at that density.
        if(size.x.toFloat() > containerMax.toFloat()*density){
            val edge = Math.floor(((size.x.toFloat()-containerMax.toFloat()*density)/2).toDouble()).toInt()
            sidePadding = edge
        }

        widgetTitle.setPadding(sidePadding, 0,  (originalSidePadding * density).toInt(), 0);
    }


    override fun bind(item: TeaserItem?){
        if(item != null){
            // The listener is detached while the list is rebuilt and reattached at the end. This
            // keeps scroll-state changes during setup from writing an offset into the item.
            recycler_view_list.removeOnScrollListener(scrollListener)
            bbItem = item
            setBlockTitle(widgetTitle)
            widgetTitle.text = item.title
            horizontalListItems = item.horizontalList
            val adapter = RecyclerAdapter(horizontalListItems)
            val manager = LinearLayoutManager(recycler_view_list.context, LinearLayoutManager.HORIZONTAL, false)
            recycler_view_list.setHasFixedSize(true)
            recycler_view_list.setLayoutManager(manager)
            recycler_view_list.setAdapter(adapter)
            recycler_view_list.isNestedScrollingEnabled = false
            val originalPadding = 20
            val padding = originalPadding * density
            // The right padding is fixed at 20 dp. The left padding comes from getPadding.
            recycler_view_list.setPadding(getPadding(),0, padding.toInt(),0)
            // Turning clipping off lets items scroll into the padded area instead of being cut off
            // at it.
            recycler_view_list.clipToPadding = false
            (recycler_view_list.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, -item.offset)
            // The listener is reattached only after the saved offset has been restored above,
            // where the negative offset shifts item 0 left by the stored pixels.
            recycler_view_list.addOnScrollListener(scrollListener)
        }
    }

    // Left padding that centres the list in a container of at most inner_container_max dp
    private fun getPadding():Int{
        val containerMax = itemView.context.resources.getInteger(R.integer.inner_container_max)
        val wm = itemView.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val size = Point()
        display.getSize(size)
        val originalSidePadding = 20
        var sidePadding = (originalSidePadding * density).toInt()
        if(size.x.toFloat() > containerMax.toFloat()*density){
            val edge = Math.floor(((size.x.toFloat()-containerMax.toFloat()*density)/2).toDouble()).toInt()
            sidePadding = edge
        }
        // The 20 dp base is subtracted from the result. With density 2 on a narrow screen this
        // gives 40 - 40 = 0. On the 1600 px screen it gives 200 - 40 = 160.
        sidePadding = sidePadding - (originalSidePadding * density).toInt()
        return sidePadding
    }
}
