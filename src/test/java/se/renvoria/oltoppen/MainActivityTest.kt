/*
 * Robolectric tests of MainActivity against the test API. They cover the top list and its rows,
 * paging, pull to refresh, search, the side menu and the lists it opens, favorites, the about
 * page, the peek preview and the feed-reset broadcast. Each test starts the API, clears the
 * favorites and then launches the main screen. The private extensions find list rows, menu entries
 * by title, the toolbar label and the loader's visibility. The assertions compare what the screen
 * shows with what the API returns for the same request.
 */
package se.renvoria.oltoppen

import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import se.renvoria.oltoppen.helpers.BottomSheetBrowser
import se.renvoria.oltoppen.helpers.HardwareId
import se.renvoria.oltoppen.realm.MyFavorites

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Before
    fun setUp() {
        startApi()
        clearFavorites()
    }

    /**
     * A row of the main list, found by adapter position.
     */
    private fun MainActivity.row(position: Int) = row(mRecyclerView, position)

    /**
     * The side menu is the view of the fragment in menuFragmentHolder, used as a RecyclerView.
     */
    private fun MainActivity.menu() = supportFragmentManager.findFragmentById(R.id.menuFragmentHolder)!!.view as RecyclerView

    private fun MainActivity.menuEntry(name: String): View {
        val menu = menu()
        waitUntil("the menu") { menu.adapter!!.itemCount > 0 }
        // Takes the first entry whose title matches exactly. first throws if none matches, which
        // fails the test.
        val position = (0 until menu.adapter!!.itemCount).first { text(row(menu, it), R.id.title) == name }
        return row(menu, position)
    }

    private fun MainActivity.label() = text(window.decorView, R.id.toolbarLabel)

    private fun MainActivity.loader() = findViewById<View>(R.id.loader).visibility

    @Test
    fun topListShowsRowsAndRecommendations() {
        val activity = launchMain().get()
        // Launching asks for the default list exactly once, and the loader is hidden afterwards.
        assertEquals(listOf(defaultList(activity)), requested())
        assertEquals(View.GONE, activity.loader())
        val page = apiGet("/v1/list.php?user=x&offset=0").getJSONArray("data")
        // Row 0 is the recommendations teaser. Its inner list has one card for each entry of the
        // first data item's own data array.
        val cards = activity.row(0).findViewById<RecyclerView>(R.id.recycler_view_list)
        assertEquals(page.getJSONObject(0).getJSONArray("data").length(), cards.adapter!!.itemCount)
        assertEquals(page.getJSONObject(0).getString("title"), text(activity.row(0), R.id.widgetTitle))

        // A beer that needs more votes shows a note instead of a rating, the empty icon and no
        // rank.
        val needy = (1 until page.length()).first { page.getJSONObject(it).getBoolean("needMoreVotes") }
        assertEquals("Behöver fler röster", text(activity.row(needy), R.id.vote))
        assertEquals(R.drawable.empty_icon, shadowOf(activity.row(needy).findViewById<View>(R.id.icon).background).createdFromResId)
        assertEquals(View.GONE, activity.row(needy).findViewById<View>(R.id.rankWrapper).visibility)

        val ranked = (1 until page.length()).first { !page.getJSONObject(it).getBoolean("needMoreVotes") }
        val beer = page.getJSONObject(ranked)
        val row = activity.row(ranked)
        assertEquals(beer.getString("title"), text(row, R.id.title))
        assertEquals(beer.getString("productName"), text(row, R.id.productName))
        assertEquals("#" + beer.getInt("rank"), text(row, R.id.rank))
        // The vote line shows the rating as a float followed by the votes: a rating of 4.5 with 12
        // votes reads "4.5 (12 Röster)".
        assertEquals("${beer.getDouble("rating").toFloat()} (${beer.getInt("votes")} Röster)", text(row, R.id.vote))
        assertEquals(R.drawable.full_icon, shadowOf(row.findViewById<View>(R.id.icon).background).createdFromResId)
        // No favorites are stored here, so the favorite mark stays hidden.
        assertEquals(View.GONE, row.findViewById<View>(R.id.favoriteCont).visibility)
    }

    @Test
    fun loadMoreAppendsPagesUntilTheApiHasNoMore() {
        val activity = launchMain().get()
        // Showing the last row triggers the next page, so the count must grow past the first page.
        val first = activity.adapter.itemCount
        activity.row(first - 1)
        waitUntil("the second page") { activity.adapter.itemCount > first }
        activity.row(activity.adapter.itemCount - 1)
        // The reply logged as an empty object ends the paging.
        waitUntil("the empty page") { ShadowLog.getLogsForTag("tttest").any { it.msg == "{}" } }
        // Going back to the end after the empty reply must not ask again. Only offsets 0, 40 and
        // 80 are ever requested.
        activity.row(1)
        activity.row(activity.adapter.itemCount - 1)
        settle()
        assertEquals(listOf("0", "40", "80"), requested().map { it.substringAfterLast("offset=") })
        // The row count is the first page plus the 40 page's rows, because the 80 reply adds none.
        assertEquals(first + apiGet("/v1/list.php?user=x&offset=40").getJSONArray("data").length(), activity.adapter.itemCount)
    }

    @Test
    fun pullToRefreshReloadsTheCurrentList() {
        val activity = launchMain().get()
        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swipe_container)
        val x = center(activity.mRecyclerView).first
        // Starts a third of the height above the centre, so that ten 60 px moves (600 px in all)
        // stay on the list.
        val y = center(activity.mRecyclerView).second - activity.mRecyclerView.height / 3
        touch(activity, MotionEvent.ACTION_DOWN, x, y)
        for (step in 1..10) touch(activity, MotionEvent.ACTION_MOVE, x, y + step * 60)
        touch(activity, MotionEvent.ACTION_UP, x, y + 600)
        assertTrue(swipe.isRefreshing)
        // Robolectric ends no view animation on the view itself: end the spinner's as a frame does.
        val spinner = SwipeRefreshLayout::class.java.getDeclaredField("mCircleView").apply { isAccessible = true }.get(swipe)
        View::class.java.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }.invoke(spinner)
        // The refresh sends a second request, and it asks for the same default list.
        waitUntil("the refresh") { requested().size == 2 }
        assertEquals(defaultList(activity), requested().last())
        waitUntil("the spinner to stop") { !swipe.isRefreshing }
    }

    @Test
    fun searchShowsMatchesAndNotAnOlderReply() {
        val activity = launchMain().get()
        val search = activity.findViewById<SearchView>(R.id.searchBox)
        val matches = apiGet("/v1/list.php?q=ipa&offset=0").getJSONArray("data").length()
        search.setQuery("a", false)
        // Two queries in quick succession. The reply for "a" must not replace the ipa matches, so
        // the count settles at the ipa count and the last request is the ipa one.
        search.setQuery("ipa", false)
        waitUntil("the matches") { activity.adapter.itemCount == matches }
        settle()
        assertEquals(matches, activity.adapter.itemCount)
        assertEquals("$BASE/v1/list.php?q=ipa&offset=0", requested().last())
        for (i in 0 until matches) {
            val row = activity.row(i)
            // Each match has "ipa" in its title or product name, compared in lower case.
            assertTrue((text(row, R.id.title) + text(row, R.id.productName)).lowercase().contains("ipa"))
        }
        // An empty query goes back to the default list.
        search.setQuery("", false)
        waitUntil("the default list") { activity.adapter.itemCount > matches }
        assertEquals(defaultList(activity), requested().last())
    }

    @Test
    fun sideMenuOpensAndLoadsTheTappedList() {
        val activity = launchMain().get()
        activity.findViewById<SearchView>(R.id.searchBox).setQuery("ipa", false)
        // Two feedItemList lines by now cover the launch list and the search.
        waitUntil("the matches") { ShadowLog.getLogsForTag("feedItemList").size == 2 }
        val drawer = activity.findViewById<DrawerLayout>(R.id.root_container)
        activity.findViewById<View>(R.id.menuBtn).performClick()
        drawFrames(activity)
        assertTrue(drawer.isDrawerOpen(GravityCompat.END))
        // The Typer entry has no icon view at all, unlike the list entry checked below.
        assertNull(activity.menuEntry("Typer").findViewById<View?>(R.id.icon))
        // A menu whose view is made again holds each entry once.
        val menu = activity.supportFragmentManager.findFragmentById(R.id.menuFragmentHolder)!!
        val entries = apiGet("/v1/menu.php?name=menu2")
        activity.supportFragmentManager.beginTransaction().detach(menu).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(menu).commitNow()
        // The menu reply is logged a second time after the view is made again. The adapter then
        // has as many rows as the reply has entries, not twice as many.
        waitUntil("the menu again") { ShadowLog.getLogsForTag("tttest").count { it.msg == entries.toString() } == 2 }
        assertEquals(entries.getJSONArray("data").length(), activity.menu().adapter!!.itemCount)
        val entry = activity.menuEntry("Fast sortiment")
        assertEquals(View.VISIBLE, entry.findViewById<View>(R.id.icon).visibility)
        entry.performClick()
        // The loader and the label change at once on the tap, before any reply arrives.
        assertEquals(View.VISIBLE, activity.loader())
        assertEquals("Fast sortiment", activity.label())
        waitUntil("the list") { activity.loader() == View.GONE }
        drawFrames(activity)
        assertFalse(drawer.isDrawerOpen(GravityCompat.END))
        // The recorded URL holds the raw space. The test API is read with %20 for the same list.
        assertEquals("$BASE/v1/list.php?sortiment=Fast sortiment&offset=0", requested().last())
        val page = apiGet("/v1/list.php?sortiment=Fast%20sortiment&offset=0").getJSONArray("data")
        assertEquals(page.length(), activity.adapter.itemCount)
        assertEquals(page.getJSONObject(0).getString("title"), text(activity.row(0), R.id.title))
        // Only the tapped list's reply came, none for the search that the tap cleared.
        assertEquals(3, ShadowLog.getLogsForTag("feedItemList").size)

        activity.menuEntry("Mina röster").performClick()
        waitUntil("the user's list") { activity.loader() == View.GONE }
        // The user's list is asked for with the id from HardwareId as the user.
        assertEquals("$BASE/v1/user.php?user=${HardwareId.get(activity)}&offset=0", requested().last())
        activity.menuEntry("Topplistan").performClick()
        waitUntil("the top list") { activity.loader() == View.GONE }
        assertEquals(defaultList(activity), requested().last())
        // Topplistan asks for the default list again and puts its own name on the toolbar.
        assertEquals("Topplistan", activity.label())
    }

    @Test
    fun favoritesListShowsTheFavoritesOrTheAlert() {
        val activity = launchMain().get()
        activity.menuEntry("Favoriter").performClick()
        // With no favorites stored, the entry opens a dialog titled Favoriter and the list stays
        // empty.
        waitUntil("the alert") { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertEquals("Favoriter", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        assertEquals(0, activity.adapter.itemCount)

        MyFavorites().add(3)
        MyFavorites().add(17)
        waitUntil("the favorites") { MyFavorites().all == "3, 17" }
        activity.menuEntry("Favoriter").performClick()
        waitUntil("the favorites list") { activity.adapter.itemCount == 2 }
        // The ids go into the request as the store joins them, comma and space included.
        assertEquals("$BASE/v1/user.php?favorites=3, 17&offset=0", requested().last())
        // Row 1 shows article 17, and its favorite mark is visible.
        assertEquals(apiGet("/v1/article.php?id=17").getJSONObject("data").getString("title"), text(activity.row(1), R.id.title))
        assertEquals(View.VISIBLE, activity.row(1).findViewById<View>(R.id.favoriteCont).visibility)
    }

    @Test
    fun aboutShowsThePageAndKeepsTheList() {
        val activity = launchMain().get()
        val search = activity.findViewById<SearchView>(R.id.searchBox)
        search.setQuery("stout", false)
        waitUntil("the search") { activity.loader() == View.GONE && requested().last().contains("q=stout") }
        activity.menuEntry("Om appen").performClick()
        // Om appen starts BottomSheetBrowser and leaves the search query and its request alone.
        // Only the label goes back to the app name.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(BottomSheetBrowser::class.java.name, started.component!!.className)
        assertEquals("stout", search.query.toString())
        assertEquals(activity.getString(R.string.app_name), activity.label())
        assertTrue(requested().last().contains("q=stout"))
        // Building the started activity shows that it loads the about string's address into the
        // WebView, the single child of the content view.
        val browser = Robolectric.buildActivity(BottomSheetBrowser::class.java, started).setup().get()
        val page = browser.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        assertEquals(activity.getString(R.string.about), shadowOf(page).lastLoadedUrl)
    }

    @Test
    fun peekShowsThePreviewAndReleaseTogglesTheFavoriteOrShares() {
        val activity = launchMain().get()
        // A fixed position, whose id is read from the same top-list reply.
        val position = 2
        val id = apiGet("/v1/list.php?user=x&offset=0").getJSONArray("data").getJSONObject(position).getInt("id")
        val peek = activity.peekAndPop.peekView
        val tooltip = peek.findViewById<TextView>(R.id.favoritesToolTip)
        val favorites = peek.findViewById<TextView>(R.id.favoritesBtn)

        val (x, y) = center(activity.row(position).findViewById(R.id.cardView))
        touch(activity, MotionEvent.ACTION_DOWN, x, y)
        // After a one-second hold on the card, the peek view is attached and shows that row's
        // title.
        settle(1000)
        assertTrue(peek.isAttachedToWindow)
        assertEquals(text(activity.row(position), R.id.title), text(peek, R.id.title))
        assertEquals("Spara favorit", tooltip.text.toString())
        // The beer is not yet a favorite, so the tooltip offers to save it and the heart is black.
        assertEquals(ContextCompat.getColor(activity, R.color.black), favorites.currentTextColor)
        val (fx, fy) = center(favorites)
        touch(activity, MotionEvent.ACTION_MOVE, fx, fy)
        settle()
        // Moving onto the heart lifts its tooltip above it.
        assertTrue(tooltip.translationY < 0)
        // Releasing over the heart closes the peek and stores the favorite, and the row then shows
        // the mark.
        touch(activity, MotionEvent.ACTION_UP, fx, fy)
        settle()
        assertFalse(peek.isAttachedToWindow)
        waitUntil("the favorite") { MyFavorites().isFavorite(id) }
        assertEquals(View.VISIBLE, activity.row(position).findViewById<View>(R.id.favoriteCont).visibility)

        touch(activity, MotionEvent.ACTION_DOWN, x, y)
        settle(1000)
        // A second peek shows the remove tooltip and a heart in the primary colour, as the beer is
        // now a favorite.
        assertEquals("Ta bort favorit", tooltip.text.toString())
        assertEquals(ContextCompat.getColor(activity, R.color.colorPrimary), favorites.currentTextColor)
        val (sx, sy) = center(peek.findViewById(R.id.shareBtn))
        touch(activity, MotionEvent.ACTION_MOVE, sx, sy)
        // Releasing over share starts a chooser whose text ends with the item's id, and it leaves
        // the favorite stored.
        touch(activity, MotionEvent.ACTION_UP, sx, sy)
        settle()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertTrue(chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("id=$id"))
        assertTrue(MyFavorites().isFavorite(id))
    }

    @Test
    fun feedResetBroadcastReturnsToTheDefaultList() {
        val activity = launchMain().get()
        // Leaves the default list for the IPA list first, so the reset has something to undo.
        activity.menuEntry("IPA").performClick()
        waitUntil("the type list") { activity.loader() == View.GONE }
        // The update_feed extra on the app's broadcast action brings back the default list, the
        // app-name label and an empty search.
        activity.sendBroadcast(Intent(ApplicationController.BROADCAST_FILTER).putExtra("update_feed", true))
        waitUntil("the default list") { activity.label() == activity.getString(R.string.app_name) }
        assertEquals(defaultList(activity), requested().last())
        assertEquals("", activity.findViewById<SearchView>(R.id.searchBox).query.toString())
    }
}
