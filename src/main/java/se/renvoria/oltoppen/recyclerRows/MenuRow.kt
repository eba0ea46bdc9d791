/*
 * Binds a teaser item into a menu row that shows an optional icon glyph and a title, and sends
 * clicks to the hosting MainActivity. Each bind resets every view and replaces the click listener,
 * because the holder is reused for other items.
 */
package se.renvoria.oltoppen.recyclerRows

import android.text.Html
import android.util.Log
import android.view.View
import android.widget.TextView
import se.renvoria.oltoppen.MainActivity
import se.renvoria.oltoppen.R
import se.renvoria.oltoppen.dataModel.TeaserItem

class MenuRow(itemView: View) : TeaserBaseViewHolder<TeaserItem>(itemView){
    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val iconView: TextView = itemView.findViewById(R.id.icon)

    override fun bind(item: TeaserItem?){
        if(item != null){

            val icon = item.icon
            if(icon != null){
                iconView.visibility = View.VISIBLE
                // The icon is a hex code point wrapped as an HTML entity, e.g. "f0c9" becomes
                // "&#xf0c9;", which renders that one character.
                iconView.text = Html.fromHtml("&#x" + icon + ";")
            } else{
                // GONE removes the icon's space from the layout, and clearing the text stops a
                // reused holder from keeping an earlier item's glyph.
                iconView.visibility = View.GONE
                iconView.text = ""
            }
            val name = item.name
            if (name != null) {
                titleView.text = name
            } else {
                titleView.text = ""
            }
            // The listener captures the item bound here. Key and name are read at click time, and
            // menuClick runs only when both are non-null and the view's context is a MainActivity.
            // Otherwise the click does nothing.
            itemView.setOnClickListener(View.OnClickListener {
                view ->
                val key = item.key
                if(key != null){
                    val name = item.name
                    if(name != null){
                        Log.i("kkey", key)
                        if(view.context is MainActivity){
                            val mainActivity = view.context as MainActivity
                            mainActivity.menuClick(key, name)
                        }
                    }
                }

            })
        }
    }

}
