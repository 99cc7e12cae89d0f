/*
 * Shows the privacy.html page bundled in the app's assets inside a WebView, under a toolbar with
 * an up arrow that goes back. onCreate sets the layout before setToolBar and initViews, because
 * both read views through synthetic properties that resolve against the inflated content.
 */
package com.telratro.musicdownloader.app.activity

import android.os.Bundle
import com.telratro.musicdownloader.R
import com.telratro.musicdownloader.app.base.BaseActivity
import com.telratro.musicdownloader.util.StatusBarUtils
import kotlinx.android.synthetic.main.privacy_activity.*

class PrivacyActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.privacy_activity)
        setToolBar()
        initViews()
    }

    private fun setToolBar() {
        StatusBarUtils.setColor(this, R.drawable.main_bg, true)
        privacy_toolbar.setBackgroundResource(R.drawable.ic_home_bg)
        setSupportActionBar(privacy_toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.privacy_policy)
        // The up arrow is handled here by going through onBackPressed, so it behaves the same as
        // the back key.
        privacy_toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
    }

    private fun initViews() {
        privacy_webview.loadUrl("file:////android_asset/privacy.html")
    }
}
