/*
 * Shows song search results from getJdSongs in a list that pages 20 items at a time, with an empty
 * or no-network view and a per-song action dialog. beginMusicSearch sends a request for the next
 * page and disposes any earlier one. setResultData then replaces the list or appends to it,
 * depending on mLoadMore, and advances size. The search keyword comes from the host
 * SearchActivity: its keyword if set, otherwise its trimmed input text. Tapping a song stores the
 * playable songs in DataManager and opens CommonMenuDialog, whose buttons check the network before
 * opening a link, downloading or playing.
 */
package com.telratro.musicdownloader.app.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.telratro.library.api.NetRequest
import com.telratro.library.provider.SongInfo
import com.telratro.library.widget.EmptyView
import com.telratro.library.widget.refresh.MdRefreshLayout
import com.telratro.musicdownloader.R
import com.telratro.musicdownloader.app.activity.SearchActivity
import com.telratro.musicdownloader.app.adapter.SearchResultAdapter
import com.telratro.musicdownloader.app.base.BaseFragment
import com.telratro.musicdownloader.app.dialog.CommonMenuDialog
import com.telratro.musicdownloader.bean.response.JdResponse
import com.telratro.musicdownloader.manager.DataManager
import com.telratro.musicdownloader.util.ActivityUtils
import com.telratro.musicdownloader.util.BtnUtils
import com.telratro.musicdownloader.util.ConvertDataUtils
import com.telratro.musicdownloader.util.DownloadMusicUtils
import com.telratro.musicdownloader.util.ExtensionUtils
import com.telratro.musicdownloader.util.InputUtils
import com.telratro.musicdownloader.util.NetWorkUtils
import com.telratro.musicdownloader.util.RecyclerViewUtils
import com.telratro.musicdownloader.util.SwitchUtils
import com.telratro.musicdownloader.util.ToastUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener

import io.reactivex.disposables.Disposable

class SearchResultJdFragment: BaseFragment() {

    private var mEmptyView: EmptyView? = null
    /**
     * Set at the start of every request so that setResultData knows whether to append (true) or
     * replace (false).
     */
    private var mLoadMore = false
    /**
     * Load-more stops once size reaches this value, so at most 200 items are requested.
     */
    private var mTotalNum = 200
    /**
     * End index of the page being requested, and the request offset is size - 20. For example, a
     * first search uses size 20 and offset 0; a successful reply raises size to 40, so the next
     * load-more asks for offset 20.
     */
    private var size = 20
    private var searchList: RecyclerView? = null
    private var menuDialog: CommonMenuDialog? = null
    private var adapter: SearchResultAdapter? = null
    /**
     * The request in flight; it is disposed before a new request starts and in onDestroy.
     */
    private var disposable: Disposable? = null
    private var progressBar: ProgressBar? = null

    companion object{
        fun newInstance(): SearchResultJdFragment {
            return SearchResultJdFragment()
        }
    }

    override fun initViews(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.jame_fragment,container,false)
        searchList = view.findViewById(R.id.search_list)
        val refreshView = view.findViewById<MdRefreshLayout>(R.id.search_refresh_view)
        progressBar = view.findViewById(R.id.progress_bar)
        searchList?.apply {
            layoutManager = LinearLayoutManager(requireContext())

            setHasFixedSize(true)

            overScrollMode = View.OVER_SCROLL_NEVER
        }
        // Pull-to-refresh is disabled and only load-more is used; a load-more continues with the
        // same keyword source as the first search.
        refreshView?.apply {
            setEnableRefresh(false)

            setOnLoadMoreListener (object : OnLoadMoreListener{
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    if (!TextUtils.isEmpty((activity as SearchActivity).keyword)){
                        beginMusicSearch(true, (activity as SearchActivity).keyword)
                    }else{
                        beginMusicSearch(true, (activity as SearchActivity).input?.text.toString().trim())
                    }
                }
            })
        }
        RecyclerViewUtils.setNoMore(refreshView, searchList)
        adapter = initAdapter()
        searchList?.adapter = adapter
        // The lambda's adapter parameter shadows the field; the dialog takes the tapped row from
        // the unfiltered data, so position still matches even when some songs lack a url.
        adapter?.setOnItemClickListener { adapter, _, position ->
            // only songs with a playable url go into the shared play list
            val list = adapter.data.filter {
                (it as? SongInfo)?.songUrl?.isNotBlank() == true
            }
            DataManager.getInstance()?.setListData("song_info_list", list)
            showOperationDialog(adapter.data[position] as SongInfo, position)
        }
        return view
    }

    /**
     * Creates the adapter with no data and prepares the empty view without attaching it; it is
     * attached only when a search comes back empty or fails. Clicking the empty view retries as a
     * fresh search.
     */
    private fun initAdapter(): SearchResultAdapter {
        val adapter = SearchResultAdapter(null)
        mEmptyView = activity?.let {
            EmptyView(it).apply {
                this.setOnClickListener {
                    if (!TextUtils.isEmpty((activity as SearchActivity).keyword)){
                        beginMusicSearch(false, (activity as SearchActivity).keyword)
                    } else {
                        beginMusicSearch(false, (activity as SearchActivity).input?.text.toString().trim())
                    }
                }

                view?.findViewById<MdRefreshLayout>(R.id.search_refresh_view)?.apply {
                    setEnableLoadMore(false)
                }

                setEmptyBg(R.color.gray_f8f8)
            }
        }

        return adapter
    }

    /**
     * Starts a fresh search with the activity's keyword; beginMusicSearch skips it when the
     * keyword is null or empty.
     */
    override fun initData() {
        beginMusicSearch(false, (activity as SearchActivity).keyword)
    }

    /**
     * Replaces the reference with a newly built dialog on every tap. Every button runs only when
     * BtnUtils.isClickAllowed passes, and every button closes the dialog if no network is
     * available.
     */
    private fun showOperationDialog(item: SongInfo, position: Int) {
        if (menuDialog != null) {
            menuDialog = null
        }
        menuDialog = CommonMenuDialog.Builder(requireContext())
            .setTitle(item.songName)
            .setCancelable(true)
            .setCanceledOnTouchOutside(true)
            .setCCListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (BtnUtils.isClickAllowed()) {
                        if (!NetWorkUtils.isNetworkAvailable(requireContext())) {
                            ToastUtils.toastShort(getString(R.string.str_no_network))
                            cancelMenuDialog()
                            return
                        }
                        // Opens the song's description field as a URL.
                        ActivityUtils.startUrl(activity, item.description)
                        cancelMenuDialog()
                    }
                }
            })
            .setDownloadListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (BtnUtils.isClickAllowed()) {
                        if (!NetWorkUtils.isNetworkAvailable(requireContext())) {
                            ToastUtils.toastShort(getString(R.string.str_no_network))
                            cancelMenuDialog()
                            return
                        }
                        // Downloading starts only for a non-blank downloadUrl; otherwise a failure
                        // toast is shown.
                        if (!item.downloadUrl.isNullOrBlank()){
                            DownloadMusicUtils(activity, item)
                        }else{
                            ToastUtils.toastShort(activity?.getString(R.string.download_fail))
                        }
                        cancelMenuDialog()
                    }
                }
            })
            .setPlayListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (BtnUtils.isClickAllowed()) {
                        if (!NetWorkUtils.isNetworkAvailable(requireContext())) {
                            ToastUtils.toastShort(getString(R.string.str_no_network))
                            cancelMenuDialog()
                            return
                        }

                        // When the network-play switch is off, playback is allowed only on Wi-Fi.
                        if (!SwitchUtils.isNetWorkPlay()) {
                            if (!NetWorkUtils.isWifiConnected(requireContext())) {
                                ToastUtils.toastShort(getString(R.string.str_play_only_wifi))
                                cancelMenuDialog()
                                return
                            }
                        }

                        startPlay(item, "search_page")
                        cancelMenuDialog()
                    }
                }
            })
            .show()
    }

    /**
     * Dismisses only a dialog that is showing; the reference is kept.
     */
    private fun cancelMenuDialog() {
        menuDialog?.apply {
            if (isShowing) {
                menuDialog?.dismiss()
            }
        }
    }

    /**
     * A load-more returns early once size >= mTotalNum and marks the layout as having no more
     * data. A fresh search resets size to 20 and sends nothing for an empty keyword.
     */
    private fun beginMusicSearch(loadMore: Boolean, keyword: String?) {
        try {
            mLoadMore = loadMore
            InputUtils.hideSystemInputMethod(requireContext(), (activity as SearchActivity).input)
            if (loadMore) {
                if (size >= mTotalNum) {
                    requireView().findViewById<MdRefreshLayout>(R.id.search_refresh_view)?.apply {
                        finishLoadMoreWithNoMoreData()
                    }
                    return
                }
            } else {
                size = 20
                if (keyword.isNullOrEmpty()) return
                (activity as SearchActivity).input?.clearFocus()
            }

            // Only fresh searches hide the list behind the spinner, so the rows already loaded
            // stay visible while a page is appended.
            if (!loadMore) {
                progressBar?.visibility = View.VISIBLE
                searchList?.visibility = View.GONE
            }

            // Disposing the previous request keeps an older reply from arriving after a newer
            // search and mixing into its list.
            disposable?.dispose()
            // Asks for 20 results at offset size - 20, sorted by popularity_total; size itself
            // changes only in setResultData.
            disposable = NetRequest.getInstance().getJdSongs(
                activity,
                20.toString(),
                "",
                (size - 20).toString(),
                "",
                "",
                "",
                "",
                ExtensionUtils.getPlayAudioType(),
                "",
                keyword,
                "popularity_total",
                {
                    progressBar?.visibility = View.GONE
                    searchList?.visibility = View.VISIBLE
                    // On success, load-more is re-enabled here, and setResultData may turn it off
                    // again when the results are empty.
                    requireView().findViewById<MdRefreshLayout>(R.id.search_refresh_view)?.finishLoadMore()
                    requireView().findViewById<MdRefreshLayout>(R.id.search_refresh_view)?.setEnableLoadMore(true)
                    setResultData(it)
                },
                {
                    progressBar?.visibility = View.GONE
                    searchList?.visibility = View.VISIBLE
                    requireView().findViewById<MdRefreshLayout>(R.id.search_refresh_view)?.finishLoadMore()
                    // On failure with rows already shown, the list is kept and only the loading
                    // state ends; the no-network view appears only when the list is empty.
                    if (adapter?.data?.size ?: 0 == 0) {
                        mEmptyView?.showNoNetwork()
                        mEmptyView?.apply {
                            adapter?.setEmptyView(this)
                        }
                        requireView().findViewById<MdRefreshLayout>(R.id.search_refresh_view)?.setEnableLoadMore(false)
                    }
                }
            )
        } catch (e: Exception) {

        }
    }

    /**
     * Acts only when headers.code is 0; any other reply changes nothing. Empty results show the
     * empty view, turn off load-more and leave size as it was.
     */
    private fun setResultData(response: JdResponse?) {
        if (response?.headers != null && response?.headers?.code == 0) {
            if (response.results.isNullOrEmpty()) {
                mEmptyView?.showEmpty()
                mEmptyView?.apply {
                    adapter?.setEmptyView(this)
                }
                requireView().findViewById<MdRefreshLayout>(R.id.search_refresh_view)?.setEnableLoadMore(false)
                return
            }
            if (mLoadMore) {
                adapter?.addData(ConvertDataUtils.convertJdMusicData(response.results))
            } else {
                adapter?.setNewData(ConvertDataUtils.convertJdMusicData(response.results))
            }
            // Raised only after rows were added. For example, a load-more at size 40 that returns
            // 20 songs appends them and sets size to 60.
            size += 20
        }
    }

    /**
     * Searches again right away when the fragment is visible; otherwise it calls
     * setForceLoad(true) instead.
     */
    fun refreshData() {
        if (isFragmentVisible) {
            initData()
        } else {
            setForceLoad(true)
        }
    }

    /**
     * Disposing the request keeps its callbacks from running after destruction, where requireView
     * would throw.
     */
    override fun onDestroy() {
        disposable?.dispose()
        cancelMenuDialog()
        super.onDestroy()
    }

    /**
     * Empties the adapter's list in place and returns paging to the first page, so the next fresh
     * search starts again at offset 0.
     */
    fun clearData() {
        if (adapter != null) {
            adapter?.data?.clear()
            adapter?.notifyDataSetChanged()
        }
        size = 20
    }
}
