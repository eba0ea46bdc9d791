/*
 * Turns the backend's JSON objects into TeaserItem values and keeps their favorite flags in line
 * with MyFavorites. set reads each known key only when it is present, so absent keys leave the
 * defaults declared at its top. set calls itself for every entry of a Recommendations row's "data"
 * array. updateAllFavorites works on a list that is already built, either filtering it down to
 * favorites or refreshing flags in place.
 */
package se.renvoria.oltoppen.dataModel

import java.util.ArrayList

import org.json.JSONObject

import se.renvoria.oltoppen.realm.MyFavorites

object BBItem {

    //MARK: - Entry
    fun set(json: JSONObject) : TeaserItem {


        val favorites = MyFavorites()
        var id: Int? = null
        var teaserType: TeaserType = TeaserType.DefaultType
        var title: String? = null
        var productName: String? = null
        var image: String? = null
        var imagePng: String? = null
        var rating: Float? = null
        var votes: Int? = null
        var rank: Int? = null
        // vote, horizontalCount and horizontalListOffset are never read from the JSON, so each
        // item is built with false, 0 and 0 for them. needMoreVotes stays true unless the key says
        // otherwise.
        var vote: Boolean = false
        var needMoreVotes: Boolean = true
        var usage: String? = null
        var taste: String? = null
        var assortmentText: String? = null
        var alcohol: String? = null
        var country: String? = null
        var type: String? = null
        var link: String? = null
        var favorite: Boolean = false
        var horizontalList: ArrayList<TeaserItem> = arrayListOf()
        var horizontalCount: Int = 0
        var horizontalListOffset: Int = 0
        var sizeInfo: String? = null
        var name: String? = null
        var key: String? = null
        var icon: String? = null

        //MARK: - Fields
        if (json.has("id")) {
            id = json.getInt("id")
        }

        if (json.has("title")) {
            title = json.getString("title")
        }

        // An empty productName is treated like a missing one and stays null. usage and taste below
        // follow the same rule.
        if (json.has("productName") && json.getString("productName") != "") {
            productName = json.getString("productName")
        }

        // A JSON null for image leaves it null, which the product screen turns into its default
        // picture.
        if (json.has("image") && !json.isNull("image")) {
            image = json.getString("image")
        }

        if (json.has("imagePng") && !json.isNull("imagePng")) {
            imagePng = json.getString("imagePng")
        }

        if (json.has("rating")) {
            // The rating is read as a double and narrowed, so 4.25 becomes 4.25f.
            rating = json.getDouble("rating").toFloat()
        }

        if (json.has("votes")) {
            votes = json.getInt("votes")
        }

        if (json.has("rank") && !json.isNull("rank")) {
            rank = json.getInt("rank")
        }

        if (json.has("needMoreVotes")) {
            needMoreVotes = json.getBoolean("needMoreVotes")
        }

        if (json.has("usage") && json.getString("usage") != "") {
            usage = json.getString("usage")
        }

        if (json.has("taste") && json.getString("taste") != "") {
            taste = json.getString("taste")
        }

        if (json.has("assortmentText")) {
            assortmentText = json.getString("assortmentText")
        }

        if (json.has("alcohol")) {
            alcohol = json.getString("alcohol")
        }

        if (json.has("country")) {
            country = json.getString("country")
        }

        if (json.has("type")) {
            type = json.getString("type")
        }

        if (json.has("link")) {
            link = json.getString("link")
        }

        // The favorite is looked up by id, which is still null when the JSON has no "id".
        favorite = favorites.isFavorite(id)

        if (json.has("teaserType")) {

            val teaserTypeString = json.getString("teaserType")
            teaserType = TeaserType.set(teaserTypeString)

            // Recommendations carry their items in "data", shown as a horizontal list
            if (teaserType == TeaserType.Recommendations) {

                // getJSONArray throws JSONException if "data" is missing, so a Recommendations
                // object must carry it. Each child is parsed by a recursive set, which gives it
                // its own favorite lookup, and is then relabelled HorizontalItem whatever its own
                // teaserType was. Three objects in "data" give a horizontalList of three.
                val horizontalListArray = json.getJSONArray("data")
                for (f in 0 until horizontalListArray.length()) {
                    val obj = horizontalListArray.getJSONObject(f)
                    val item:TeaserItem = set(obj)
                    item.teaserType = TeaserType.HorizontalItem
                    horizontalList.add(item)
                }
            }
        }

        if (json.has("sizeInfo")) {
            sizeInfo = json.getString("sizeInfo")
        }

        if (json.has("name")) {
            name = json.getString("name")
        }

        if (json.has("key")) {
            key = json.getString("key")
        }

        if (json.has("icon")) {
            icon = json.getString("icon")
        }

        // The arguments are positional, so their order must match TeaserItem's constructor. Here
        // image and imagePng come before productName.
        return TeaserItem(
            teaserType,
            id,
            title,
            image,
            imagePng,
            productName,
            rating,
            votes,
            rank,
            vote,
            needMoreVotes,
            usage,
            taste,
            assortmentText,
            alcohol,
            country,
            type,
            link,
            favorite,
            horizontalList,
            horizontalCount,
            horizontalListOffset,
            sizeInfo,
            name,
            key,
            icon
        )
    }

    /**
     * With isFavorites true, returns only items whose own id is a favorite, with flags untouched.
     * A Recommendations row is kept or dropped by its own id, not by its children. Otherwise every
     * item is kept and its flags are refreshed in place, so the objects in itemList change too.
     * For [A favorite, B not] with true, the result is [A].
     */
    fun updateAllFavorites (itemList : ArrayList<TeaserItem>, isFavorites : Boolean) : ArrayList<TeaserItem> {

        var updatedList = arrayListOf<TeaserItem>()
        val favorites = MyFavorites()

        var i = 0

        while (i < itemList.size) {

            val item = itemList[i]

            if (isFavorites) {
                if (favorites.isFavorite(item.id)) {
                    updatedList.add(item)
                }
            } else {

                if (item.teaserType == TeaserType.Recommendations) {
                    for (horizontalItem in item.horizontalList) {
                        horizontalItem.favorite = favorites.isFavorite(horizontalItem.id)
                    }
                } else {
                    item.favorite = favorites.isFavorite(item.id)
                }

                updatedList.add(item)
            }

            i++
        }

        return updatedList
    }
}
