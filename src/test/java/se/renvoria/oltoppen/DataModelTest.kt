/*
 * Robolectric tests for the data model: JSON parsing in BBItem.set, TeaserType.set, parceling a
 * TeaserItem, the favorites store, how BBItem.updateAllFavorites uses that store, and the row
 * class RecyclerAdapter makes for each teaser type. Each test starts with the favorites cleared.
 * The helper item builds small teasers with an optional nested list, and favorites stores ids and
 * goes on only once they read back.
 */
package se.renvoria.oltoppen

import android.os.Parcel
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import se.renvoria.oltoppen.dataModel.BBItem
import se.renvoria.oltoppen.dataModel.TeaserItem
import se.renvoria.oltoppen.dataModel.TeaserType
import se.renvoria.oltoppen.realm.MyFavorites
import se.renvoria.oltoppen.recyclerAdapters.RecyclerAdapter
import se.renvoria.oltoppen.recyclerRows.DefaultHorizontalRow
import se.renvoria.oltoppen.recyclerRows.DefaultRow
import se.renvoria.oltoppen.recyclerRows.LabelRow
import se.renvoria.oltoppen.recyclerRows.MenuRow
import se.renvoria.oltoppen.recyclerRows.TeaserHorizontalListViewHolder

@RunWith(RobolectricTestRunner::class)
class DataModelTest {

    @Before
    fun setUp() = clearFavorites()

    /**
     * Defaults to DefaultType and no children. The children are copied into a new ArrayList for
     * horizontalList.
     */
    private fun item(id: Int?, type: TeaserType = TeaserType.DefaultType, children: List<TeaserItem> = listOf()) =
        TeaserItem(teaserType = type, id = id, horizontalList = ArrayList(children))

    private fun favorites(vararg ids: Int) {
        ids.forEach { MyFavorites().add(it) }
        // The test goes on only once every given id reads back as a favorite.
        waitUntil("the favorites") { ids.all { MyFavorites().isFavorite(it) } }
    }

    @Test
    fun setKeepsEmptyAndNullFieldsNullAndMakesRecommendationsHorizontal() {
        // Empty strings and JSON nulls must both come back as null. assortmentText is read into
        // sortiment.
        val item = BBItem.set(JSONObject("""{"id":3,"title":"T","productName":"","usage":"","taste":"",
            "image":null,"imagePng":null,"rank":null,"rating":4.5,"votes":12,"needMoreVotes":false,"assortmentText":"Fast"}"""))
        assertNull(item.productName)
        assertNull(item.usage)
        assertNull(item.taste)
        assertNull(item.image)
        assertNull(item.imagePng)
        assertNull(item.rank)
        assertEquals("Fast", item.sortiment)
        assertFalse(item.needMoreVotes)

        // Both children become HorizontalItem: the one that names recommendations itself and the
        // one with no teaserType at all.
        val teaser = BBItem.set(JSONObject("""{"teaserType":"recommendations","data":[{"id":1,"teaserType":"recommendations","data":[]},{"id":2}]}"""))
        assertEquals(TeaserType.Recommendations, teaser.teaserType)
        assertEquals(listOf(TeaserType.HorizontalItem, TeaserType.HorizontalItem), teaser.horizontalList.map { it.teaserType })
    }

    @Test
    fun teaserTypeSetKnowsOnlyRecommendations() {
        assertEquals(TeaserType.Recommendations, TeaserType.set("recommendations"))
        // The capitalised form falls back to DefaultType, so matching is case sensitive.
        assertEquals(TeaserType.DefaultType, TeaserType.set("Recommendations"))
    }

    @Test
    fun teaserItemParcelsWithItsNestedList() {
        // Covers a null id, a float, flags, an offset and two levels of nesting, so equality after
        // the round trip checks the nested list too.
        val item = TeaserItem(TeaserType.Recommendations, null, "T", rating = 4.5f, votes = 3, favorite = true, offset = 7,
            horizontalList = arrayListOf(item(5, TeaserType.HorizontalItem, listOf(item(6))).copy(title = "C", icon = "f004")))
        val parcel = Parcel.obtain()
        item.writeToParcel(parcel, 0)
        // Rewinding to 0 lets the CREATOR read from where writing began.
        parcel.setDataPosition(0)
        assertEquals(item, TeaserItem.CREATOR.createFromParcel(parcel))
    }

    @Test
    fun updateAllFavoritesFiltersOrRefreshesTheFlags() {
        favorites(3)
        val list = arrayListOf(item(3), item(5).copy(favorite = true), item(null, TeaserType.Recommendations, listOf(item(3), item(7))))
        // With true, only the item whose id is stored is kept. Item 5 is dropped even though it
        // carries favorite=true, and the teaser with a null id is dropped even though one of its
        // children is a favorite.
        assertEquals(listOf(list[0]), BBItem.updateAllFavorites(list, true))

        // With false, nothing is dropped and each flag, nested ones included, is taken from the
        // store: 5 loses its flag and child 3 gains one.
        val updated = BBItem.updateAllFavorites(list, false)
        assertEquals(3, updated.size)
        assertTrue(updated[0].favorite)
        assertFalse(updated[1].favorite)
        assertEquals(listOf(true, false), updated[2].horizontalList.map { it.favorite })
    }

    @Test
    fun myFavoritesUpsertsRemovesAndJoinsTheIds() {
        // Adding 3 twice keeps one entry, and all joins the ids with a comma and a space, here as
        // "3, 17".
        favorites(3, 17, 3)
        assertEquals("3, 17", MyFavorites().all)
        MyFavorites().remove(3)
        assertFalse(MyFavorites().isFavorite(3))
        assertEquals("17", MyFavorites().all)
    }

    @Test
    fun recyclerAdapterMakesTheRowOfEachType() {
        startApi()
        val main = launchMain().get()
        val types = listOf(TeaserType.DefaultType, TeaserType.Menu, TeaserType.MenuLabel, TeaserType.Recommendations, TeaserType.HorizontalItem)
        val adapter = RecyclerAdapter(types.map { item(1, it) })
        // Each position's view type goes through onCreateViewHolder with the main list as parent.
        // Only the holder classes are compared.
        val rows = types.indices.map { adapter.onCreateViewHolder(main.mRecyclerView, adapter.getItemViewType(it)).javaClass }
        assertEquals(listOf(DefaultRow::class.java, MenuRow::class.java, LabelRow::class.java,
            TeaserHorizontalListViewHolder::class.java, DefaultHorizontalRow::class.java), rows)
    }
}
