/*
 * Robolectric tests of the product screen and the vote screen against the test API. They cover
 * showing a beer, closing it by button or by pulling, favoriting while the main list follows,
 * showing and changing a vote, a failed vote, and sharing a link that opens the product again.
 * open taps a row of the main list and builds the ProductActivity it started, and openVote does
 * the same from the product screen. vote presses the vote button and waits until the screen
 * finishes or shows the button again.
 */
package se.renvoria.oltoppen

import android.content.Intent
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import se.renvoria.oltoppen.dataModel.TeaserItem
import se.renvoria.oltoppen.helpers.HardwareId
import se.renvoria.oltoppen.product.VoteActivity
import se.renvoria.oltoppen.realm.MyFavorites

@RunWith(RobolectricTestRunner::class)
class ProductActivityTest {

    @Before
    fun setUp() {
        startApi()
        clearFavorites()
    }

    /**
     * A getter, so each use asks the API again.
     */
    private val topList get() = apiGet("/v1/list.php?user=x&offset=0").getJSONArray("data")

    /** The first beer of the top list that passes, and its position there. */
    private fun beer(test: (JSONObject) -> Boolean): Pair<Int, JSONObject> {
        // Starts at 1, skipping the recommendations teaser in row 0. first throws, failing the
        // test, if no beer passes.
        val position = (1 until topList.length()).first { test(topList.getJSONObject(it)) }
        return Pair(position, topList.getJSONObject(position))
    }

    /** Taps the row and opens the product screen that it starts. */
    private fun open(main: MainActivity, position: Int): ProductActivity {
        val card = row(main.mRecyclerView, position).findViewById<View>(R.id.cardView)
        // Taps again while the row's guard against double taps (500 ms) holds.
        waitUntil("the product screen") { card.performClick(); shadowOf(main).peekNextStartedActivity() != null }
        // nextStartedActivity takes the intent off the queue that peekNextStartedActivity only
        // looked at.
        val product = Robolectric.buildActivity(ProductActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        settle()
        return product
    }

    private fun openVote(product: ProductActivity): VoteActivity {
        waitUntil("the vote screen") {
            product.findViewById<View>(R.id.youWrapper).performClick()
            shadowOf(product).peekNextStartedActivity() != null
        }
        return Robolectric.buildActivity(VoteActivity::class.java, shadowOf(product).nextStartedActivity).setup().get()
    }

    private fun vote(vote: VoteActivity) {
        vote.findViewById<View>(R.id.voteBtn).performClick()
        // The loader shows as soon as the button is pressed.
        assertEquals(View.VISIBLE, vote.findViewById<View>(R.id.loader).visibility)
        // A vote ends in one of two ways: the screen finishes on success, or the button comes back
        // on failure.
        waitUntil("the vote") { vote.isFinishing || vote.findViewById<View>(R.id.voteBtn).visibility == View.VISIBLE }
    }

    @Test
    fun productScreenShowsTheBeerAndCloses() {
        // A beer with an empty usage, so the usage text must be hidden.
        val (position, beer) = beer { it.getString("usage") == "" }
        val main = launchMain().get()
        val product = open(main, position)
        assertEquals(beer.getString("title"), text(product.window.decorView, R.id.titleView))
        // Each listed view shows its JSON field unchanged. Alcohol gets " %" appended, and the
        // rating is shown as a float.
        mapOf(R.id.productView to "productName", R.id.tasteText to "taste", R.id.sortiment to "assortmentText",
            R.id.country to "country", R.id.type to "type", R.id.size to "sizeInfo", R.id.votesLabel to "votes"
        ).forEach { (id, key) -> assertEquals(beer.getString(key), text(product.window.decorView, id)) }
        assertEquals(beer.getString("alcohol") + " %", text(product.window.decorView, R.id.alcohol))
        assertEquals(beer.getDouble("rating").toFloat().toString(), text(product.window.decorView, R.id.ratingLabel))
        assertEquals(View.GONE, product.findViewById<View>(R.id.usageText).visibility)

        product.findViewById<View>(R.id.link).performClick()
        // The link button opens the beer's link as the data of a started intent.
        assertEquals(Uri.parse(beer.getString("link")), shadowOf(product).nextStartedActivity.data)
        product.findViewById<View>(R.id.closeBtn).performClick()
        assertTrue(product.isFinishing)

        val pulled = open(main, position)
        val (x, y) = center(pulled.findViewById(R.id.scrollView))
        val height = pulled.window.decorView.height
        // A drag from a quarter of the window above the centre to a quarter below moves the inner
        // content down. Releasing it closes the screen.
        touch(pulled, MotionEvent.ACTION_DOWN, x, y - height / 4)
        touch(pulled, MotionEvent.ACTION_MOVE, x, y + height / 4)
        assertTrue(pulled.findViewById<View>(R.id.scrollInner).translationY > 0)
        touch(pulled, MotionEvent.ACTION_UP, x, y + height / 4)
        assertTrue(pulled.isFinishing)
    }

    @Test
    fun favoriteFromTheProductScreenFollowsBackOnTheList() {
        val (position, beer) = beer { true }
        val controller = launchMain()
        val main = controller.get()
        val product = open(main, position)
        val heart = product.findViewById<TextView>(R.id.favoritesBtn)
        heart.performClick()
        // Tapping the heart colours it at once and shows the toast for an added favorite.
        assertEquals(product.getColor(R.color.colorPrimary), heart.currentTextColor)
        assertEquals("Tillagd i favoriter", ShadowToast.getTextOfLatestToast())
        waitUntil("the favorite") { MyFavorites().isFavorite(beer.getInt("id")) }
        // Once the main screen is paused and resumed, the row shows the favorite mark.
        controller.pause().resume()
        assertEquals(View.VISIBLE, row(main.mRecyclerView, position).findViewById<View>(R.id.favoriteCont).visibility)

        // The favorites list holds only the one stored beer.
        main.menuClick("favorites", "Favoriter")
        waitUntil("the favorites list") { main.adapter.itemCount == 1 }
        val favorite = open(main, 0)
        favorite.findViewById<View>(R.id.favoritesBtn).performClick()
        assertEquals("Borttagen från favoriter", ShadowToast.getTextOfLatestToast())
        controller.pause().resume()
        // After the removal and a resume, the favorites list is empty.
        assertEquals(0, main.adapter.itemCount)
    }

    @Test
    fun earlierVoteShowsAndOpensTheVoteScreen() {
        val (position, beer) = beer { true }
        val id = beer.getInt("id")
        // A vote of 4 is stored through the API before the screen opens.
        apiGet("/v1/user.php?user=${HardwareId.get(RuntimeEnvironment.getApplication())}&product=$id&vote=4")
        val product = open(launchMain().get(), position)
        waitUntil("the earlier vote") { text(product.window.decorView, R.id.yourVote) == "4" }
        assertEquals(R.drawable.full_icon, shadowOf(product.findViewById<View>(R.id.icon_you).background).createdFromResId)
        assertEquals(View.VISIBLE, product.findViewById<View>(R.id.you).visibility)
        product.findViewById<View>(R.id.youWrapper).performClick()
        val started = shadowOf(product).nextStartedActivity
        assertEquals(VoteActivity::class.java.name, started.component!!.className)
        // The vote screen gets the earlier vote as currentVote. The -1 default would show that the
        // extra is missing.
        assertEquals(4, started.getIntExtra("currentVote", -1))
    }

    @Test
    fun voteUpdatesTheProductAndAChangedVoteSendsTheDifference() {
        // The beer with id 9 is used for both votes.
        val (position, beer) = beer { it.getInt("id") == 9 }
        val id = beer.getInt("id")
        val votes = apiGet("/v1/article.php?id=$id").getJSONObject("data").getInt("votes")
        val product = open(launchMain().get(), position)
        val screen = openVote(product)
        val bar = screen.findViewById<View>(R.id.interceptFrameLayout)
        val (x, y) = center(bar)
        // A tap a quarter of the bar's width right of its centre sets a rating, and the shown
        // value is the one sent.
        touch(screen, MotionEvent.ACTION_DOWN, x + bar.width / 4, y)
        touch(screen, MotionEvent.ACTION_UP, x + bar.width / 4, y)
        val given = text(screen.window.decorView, R.id.rating)
        vote(screen)
        assertTrue(screen.isFinishing)
        // The product's vote count grows by one, your vote shows the given value, and the rating
        // label follows the API's new rating.
        assertEquals((votes + 1).toString(), text(product.window.decorView, R.id.votesLabel))
        assertEquals(given, text(product.window.decorView, R.id.yourVote))
        val rated = apiGet("/v1/article.php?id=$id").getJSONObject("data")
        assertEquals(votes + 1, rated.getInt("votes"))
        assertEquals(rated.getDouble("rating").toFloat().toString(), text(product.window.decorView, R.id.ratingLabel))

        val change = openVote(product)
        // With an earlier vote, the button offers to change it.
        assertEquals("Ändra din röst", text(change.window.decorView, R.id.voteBtn))
        // A tap one pixel inside the bar's left edge gives a rating that differs from the first.
        touch(change, MotionEvent.ACTION_DOWN, x - bar.width / 2 + 1, y)
        touch(change, MotionEvent.ACTION_UP, x - bar.width / 2 + 1, y)
        val changed = text(change.window.decorView, R.id.rating)
        assertTrue(changed != given)
        vote(change)
        val after = apiGet("/v1/article.php?id=$id").getJSONObject("data")
        assertEquals(votes + 1, after.getInt("votes"))
        // A change keeps the count and moves the mean by the difference over the count. With 10
        // votes before, changing 8 to 2 moves the rating by -6/11, about -0.55.
        val difference = (changed.toInt() - given.toInt()) / (votes + 1.0)
        assertEquals(rated.getDouble("rating") + difference, after.getDouble("rating"), 0.1)
    }

    @Test
    fun failedVoteBringsTheButtonBackAndTheCardDismisses() {
        // A vote for id 9999 fails: the screen stays open and its button comes back.
        val item = TeaserItem(id = 9999, horizontalList = arrayListOf())
        val intent = Intent(RuntimeEnvironment.getApplication(), VoteActivity::class.java).putExtra("item", item)
        val failed = Robolectric.buildActivity(VoteActivity::class.java, intent).setup().get()
        vote(failed)
        assertFalse(failed.isFinishing)
        // After the failure, topClose dismisses the card.
        failed.findViewById<View>(R.id.topClose).performClick()
        settle()
        assertTrue(failed.isFinishing)

        val swiped = Robolectric.buildActivity(VoteActivity::class.java, intent).setup().get()
        settle()
        val (x, y) = center(swiped.findViewById(R.id.voteBtn))
        // A drag from near the top down to the vote button's centre, in ten steps, swipes the card
        // away.
        touch(swiped, MotionEvent.ACTION_DOWN, x, 10f)
        for (step in 1..10) touch(swiped, MotionEvent.ACTION_MOVE, x, 10f + step * y / 10)
        touch(swiped, MotionEvent.ACTION_UP, x, 10f + y)
        assertTrue(swiped.isFinishing)
    }

    @Test
    fun shareOpensTheChooserWithALinkThatOpensTheProduct() {
        val (position, beer) = beer { true }
        val product = open(launchMain().get(), position)
        product.findViewById<View>(R.id.shareBtn).performClick()
        val chooser = shadowOf(product).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val link = Uri.parse(chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        // The shared text is a link whose id parameter is the beer's id.
        assertEquals(beer.getInt("id").toString(), link.getQueryParameter("id"))

        val view = Intent(Intent.ACTION_VIEW, link)
        val app = RuntimeEnvironment.getApplication()
        // The link resolves to MainActivity, which starts the product screen that then shows the
        // same beer.
        assertEquals(MainActivity::class.java.name, app.packageManager.resolveActivity(view, 0)!!.activityInfo.name)
        val main = launchMain(view).get()
        val opened = Robolectric.buildActivity(ProductActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        waitUntil("the product") { text(opened.window.decorView, R.id.titleView) == beer.getString("title") }
        // Back closes the product screen that the link opened.
        opened.onBackPressed()
        settle()
        assertTrue(opened.isFinishing)
    }
}
