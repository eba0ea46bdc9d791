/*
 * Holder for a teaser card in a horizontal list, with the card width taken from the screen width.
 * bind fills the title, product name, image and favorite badge from a TeaserItem. It also sets a
 * click listener that, through clickTeaser, passes the item and its image view to
 * MainActivity.pushView and drops taps that come within 500 ms of the last accepted one.
 */
package se.renvoria.oltoppen.recyclerRows

import android.content.Context
import android.graphics.Point
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import se.renvoria.oltoppen.MainActivity
import se.renvoria.oltoppen.R
import se.renvoria.oltoppen.dataModel.TeaserItem
import se.renvoria.oltoppen.helpers.BBImage

class DefaultHorizontalRow (itemView: View) : TeaserBaseViewHolder<TeaserItem>(itemView) {

    private var lastTimeSelected: Long = 0
    private val wrapper: ConstraintLayout = itemView.findViewById(R.id.wrapper)
    private val cardView: CardView = itemView.findViewById(R.id.cardView)
    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val productName: TextView = itemView.findViewById(R.id.productName)
    private val imageView: ImageView = itemView.findViewById(R.id.image)
    private val favoriteCont: CardView = itemView.findViewById(R.id.favoriteCont)
    private val density: Float = itemView.context.resources.displayMetrics.density
    /**
     * Multiplied by density in bind, so this value is treated as dp.
     */
    private val outerContainer: Int = itemView.context.resources.getInteger(R.integer.outer_container_max)

    /**
     * The cast requires the row's context to be a MainActivity.
     */
    private val activity: MainActivity? = itemView.context as MainActivity

    override fun bind(item: TeaserItem?) {
        val wm = itemView.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val size = Point()
        display.getSize(size)

        item?.let {

            // Wide screens get a fixed 300 dp card and narrower ones get 80% of the width; with
            // density 2 and outerContainer 600, the threshold is 1200 px, so a 1080 px screen
            // gives an 864 px card.
            val params: RecyclerView.LayoutParams = if( size.x > (outerContainer * density))
                RecyclerView.LayoutParams((300 * density).toInt(), RecyclerView.LayoutParams.WRAP_CONTENT)
            else
                RecyclerView.LayoutParams((size.x * 0.8).toInt(), RecyclerView.LayoutParams.WRAP_CONTENT)


            wrapper.layoutParams = params

            // Holders are recycled, so each bind resets every field, setting it to empty or hidden
            // when the item has no value.
            titleView.text = if(item.title != null) item.title else ""

            if(item.productName != null) {
                productName.text = item.productName
                productName.visibility = View.VISIBLE
            }
            else{
                productName.text = ""
                productName.visibility = View.GONE
            }

            // The PNG image is preferred over image, and "default.jpg" is used when neither is
            // set.
            if(item.imagePng != null) {
                 BBImage.set(item.imagePng, imageView)
            }
            else if(item.image != null){
                BBImage.set(item.image, imageView)
            }
            else {
                BBImage.set("default.jpg", imageView)
            }

            if(item.favorite) {
                favoriteCont.visibility = View.VISIBLE
            }
            else {
                favoriteCont.visibility = View.GONE
            }

            // The listener is set again on each bind, so it captures the item shown now rather
            // than one from an earlier bind.
            cardView.setOnClickListener {
                activity?.let { act -> clickTeaser(act, item, imageView) }
            }
        }
    }

    private fun clickTeaser(activity: MainActivity, teaserItem: TeaserItem, imageView: ImageView) {
        val currentTime = System.currentTimeMillis()
        // Ignore repeated taps within 500 ms
        if (currentTime - lastTimeSelected > 500) {
            // Only accepted taps update this, so the window is measured from the last tap that
            // went through; taps at 1000, 1400 and 1600 ms open the view at 1000 and 1600.
            lastTimeSelected = currentTime
            activity.pushView(teaserItem, imageView)
        }
        else
            Log.i("TeaserClickListener", "Too fast!")
    }
}
