/*
 * Shows a paged product list that is fetched as JSON from the base URL plus a query slug plus an
 * offset. The user can search, pick a list from a drawer menu, pull to refresh, scroll to load
 * more, and long-press a row to favorite or share it. Every fetch goes through getData. Its
 * success callback usually passes the reply to handleData, which replaces or extends feedItemList,
 * the same list object the RecyclerAdapter was built with, and then notifies the adapter.
 * searchSlug, page, canLoadMore, endlessScroll and isFavorites are shared state: search, menuClick
 * and reloadFeed set the slug and reset page to 0, and the scroll listener appends larger offsets
 * to that same slug.
 */
package se.renvoria.oltoppen

import android.animation.ValueAnimator
import android.app.AlertDialog
import android.app.SearchManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Vibrator
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.airbnb.lottie.LottieAnimationView
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.daasuu.ei.Ease
import com.daasuu.ei.EasingInterpolator
import com.peekandpop.shalskar.peekandpop.PeekAndPop
import io.branch.referral.Branch
import io.branch.referral.BranchError
import java.net.URLEncoder
import org.json.JSONObject
import se.renvoria.oltoppen.dataModel.BBItem
import se.renvoria.oltoppen.dataModel.TeaserItem
import se.renvoria.oltoppen.helpers.BBImage
import se.renvoria.oltoppen.helpers.BottomSheetBrowser
import se.renvoria.oltoppen.helpers.BranchHelper
import se.renvoria.oltoppen.helpers.HardwareId
import se.renvoria.oltoppen.menu.MenuFragment
import se.renvoria.oltoppen.realm.MyFavorites
import se.renvoria.oltoppen.recyclerAdapters.RecyclerAdapter

class MainActivity : AppCompatActivity() {


    private lateinit var menuBtn: TextView
    private lateinit var searchView: SearchView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var mRecyclerView: RecyclerView
    lateinit var adapter: RecyclerAdapter
    private lateinit var loader: CardView
    private lateinit var animationView: LottieAnimationView
    private lateinit var toolbarLabel: TextView
    /**
     * Built once in setUpPeekView; addPeekPop refills its peek view each time a row is
     * long-pressed.
     */
    lateinit var peekAndPop: PeekAndPop

    /**
     * Replaced by the app_name string in onCreate; search and reloadFeed put it back on the
     * toolbar.
     */
    private var defaultLabel: String ="Öltoppen"
    private lateinit var drawerLayout: DrawerLayout
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var application: ApplicationController

    /**
     * The adapter holds this exact object, so it is only cleared, filled or edited in place and
     * never reassigned; peek positions index straight into it.
     */
    private var feedItemList = ArrayList<TeaserItem>()

    /**
     * Whether the current list may page; menuClick sets it false for favorites only. It is copied
     * into canLoadMore after a successful load or a failed load-more.
     */
    private var endlessScroll = true

    /**
     * True while the favorites list is shown; it changes the empty-result alert and makes
     * un-favoriting remove the row.
     */
    private var isFavorites = false

    /**
     * Offset sent to the server, reset to 0 whenever the list changes and raised by 40 after each
     * load-more reply.
     */
    var page = 0

    /**
     * Gate for the scroll listener; it starts false, so no load-more fires until the first
     * successful handleData sets it.
     */
    var canLoadMore = false

    /**
     * How many rows short of the end a load-more starts. With 40 items and 5 rows on screen, it
     * fires once the first visible position reaches 27, since 40 - 5 = 35 <= 27 + 8.
     */
    val threshold = 8

    /**
     * Last orientation seen; starting at 0 makes the first configuration change always rebind the
     * rows.
     */
    private var lastConf = 0

    /**
     * Path and query of the current list, always ending in "&offset=" so that page can be
     * appended.
     */
    var searchSlug = ""

    /**
     * Set by addPeekPop from the peeked item's favorite flag, then read on release and on pop.
     */
    private var removeFavorite = false

    val myFavorites = MyFavorites()

    /**
     * The adapter is attached with feedItemList before the first getData, so the notify in
     * handleData reaches it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        registerReceiver(broadcastReceiver, IntentFilter(ApplicationController.BROADCAST_FILTER))

        defaultLabel = resources.getString(R.string.app_name)


        application = (applicationContext as ApplicationController)
        loader = findViewById(R.id.loader)
        animationView = findViewById(R.id.animation_view)
        toolbarLabel = findViewById(R.id.toolbarLabel)
        menuBtn = findViewById(R.id.menuBtn)
        swipeRefreshLayout = findViewById(R.id.swipe_container)
        mRecyclerView = findViewById(R.id.recyclerView)
        linearLayoutManager = LinearLayoutManager(this)
        adapter = RecyclerAdapter(feedItemList)

        mRecyclerView.layoutManager = linearLayoutManager
        mRecyclerView.adapter = adapter


        searchView = findViewById(R.id.searchBox)
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager

        searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        searchView.setIconifiedByDefault(false)
        searchView.isFocusable = true
        searchView.isIconified = false
        // Ends with the box unfocused and empty while it stays expanded.
        searchView.requestFocusFromTouch()
        searchView.clearFocus()
        searchView.setQuery("", false)

        // Touching the list drops focus from the search box; returning false still lets the
        // RecyclerView scroll.
        mRecyclerView.setOnTouchListener { _, _ ->
            searchView.clearFocus()
            false
        }
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {

            override fun onQueryTextSubmit(query: String): Boolean {
                search(query)
                return true
            }

            // Fires on every keystroke; search cancels the pending "feed" requests before sending
            // its own.
            override fun onQueryTextChange(newText: String): Boolean {
                search(newText)
                return true
            }
        })
        drawerLayout = findViewById(R.id.root_container)
        menuBtn.setOnClickListener {
            drawerLayout.openDrawer(GravityCompat.END)
        }

        // First load: default list at offset 0, with the loader shown because showLoader defaults
        // to true.
        searchSlug = getDefaultSlug()
        page = 0

        Log.d("HEJHEJ", resources.getString(R.string.base_url) + searchSlug + this.page)
        getData(resources.getString(R.string.base_url) + searchSlug + this.page) { handleData(it) }

        mRecyclerView.addOnScrollListener(scrollListener)
        // Pull-to-refresh restarts at offset 0 without the full-screen loader. Clearing a
        // non-empty query goes through onQueryTextChange to search(""), which switches searchSlug
        // to the default list before the next line reads it.
        swipeRefreshLayout.setOnRefreshListener {
            page = 0
            searchView.setQuery("", false)
            getData(resources.getString(R.string.base_url) + searchSlug + this.page, false) { handleData(it)}
        }

        setUpMenu()

        setUpPeekView()
    }

    /**
     * Default list for this device, keyed by HardwareId; callers append page after "&offset=".
     */
    private fun getDefaultSlug(): String {
        return "/v1/list.php?user=" + HardwareId.get(this) + "&offset="
    }

    /**
     * A long press on a row opens the peek layout. Its two hold-and-release buttons are told apart
     * by their tags, "favorites" and "share", in peekOnRelease.
     */
    private fun setUpPeekView() {
        peekAndPop = PeekAndPop.Builder(this)
            .peekLayout(R.layout.peek_pop_view)
            .parentViewGroupToDisallowTouchEvents(mRecyclerView)
            .onHoldAndReleaseListener(object : PeekAndPop.OnHoldAndReleaseListener {

                override fun onHold(v: View?, longClickedItemPosition: Int) {
                    peekOnHold(v, longClickedItemPosition)
                }

                override fun onLeave(v: View?, longClickedItemPosition: Int) {
                    peekOnLeave(v, longClickedItemPosition)
                }

                override fun onRelease(v: View?, longClickedItemPosition: Int) {
                    peekOnRelease(v, longClickedItemPosition)
                }
            })
            .onGeneralActionListener(object : PeekAndPop.OnGeneralActionListener {

                override fun onPeek(v: View, longClickedItemPosition: Int) {
                    // The long-press position is used directly as an index, so adapter positions
                    // must match feedItemList.
                    addPeekPop(feedItemList[longClickedItemPosition])
                }

                override fun onPop(v: View, longClickedItemPosition: Int) {

                    // In the favorites list, peekOnRelease has already removed the row with an
                    // animation, so no full rebind happens here.
                    if (removeFavorite && isFavorites) {
                        Log.i("iteRemove", "remove")
                    } else {
                        adapter.notifyDataSetChanged()
                    }
                }
            })
            .build()

        peekAndPop.addHoldAndReleaseView(R.id.favoritesBtn)
        peekAndPop.addHoldAndReleaseView(R.id.shareBtn)
    }

    /**
     * Fills the peek view with the item's image, title and favorite state. The image falls back
     * from imagePng to image to "default.jpg".
     */
    private fun addPeekPop(teaserItem: TeaserItem) {
        val peekView = peekAndPop.peekView

        val peekImageView = peekView.findViewById(R.id.imageView) as ImageView
        val title: String?
        val titleView = peekView.findViewById(R.id.title) as TextView

        val tooltip = peekView.findViewById(R.id.favoritesToolTip) as TextView
        val favBtn = peekView.findViewById(R.id.favoritesBtn) as TextView

        val handler = Handler()
        // Posted with zero delay, so the image loads on a later pass of the main looper instead of
        // inline.
        handler.postDelayed({
            val imageLink = teaserItem.imagePng

            if (imageLink != null) {
                BBImage.set(imageLink, peekImageView)
            } else {
                val defaultLink = teaserItem.image
                if (defaultLink != null) {
                    BBImage.set(defaultLink, peekImageView)
                }
                else{
                    BBImage.set("default.jpg", peekImageView)
                }
            }


        }, 0)

        title = teaserItem.title
        if (title != null) {
            titleView.text = title
        } else {
            titleView.text = ""
        }
        // removeFavorite records the item's state at peek time, for peekOnRelease and onPop.
        if (teaserItem.favorite) {
            removeFavorite = true
            favBtn.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
            tooltip.text ="Ta bort favorit"
        } else {
            removeFavorite = false
            favBtn.setTextColor(ContextCompat.getColor(this, R.color.black))
            tooltip.text ="Spara favorit"
        }
    }


    /**
     * The tooltip must be the first child of the button's RelativeLayout parent. It slides up 70
     * dp while held, with a 10 ms vibration.
     */
    fun peekOnHold(v: View?, longClickedItemPosition: Int) {
        val toolTip = (v?.parent as RelativeLayout).getChildAt(0) as TextView
        animateTooltip(0f, -70f, toolTip)
        (v.context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(10)
    }

    /**
     * Slides the tooltip back from -70 dp to rest when the finger leaves the button.
     */
    fun peekOnLeave(v: View?, longClickedItemPosition: Int) {
        val toolTip = (v?.parent as RelativeLayout).getChildAt(0) as TextView
        animateTooltip(-70f, 0f, toolTip)
    }

    /**
     * Always drops the tooltip, then acts only if the finger was lifted on the favorites or share
     * button.
     */
    fun peekOnRelease(v: View?, longClickedItemPosition: Int) {

        val toolTip = (v?.parent as RelativeLayout).getChildAt(0) as TextView
        animateTooltip(-70f, 0f, toolTip)

        if (v?.tag == "favorites") {

            val teaserItem = feedItemList[longClickedItemPosition]
            val id = teaserItem.id

            if (id != null) {

                // Toggles the favorite both in storage and on the item, so the row shows the new
                // state when it is rebound.
                if (teaserItem.favorite) {
                    myFavorites.remove(id)
                    teaserItem.favorite = false
                    if (isFavorites){
                        // Rebuilds the favorites slug from the updated set, so a later refresh or
                        // load-more leaves out the removed id.
                        searchSlug = "/v1/user.php?favorites=" + myFavorites.all + "&offset="
                        if (removeFavorite) {
                            feedItemList.removeAt(longClickedItemPosition)
                            adapter.notifyItemRemoved(longClickedItemPosition)
                            // The full rebind 500 ms later lets the removal animation run first
                            // and then rebinds the rows whose positions shifted.
                            Handler().postDelayed({
                                adapter.notifyDataSetChanged()
                            }, 500)
                        }
                    }
                } else {

                    myFavorites.add(id)
                    teaserItem.favorite = true
                }
            }

        } else if (v?.tag == "share") {

            val teaserItem = feedItemList[longClickedItemPosition]
            BranchHelper().share(teaserItem, this)
        }
    }

    /**
     * from and to are in dp and are scaled by density: at density 3, -70 becomes -210 px. The
     * animation takes 300 ms; without display metrics nothing moves.
     */
    private fun animateTooltip(from: Float, to: Float, tooltip: TextView) {

        val dm = tooltip.context?.resources?.displayMetrics
        val density = dm?.density

        if (density != null) {

            val animator = ValueAnimator.ofFloat(density * from, density * to)
            animator.duration = 300

            animator.interpolator = EasingInterpolator(Ease.EASE_IN_OUT_EXPO)

            animator.addUpdateListener { valueAnimator ->
                tooltip.translationY = valueAnimator.animatedValue as Float
            }
            animator.start()
        }
    }


    /**
     * Registered in onCreate and unregistered in onDestroy; it acts only on intents that carry the
     * "update_feed" extra.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.hasExtra("update_feed")) {
                reloadFeed()
            }
        }
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            val visibleItemCount = recyclerView.childCount
            val totalItemCount = linearLayoutManager.itemCount
            val pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition()
            val offsetScroll = recyclerView.computeVerticalScrollOffset()

            // pastVisibleItems > 0 keeps loading off while the first row is still the top visible
            // row.
            if (pastVisibleItems > 0 && canLoadMore) {
                if (totalItemCount - visibleItemCount <= pastVisibleItems + threshold) {
                    // page is an offset, not a page number. Each load-more that arrives moves it by
                    // 40, so the second load-more asks for offset=80.
                    // Cleared before the request so further scroll events cannot send the same
                    // offset again while this one is in flight. A failed one opens it again.
                    canLoadMore = false
                    Log.i("getData", "4")
                    // page grows only when the reply arrives, so a failed request leaves the
                    // offset unchanged and restores canLoadMore through the error handler for a
                    // retry.
                    getData(resources.getString(R.string.base_url) + searchSlug + (page + 40), false, { canLoadMore = endlessScroll }) { json ->
                        page += 40
                        handleData(json, true)
                    }
                }
            }
        }
    }

    /**
     * Switches back to the default list; the query, label and scroll position are reset only once
     * the reply arrives.
     */
    fun reloadFeed() {
        endlessScroll = true
        isFavorites = false
        searchSlug = getDefaultSlug()
        page = 0
        getData(resources.getString(R.string.base_url) + searchSlug + this.page) { json ->
            searchView.setQuery("", false)
            toolbarLabel.text = defaultLabel
            mRecyclerView.scrollToPosition(0)
            handleData(json)
        }
    }

    /**
     * Puts a MenuFragment into the drawer's holder view.
     */
    private fun setUpMenu(){
        val fm = this.supportFragmentManager
        val ft = fm.beginTransaction()
        ft.replace(R.id.menuFragmentHolder, MenuFragment())
        ft.commit()
    }

    /**
     * The query is URL-encoded as UTF-8, and an empty query falls back to the default list.
     * Cancelling first drops replies from earlier keystrokes.
     */
    fun search(query: String){
        toolbarLabel.text = defaultLabel
        mRecyclerView.scrollToPosition(0)
        AndroidNetworking.cancel("feed")
        searchSlug = "/v1/list.php?q=" + URLEncoder.encode(query, "utf-8") + "&offset="
        if (query.isEmpty()) {
            searchSlug = getDefaultSlug()
        }
        page = 0
        Log.i("getData", "3")
        getData(resources.getString(R.string.base_url) + searchSlug + this.page, false) { json -> handleData(json) }
    }

    /**
     * A missing or null "data" counts as empty. A fresh load replaces the list and a load-more
     * appends to it. An empty load-more reply leaves canLoadMore false, because the scroll
     * listener cleared it, so paging stops for that list.
     */
    fun handleData(json: JSONObject, fromLoadMore: Boolean = false) {

        if (!json.isNull("data")) {

            if (!fromLoadMore) {
                feedItemList.clear()
            }

            val items = json.getJSONArray("data")
            val itemAmount = items.length()

            for (i in 0 until itemAmount) {
                val item = items.getJSONObject(i)
                val teaserItem = BBItem.set(item)
                feedItemList.add(teaserItem)
            }

            Log.i("feedItemList", feedItemList.toString())

            canLoadMore = endlessScroll
            adapter.notifyDataSetChanged()
        }
        else {
            if (!fromLoadMore) {
                // The alert appears only for an empty favorites list on a fresh load; any other
                // empty fresh load just clears the rows.
                if (isFavorites) {
                    showAlert("Favoriter", "Lägg till favoriter genom att hålla in på en rad i listan eller klicka på hjärtat överst i produktvyn")
                }
                feedItemList.clear()
                adapter.notifyDataSetChanged()
            }
        }
        // Runs on both paths, so the refresh spinner and loader stop whether or not data came
        // back.
        if (swipeRefreshLayout.isRefreshing) {
            swipeRefreshLayout.isRefreshing = false
        }
        stopLoader()
    }

    private fun showAlert(title: String, text: String) {
        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(text)
            .setPositiveButton("OK") { _, _ -> }
            .show()
    }


    /**
     * Hides the loading card and stops its Lottie animation; startLoader below does the reverse.
     */
    private fun stopLoader() {
        loader.visibility = View.GONE
        animationView.cancelAnimation()
    }

    private fun startLoader() {
        loader.visibility = View.VISIBLE
        animationView.playAnimation()
    }




    /**
     * Opens ProductActivity with a shared-element transition; "imageTrans" must match the
     * transition name of the image in the target screen.
     */
    fun pushView(teaserItem: TeaserItem, imageView: ImageView) {
        val i = Intent(this, ProductActivity::class.java).apply {
            putExtra("image", teaserItem.image)
            putExtra("item", teaserItem)

        }
        val options = ActivityOptionsCompat
            .makeSceneTransitionAnimation(this,
                imageView,
                "imageTrans"
            ).toBundle()
        startActivity(i, options)
    }

    /**
     * Starts a Branch session with this intent's link data and points BranchListener at this
     * activity first.
     */
    public override fun onStart() {
        super.onStart()

        // Branch init
        BranchListener.setContext(this)

        Branch.sessionBuilder(this).withCallback(BranchListener).withData(this.intent?.data).init()
    }

    /**
     * Replaces the stored intent so that later reads see the new link, then re-initializes the
     * Branch session.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        this.intent = intent

        // Branch reInit
        BranchListener.setContext(this)
        Branch.sessionBuilder(this).withCallback(BranchListener).reInit()
    }

    /**
     * A singleton that outlives any one activity. It holds whichever context last set it and uses
     * that context to open ProductActivity when a link carries an "id".
     */
    object BranchListener: Branch.BranchReferralInitListener {

        var mContext: Context? = null

        fun setContext(context: Context) {
            mContext = context
        }

        override fun onInitFinished(referringParams: JSONObject?, error: BranchError?) {

            if (error == null) {
                // params are the deep linked params associated with the link that the user clicked before showing up
                if (referringParams != null && referringParams.has("id")) {
                    // A productId has been supplied. Perform operations to load up content for this productId
                    val productId = referringParams.getString("id")
                    Log.i("BRANCH SDK2", productId.toString())

                    // With no context set, the linked product is not opened.
                    mContext?.let {
                        val intent = Intent(it, ProductActivity::class.java).apply {
                            putExtra("productId", productId)
                        }
                        it.startActivity(intent)
                    }
                }

            } else {
                Log.e("BRANCH SDK", error.message)
            }
        }

    }

    /**
     * Shows the loader only when showLoader is true; errorHandler defaults to doing nothing.
     */
    fun getData(url: String, showLoader: Boolean = true, errorHandler: () -> Unit = {}, completionHandler: (json: JSONObject) -> Unit) {


        Log.i("getUrl", url)

        if (showLoader) {
            startLoader()
        }
        // The "feed" tag is what search() and menuClick() cancel. Every request made through here
        // shares it, including load-more and refresh.
        AndroidNetworking.get(url)
            .addHeaders("x-authorization", "YOUR_API_KEY")
            .setTag("feed")
            .setPriority(Priority.HIGH)
            .build().getAsJSONObject(object : JSONObjectRequestListener {

                    // On failure the completion handler is not called. The loader and refresh
                    // spinner are stopped here instead, and the error handler runs.
                    override fun onError(error: ANError) {
                        // handle errors
                        Log.i("tttest", error.toString())
                        stopLoader()
                        if (swipeRefreshLayout.isRefreshing) {
                            swipeRefreshLayout.isRefreshing = false
                        }
                        errorHandler()
                    }

                    override fun onResponse(response: JSONObject) {
                        // handle success
                        Log.i("tttest", response.toString())
                        completionHandler(response)
                    }
                })
    }


    /**
     * The key picks the slug. "info" only opens the about page and keeps the current list, label
     * and query. The name becomes the label and a query value.
     */
    fun menuClick(key: String, name: String) {
        drawerLayout.closeDrawer(GravityCompat.END)
        endlessScroll = true
        isFavorites = false
        if (key != "info") {
            searchView.setQuery("", false)
            toolbarLabel.text = name
        }

        // Only "&" is escaped: "A & B" becomes "A %26 B", and the spaces are left as they are.
        val escapedName = name.replace("&", "%26")

        when (key) {
            "type" -> {
                searchSlug = "/v1/list.php?type=" + escapedName + "&offset="
            }
            "user" -> {
                searchSlug = "/v1/user.php?user=" + HardwareId.get(this) + "&offset="
            }
            "sortiment" -> {
                searchSlug = "/v1/list.php?sortiment=" + escapedName + "&offset="
            }
            "none" -> {
                searchSlug = getDefaultSlug()
            }
            "favorites" -> {
                searchSlug = "/v1/user.php?favorites=" + myFavorites.all + "&offset="
                // Favorites come as one list, so paging is turned off and isFavorites turns on the
                // empty-list alert.
                endlessScroll = false
                isFavorites = true

            }
            "info" -> {

                openInfo()
            }
        }
        if (key != "info") {
            mRecyclerView.scrollToPosition(0)

            page = 0
            // Drops the replies still pending, such as the search that clearing the query sent or
            // a load-more of the list left, so only the tapped list is shown.
            AndroidNetworking.cancel("feed")
            getData(resources.getString(R.string.base_url) + searchSlug + page) { json ->
                handleData(json)
            }
        }
    }

    /**
     * Stores the browser intent in this activity's intent field and passes the about URL string
     * resource as "url".
     */
    private fun openInfo() {
        this.intent = Intent(this, BottomSheetBrowser::class.java)
        this.intent.putExtra("url", resources.getString(R.string.about))
        this.startActivity(this.intent)
    }

    /**
     * Rebinds every row only when the orientation differs from the last one seen.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation != lastConf) {
            adapter.notifyDataSetChanged()
        }
        lastConf = newConfig.orientation
    }

    /**
     * When the app-wide flag reports a favorites change, the favorite flags are recomputed and
     * copied into the same list object the adapter holds. The favorites slug is then refreshed,
     * and the flag is cleared so the update runs once.
     */
    override fun onResume() {
        super.onResume()
        adapter.notifyDataSetChanged()

        if (application.isFavoritesChange) {

            val updatedItemList = BBItem.updateAllFavorites(feedItemList, isFavorites)
            feedItemList.clear()
            feedItemList.addAll(updatedItemList)

            adapter.notifyDataSetChanged()
            if (isFavorites) {
                searchSlug = "/v1/user.php?favorites=" + myFavorites.all + "&offset="
            }
            application.isFavoritesChange = false
        }

    }

    /**
     * Clears BranchListener's context only if it still points here, so a newer activity's context
     * is kept.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(broadcastReceiver)
        if (BranchListener.mContext == this) BranchListener.mContext = null

    }

}
