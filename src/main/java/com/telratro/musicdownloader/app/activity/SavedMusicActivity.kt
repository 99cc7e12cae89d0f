/*
 * Screen that hosts the download_fragment declared in its layout, under a toolbar titled with
 * tab_dd. The toolbar's navigation click goes through onBackPressed.
 */
package com.telratro.musicdownloader.app.activity

import android.os.Bundle
import com.telratro.musicdownloader.R
import com.telratro.musicdownloader.app.base.BaseActivity
import com.telratro.musicdownloader.util.StatusBarUtils
import kotlinx.android.synthetic.main.download_activity.*

class SavedMusicActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before download_toolbar is touched, because the synthetic
        // property looks the view up in the inflated content.
        setContentView(R.layout.download_activity)
        supportFragmentManager.findFragmentById(R.id.download_fragment)
        StatusBarUtils.setColor(this, R.drawable.main_bg, true)
        download_toolbar.setBackgroundResource(R.drawable.ic_home_bg)
        setSupportActionBar(download_toolbar)
        supportActionBar?.title = getString(R.string.tab_dd)
        download_toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
    }
}
