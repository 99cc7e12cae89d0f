/*
 * Base fragment that defers its data loading until the view exists and the fragment is shown.
 * Visibility arrives from setUserVisibleHint or onHiddenChanged, and both route into onVisible,
 * which calls lazyLoad. onCreateView calls lazyLoad too, so whichever of the two events comes last
 * triggers initData. Subclasses supply initViews and initData, and they can request a repeat load
 * with setForceLoad. startPlay opens PlayerActivity only for songs that have a URL.
 */
package com.telratro.musicdownloader.app.base

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.telratro.library.provider.SongInfo
import com.telratro.musicdownloader.R
import com.telratro.musicdownloader.app.activity.PlayerActivity
import com.telratro.musicdownloader.util.ToastUtils

/**
 * base fragment
 */
abstract class BaseFragment : Fragment() {

    protected abstract fun initViews(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View

    protected abstract fun initData()

    /**
     * fragment当前是否可见
     */
    var isFragmentVisible = false
        private set

    /**
     * view已经prepare好
     */
    private var isPrepared = false

    /**
     * 是否是初次加载
     */
    private var isFirstLoad = true

    /**
     * 是否强制加载
     */
    private var forceLoad = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null && arguments!!.size() > 0) {
            initVariables(arguments!!)
        }
    }

    private fun initVariables(bundle: Bundle) {

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Reset on every new view, so a view recreated after onDestroyView loads its data once
        // more.
        isFirstLoad = true
        val rootView = initViews(inflater, container, savedInstanceState)
        isPrepared = true
        lazyLoad()
        return rootView
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (userVisibleHint) {
            onVisible()
        } else {
            onInvisible()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            onVisible()
        } else {
            onInvisible()
        }
    }

    protected fun onVisible() {
        isFragmentVisible = true
        lazyLoad()
    }

    protected fun onInvisible() {
        isFragmentVisible = false
    }

    protected fun lazyLoad() {
        // Loads only when the view is ready, the fragment is visible, and this is either the first
        // load or a forced one. For example, a hint of true before onCreateView finds isPrepared
        // false and returns; onCreateView then calls lazyLoad again and the data loads.
        if (!isPrepared || !isFragmentVisible || (!forceLoad && !isFirstLoad)) {
            return
        }

        // Both flags are cleared before initData, so later visibility changes do not reload unless
        // setForceLoad(true) is called again.
        forceLoad = false
        isFirstLoad = false
        initData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        isPrepared = false
    }

    fun setForceLoad(forceLoad: Boolean) {
        this.forceLoad = forceLoad
    }

    private fun startMusicPlayerActivity(song: SongInfo, from: String) {
        val intent = Intent(activity, PlayerActivity::class.java)
        intent.putExtra("EXTRA_INDEX", song.songId)
        intent.putExtra("source_from", from)
        startActivity(intent)
    }

    // 播放
    protected fun startPlay(item: SongInfo, from: String) {
        if (item.songUrl.isNotBlank()) {
            startMusicPlayerActivity(item, from)
        } else {
            ToastUtils.toastShort(activity?.getString(R.string.not_play))
        }
    }
}
