/*
 * Realm record marking one favorite, keyed by integer id, defaulting to -1.
 */
package se.renvoria.oltoppen.realm

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Favorites(
    @PrimaryKey
    var id: Int = -1
    ): RealmObject()
