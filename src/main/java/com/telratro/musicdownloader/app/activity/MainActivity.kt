/*
 * Runs the home screen. On creation it may load a full-screen ad if a network is available,
 * inflates the layout, wires the mini player and navigation buttons, and asks the server whether a
 * blocking dialog should be shown. Two observers on the library's playback LiveData drive the mini
 * player: one shows or hides the whole bar, and the other updates the title, artwork, button icon
 * and progress task. A runnable registered with mTimerTask copies the player's position and
 * duration into the seek bar. The back key is intercepted for a two-press exit, and onDestroy
 * releases the timer task, the network subscription and the ad.
 */
package com.telratro.musicdownloader.app.activity

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.lifecycle.Observer
import com.afollestad.materialdialogs.MaterialDialog
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.telratro.library.MusicLibrary
import com.telratro.library.api.NetRequest
import com.telratro.library.common.PlaybackStage
import com.telratro.library.utils.TimerTaskManager
import com.telratro.musicdownloader.R
import com.telratro.musicdownloader.app.base.BaseActivity
import com.telratro.musicdownloader.base.GlideApp
import com.telratro.musicdownloader.bean.model.DialogModel
import com.telratro.musicdownloader.manager.ActivityManager
import com.telratro.musicdownloader.util.AppInfoUtils
import com.telratro.musicdownloader.util.BtnUtils
import com.telratro.musicdownloader.util.LogUtils
import com.telratro.musicdownloader.util.NetWorkUtils
import com.telratro.musicdownloader.util.ProgressUtils
import com.telratro.musicdownloader.util.StatusBarUtils
import com.telratro.musicdownloader.util.ToastUtils
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.Timer
import java.util.TimerTask

class MainActivity: BaseActivity() {

    /**
     * Holds the progress-update runnable set in initView. It is created there, so it is null until
     * initView runs, and every use goes through ?.
     */
    private var mTimerTask: TimerTaskManager? = null

    /**
     * Subscription from getDialogInfo, kept so onDestroy can dispose it if the request is still
     * pending when the screen closes.
     */
    private var disposable : Disposable? = null
    /**
     * Counts clicks on the current interstitial. On the third click, onAdClicked calls the dismiss
     * handler itself, which destroys the ad.
     */
    private var adClickCount = 0

    private var interstitialAd :InterstitialAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Ad loading starts before setContentView. The progress dialog it opens is closed from the
        // listener's onAdLoaded or onError callbacks.
        if (NetWorkUtils.isNetworkAvailable(this)) {
            loadFBInterAd()
        }
        setContentView(R.layout.main_activity)
        initView()
        getDialogInfo()
    }

    private fun getDialogInfo(){
        // The empty Throwable consumer swallows errors, so a failed request shows no dialog at
        // all.
        disposable = NetRequest.getInstance().requestUpdateDialog(this, Consumer<DialogModel> { dialogModel ->
            if (dialogModel != null && dialogModel.dialog_state == 1002){
                // Only a non-null model whose dialog_state is exactly 1002 reaches here; every
                // other state is ignored.
                showChangeApkDialog(dialogModel.package_name)
            }
        }, Consumer<Throwable> {

        })
    }

    private fun showChangeApkDialog(packageName: String){
        // The dialog cannot be closed. noAutoDismiss keeps it open after the download button is
        // pressed, and cancelable(false) with cancelOnTouchOutside(false) blocks the back key and
        // outside taps, so the button can be pressed repeatedly and the dialog stays up.
        MaterialDialog(this).show {
            noAutoDismiss()
            title(R.string.app_name)
            message(R.string.str_dialog_stop_content)
            positiveButton(R.string.menu_download) {
                // A blank package_name falls back to the fixed package name in the literal below.
                AppInfoUtils.jumpToMarket(this@MainActivity,
                        if (packageName.isBlank()) "com.newjsmusic.musicdownloader" else packageName)
            }
            cancelable(false)
            cancelOnTouchOutside(false)
        }
    }

    /**
     * Fills the mini player from the stage's song. When there is no song, the title is cleared but
     * the artist text and artwork keep their previous values.
     */
    private fun updateUIInfo(playbackStage: PlaybackStage) {
        val songInfo = playbackStage.songInfo
        if (songInfo != null) {
            findViewById<TextView>(R.id.tv_bottom_title).text = songInfo.songName
            findViewById<TextView>(R.id.tv_bottom_artist).text = songInfo.albumArtist

            // The album icon takes priority. The song cover is loaded only when albumIcon is null,
            // and each case uses a different placeholder.
            if (songInfo.albumIcon != null) {
                GlideApp.with(this)
                        .load(songInfo.albumIcon)
                        .placeholder(R.drawable.play_page_default_bg)
                        .into(findViewById(R.id.iv_bottom_icon))
            } else {
                GlideApp.with(this)
                        .load(songInfo.songCover)
                        .placeholder(R.drawable.default_art)
                        .into(findViewById(R.id.iv_bottom_icon))
            }
        } else {
            findViewById<TextView>(R.id.tv_bottom_title).text = ""
        }
    }

    /**
     * Hides the entire mini-player bar while the library reports idle and shows it otherwise. It
     * runs on every playback-state change.
     */
    private fun showHidePlayIcon(){
        if (MusicLibrary.with().isIdle){
            findViewById<View>(R.id.ll_bottom_play).visibility = View.GONE
        } else {
            findViewById<View>(R.id.ll_bottom_play).visibility = View.VISIBLE
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later getIntent calls see the newest intent rather than
        // the one the activity was created with.
        setIntent(intent)
    }

    private fun loadFBInterAd(){
        try {
            // The progress dialog opens before the request and is closed only in onError and
            // onAdLoaded.
            ProgressUtils.show(this, "", false, null)
            interstitialAd = InterstitialAd(this, "YOUR_PLACEMENT_ID")
            interstitialAd?.setAdListener(object : InterstitialAdListener{
                override fun onInterstitialDisplayed(ad: Ad) {
                    LogUtils.d("onInterstitialDisplayed run")
                }

                override fun onInterstitialDismissed(ad: Ad) {
                    LogUtils.d("onInterstitialDismissed run")
                    interstitialAd?.destroy()
                }

                override fun onError(ad: Ad, adError: AdError) {
                    LogUtils.d("onError run")
                    ProgressUtils.closeProgressDialog()
                }

                override fun onAdLoaded(ad: Ad) {
                    ProgressUtils.closeProgressDialog()
                    // The ad is shown as soon as it loads, so the interstitial appears right after
                    // the home screen opens.
                    showFBInterAd()
                    LogUtils.d("onAdLoaded run")
                }

                override fun onAdClicked(ad: Ad) {
                    LogUtils.d("onAdClicked run")
                    // Example: clicks one and two only log. The third click makes adClickCount 3,
                    // which is greater than 2, so the dismiss handler runs and destroys the ad.
                    adClickCount++
                    if (adClickCount > 2){
                        onInterstitialDismissed(interstitialAd!!)
                    }
                }

                override fun onLoggingImpression(ad: Ad) {
                    LogUtils.d("onLoggingImpression run")

                }
            })
            interstitialAd?.loadAd()
        } catch (e: Exception){

        }

    }

    private fun showFBInterAd(){
        try {
            // Shows the ad only when it exists, has finished loading and has not been invalidated.
            // Exceptions from show are dropped.
            if (interstitialAd != null && interstitialAd?.isAdLoaded == true && interstitialAd?.isAdInvalidated == false){
                interstitialAd?.show()
            }
        } catch (e : Exception){
        }
    }

    private fun initView() {
        mTimerTask = TimerTaskManager()
        StatusBarUtils.setColor(this, R.drawable.main_bg, true)
        // Zero padding lets the seek bar's track run edge to edge inside the bar.
        findViewById<SeekBar>(R.id.sb_bottom_progress).setPadding(0, 0, 0, 0)

        findViewById<View>(R.id.ll_bottom_play).setOnClickListener {
            var intent = Intent(this, PlayerActivity::class.java)
            // The source_from extra marks this player launch as coming from the home page.
            intent.putExtra("source_from", "home_page")
            startActivity(intent)
        }
        // Two observers are registered on the same LiveData. Each emission runs this one first and
        // then the detailed one below, and both skip a null stage.
        MusicLibrary.with().playbackState().observe(this, Observer { stage ->
            stage ?: return@Observer
            showHidePlayIcon()
        })
        MusicLibrary.with().playbackState().observe(this, Observer { stage ->
            stage ?: return@Observer
            updateUIInfo(stage)
            // Stage names are matched as strings. START shows the pause icon and starts progress
            // updates, while PAUSE and STOP show the play icon and stop them. ERROR and BUFFERING
            // hide the button, and COMPLETION also rewinds the seek bar to 0. SWITCH and any
            // unlisted stage change nothing beyond what updateUIInfo already did.
            when (stage.stage) {
                "NONE" -> findViewById<ImageView>(R.id.iv_bottom_play).visibility = View.GONE
                "START" -> {
                    findViewById<ImageView>(R.id.iv_bottom_play).visibility = View.VISIBLE
                    mTimerTask?.startToUpdateProgress()
                    findViewById<ImageView>(R.id.iv_bottom_play).setImageResource(R.drawable.ic_play_pause)
                }
                "PAUSE" -> {
                    findViewById<ImageView>(R.id.iv_bottom_play).visibility = View.VISIBLE
                    mTimerTask?.stopToUpdateProgress()
                    findViewById<ImageView>(R.id.iv_bottom_play).setImageResource(R.drawable.ic_play_play)
                }
                "STOP" -> {
                    findViewById<ImageView>(R.id.iv_bottom_play).visibility = View.VISIBLE
                    mTimerTask?.stopToUpdateProgress()
                    findViewById<ImageView>(R.id.iv_bottom_play).setImageResource(R.drawable.ic_play_play)
                }
                "ERROR" -> {
                    findViewById<ImageView>(R.id.iv_bottom_play).visibility = View.GONE
                    mTimerTask?.stopToUpdateProgress()
                }
                "COMPLETION" -> {
                    findViewById<ImageView>(R.id.iv_bottom_play).visibility = View.VISIBLE
                    mTimerTask?.stopToUpdateProgress()
                    findViewById<SeekBar>(R.id.sb_bottom_progress).progress = 0
                    findViewById<ImageView>(R.id.iv_bottom_play).setImageResource(R.drawable.ic_play_play)
                }
                "BUFFERING" -> findViewById<ImageView>(R.id.iv_bottom_play).visibility = View.GONE
                "SWITCH" -> {
                }
            }
        })
        // Copies player timing into the seek bar, rewriting max only when it differs from the
        // duration. Example: with max 0 and a duration of 180000, max becomes 180000; a position
        // of 45000 then sets progress to 45000, a quarter of the bar.
        mTimerTask?.setUpdateProgressTask(Runnable {
            val currentPosition = MusicLibrary.with().playingPosition
            val currentDuration = MusicLibrary.with().duration
            if (findViewById<SeekBar>(R.id.sb_bottom_progress).max.toLong() != currentDuration) {
                findViewById<SeekBar>(R.id.sb_bottom_progress).max = currentDuration.toInt()
            }
            findViewById<SeekBar>(R.id.sb_bottom_progress).progress = currentPosition.toInt()
        })
        findViewById<ImageView>(R.id.iv_bottom_play).setOnClickListener {
            // Taps are ignored when BtnUtils rejects them or the library is idle. Otherwise the
            // button pauses a playing song or resumes the current one by its id.
            if (!BtnUtils.isClickAllowed() || MusicLibrary.with().isIdle) {
                return@setOnClickListener
            } else {
                if (MusicLibrary.with().isPlaying) {
                    MusicLibrary.with().pauseMusic()
                } else {
                    val nowPlayingSongId = MusicLibrary.with().nowPlayingSongId
                    MusicLibrary.with().playMusicById(nowPlayingSongId)
                }
            }
        }

        findViewById<ImageView>(R.id.iv_bottom_next).setOnClickListener(MiniPlayerNextClickListener)
        // Each navigation button checks BtnUtils.isClickAllowed before starting its activity.
        findViewById<LinearLayout>(R.id.ll_home_search).setOnClickListener {
            if (BtnUtils.isClickAllowed()) {
                startActivity(
                        Intent(
                                this@MainActivity,
                                SearchActivity::class.java
                        )
                )
            }
        }
        findViewById<FloatingActionButton>(R.id.fab_download).setOnClickListener {
            if (BtnUtils.isClickAllowed()) {
                startActivity(
                        Intent(
                                this@MainActivity,
                                SavedMusicActivity::class.java
                        )
                )
            }
        }
        findViewById<ImageView>(R.id.iv_home_settings).setOnClickListener {
            if (BtnUtils.isClickAllowed()) {
                startActivity(
                        Intent(
                                this@MainActivity,
                                SettingsActivity::class.java
                        )
                )
            }
        }

        // 互推广告
        var adSleep = !AppInfoUtils.checkAppInstalled(this, "com.jsjngl.sleepsound")
        // The promo slot checks two packages in order. If the first is missing, it is promoted.
        // Otherwise the second is promoted when missing, the only case that sets adSudoku. With
        // both installed, the slot is hidden.
        var adSudoku = false
        if (adSleep){
            findViewById<RelativeLayout>(R.id.rl_ad).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_ad_logo).setImageResource(R.drawable.sleep_sound_logo)
        } else if (!AppInfoUtils.checkAppInstalled(this, "com.zwgame.sudoku")){
            findViewById<RelativeLayout>(R.id.rl_ad).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_ad_logo).setImageResource(R.drawable.sudoku_logo)
            adSudoku = true
        } else {
            findViewById<RelativeLayout>(R.id.rl_ad).visibility = View.GONE
        }

        // The two flags are never both true, so at most one store page opens. When the slot is
        // hidden, both are false and a click does nothing.
        findViewById<RelativeLayout>(R.id.rl_ad).setOnClickListener {
            if (BtnUtils.isClickAllowed()) {
                when {
                    adSudoku -> AppInfoUtils
                        .jumpToMarket(this@MainActivity,
                            "com.zwgame.sudoku")
                    adSleep -> AppInfoUtils
                        .jumpToMarket(this@MainActivity,
                            "com.jsjngl.sleepsound")
                }
            }
        }
    }
    /**
     * Set by the first back press and cleared by the timer 2000 ms later. A second press while it
     * is true closes the app.
     */
    private var mIsExit = false
    private fun exitApp() {
        if (!mIsExit) {
            mIsExit = true
            ToastUtils.toastShort(R.string.str_exit_app)
            val timer = Timer()
            // The TimerTask runs on the timer's own thread. It resets the flag and cancels the
            // timer, so each first press creates and ends one timer.
            timer.schedule(object : TimerTask() {
                override fun run() {
                    mIsExit = false
                    timer.cancel()
                }
            }, 2000)
        } else {
            finish()
            // finish closes this screen, then appExit is called on the app's activity manager.
            ActivityManager.getAppManager().appExit()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key is always consumed here, so the default back behaviour never runs; other
        // keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitApp()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        // Cleanup order: the progress runnable is removed first, then the pending dialog request
        // is disposed and the ad destroyed, all before super.onDestroy.
        mTimerTask?.removeUpdateProgressTask()
        disposable?.dispose()
        if (interstitialAd != null){
            interstitialAd?.destroy()
        }
        super.onDestroy()
        findViewById<View>(R.id.ll_bottom_play).visibility = View.GONE
    }
}
