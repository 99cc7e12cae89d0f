/*
 * Runs the keyword search from SearchActivity and shows the results in a list. searchMusic hides
 * the list behind a progress bar, cancels any earlier request and starts a new one. Its callbacks
 * either fill the adapter, show an empty or no-network view, or open a captcha dialog whose OK
 * repeats the same search with the code. Tapping a row stores the current results in DataManager
 * and opens a menu to download or play the song, each action guarded by click and network checks.
 */
package com.telratro.musicdownloader.app.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.telratro.library.api.NetRequest
import com.telratro.library.provider.SongInfo
import com.telratro.library.widget.EmptyView
import com.telratro.musicdownloader.R
import com.telratro.musicdownloader.app.activity.SearchActivity
import com.telratro.musicdownloader.app.adapter.Mp3ResultAdapter
import com.telratro.musicdownloader.app.base.BaseFragment
import com.telratro.musicdownloader.app.dialog.CommonMenuDialog
import com.telratro.musicdownloader.app.dialog.ImageCodeDialog
import com.telratro.musicdownloader.bean.response.FreeMp3ErrorResponse
import com.telratro.musicdownloader.bean.response.FreeMp3Response
import com.telratro.musicdownloader.manager.DataManager
import com.telratro.musicdownloader.util.BtnUtils
import com.telratro.musicdownloader.util.ConvertDataUtils
import com.telratro.musicdownloader.util.DownloadMusicUtils
import com.telratro.musicdownloader.util.InputUtils
import com.telratro.musicdownloader.util.NetWorkUtils
import com.telratro.musicdownloader.util.SwitchUtils
import com.telratro.musicdownloader.util.ToastUtils

import io.reactivex.disposables.Disposable

class SearchMp3Fragment : BaseFragment() {

    private var mProgressBar: ProgressBar? = null
    private var mRecyclerView: RecyclerView? = null
    private var mMenuDialog: CommonMenuDialog? = null
    private var mCodeDialog: ImageCodeDialog? = null
    private var mEmptyView: EmptyView? = null
    private var mAdapter: Mp3ResultAdapter? = null
    /**
     * The one in-flight request; it is disposed before a new search and in onDestroy, so a stale
     * response cannot update the views.
     */
    private var mDisposable: Disposable? = null

    companion object {
        fun newInstance(): SearchMp3Fragment {
            return SearchMp3Fragment()
        }
    }

    override fun initViews(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.si_fragment, container, false)
        mProgressBar = view.findViewById(R.id.progress_bar)
        mRecyclerView = view.findViewById(R.id.si_search_list)
        mRecyclerView?.apply {
            layoutManager = LinearLayoutManager(activity)
            setHasFixedSize(true)
            overScrollMode = View.OVER_SCROLL_NEVER
        }
        // Created in code and handed to the adapter only when a search ends empty or fails.
        mEmptyView = EmptyView(requireContext())
        // Starts without data; setList later replaces the whole list.
        mAdapter = Mp3ResultAdapter(null)
        mRecyclerView?.adapter = mAdapter
        mAdapter?.setOnItemClickListener { _, _, position ->
            // 列表只有带地址的歌曲 (convertMp3MusicData 已跳过无地址的)
            DataManager.getInstance()?.setListData("song_info_list", mAdapter!!.data)
            // The full current result list, not just the tapped row, is stored under
            // song_info_list.
            showOperateDialog(mAdapter!!.data[position])
        }
        return view
    }

    override fun initData() {
        // The keyword comes from the host activity, which must be a SearchActivity.
        searchMusic((activity as SearchActivity).keyword, null, null)
    }

    private fun searchMusic(keyword: String?, captchaSid: String?, captchaKey: String?) {
        // A null or empty keyword returns before any view changes.
        if (keyword.isNullOrEmpty()) return
        mProgressBar?.visibility = View.VISIBLE
        mRecyclerView?.visibility = View.GONE
        (activity as SearchActivity).input?.clearFocus()
        InputUtils.hideSystemInputMethod(requireContext(), (activity as SearchActivity).input)

        mDisposable?.dispose()
        mDisposable = NetRequest.getInstance().getMp3Data(activity, keyword, 0, captchaSid, captchaKey, {
            mProgressBar?.visibility = View.GONE
            mRecyclerView?.visibility = View.VISIBLE
            if (it is FreeMp3ErrorResponse) {
                // Error code 14 opens the captcha dialog; any other error shows the no-network
                // view, the same as a failed request.
                val error = it.error!!
                // 验证码: 同一搜索带上 captcha_sid 和输入的验证码重试
                if (error.error_code == 14) showCodeDialog(keyword, error.captcha_sid, error.captcha_img)
                else showEmptyView(true)
            } else {
                val list = ConvertDataUtils.convertMp3MusicData((it as FreeMp3Response).response?.items)
                // A null or empty converted list shows the empty-result view; otherwise the rows
                // are replaced.
                if (list.isNullOrEmpty()) showEmptyView(false) else mAdapter?.setList(list)
            }
        }, {
            mProgressBar?.visibility = View.GONE
            mRecyclerView?.visibility = View.VISIBLE
            showEmptyView(true)
        })
    }

    private fun showEmptyView(noNetwork: Boolean) {
        if (noNetwork) mEmptyView?.showNoNetwork() else mEmptyView?.showEmpty()
        // setEmptyView is called on every failure with the same EmptyView instance.
        mEmptyView?.let { mAdapter?.setEmptyView(it) }
    }

    private fun showCodeDialog(keyword: String, captchaSid: String, captchaImg: String) {
        val builder = ImageCodeDialog.Builder(requireContext()).setImgUrl(captchaImg)
        builder.setOkListener {
            mCodeDialog?.dismiss()
            // The code is read from the builder when OK is pressed, and captchaSid is carried
            // unchanged into the retry.
            searchMusic(keyword, captchaSid, builder.imgCode)
        }
        mCodeDialog = builder.show()
    }

    private fun showOperateDialog(song: SongInfo) {
        mMenuDialog = CommonMenuDialog.Builder(requireContext())
            .setTitle(song.songName)
            .setCancelable(true)
            .setCanceledOnTouchOutside(true)
            .hideCC(true)
            .setDownloadListener(View.OnClickListener {
                // A blocked repeated click returns before the menu is dismissed, so the menu stays
                // open.
                if (!BtnUtils.isClickAllowed()) return@OnClickListener
                if (!NetWorkUtils.isNetworkAvailable(requireContext())) {
                    ToastUtils.toastShort(getString(R.string.str_no_network))
                } else {
                    DownloadMusicUtils(activity, song)
                }
                cancelOperateDialog()
            })
            .setPlayListener(View.OnClickListener {
                if (!BtnUtils.isClickAllowed()) return@OnClickListener
                if (!NetWorkUtils.isNetworkAvailable(requireContext())) {
                    ToastUtils.toastShort(getString(R.string.str_no_network))
                } else if (!SwitchUtils.isNetWorkPlay() && !NetWorkUtils.isWifiConnected(requireContext())) {
                    ToastUtils.toastShort(getString(R.string.str_play_only_wifi))
                } else {
                    startPlay(song, "mp3_page")
                }
                cancelOperateDialog()
            })
            .show()
    }

    fun refreshData() {
        // Reloads at once when visible; otherwise it sets the force-load flag on the base
        // fragment.
        if (isFragmentVisible) {
            initData()
        } else {
            setForceLoad(true)
        }
    }

    fun clearData() {
        // Clears the adapter's own list in place and redraws it.
        mAdapter?.data?.clear()
        mAdapter?.notifyDataSetChanged()
    }

    private fun cancelOperateDialog() {
        if (mMenuDialog?.isShowing == true) mMenuDialog?.dismiss()
    }

    override fun onDestroy() {
        // Disposing first stops a late response from touching the views; both dialogs are then
        // dismissed.
        mDisposable?.dispose()
        cancelOperateDialog()
        mCodeDialog?.dismiss()
        super.onDestroy()
    }
}
