/*
 * Shows a single product: it inflates the activity_product layout and fills the title and image
 * from the TeaserItem passed in the "item" argument. It then sends a list request for this
 * device's hardware id. The request's result is only written to the log, so nothing on screen
 * depends on it, and the view is returned before the response arrives.
 */
package se.renvoria.oltoppen

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener

import org.json.JSONObject

import se.renvoria.oltoppen.dataModel.TeaserItem
import se.renvoria.oltoppen.helpers.BBImage
import se.renvoria.oltoppen.helpers.HardwareId

class Productfragment : Fragment() {

    private lateinit var textView: TextView
    private lateinit var imageView: ImageView
    private lateinit var item: TeaserItem

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        super.onCreateView(inflater,container,savedInstanceState)

        val view = inflater.inflate(R.layout.activity_product, container, false)

        imageView = view.findViewById(R.id.imageView)
        textView = view.findViewById(R.id.titleView)

        // item is assigned only when the arguments hold a TeaserItem under "item". The title check
        // below reads it, so creating the fragment without that argument fails here.
        arguments?.getParcelable<TeaserItem>("item")?.let {
            item = it
        }

        if (item.title != null) textView.text = item.title

        if (item.image != null) {
            BBImage.set(item.image, imageView)
        }
        else {
            BBImage.set("default.jpg", imageView)
        }

        // The request is sent only when there is a parent container, whose context supplies the
        // hardware id.
        container?.let {
            getData(HardwareId.get(it.context))
        }

        return view
    }

    private fun getData (userId : String) {

        // Always asks for the user's first page (offset=0).
        val url = "${resources.getString(R.string.base_url)}/v1/list.php?user=$userId&offset=0"

        AndroidNetworking.get(url)
            .addHeaders("x-authorization","YOUR_API_KEY")
            .setTag("feed")
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {

                override fun onResponse(response: JSONObject) {
                    Log.i("tttest",response.toString())
                }
                override fun onError(anError: ANError) {
                    Log.i("tttest",anError.toString())
                }
            })
    }
}
