package se.renvoria.oltoppen.recyclerRows

import android.view.View
import android.widget.TextView
import se.renvoria.oltoppen.R
import se.renvoria.oltoppen.dataModel.TeaserItem

class LabelRow(itemView: View) : TeaserBaseViewHolder<TeaserItem>(itemView){
    private val titleView: TextView = itemView.findViewById(R.id.title)

    override fun bind(item: TeaserItem?){
        if(item != null){
            val name = item.name
            // A null name clears the title, because the holder is reused for other items.
            if (name != null){
                titleView.text = name
            } else {
                titleView.text = ""
            }
        }
    }
}
