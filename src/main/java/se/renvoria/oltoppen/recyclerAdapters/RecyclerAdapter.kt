/*
 * Feeds a list of teaser items into a RecyclerView and picks one of five row layouts for each item
 * from its teaser type. getItemViewType maps each type to a numeric code, onCreateViewHolder
 * inflates the layout and holder that match that code, and onBindViewHolder hands the item to the
 * holder's bind. A null list is shown as empty.
 */
package se.renvoria.oltoppen.recyclerAdapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import se.renvoria.oltoppen.R
import se.renvoria.oltoppen.dataModel.TeaserItem
import se.renvoria.oltoppen.dataModel.TeaserType
import se.renvoria.oltoppen.recyclerRows.DefaultHorizontalRow
import se.renvoria.oltoppen.recyclerRows.DefaultRow
import se.renvoria.oltoppen.recyclerRows.LabelRow
import se.renvoria.oltoppen.recyclerRows.MenuRow
import se.renvoria.oltoppen.recyclerRows.TeaserBaseViewHolder
import se.renvoria.oltoppen.recyclerRows.TeaserHorizontalListViewHolder

class RecyclerAdapter(
    feedItemList: List<TeaserItem>?
) : RecyclerView.Adapter<TeaserBaseViewHolder<TeaserItem>>() {

    private val articleItemList: List<TeaserItem>? = feedItemList

    /**
     * Every horizontal-list holder this adapter creates shares this pool, so nested lists can
     * reuse each other's item views.
     */
    private var horizontalViewPool: RecyclerView.RecycledViewPool = RecyclerView.RecycledViewPool()

    override fun getItemCount(): Int {
        return if(articleItemList != null) articleItemList.size else 0
    }

    /**
     * Requires a non-null list and a position below getItemCount; with a null list the count is 0,
     * so RecyclerView never asks for an item.
     */
    private fun getItem(position: Int): TeaserItem {
        return articleItemList!![position]
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): TeaserBaseViewHolder<TeaserItem> {
        val view: View
        // These codes must match the ones getItemViewType returns; any unknown code falls back to
        // the default row.
        return when (viewType) {
            1 -> {
                view = LayoutInflater.from(viewGroup.context).inflate(R.layout.default_row, viewGroup, false)
                DefaultRow(view)
            }
            2 -> {
                view = LayoutInflater.from(viewGroup.context).inflate(R.layout.menu_row, viewGroup, false)
                MenuRow(view)
            }
            3 -> {
                view = LayoutInflater.from(viewGroup.context).inflate(R.layout.label_row, viewGroup, false)
                LabelRow(view)
            }
            4 -> {
                view = LayoutInflater.from(viewGroup.context).inflate(R.layout.teaser_row_horizontal_list, viewGroup, false)
                TeaserHorizontalListViewHolder(view, horizontalViewPool)
            }
            5 -> {
                view = LayoutInflater.from(viewGroup.context).inflate(R.layout.default_horizontal_row, viewGroup, false)
                DefaultHorizontalRow(view)
            }
            else -> {
                view = LayoutInflater.from(viewGroup.context).inflate(R.layout.default_row, viewGroup, false)
                DefaultRow(view)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
       // The when has no else branch, so each new TeaserType needs a code here; without a matching
       // branch in onCreateViewHolder, that code would get the default row.
       return when (getItem(position).teaserType) {
            TeaserType.DefaultType -> { 1 }
            TeaserType.Menu -> { 2 }
            TeaserType.MenuLabel -> { 3 }
            TeaserType.Recommendations -> { 4 }
            TeaserType.HorizontalItem -> { 5 }
        }
    }

    override fun onBindViewHolder(holder: TeaserBaseViewHolder<TeaserItem>, position: Int) {
        holder.bind(getItem(position))
    }

    /**
     * An item's id equals its position, so the item at position 4 has id 4, and an id follows the
     * slot rather than the item.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
