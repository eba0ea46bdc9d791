/*
 * Base holder whose subclasses fill their views from a nullable item.
 */
package se.renvoria.oltoppen.recyclerRows

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class TeaserBaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView){
    abstract fun bind(item: T?)
}
