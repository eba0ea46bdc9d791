/*
 * Talks to the user.php endpoint for the current device. hasVoted and vote each build a URL from
 * the base_url resource, the device's hardware id and a product id, then hand it to callBackend,
 * which runs an asynchronous GET. Callers get the JSON only when the request succeeds.
 */
package se.renvoria.oltoppen.User

import android.content.Context
import android.util.Log

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener

import org.json.JSONObject

import se.renvoria.oltoppen.R
import se.renvoria.oltoppen.helpers.HardwareId

object User {

    init {
        println("init complete")
    }

    /**
     * completionHandler runs only from onResponse. On a network or parse error the error is logged
     * and the caller is never called back.
     */
    private fun callBackend(url: String, completionHandler: (data: JSONObject) -> Unit) {

        AndroidNetworking.get(url)
            .addHeaders("x-authorization", "YOUR_API_KEY")
            .setTag("user")
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {

                override fun onResponse(response: JSONObject) {

                    completionHandler(response)
                }

                override fun onError(anError: ANError) {
                    Log.i("tttest", anError.toString())
                }
            })
    }

    fun hasVoted(id : String, context: Context, completionHandler: (data : JSONObject) -> Unit) {

        val url = "${context.resources.getString(R.string.base_url)}/v1/user.php?user=${HardwareId.get(context)}&product=${id}"

        callBackend(url) {

            if (it != null) {
                completionHandler(it)
            }
        }
    }

    fun vote(id : String, vote : Int, context: Context, completionHandler: (data : JSONObject) -> Unit) {

        // This is the same URL as hasVoted plus the vote parameter: product 42 with vote 1 ends in
        // &product=42&vote=1.
        val url = "${context.resources.getString(R.string.base_url)}/v1/user.php?user=${HardwareId.get(context)}&product=${id}&vote=${vote}"

        callBackend(url) {

            if (it != null) {
                completionHandler(it)
            }
        }
    }
}
