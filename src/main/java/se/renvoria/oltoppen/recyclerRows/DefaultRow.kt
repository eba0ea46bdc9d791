/*
 * Holder for a vertical teaser card that also shows rank, rating and vote count. bind resets every
 * view from the item, because the holder is reused. It registers the card for long-press with the
 * activity's peekAndPop under the current adapter position. It also sets a tap listener that goes
 * through clickTeaser to MainActivity.pushView, with a 500 ms guard against repeated taps.
 */
package se.renvoria.oltoppen.recyclerRows

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import se.renvoria.oltoppen.MainActivity
import se.renvoria.oltoppen.R
import se.renvoria.oltoppen.dataModel.TeaserItem
import se.renvoria.oltoppen.helpers.BBImage

class DefaultRow (itemView: View) : TeaserBaseViewHolder<TeaserItem>(itemView) {

    private var lastTimeSelected: Long = 0
    private val cardView: CardView = itemView.findViewById(R.id.cardView)
    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val productName: TextView = itemView.findViewById(R.id.productName)
    private val imageView: ImageView = itemView.findViewById(R.id.image)

    private val ratingWrapper: RelativeLayout = itemView.findViewById(R.id.ratingWrapper)
    private val icon: View = itemView.findViewById(R.id.icon)
    private val vote: TextView = itemView.findViewById(R.id.vote)
    private val rankWrapper: RelativeLayout = itemView.findViewById(R.id.rankWrapper)
    private val rank: TextView = itemView.findViewById(R.id.rank)

    private val favoriteCont: CardView = itemView.findViewById(R.id.favoriteCont)
    /**
     * The cast requires the row's context to be a MainActivity.
     */
    private val activity: MainActivity? = itemView.context as MainActivity

    override fun bind(item: TeaserItem?) {
        item?.let {

            // This is repeated on each bind because a reused holder gets a new adapter position.
            activity?.let { act -> act.peekAndPop.addLongClickView(cardView, adapterPosition) }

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

            // A rank of 3 shows "#3"; a null rank hides the whole rank block.
            item.rank?.let {rankInd ->
                rank.text = "#$rankInd"
                rankWrapper.visibility = View.VISIBLE
            } ?: run {
                rankWrapper.visibility = View.GONE
            }

            if(item.favorite) {
                favoriteCont.visibility = View.VISIBLE
            }
            else {
                favoriteCont.visibility = View.GONE
            }

            val votes: Int? = item.votes
            val rating: Float? = item.rating

            // The rating block appears only when both values exist and votes is above zero, so
            // votes of 0 hide it even when there is a rating.
            if(votes != null && rating != null && votes > 0) {
                ratingWrapper.visibility = View.VISIBLE
                // needMoreVotes shows the empty icon and a placeholder text in place of the score.
                if(item.needMoreVotes) {
                    icon.background = ContextCompat.getDrawable(itemView.context, R.drawable.empty_icon)
                    vote.text = "Behöver fler röster"
                }
                else{
                    icon.background = ContextCompat.getDrawable(itemView.context, R.drawable.full_icon)
                    // A rating of 4.5 with 12 votes gives "4.5 (12 Röster)".
                    vote.text = "$rating ($votes Röster)"
                }
            }
            else
                ratingWrapper.visibility = View.GONE


            // The listener is set again on each bind, so it captures the item shown now.
            cardView.setOnClickListener {
                activity?.let { act -> clickTeaser(act, item, imageView) }
            }
        }
    }

    fun clickTeaser(activity: MainActivity, teaserItem: TeaserItem, imageView: ImageView) {
        val currentTime = System.currentTimeMillis()
        // Ignore repeated taps within 500 ms
        if (currentTime - lastTimeSelected > 500) {
            // Only accepted taps update this. The timestamp lives in the holder, so the 500 ms
            // window carries over when the holder is rebound to a different item.
            lastTimeSelected = currentTime
            activity.pushView(teaserItem, imageView)
        }
        else
            Log.i("TeaserClickListener", "Too fast!")
    }
}
