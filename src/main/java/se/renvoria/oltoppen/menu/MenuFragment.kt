/*
 * Shows a menu as a vertical list fetched from the server. Creating the view binds a RecyclerView
 * to an adapter over feedItemList and then starts the request. The response handler turns each
 * object in the "data" array into an item, marks it as a label or a menu entry, and refreshes the
 * adapter. Request errors are only logged.
 */
package se.renvoria.oltoppen.menu

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import org.json.JSONArray
import org.json.JSONObject
import se.renvoria.oltoppen.R
import se.renvoria.oltoppen.dataModel.BBItem
import se.renvoria.oltoppen.dataModel.TeaserItem
import se.renvoria.oltoppen.dataModel.TeaserType
import se.renvoria.oltoppen.recyclerAdapters.RecyclerAdapter

class MenuFragment : Fragment() {
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var adapter: RecyclerAdapter
    /**
     * The adapter gets this same list instance, so whatever handleMenu writes here is what it
     * draws.
     */
    private val feedItemList = ArrayList<TeaserItem>()
    private lateinit var linearLayoutManager: LinearLayoutManager

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        var view = inflater.inflate(R.layout.fragment_menu, container, false)
        mRecyclerView = view.findViewById(R.id.recyclerView)
        linearLayoutManager = LinearLayoutManager(getContext())
        adapter = RecyclerAdapter(feedItemList)
        mRecyclerView.setLayoutManager(linearLayoutManager)
        mRecyclerView.setAdapter(adapter)
        // This must run after the adapter is assigned, because handleMenu calls
        // adapter.notifyDataSetChanged() on the lateinit field.
        getMenu()
        return view
    }

    /**
     * If "data" is missing, getJSONArray throws before clear() runs, so the items already held
     * stay as they were. For example, three objects where only the second has key "label" become
     * Menu, MenuLabel and Menu.
     */
    fun handleMenu(menu: JSONObject) {
        var data: JSONArray = menu.getJSONArray("data")
        // A view made again fetches the menu again, so the entries replace the ones held.
        feedItemList.clear()
        for (i in 0 until data.length()) {
            var feed = data.getJSONObject(i)
            var bbItem = BBItem.set(feed)
            // Entries keyed "label" are section headers in the menu
            if (feed.has("key") && feed.getString("key") == "label") {
                bbItem.teaserType = TeaserType.MenuLabel
            } else {
                bbItem.teaserType = TeaserType.Menu
            }

            feedItemList.add(bbItem)
        }
        adapter.notifyDataSetChanged()
    }
    fun getMenu() {
        // The URL is the base_url string resource plus the menu path.
        AndroidNetworking.get(getResources().getString(R.string.base_url) + "/v1/menu.php?name=menu2")
            .addHeaders("x-authorization", "YOUR_API_KEY")
            .setTag("menu")
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    Log.i("tttest", response.toString())
                    handleMenu(response)
                }

                // On failure nothing is cleared, so the list keeps its earlier entries.
                override fun onError(error: ANError) {
                    Log.i("tttest", error.toString())
                }
            })
    }


}
