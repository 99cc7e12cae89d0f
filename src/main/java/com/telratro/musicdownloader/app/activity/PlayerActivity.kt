/*
 * Shows the player screen for MusicLibrary's current song and keeps it in sync with playback.
 * Intent extras decide whether the screen reloads the stored "song_info_list" playlist and starts
 * the chosen song, or just shows what is already playing. After that, a lifecycle-bound observer
 * of MusicLibrary's playback state switches the title, artwork and play/loading controls. A
 * TimerTaskManager task polls position and duration to move the seek bar while playback is
 * started. getIntentData must run before initMusicPlay, because selectedId and sourceFrom drive
 * the replay decision, and onNewIntent repeats that pair.
 */
package com.telratro.musicdownloader.app.activity

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.SeekBar
import android.widget.Toast

import androidx.lifecycle.Observer

import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.telratro.library.MusicLibrary
import com.telratro.library.common.PlaybackStage
import com.telratro.library.utils.TimerTaskManager
import com.telratro.musicdownloader.R
import com.telratro.musicdownloader.app.base.BaseActivity
import com.telratro.musicdownloader.base.GlideApp
import com.telratro.musicdownloader.manager.DataManager
import com.telratro.musicdownloader.util.BtnUtils
import com.telratro.musicdownloader.util.DownloadMusicUtils
import com.telratro.musicdownloader.util.ScreenUtils
import com.telratro.musicdownloader.util.StatusBarUtils
import com.telratro.musicdownloader.util.TimeFormatUtils

import jp.wasabeef.glide.transformations.BlurTransformation

import kotlinx.android.synthetic.main.play_activity.*

/**
 * @desc 播放页面
 */
class PlayerActivity : BaseActivity() {
    // Song id from the "EXTRA_INDEX" extra, passed to playMusicById on replay; if the extra is
    // missing it becomes null and no song is started.
    private var selectedId: String ?= ""
    // Origin from the "source_from" extra; only the value "home_page" keeps the current playback
    // untouched.
    private var sourceFrom: String ?= ""
    private var isNeedDialog = false

    /**更新播放进度*/
    private var mTimerTask: TimerTaskManager ?= null

    // Intent data is read first so initMusicPlay, which runs after the layout is set, sees this
    // launch's extras.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getIntentData()
        setContentView(R.layout.play_activity)
        StatusBarUtils.transitionStatusBar(this)

        // Posted so it runs once the view is laid out; the top padding equals the status bar
        // height, so the title row sits below it.
        ll_play_title.post { ll_play_title.setPadding(0, ScreenUtils.getStatusBarHeight(), 0, 0) }

        initMusicPlay()
    }

    private fun initMusicPlay() {
        // On a repeated init from onNewIntent, the old progress task, player listeners and this
        // activity's state observers are dropped first, so callbacks are not registered twice; on
        // the first call mTimerTask is still null.
        if (isNeedRePlay()) {
            mTimerTask?.removeUpdateProgressTask()
            MusicLibrary.with().clearPlayerEventListener()
            MusicLibrary.with().playbackState().removeObservers(this)
        }

        // A new timer is made on each init, replacing any one removed above.
        mTimerTask = TimerTaskManager()

        if (isNeedRePlay()) {
            //获取歌曲集合数据
            val list = DataManager.instance?.getListData("song_info_list")
            // With a missing or empty list, no playlist is set and no song is started; the screen
            // only reflects whatever MusicLibrary already holds.
            if (list != null && list.size >= 1) {
                MusicLibrary.with().updatePlayList(list)
                selectedId?.let {
                    MusicLibrary.with().playMusicById(it)
                }
            }
        }

        // Initial snapshot so the bar and labels are right before the first timer tick; max is
        // reassigned only when it differs from duration, which is narrowed to Int.
        val pos = MusicLibrary.with().playingPosition
        val duration = MusicLibrary.with().duration

        if (sb_progress.max.toLong() != duration) {
            sb_progress.max = duration.toInt()
        }
        sb_progress.progress = pos.toInt()
        tv_current_time.text = TimeFormatUtils.convertMusicTime(pos)
        tv_total_time.text = TimeFormatUtils.convertMusicTime(duration)

        // Each stage first refreshes title and artwork, then sets the controls: the loading view
        // and the play button are shown one at a time.
        MusicLibrary.with().playbackState().observe(
            this,
            Observer<PlaybackStage?> { stage ->
                if (stage == null) return@Observer
                updatePlayerUI(stage)
                when (stage.stage) {
                    "COMPLETION" -> {
                        // Completion resets the bar to 0 and the label to "00:00" but keeps max,
                        // so the total time still shows.
                        loading_play.visibility = View.GONE
                        iv_play.visibility = View.VISIBLE
                        mTimerTask?.stopToUpdateProgress()
                        sb_progress.progress = 0
                        tv_current_time.text = "00:00"
                        iv_play.setImageResource(R.drawable.ic_play_play)
                        iv_play_cover.setPlaying(false)
                    }
                    "BUFFERING" -> {
                        // Buffering hides the button but leaves the progress timer running.
                        loading_play.visibility = View.VISIBLE
                        iv_play.visibility = View.GONE
                        iv_play_cover.setPlaying(false)
                    }
                    "START" -> {
                        loading_play.visibility = View.GONE
                        iv_play.visibility = View.VISIBLE
                        // Only this stage starts progress polling; COMPLETION, PAUSE, STOP and
                        // ERROR stop it.
                        mTimerTask?.startToUpdateProgress()
                        iv_play.setImageResource(R.drawable.ic_play_pause)
                        iv_play_cover.setPlaying(true)
                    }
                    "PAUSE" -> {
                        loading_play.visibility = View.GONE
                        iv_play.visibility = View.VISIBLE
                        mTimerTask?.stopToUpdateProgress()
                        iv_play.setImageResource(R.drawable.ic_play_play)
                        iv_play_cover.setPlaying(false)
                    }
                    "STOP" -> {
                        loading_play.visibility = View.GONE
                        iv_play.visibility = View.VISIBLE
                        mTimerTask?.stopToUpdateProgress()
                        iv_play.setImageResource(R.drawable.ic_play_play)
                        iv_play_cover.setPlaying(false)
                    }
                    "ERROR" -> {
                        // On error the loading view stays visible with no play button, and the
                        // library's message is shown as a toast.
                        loading_play.visibility = View.VISIBLE
                        iv_play.visibility = View.GONE
                        mTimerTask?.stopToUpdateProgress()
                        Toast.makeText(this, stage.errorMessage, Toast.LENGTH_SHORT).show()
                        iv_play_cover.setPlaying(false)
                    }
                    "NONE" -> {
                        // NONE means no song; the title is cleared.
                        loading_play.visibility = View.VISIBLE
                        iv_play.visibility = View.GONE
                        tv_play_title.text = ""
                        iv_play_cover.setPlaying(false)
                    }
                    "SWITCH" -> {
                    }
                    else -> {
                    }
                }
            }
        )

        // Polling body repeats the initial snapshot logic, so max follows a duration that changes
        // after the song loads.
        mTimerTask?.setUpdateProgressTask(Runnable {
            val currentPosition = MusicLibrary.with().playingPosition
            val duration = MusicLibrary.with().duration
            if (sb_progress.max.toLong() != duration) {
                sb_progress.max = duration.toInt()
            }
            sb_progress.progress = currentPosition.toInt()
            tv_current_time.text = TimeFormatUtils.convertMusicTime(currentPosition)
            tv_total_time.text = TimeFormatUtils.convertMusicTime(duration)
        })

        sb_progress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Fires for user drags and for timer updates alike, so the label always matches the
            // thumb.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                tv_current_time.text = TimeFormatUtils.convertMusicTime(progress.toLong())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // The seek is sent only on release, so a drag does not seek on every step;
                // progress uses the same units as duration.
                MusicLibrary.with().seekTo(seekBar.progress)
            }
        })

        iv_play.setOnClickListener (PlayPauseClickListener)

        iv_next.setOnClickListener (NextClickListener)

        iv_prev.setOnClickListener (PreviousClickListener)

        iv_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })

        iv_download.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Clicks rejected by BtnUtils.isClickAllowed are ignored; with no song playing the
                // click returns silently, and a null or blank downloadUrl shows a failure toast
                // instead of starting a download.
                if (BtnUtils.isClickAllowed()) {
                    val songInfo = MusicLibrary.with().nowPlayingSongInfo ?: return
                    if (songInfo.downloadUrl.isNullOrBlank()) {
                        Toast.makeText(this@PlayerActivity, R.string.download_fail, Toast.LENGTH_SHORT).show()
                    } else {
                        DownloadMusicUtils(this@PlayerActivity, songInfo)
                    }
                }
            }
        })
    }

    // Picks the artwork source in order: a non-null albumIcon, else a non-blank songCover, else
    // the default art. In each case a circle-cropped bitmap goes to the cover view and a blurred
    // copy to the page background.
    private fun updatePlayerUI(stage: PlaybackStage) {
        // Without song info only the title is cleared; the artist and images keep their previous
        // values.
        val songInfo = stage.songInfo ?: run {
            tv_play_title.text = ""
            return
        }

        tv_play_title.text = songInfo.songName
        tv_play_artist.text = songInfo.albumArtist

        if (songInfo.albumIcon != null) {
            GlideApp.with(this).asBitmap().load(songInfo.albumIcon)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .placeholder(R.drawable.default_art).into(object : SimpleTarget<Bitmap?>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap?>?
                ) {
                    // The bitmap is handed to the cover view through its bmp property.
                    iv_play_cover.bmp = resource
                }
            })

            GlideApp.with(this).load(songInfo.albumIcon)
                .placeholder(R.drawable.play_page_default_bg)
                .apply(RequestOptions.bitmapTransform(BlurTransformation(40, 20)))
                .into(iv_play_page_bg)
        } else if (!songInfo.songCover.isNullOrBlank()) {
            GlideApp.with(this).asBitmap().load(songInfo.songCover)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .placeholder(R.drawable.default_art).into(object : SimpleTarget<Bitmap?>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap?>?) {
                    iv_play_cover.bmp = resource
                }
            })

            GlideApp.with(this).load(songInfo.songCover)
                .placeholder(R.drawable.play_page_default_bg)
                .apply(RequestOptions.bitmapTransform(BlurTransformation(40, 20)))
                .into(iv_play_page_bg)
        } else {
            GlideApp.with(this).asBitmap().load(R.drawable.default_art).apply(RequestOptions.bitmapTransform(CircleCrop())).into(object : SimpleTarget<Bitmap?>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap?>?) {
                    iv_play_cover.bmp = resource
                }
            })

            GlideApp.with(this).load(songInfo.songCover)
                .placeholder(R.drawable.play_page_default_bg)
                .apply(RequestOptions.bitmapTransform(BlurTransformation(40, 20)))
                .into(iv_play_page_bg)
        }
    }

    // True for any source other than "home_page", including a null source.
    private fun isNeedRePlay(): Boolean = "home_page" != sourceFrom

    // Missing extras give null strings and false.
    private fun getIntentData() {
        if (intent != null) {
            selectedId = intent.getStringExtra("EXTRA_INDEX")
            sourceFrom = intent.getStringExtra("source_from")
            isNeedDialog = intent.getBooleanExtra("isNeedDialog", false)
        }
    }

    // setIntent makes later intent reads return this new intent. A relaunch from the home page
    // re-reads the extras but does not reinitialize, so the existing observer and timer keep
    // running.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        getIntentData()
        if (isNeedRePlay()) initMusicPlay()
    }

    // The progress task is removed so it stops updating views after destroy; the state observer is
    // bound to this lifecycle.
    override fun onDestroy() {
        mTimerTask?.removeUpdateProgressTask()
        super.onDestroy()
    }
}
