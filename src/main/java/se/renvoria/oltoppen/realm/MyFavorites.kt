/*
 * Keeps favorite ids as Favorites records in the default Realm and lets callers add, remove, test
 * and list them. Every method uses the single Realm instance opened when the object is built, so
 * the object belongs to the thread that created it.
 */
package se.renvoria.oltoppen.realm

import io.realm.Realm
import io.realm.kotlin.where
import org.json.JSONArray

class MyFavorites {

    private val realm = Realm.getDefaultInstance()

    fun add(id: Int) {
        // Runs on a background thread and returns at once, so an isFavorite or all call made right
        // after may not see the new id yet; copyToRealmOrUpdate replaces an existing record with
        // the same id rather than failing.
        realm.executeTransactionAsync { realm ->
              val fav = Favorites(id)
              realm.copyToRealmOrUpdate(fav)
        }
    }

    fun remove(id: Int) {
        realm.executeTransaction {
            realm.where<Favorites>().equalTo("id", id).findFirst()?.deleteFromRealm()
        }
    }

    fun isFavorite(id: Int?): Boolean {
        if(id != null) {
            realm.where<Favorites>().equalTo("id", id).findFirst()?.let { return true }
        }
        return false
    }

    /**
     * Turns the stored records into JSON and reads each id back as a string, so ids 3 and 7 give
     * "3, 7" and no favorites give an empty string.
     */
    val all: String get() {
        val list = mutableListOf<String>()

        val all = realm.where<Favorites>().findAll()

        val jsonArray = JSONArray(all.asJSON())

        for (i in 0 until jsonArray.length()) {
            val json = jsonArray.getJSONObject(i)
            list.add(json.getString("id"))
        }

        return list.joinToString()
    }
}
