/*
 * Screen that hosts the setting_fragment declared in its layout, under a toolbar titled with
 * tab_settings. The toolbar's navigation click goes through onBackPressed.
 */
package com.telratro.musicdownloader.app.activity

import android.os.Bundle
import com.telratro.musicdownloader.R
import com.telratro.musicdownloader.app.base.BaseActivity
import com.telratro.musicdownloader.util.StatusBarUtils
import kotlinx.android.synthetic.main.settings_activity.*

class SettingsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be inflated before settings_toolbar is read, because the synthetic
        // property finds the view in that content.
        setContentView(R.layout.settings_activity)
        supportFragmentManager.findFragmentById(R.id.setting_fragment)
        StatusBarUtils.setColor(this, R.drawable.main_bg, true)
        settings_toolbar.setBackgroundResource(R.drawable.ic_home_bg)
        setSupportActionBar(settings_toolbar)
        supportActionBar?.title = getString(R.string.tab_settings)
        settings_toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
    }
}
