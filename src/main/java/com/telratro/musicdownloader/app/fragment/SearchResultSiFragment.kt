/*
 * Shows the results of a remote song search in a list and opens a menu dialog for the song a user
 * taps. initViews builds the list and adapter, and initData then reads the keyword from the
 * hosting SearchActivity and passes it to searchMusic. The success consumer fills the adapter,
 * while empty results or errors switch the empty view's state. The dialog's buttons check network
 * state before opening the song's description link, creating DownloadMusicUtils for it, or calling
 * startPlay. mDisposable holds the pending request, which is disposed before each new search and
 * in onDestroy.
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
import com.telratro.musicdownloader.R
import com.telratro.musicdownloader.app.activity.SearchActivity
import com.telratro.musicdownloader.app.adapter.SildiResultAdapter
import com.telratro.musicdownloader.app.base.BaseFragment
import com.telratro.musicdownloader.app.dialog.CommonMenuDialog
import com.telratro.musicdownloader.manager.DataManager
import com.telratro.musicdownloader.util.ActivityUtils
import com.telratro.musicdownloader.util.BtnUtils
import com.telratro.musicdownloader.util.DownloadMusicUtils
import com.telratro.musicdownloader.util.InputUtils
import com.telratro.musicdownloader.util.NetWorkUtils
import com.telratro.musicdownloader.util.SwitchUtils
import com.telratro.musicdownloader.util.ToastUtils

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.net.URLEncoder
import java.util.ArrayList

class SearchResultSiFragment : BaseFragment() {

  private var mProgressBar: ProgressBar? = null
  private var mRecyclerView: RecyclerView? = null
  private var mMenuDialog: CommonMenuDialog? = null
  private var mEmptyView: EmptyView? = null

  private var mAdapter: SildiResultAdapter? = null
  private var mDisposable: Disposable? = null
  /**
   * Set by searchMusic to the loadMore flag of the latest search.
   */
  private var mLoadMore: Boolean = false

  companion object {

    fun newInstance(): SearchResultSiFragment {
      return SearchResultSiFragment()
    }

  }

  override fun initViews(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    val root = inflater.inflate(R.layout.si_fragment, container, false)
    initView(root)
    return root
  }

  private fun initView(view: View?) {
    mProgressBar = view!!.findViewById(R.id.progress_bar)
    mRecyclerView = view!!.findViewById(R.id.si_search_list)
    if (null != mRecyclerView) {
      mRecyclerView!!.layoutManager = LinearLayoutManager(activity)
      mRecyclerView!!.setHasFixedSize(true)
      mRecyclerView!!.overScrollMode = View.OVER_SCROLL_NEVER
    }

    // initAdapter creates mEmptyView as a side effect, so it must run before the null check below
    // or the empty view would never be attached.
    mAdapter = initAdapter()
    if (null != mEmptyView && null != mAdapter) {
      mAdapter!!.setEmptyView(mEmptyView!!)
    }
    mRecyclerView?.adapter = mAdapter
    // DataManager gets only the rows with a non-blank songUrl, but the dialog receives the row at
    // the tapped position in the unfiltered adapter data.
    mAdapter?.setOnItemClickListener { adapter, view, position ->
      val list = adapter.data.filter { (it as SongInfo).songUrl.isNotBlank() }
      DataManager.getInstance()?.setListData("song_info_list", list)
      showOperateDialog(adapter.data[position] as SongInfo)
    }

  }

  override fun initData() {
    // The cast requires this fragment to be hosted by SearchActivity and fails with
    // ClassCastException otherwise.
    searchMusic(false, (activity as SearchActivity).keyword)
  }

  private fun initAdapter(): SildiResultAdapter {
    val mSiAdapter = SildiResultAdapter(null)
    activity?.let {
      mEmptyView = EmptyView(it)
    }

    return mSiAdapter
  }

  private fun showOperateDialog(song: SongInfo) {
    // The apply block clears the old reference on the builder before the new dialog from show() is
    // assigned.
    mMenuDialog = CommonMenuDialog.Builder(requireContext())
      .apply {
        if (mMenuDialog != null) {
          mMenuDialog = null
        }
      }
      .setTitle(song.songName)
      .setCancelable(true)
      .setCanceledOnTouchOutside(true)
      .hideCC(true)
      .setCCListener(object : View.OnClickListener {
        override fun onClick(p0: View) {
          // Returns early when BtnUtils.isClickAllowed() is false.
          if (!BtnUtils.isClickAllowed()) return
          if (!NetWorkUtils.isNetworkAvailable(requireContext())) {
            ToastUtils.toastShort(getString(R.string.str_no_network))
            cancelOperateDialog()
            return
          }

          ActivityUtils.startUrl(activity, song.description)
          cancelOperateDialog()
        }
      })
      .setDownloadListener(object : View.OnClickListener {
        override fun onClick(p0: View) {
          if (!BtnUtils.isClickAllowed()) return
          if (!NetWorkUtils.isNetworkAvailable(requireContext())) {
            ToastUtils.toastShort(getString(R.string.str_no_network))
            cancelOperateDialog()
            return
          }

          DownloadMusicUtils(activity, song)
          cancelOperateDialog()
        }
      })
      .setPlayListener(object : View.OnClickListener {
        override fun onClick(v: View?) {
          if (!BtnUtils.isClickAllowed()) return
          if (!NetWorkUtils.isNetworkAvailable(requireContext())) {
            ToastUtils.toastShort(getString(R.string.str_no_network))
            cancelOperateDialog()
            return
          }

          // Playback needs either the network-play switch on or a Wi-Fi connection; with the
          // switch off on mobile data, it shows a toast and does not play.
          if (!SwitchUtils.isNetWorkPlay() && !NetWorkUtils.isWifiConnected(requireContext())) {
            ToastUtils.toastShort(getString(R.string.str_play_only_wifi))
            cancelOperateDialog()
            return
          }

          startPlay(song, "sildi_page")
          cancelOperateDialog()
        }
      })
      .show()
  }

  fun searchMusic(loadMore: Boolean, keyword: String?) {
    try {
      // A null or empty keyword returns before any view changes, so the current list stays on
      // screen.
      if (TextUtils.isEmpty(keyword)) return

      // Only a fresh search hides the list behind the progress bar; a load-more search leaves the
      // list visible.
      if (!loadMore) {
        mProgressBar?.visibility = View.VISIBLE
        mRecyclerView?.visibility = View.GONE
      }

      (activity as SearchActivity).input?.clearFocus()
      mLoadMore = loadMore
      InputUtils.hideSystemInputMethod(requireContext(), (activity as SearchActivity).input)

      // Disposing the previous request first keeps a slower earlier response from overwriting
      // newer results.
      mDisposable?.dispose()
      mDisposable = NetRequest.getInstance().getSiMp3Data(activity, "https://rilds.com/api/search?query=${URLEncoder.encode(keyword, "UTF-8")}", object : Consumer<java.util.ArrayList<SongInfo>> {
        override fun accept(searchResults: java.util.ArrayList<SongInfo>?) {
          // A null result leaves the adapter as it was but still restores the list's visibility
          // below.
          if (searchResults != null) {
            if (searchResults.isNotEmpty()) {
              // setNewData is called only for a non-empty list; an empty one switches the empty
              // view to its empty state instead.
              mAdapter?.setNewData(searchResults)
            } else {

              //显示emptyView
              mEmptyView?.showEmpty()
              if (null != mEmptyView) {
                mAdapter?.setEmptyView(mEmptyView!!)
              }
            }
          }

          mProgressBar?.visibility = View.GONE
          mRecyclerView?.visibility = View.VISIBLE
        }

      }, object : Consumer<Throwable> {
        // Every failure, of any Throwable type, is shown as the no-network state.
        override fun accept(t: Throwable) {
          mProgressBar?.visibility = View.GONE
          mRecyclerView?.visibility = View.VISIBLE

          mEmptyView?.showNoNetwork()
          if (null != mEmptyView) {
            mAdapter?.setEmptyView(mEmptyView!!)
          }
        }
      })
    } catch (e: Exception) {
    }
  }

  /**
   * When visible, the search runs again at once; otherwise it only calls setForceLoad(true) and
   * starts no search now.
   */
  fun refreshData() {
    if (isFragmentVisible) {
      initData()
    } else {
      setForceLoad(true)
    }
  }

  /**
   * Clears the adapter's backing list in place and notifies, so the list shows no rows.
   */
  fun clearData() {
    if (mAdapter != null) {
      mAdapter?.data?.clear()
      mAdapter!!.notifyDataSetChanged()
    }
  }

  /**
   * Dismisses only a dialog that is still showing.
   */
  private fun cancelOperateDialog() {
    if (null != mMenuDialog && mMenuDialog!!.isShowing) {
      mMenuDialog?.dismiss()
    }
  }

  /**
   * The request is disposed before super.onDestroy so its consumers no longer update this
   * fragment's views.
   */
  override fun onDestroy() {
    mDisposable?.dispose()
    cancelOperateDialog()
    super.onDestroy()
  }

}
