/*
 * Search screen in which an IME search, done or send action starts a search in three result
 * fragments shown as pager tabs. The action goes ahead only when the network is available and the
 * trimmed keyword is not empty. It then reveals the tab strip and pager and calls clearData and
 * then refreshData on each fragment. The query is not handed to the fragments; the activity
 * exposes it through the public keyword and input properties instead.
 */
package com.telratro.musicdownloader.app.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.flyco.tablayout.listener.OnTabSelectListener
import com.telratro.musicdownloader.R
import com.telratro.musicdownloader.app.base.BaseActivity
import com.telratro.musicdownloader.app.fragment.SearchMp3Fragment
import com.telratro.musicdownloader.app.fragment.SearchResultJdFragment
import com.telratro.musicdownloader.app.fragment.SearchResultSiFragment
import com.telratro.musicdownloader.util.InputUtils
import com.telratro.musicdownloader.util.NetWorkUtils
import com.telratro.musicdownloader.util.StatusBarUtils
import com.telratro.musicdownloader.util.ToastUtils
import kotlinx.android.synthetic.main.search_activity.*

class SearchActivity : BaseActivity() {
    // initFragments fills each of these three fields once, either with the instance the
    // FragmentManager restored or with a new one. The fragments getter relies on all three being
    // non-null.
    private var jamendoFragment: SearchResultJdFragment? = null
    private var mp3Fragment: SearchMp3Fragment? = null
    private var siFragment: SearchResultSiFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getIntentData reads only the launching intent and no views, so it can run before
        // setContentView.
        getIntentData()
        setContentView(R.layout.search_activity)
        initViews()
    }

    override fun onResume() {
        super.onResume()
        // Focus returns to the search field every time the screen resumes, not only on first
        // creation.
        search_input.requestFocus();
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Later getIntent calls now see the newest intent. getIntentData runs only from onCreate,
        // so extraKeyword is not refreshed here.
        setIntent(intent)
    }

    // Read fresh on each access. An input of only spaces trims to "", and the editor listener
    // rejects that as empty.
    val keyword: String get() = search_input.text.toString().trim();

    // Starts as "" but becomes null when the intent has no search_key_word extra, because
    // getStringExtra returns null for a missing key.
    private var extraKeyword: String? = ""

    private fun getIntentData() {
        extraKeyword = intent?.getStringExtra("search_key_word")
    }

    private fun initViews() {
        StatusBarUtils.setStatusColor(this, false, false, R.color.main_start_color)
        search_toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.main_start_color))
        setSupportActionBar(search_toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        search_toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        // Runs after the toolbar setup and before initData, so the fragment fields are set before
        // any editor action can reach them.
        initFragments()
        initData()
    }

    private fun initData(){
        initInputListener()
    }

    // Filled in initFragments and indexed by getPageTitle. Their order must match the fragments
    // list: mp3, si, jamendo.
    private var titles: Array<String>? = null
    private fun initFragments(){
        // 重建后 pager 用恢复的 fragment, 不取新的
        val restored = supportFragmentManager.fragments
        // FragmentPagerAdapter finds pages it already attached by tag and calls getItem only for
        // missing ones. The fields must point at those same instances, or the editor listener
        // would refresh copies that are never shown.
        mp3Fragment = restored.filterIsInstance<SearchMp3Fragment>().firstOrNull() ?: SearchMp3Fragment.newInstance()
        siFragment = restored.filterIsInstance<SearchResultSiFragment>().firstOrNull() ?: SearchResultSiFragment.newInstance()
        jamendoFragment = restored.filterIsInstance<SearchResultJdFragment>().firstOrNull() ?: SearchResultJdFragment.newInstance()
        titles = arrayOf(
            getString(R.string.search_tab_one),
            getString(R.string.search_tab_two),
            getString(R.string.search_tab_three)
        )
        // With 3 titles the limit is 3, which keeps all three pages alive. The fallback of 3
        // applies only if titles were null.
        search_view_pager.offscreenPageLimit = titles?.size ?: 3
        search_view_pager.adapter = SearchPagerAdapter(supportFragmentManager)
        // The adapter is attached before setViewPager, which builds its tabs from the pager's
        // adapter and page titles.
        search_tab_layout.setViewPager(search_view_pager)
        // A tab click moves the pager to that page. Reselecting a tab does nothing.
        search_tab_layout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                search_view_pager.currentItem = position
            }

            override fun onTabReselect(position: Int) {
            }
        })
        search_view_pager.currentItem = 0
    }

    // Builds a new list on every access. Its order defines pages 0 to 2, and !! throws if it is
    // read before initFragments.
    private val fragments: ArrayList<Fragment>
        get() {
            val fragments = ArrayList<Fragment>()
            fragments.add(mp3Fragment!!);
            fragments.add(siFragment!!)
            fragments.add(jamendoFragment!!)
            return fragments
        }

    private inner class SearchPagerAdapter(fm: FragmentManager):FragmentPagerAdapter(fm){
        /**
         * Goes through the fragments getter each time, so the count is 3 whenever the fields are
         * set.
         */
        override fun getCount(): Int = fragments.size

        /**
         * The position indexes titles directly; initFragments fills titles before the adapter is
         * attached.
         */
        override fun getPageTitle(position: Int): CharSequence? = titles!![position]

        override fun getItem(position: Int): Fragment  = fragments[position]

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
       when(item.itemId){
           android.R.id.home -> finish()
       }
        return super.onOptionsItemSelected(item)
    }

    // Gives access to the search field view itself, while keyword gives only its trimmed text.
    val input: EditText get() {
        return search_input
    }

    private fun initInputListener() {
        search_input.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Other IME actions fall through and only return false.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_ACTION_SEND
                ) {
                    // The network is checked before the keyword. For example, offline with an
                    // empty field shows the no-network toast, not the empty-keyword one.
                    if (NetWorkUtils.isNetworkAvailable(this@SearchActivity)) {
                        if (!TextUtils.isEmpty(keyword)) {
                            showTab()
                            // Each fragment is cleared and then refreshed, in the order jamendo,
                            // si, mp3. The ?. skips any field that is still null.
                            jamendoFragment?.clearData()
                            jamendoFragment?.refreshData()
                            siFragment?.clearData()
                            siFragment?.refreshData()
                            mp3Fragment?.clearData()
                            mp3Fragment?.refreshData()
                        } else {
                            ToastUtils.toastShort(getString(R.string.search_not_empty_tip))
                        }
                    }else{
                        ToastUtils.toastShort(getString(R.string.str_no_network))
                    }
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // for it still runs.
                return false
            }
        })
    }

    private fun showTab(){
        // Makes the tab strip and pager visible; nothing in this class hides them again.
        search_tab_layout.visibility = View.VISIBLE
        search_view_pager.visibility = View.VISIBLE
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The keyboard is hidden after the superclass has handled back.
        InputUtils.hideSystemInputMethod(this, search_input)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key is sent through onBackPressed and consumed, so hardware back also hides the
        // keyboard. Other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
