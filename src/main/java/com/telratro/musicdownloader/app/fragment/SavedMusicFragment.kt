/*
 * Lists the songs saved on the device and offers actions on each one. onViewCreated sets up the
 * adapter and the refresh button, then runs scanSongs. scanSongs loads local downloads through
 * NetRequest and either fills the adapter sorted by songName or shows the EmptyView. Tapping a row
 * opens a MoreMenuDialog with delete, share, play and ringtone actions. Each action is gated by
 * BtnUtils.isClickAllowed and then dismisses the menu. A delete may first ask for confirmation,
 * depending on a SwitchUtils setting, and after a successful delete the list is scanned again.
 */
package com.telratro.musicdownloader.app.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.telratro.library.api.NetRequest
import com.telratro.library.provider.SongInfo
import com.telratro.library.widget.EmptyView
import com.telratro.musicdownloader.R
import com.telratro.musicdownloader.app.activity.PlayerActivity
import com.telratro.musicdownloader.app.adapter.DownloadResultAdapter
import com.telratro.musicdownloader.app.dialog.MoreMenuDialog
import com.telratro.musicdownloader.manager.DataManager
import com.telratro.musicdownloader.util.AppInfoUtils
import com.telratro.musicdownloader.util.BtnUtils
import com.telratro.musicdownloader.util.FileUtils
import com.telratro.musicdownloader.util.ProgressUtils
import com.telratro.musicdownloader.util.SwitchUtils
import com.telratro.musicdownloader.util.ToastUtils

import io.reactivex.functions.Consumer

class SavedMusicFragment : Fragment() {
    /**
     * Created in onViewCreated; the scan callbacks and menu listeners reach it through safe calls
     * or, in the play listener, through !!.
     */
    private var adapter: DownloadResultAdapter? = null
    /**
     * Exists only if the fragment had an activity when initAdapter ran, and is attached to the
     * adapter only when a scan finds nothing or fails.
     */
    private var mEmptyView: EmptyView? = null
    /**
     * Holds the menu currently built, so that its listeners and onDestroy can dismiss it.
     */
    private var menuDialog: MoreMenuDialog? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.download_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // A manual refresh runs the same scan as the first load.
        requireView().findViewById<FloatingActionButton>(R.id.refresh_btn).setOnClickListener {

            scanSongs()
        }

        val listView = requireView().findViewById<RecyclerView>(R.id.download_list_view)
        listView?.layoutManager = LinearLayoutManager(activity)
        listView?.setHasFixedSize(true)
        adapter = initAdapter()
        listView.adapter = adapter
        scanSongs()
        // The tapped row's data item is cast to SongInfo before it is passed to the menu.
        adapter?.setOnItemClickListener { adapter, _, position ->
            showMenuDialog(adapter.data[position] as SongInfo, position)
        }
    }


    private fun startPlayerActivity(info: SongInfo) {
        val intent = Intent(activity, PlayerActivity::class.java)
        // The player gets only the song id and a source tag; the song list itself is handed over
        // through DataManager in the play listener.
        intent.putExtra("EXTRA_INDEX", info.songId)
        intent.putExtra("source_from", "download_page")
        startActivity(intent)
    }

    private fun initAdapter(): DownloadResultAdapter {
        // Starts with no data; rows arrive later through setNewData in scanSongs.
        val declareAdapter = DownloadResultAdapter(null)
        val activity = this.activity
        var emptyView: EmptyView? = null
        if (activity != null) {
            emptyView = EmptyView(activity)
            emptyView.setEmptyBg(R.color.white)
        }
        mEmptyView = emptyView
        return declareAdapter
    }

    private fun scanSongs() {
        activity?.let {
            NetRequest.getInstance().getLocalDownloadSongs(it, true, Consumer {
                ProgressUtils.closeProgressDialog()
                // A null or empty result clears the list and shows the default empty state instead
                // of rows.
                if (it != null && it.isNotEmpty()) {
                    // The list is sorted in place by songName, for example [B, A] becomes [A, B];
                    // a single item needs no sort.
                    if (it.size > 1) {
                        it.sortBy {
                            it.songName
                        }
                    }
                    adapter?.setNewData(it)
                } else {
                    mEmptyView?.showDefaultEmpty()
                    adapter?.setNewData(null)
                    mEmptyView?.let { emptyView -> adapter?.setEmptyView(emptyView) }
                }
            }, Consumer {
                ProgressUtils.closeProgressDialog()
                // When there is no adapter, the row count is taken as 0. The no-network state
                // appears only when the list is already empty, so a failed refresh keeps the
                // previously loaded rows on screen.
                val size = adapter?.data?.size ?: 0
                if (size == 0) {
                    mEmptyView?.showNoNetwork()
                    mEmptyView?.let { emptyView -> adapter?.setEmptyView(emptyView) }
                }
            })
        }
    }

    private fun showDeleteSuccessTip() {
        // Rescanning first drops the deleted song from the list, and then the toast reports
        // success.
        scanSongs()
        ToastUtils.toastShort(activity?.getString(R.string.success_delete_file))
    }

    /**
     * Each tap builds a new dialog and overwrites menuDialog. Every action is ignored unless
     * BtnUtils allows the click, and it closes the menu after acting.
     */
    private fun showMenuDialog(item: SongInfo, position: Int) {
        val builder = MoreMenuDialog.Builder(activity)
        if (menuDialog != null) {
            menuDialog = null
        }
        menuDialog = builder.setTitle(item.songName).setCancelable(true)
                .setCanceledOnTouchOutside(true).setDeleteListener(View.OnClickListener {
                    if (BtnUtils.isClickAllowed()) {
                        showDeleteMusicDialog(item)
                        cancelMenuDialog()
                    }
                }).setShareListener(View.OnClickListener {
                    if (BtnUtils.isClickAllowed()) {
                        activity?.let { activity ->
                            AppInfoUtils.shareMusicSongs(activity, item.songUrl)
                        }
                        cancelMenuDialog()
                    }
                }).setPlayListener(View.OnClickListener {
                    if (BtnUtils.isClickAllowed()) {
                        // The full current list is stored under "song_info_list" before the player
                        // starts, because the intent carries only the chosen song's id.
                        DataManager.getInstance()?.setListData("song_info_list", adapter!!.data)
                        startPlayerActivity(item)
                        cancelMenuDialog()
                    }
                }).setRingtoneListener(View.OnClickListener {
                    if (BtnUtils.isClickAllowed()) {
                        activity?.let { activity ->
                            AppInfoUtils.doSetRingtone(activity, item.songUrl)
                        }
                        cancelMenuDialog()
                    }
                }).show()
    }

    private fun showDeleteMusicDialog(info: SongInfo) {
        // When the switch is off, the song is deleted at once without asking.
        val isShowTips = SwitchUtils.isShowDeleteTip()
        if (isShowTips) {
            activity?.let { activity ->
                MaterialDialog(activity).show {
                    title(text = getString(R.string.download_delete_song))
                    message(text = getString(R.string.download_delete_song_tip))
                    // Only the positive button deletes; both buttons dismiss the dialog.
                    positiveButton(text = "Sure") {
                        deleteMusic(info)
                        it.dismiss()
                    }
                    negativeButton(text = "Cancel") {
                        it.dismiss()
                    }
                }
            }
        } else {
            deleteMusic(info)
        }
    }

    fun deleteMusic(info: SongInfo) {
        // The first consumer receives the delete outcome: only true rescans the list. Both false
        // and the error consumer show the same failure toast.
        FileUtils.deleteSingle(
                activity, info,
                Consumer {
                    if (it) {
                        showDeleteSuccessTip()
                    } else {
                        ToastUtils.toastShort(activity?.getString(R.string.error_delete_file_fail))
                    }
                },
                Consumer {
                    ToastUtils.toastShort(activity?.getString(R.string.error_delete_file_fail))
                })
    }

    private fun cancelMenuDialog() {
        // The guard makes this a no-op when no menu was built or it is already hidden, so
        // listeners and onDestroy can call it freely.
        if (menuDialog != null && menuDialog!!.isShowing) {
            menuDialog?.dismiss()
        }
    }

    override fun onDestroy() {
        // The menu is dismissed before the fragment finishes destroying, so it is not left
        // showing.
        cancelMenuDialog()
        super.onDestroy()
    }
}
