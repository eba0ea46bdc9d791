/*
 * Shows a bottom card where the user picks a rating on a seek bar, submits it, and then reports
 * the result to the rest of the app by broadcast. onCreate wires the views, reads the item and any
 * earlier vote from the launching intent, and slides the card in through thisStart. Tapping the
 * vote button hides the button behind a loader and calls User.vote. In its callback, sendVote
 * issues a GET request: a response broadcasts the new rating and vote count and closes the card,
 * while an error only restores the button. Back, the top area, the close button and a successful
 * response all go through thisFinish, so the card slides away before the activity finishes.
 */
package se.renvoria.oltoppen.product

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.DisplayMetrics
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener

import org.json.JSONObject

import se.renvoria.oltoppen.ApplicationController
import se.renvoria.oltoppen.R
import se.renvoria.oltoppen.User.User
import se.renvoria.oltoppen.dataModel.TeaserItem
import se.renvoria.oltoppen.helpers.InterceptFrameLayout
import se.renvoria.oltoppen.helpers.ObservableScrollView
import se.renvoria.oltoppen.helpers.SwipeDownActivity

class VoteActivity : SwipeDownActivity(), ObservableScrollView.OnScrollChangedListener {

    /**
     * The vote the user gave earlier, read from the "currentVote" extra; -1, or any value of 0 or
     * below, means no earlier vote. A positive value changes the button text and makes sendVote
     * send a difference.
     */
    private var currentVote = -1

    private lateinit var root: ConstraintLayout
    private var scrollY: Int = 0
    private lateinit var mScrollView: ObservableScrollView
    private val displayMetrics = DisplayMetrics()
    private var height = 0
    private var density = 0f
    private lateinit var scrollInner: ConstraintLayout
    private lateinit var vibe: Vibrator
    private lateinit var seekBar: SeekBar
    /**
     * The value last set by the seek bar. It starts at 1, so submitting without touching the bar
     * sends 1, unless an earlier vote moves the bar and its listener copies that value here.
     */
    internal var vote = 1
    var item: TeaserItem? = null
    private lateinit var voteBtn: TextView
    private lateinit var rating: TextView
    private lateinit var loader: ProgressBar
    private lateinit var cardView: CardView
    private lateinit var interceptFrameLayout: InterceptFrameLayout
    private lateinit var topClose: FrameLayout
    private lateinit var closeBtn: TextView



    override fun onBackPressed() {
        thisFinish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vote)
        // Passing 0 for both animations turns off the window transition, so the card's own slide
        // is the only motion on entry.
        overridePendingTransition(0, 0)
        root = findViewById(R.id.root_container)

        // Dark status bar icons on a light background need API 23, so the white status bar is set
        // only from that level on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            root.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(this.applicationContext, R.color.white)
        }
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        height = displayMetrics.heightPixels
        density = this.resources.displayMetrics.density
        vibe = this.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        loader = findViewById(R.id.loader)
        loader.clearAnimation()
        cardView = findViewById(R.id.cardView)
        interceptFrameLayout = findViewById(R.id.interceptFrameLayout)
        seekBar = findViewById(R.id.seekBar)
        rating = findViewById(R.id.rating)
        voteBtn = findViewById(R.id.voteBtn)
        topClose = findViewById(R.id.topClose)
        topClose.setOnClickListener { thisFinish() }
        closeBtn = findViewById(R.id.closeBtn)
        closeBtn.setOnClickListener { thisFinish() }

        // Disable swipe-back while the user drags the rating, and forward touches to the seek bar
        interceptFrameLayout.setOnTouchListener { _, event ->

            when (event.action) {
                // Swipe-back is switched off on ACTION_DOWN and back on at ACTION_UP, so dragging
                // the rating does not start closing the screen.
                MotionEvent.ACTION_DOWN -> getSwipeBackLayout()!!.isEnabled = false
                MotionEvent.ACTION_UP -> getSwipeBackLayout()!!.isEnabled = true
            }



            // Returning the seek bar's result tells the framework whether the touch was consumed,
            // so touches anywhere in this frame move the bar.
            seekBar.onTouchEvent(event)
        }



        // The card is made visible only when this slide-up animation starts.
        thisStart()


        mScrollView = findViewById(R.id.scrollView)
        mScrollView.setOnScrollChangedListener(this)
        scrollInner = findViewById(R.id.scrollInner)

        getSwipeBackLayout()!!.setScrollChild(mScrollView)



        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {
                // Each change updates the label, stores the vote and gives a 5 ms vibration tick;
                // before API 26 the older vibrate(long) call is used.
                rating.text = i.toString()
                vote = i

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibe.vibrate(VibrationEffect.createOneShot(5, VibrationEffect.DEFAULT_AMPLITUDE))
                } else {
                    vibe.vibrate(5)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })

        // Both extras are optional; without them, item stays null and currentVote stays -1.
        if(this.intent.extras != null) {
            if(intent.hasExtra("item")) {
                this.item = intent.getParcelableExtra("item")
            }
            if(intent.hasExtra("currentVote")) {
                this.currentVote = intent.getIntExtra("currentVote",-1)
            }
        }

        // Only a positive earlier vote counts as a previous vote. For example, currentVote 3 shows
        // 3 and moves the bar to 3, which also sets vote through the listener.
        if(currentVote > 0) {
            voteBtn.text = "Ändra din röst"
            rating.text = currentVote.toString()
            seekBar.progress = currentVote
        }


        // sendVote runs only from User.vote's callback, with the same id and the vote value read
        // at tap time.
        voteBtn.setOnClickListener {
            Log.i("voteee",vote.toString())
            startLoading()
            if(item != null) {
                item!!.id?.let { id ->
                    User.vote(id.toString(), vote, this, {
                        Log.i("hasVoted2",it.toString())
                        sendVote(id,vote)
                    })
                }
            }
        }
    }

    /**
     * Hiding the button while the request runs stops a second tap from submitting again;
     * stopLoading reverses this.
     */
    fun startLoading() {
        voteBtn.visibility = View.GONE
        loader.visibility = View.VISIBLE
        loader.animate()
    }

    fun stopLoading () {
        voteBtn.visibility = View.VISIBLE
        loader.visibility = View.GONE
        loader.clearAnimation()
    }

    override fun onScrollChanged(deltaX: Int, deltaY: Int) {
        scrollY = mScrollView.scrollY
    }

    internal fun sendVote(id:Int,voteValue:Int) {
        // A changed vote is sent as the difference from the previous vote
        var changedParam = ""
        // For example, an earlier vote of 3 and a new vote of 5 send vote=2&changed, and lowering
        // 4 to 2 sends vote=-2&changed. A first vote of 5 sends vote=5 with no flag.
        var realVoteValue = voteValue
        if(currentVote > 0) {
            changedParam = "&changed"
            realVoteValue = voteValue - currentVote
        }
        // The tag "vote" lets AndroidNetworking cancel this request by tag, and HIGH priority puts
        // it ahead of queued requests.
        AndroidNetworking.get(this.resources.getString(R.string.base_url)+"/v1/article.php?id=" + id + "&vote=" + (realVoteValue)+changedParam)
                .addHeaders("x-authorization", "YOUR_API_KEY")
                .setTag("vote")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(object : JSONObjectRequestListener {
                    override fun onResponse(response: JSONObject) {

                        // The loader is removed before the response is parsed, so the button comes
                        // back even if reading "data" throws.
                        stopLoading()
                        val voteIntent = Intent(ApplicationController.BROADCAST_FILTER)
                        val resp = response.getJSONObject("data")
                        if(resp != null) {
                            val rating = resp.getDouble("rating")
                            val votes = resp.getInt("votes")
                            // Receivers get the new average rating and vote count from "data",
                            // plus the full new vote under both "vote" and "currentVote" rather
                            // than the difference that was sent, so they can pass it back as the
                            // next currentVote.
                            voteIntent.putExtra("rating", rating.toFloat())
                            voteIntent.putExtra("vote", voteValue)
                            voteIntent.putExtra("votes", votes)
                            voteIntent.putExtra("currentVote", voteValue)

                        }
                        // The broadcast goes out before the card starts sliding away.
                        sendBroadcast(voteIntent)
                        thisFinish()
                    }

                    override fun onError(anError: ANError) {
                        Log.i("tttest", anError.toString())
                        // On failure the card stays open and the button returns, so the user can
                        // try again.
                        stopLoading()
                    }
                })
    }

    override fun onPause() {
        super.onPause()
        // Also suppresses the exit transition, because the slide-down in thisFinish has already
        // played.
        overridePendingTransition(0, 0)
    }

    fun thisFinish() {

        val slideDown = AnimationUtils.loadAnimation(this, R.anim.slide_down)

        slideDown.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            // finish() is called only after the slide-down ends. The card is hidden first so it
            // stays off screen until the activity closes.
            override fun onAnimationEnd(animation: Animation) {
                cardView.visibility = View.GONE
                finish()
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })
        cardView.startAnimation(slideDown)

    }

    fun thisStart() {
        val slideUp = AnimationUtils.loadAnimation(this, R.anim.slide_up_up)


        slideUp.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                // Showing the card at animation start rather than before keeps it from appearing
                // at its final position before sliding in.
                cardView.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animation) {

            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })
        cardView.startAnimation(slideUp)
    }
}
