/*
 * Shows one product's details in a scrolling sheet, filled either from a TeaserItem passed in the
 * launching intent or from a product fetched by id over the network. setContent copies the item's
 * fields into the views, stores share data, asks User.hasVoted for the user's earlier vote and
 * colours the favourite button. A broadcast receiver, registered in onCreate and removed in
 * onDestroy, later updates the rating, the vote count and the user's own vote. Scroll offsets go
 * to PullDownModal, whose events drag the content, bounce it back or close the screen. Launches by
 * productId slide in and out with view animations, and other launches close with the activity
 * transition.
 */
package se.renvoria.oltoppen

import android.animation.ValueAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.daasuu.ei.Ease
import com.daasuu.ei.EasingInterpolator
import org.json.JSONObject
import se.renvoria.oltoppen.User.User
import se.renvoria.oltoppen.dataModel.BBItem
import se.renvoria.oltoppen.dataModel.TeaserItem
import se.renvoria.oltoppen.helpers.BBImage
import se.renvoria.oltoppen.helpers.BranchHelper
import se.renvoria.oltoppen.helpers.EventKey
import se.renvoria.oltoppen.helpers.ObservableScrollView
import se.renvoria.oltoppen.helpers.PullDownModal
import se.renvoria.oltoppen.product.VoteActivity
import se.renvoria.oltoppen.realm.MyFavorites

/**
 * Acts as its own scroll listener so that every scroll change of mScrollView is forwarded to
 * pullDownModal.
 */
class ProductActivity : AppCompatActivity() , ObservableScrollView.OnScrollChangedListener {

    private lateinit var  imageView: ImageView
    private lateinit var  textView: TextView
    private lateinit var  productView: TextView
    private lateinit var  favoritesBtn: TextView
    private lateinit var  closeBtn: TextView
    private lateinit var  shareBtn: TextView
    private lateinit var  scrollInner: ConstraintLayout

    /**
     * Mirrors the colour of favoritesBtn. setContent sets it from item.favorite, and each tap on
     * the button flips it.
     */
    private var  isFavorite = false

    private lateinit var  mScrollView: ObservableScrollView

    private lateinit var sortiment: TextView
    private lateinit var alcohol: TextView
    private lateinit var country: TextView
    private lateinit var type: TextView
    private lateinit var size: TextView
    private lateinit var link: TextView

    private lateinit var application: ApplicationController
    /**
     * Both toasts are kept so that a tap can cancel the opposite message if it is still on screen,
     * instead of queuing two long toasts.
     */
    private var   addToast:Toast? = null
    private var   removeToast:Toast? = null
    /**
     * Stays null until it is read from the intent extra or from a network response; until then a
     * favourite tap does nothing.
     */
    private var  item: TeaserItem? = null
    /**
     * shareId, shareTitle and shareImage are filled by setContent from the item's id, title and
     * chosen image name.
     */
    private var  shareId:Int = 0
    private var  shareTitle:String = ""
    private var  shareImage:String = ""

    private lateinit var  ratingLabel: TextView
    private lateinit var  votesLabel: TextView
    private lateinit var  usage: TextView
    private lateinit var  taste: TextView

    /**
     * Becomes true as soon as hasVoted returns any non-null JSON, even one holding "error". Until
     * then a tap on youWrapper is ignored.
     */
    var canVote = false

    lateinit var yourVote: TextView
    private lateinit var youWrapper: RelativeLayout
    lateinit var youIcon: View
    lateinit var youLabel: TextView
    /**
     * The value -1 means no known vote. It is set from the hasVoted response or from the
     * "currentVote" broadcast extra and handed to VoteActivity.
     */
    var currentVote = -1


    /**
     * Non-null only when the intent carried "productId". Close, back and pull-down all check it to
     * choose between the thisFinish slide-down and finishAfterTransition.
     */
    private var productId: String? = null

    private var pullDownModal:PullDownModal = PullDownModal()

    private val myFavorites = MyFavorites()

    /**
     * Follows the same close rule as closeBtn and the pull-down Finish event, so all three exits
     * look alike.
     */
    override fun onBackPressed() {
        if(productId != null) thisFinish()
        else  ActivityCompat.finishAfterTransition(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_product)
        // Turns off the default window animation, so only the slide or shared-element transition
        // is seen.
        overridePendingTransition(0, 0)

        // Stays registered until onDestroy, so broadcasts that arrive while VoteActivity covers
        // this screen still update the labels.
        registerReceiver(broadcastReceiver, IntentFilter(ApplicationController.BROADCAST_FILTER));


        application = applicationContext as ApplicationController

        val root: ConstraintLayout? = findViewById(R.id.root_container)

        // status bar dark text
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (root != null) {
                root.setSystemUiVisibility (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(applicationContext, R.color.white);
        }

        closeBtn = findViewById(R.id.closeBtn)
        closeBtn.setOnClickListener{
            if(productId != null) thisFinish()
            else  ActivityCompat.finishAfterTransition(this)
        }

        shareBtn = findViewById(R.id.shareBtn)

        shareBtn.setOnClickListener{
            shareBranch()
        }

        favoritesBtn = findViewById(R.id.favoritesBtn)

        favoritesBtn.setOnClickListener{
            // Works only once an item with an id is loaded. The application controller is flagged
            // as changed before either branch runs.
            item?.id?.let {
                application.setFavoritesChange(true)

                // Example: a favourite item turns the button black, is removed from myFavorites,
                // and any pending "added" toast is cancelled before the "removed" toast shows.
                if(isFavorite) {
                    isFavorite = false
                    favoritesBtn.setTextColor(ContextCompat.getColor(this,R.color.black));
                    myFavorites.remove(it)
                    addToast?.cancel()
                    removeToast = Toast.makeText(this, "Borttagen från favoriter", Toast.LENGTH_LONG)
                    removeToast?.show()
                } else {
                    isFavorite = true
                    favoritesBtn.setTextColor(ContextCompat.getColor(this,R.color.colorPrimary));
                    myFavorites.add(it)
                    removeToast?.cancel()
                    addToast = Toast.makeText(this, "Tillagd i favoriter", Toast.LENGTH_LONG)
                    addToast?.show();
                }
            }


        }



        mScrollView = findViewById(R.id.scrollView)

        mScrollView.setOnScrollChangedListener(this)

        imageView = findViewById(R.id.imageView)
        textView = findViewById(R.id.titleView)
        productView = findViewById(R.id.productView)
        usage = findViewById(R.id.usageText)
        taste = findViewById(R.id.tasteText)

        sortiment = findViewById(R.id.sortiment)
        alcohol = findViewById(R.id.alcohol)
        country = findViewById(R.id.country)
        type = findViewById(R.id.type)
        size = findViewById(R.id.size)
        link = findViewById(R.id.link)
        scrollInner = findViewById(R.id.scrollInner)

        // Translation moves the content with the finger and locks scrolling; Cancel bounces back
        // to 0 and unlocks it; Finish closes the same way as back.
        pullDownModal.init(mScrollView, this, {
            Log.i("pullDownModalEvent", it.toString())
            when(it.key){
                EventKey.Translation -> {
                    scrollInner.translationY = it.dist;
                    mScrollView.setEnableScrolling(false)
                }
                // Re-enables scrolling without moving the content.
                EventKey.EnableScroll -> {
                    mScrollView.setEnableScrolling(true)
                }
                EventKey.Cancel -> {
                    animateInPlace(it.dist,0f)
                    mScrollView.setEnableScrolling(true)
                }
                // Snaps the content back to 0 without animation and leaves the scrolling state as
                // it is.
                EventKey.Reset -> {
                    scrollInner.translationY = 0f;
                }
                EventKey.Finish -> {
                    if(productId != null) thisFinish()
                    else  ActivityCompat.finishAfterTransition(this)
                    mScrollView.setEnableScrolling(true)
                }
            }
        })

        ratingLabel = findViewById(R.id.ratingLabel)
        votesLabel = findViewById(R.id.votesLabel)
        youIcon = findViewById(R.id.icon_you)
        yourVote = findViewById(R.id.yourVote)
        youLabel = findViewById(R.id.you)
        youWrapper = findViewById(R.id.youWrapper)

        // VoteActivity gets the current item and currentVote, which is -1 when no vote has been
        // found yet.
        youWrapper.setOnClickListener {
            if(canVote) {
                val voteIntent = Intent(this, VoteActivity::class.java)
                voteIntent.putExtra("item", item)
                voteIntent.putExtra("currentVote", currentVote)

                startActivity(voteIntent)
            }
        }

        // Both extras may be present: the passed item is shown at once, and the fetched product
        // then replaces it through setContent.
        if (intent.extras != null) {
            if(intent.hasExtra("item")) {
                item = intent.getParcelableExtra("item")
                Log.i("testItem", item?.title.toString())
            }

            if(intent.hasExtra("productId")) {
                productId = intent.getStringExtra("productId")
                productId?.let {
                    getProduct(it)
                }
            }
        }

        item?.let{ setContent(it) }

        // The slide-up animation starts before the request, so the sheet appears while data is
        // still loading.
        productId?.let {
            thisStart()
            getProduct(it) }
    }

    /**
     * Fills every view from item and can run twice, once for the intent item and once for the
     * fetched one. The image comes from imagePng first, then image, then "default.jpg"; for
     * example, a null imagePng and an image "a.jpg" gives "a.jpg". A null productName, usage,
     * taste or sortiment hides its view, while a null alcohol, country, type or size leaves the
     * view's existing text.
     */
    private fun setContent(item: TeaserItem) {
        //set image
        item.imagePng?.let {
            BBImage.set(it, imageView)
            shareImage = it
        }
            ?: item.image?.let {
                BBImage.set(it, imageView)
                shareImage = it
            }
                    ?: run {
                BBImage.set("default.jpg", imageView)
                shareImage = "default.jpg"
            }


        //set title
        item.title?.let {
            textView.text = it
            shareTitle = it
        }

        item.rating?.let {
            ratingLabel.text = it.toString()
        }

        item.votes?.let {
            votesLabel.text = it.toString()
        }

        //set subtitle
        item.productName?.let {
            productView.text = it
        } ?: run {
            productView.visibility = View.GONE
        }

        item.usage?.let {
            usage.text = it
        } ?: run {
            usage.visibility = View.GONE
        }

        item.taste?.let {
            taste.text = it
        } ?: run {
            taste.visibility = View.GONE
        }

        item.sortiment?.let {
            sortiment.text = it
        } ?: run {
            sortiment.visibility = View.GONE
        }

        // Formats the value with a space before the sign; an alcohol of 5.2 shows "5.2 %".
        item.alcohol?.let {
            alcohol.text = "$it %"
        }
        item.country?.let {
            country.text = it
        }
        item.type?.let {
            type.text = it
        }
        item.sizeInfo?.let {
            size.text = it
        }
        // The visible text is a fixed label; the tap opens the item's own link in a Custom Tab.
        // The intent is given FLAG_ACTIVITY_NEW_TASK before launching.
        item.link?.let {
            val origLink = it
            link.text = "systembolaget.se"
            link.setOnClickListener{

                val uri = Uri.parse(origLink)

                val customTabsIntent = CustomTabsIntent.Builder().build()
                customTabsIntent.intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                customTabsIntent.launchUrl(this@ProductActivity, uri)
            }
        }
        // The vote response is keyed by the product id as a string. For id 42, a response
        // {"42":{"vote":4}} sets currentVote to 4, shows "4" and switches to the full icon. A
        // response holding "error", or one without that key, is only logged.
        item.id?.let {
            val origId = it
            shareId = it
            User.hasVoted(it.toString(), this@ProductActivity) { voteJson ->
                if(voteJson != null) {

                    canVote = true
                    if(voteJson.has("error")) Log.i("error", voteJson.toString())
                    else if(voteJson.has(origId.toString())) {
                        val dataObject = voteJson.getJSONObject(origId.toString())

                        currentVote = dataObject.getInt("vote")
                        yourVote.text = dataObject.getInt("vote").toString()
                        youIcon.background = ContextCompat.getDrawable(this, R.drawable.full_icon);
                        youLabel.visibility = View.VISIBLE
                    } else Log.i("error", voteJson.toString())
                }
            }
        }
        // Both branches set the colour explicitly, because a second setContent call can carry a
        // different favourite state.
        if(item.favorite) {
            isFavorite = true;
            favoritesBtn.setTextColor(ContextCompat.getColor(this,R.color.colorPrimary));
        } else {
            isFavorite = false;
            favoritesBtn.setTextColor(ContextCompat.getColor(this,R.color.black));
        }
    }


    /**
     * Each extra is handled on its own, so a broadcast may update any subset of the fields. "vote"
     * changes only the display, and currentVote changes only through the "currentVote" extra.
     */
    private val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.hasExtra("rating")) {
                val rating: Float =  intent.extras!!.getFloat("rating")
                ratingLabel.text = rating.toString()
            }
            if (intent.hasExtra("votes")) {
                val votes: Int =  intent.extras!!.getInt("votes")
                votesLabel.text = votes.toString()
            }
            if (intent.hasExtra("vote")) {
                val vote: Int =  intent.extras!!.getInt("vote")

                yourVote.text = vote.toString()
                youIcon.background = ContextCompat.getDrawable(context, R.drawable.full_icon);
                youLabel.visibility = View.VISIBLE
            }
            if (intent.hasExtra("currentVote")) {
                currentVote =  intent.extras!!.getInt("currentVote")
            }
        }
    }

    /**
     * Shares the current item, which may still be null, through BranchHelper.
     */
    private fun shareBranch() {
        BranchHelper().share(item,this)
    }

    /**
     * Animates scrollInner over 300 ms with a bounce-out ease. For example, a release at from =
     * 120f settles at to = 0f, so the content falls back to its resting place.
     */
    private fun animateInPlace(from: Float, to: Float) {

        val ani = ValueAnimator.ofFloat(from, to);
        ani.duration = 300
        ani.interpolator = EasingInterpolator(Ease.BOUNCE_OUT)

        ani.addUpdateListener { valueAnimator ->
            val animatedValue = valueAnimator.animatedValue as Float
            scrollInner.translationY = animatedValue
        }
        ani.start()
    }


    override fun onScrollChanged(deltaX: Int, deltaY: Int) {
        // Passes the absolute scroll offset, not the deltaY it receives.
        pullDownModal.setScroll(mScrollView.scrollY)
    }


    /**
     * Requests base_url plus "/v1/article.php?id=" and the id, with high priority and the tag
     * "feed". Only a response containing "data" is parsed by BBItem.set into item and shown. A
     * response without "data" leaves the screen unchanged, and errors are only logged.
     */
    private fun getProduct(productId: String){

        AndroidNetworking.get(resources.getString(R.string.base_url) + "/v1/article.php?id=$productId")
                .addHeaders("x-authorization", "YOUR_API_KEY")
                .setTag("feed")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(object : JSONObjectRequestListener {
                    override fun onResponse(jsonResponse: JSONObject) {

                        if(jsonResponse.has("data")){

                            val dataObject = jsonResponse.getJSONObject("data")

                            item = BBItem.set(dataObject)
                            item?.let {
                                setContent(it)

                            }

                        }
                    }

                    override fun onError(anError: ANError) {
                        Log.i("tttest", anError.toString())
                    }
                })

    }


    override fun onPause() {
        super.onPause()
        // Repeats the zero transition when leaving, so no default exit animation plays.
        overridePendingTransition(0, 0);
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * Delays finish() until the slide_down animation ends and hides the scroll view first, so it
     * does not jump back at the end of the animation.
     */
    private fun thisFinish() {

        val slideDown = AnimationUtils.loadAnimation(this, R.anim.slide_down)
        slideDown.setAnimationListener(object: Animation.AnimationListener{
            override fun onAnimationStart(p0: Animation?) {}
            override fun onAnimationRepeat(p0: Animation?) {}
            override fun onAnimationEnd(p0: Animation?) {
                mScrollView.visibility = View.GONE
                finish()

            }
        })

        mScrollView.startAnimation(slideDown)
    }


    /**
     * Makes the scroll view visible only when slide_up_up starts, so it appears together with the
     * animation.
     */
    private fun thisStart() {
        val slideUp = AnimationUtils.loadAnimation(this, R.anim.slide_up_up)
        slideUp.setAnimationListener(object: Animation.AnimationListener{
            override fun onAnimationStart(p0: Animation?) {
                mScrollView.visibility = View.VISIBLE
            }
            override fun onAnimationRepeat(p0: Animation?) {}
            override fun onAnimationEnd(p0: Animation?) {}
        })
        mScrollView.startAnimation(slideUp)
    }



}
