/*
 * Base activity that registers every subclass instance with ActivityManager on creation, hands it
 * to the same manager's finishActivity on destruction, and tints the status bar.
 */
package com.telratro.musicdownloader.app.base

import android.os.Build
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.telratro.musicdownloader.R
import com.telratro.musicdownloader.manager.ActivityManager
import com.telratro.musicdownloader.util.StatusBarUtils

/**
 * base activity
 */
open class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 添加到堆栈中，以管理
        ActivityManager.getAppManager().addActivity(this)

        // From API 23 the bar is set to white via setStatusColor, while older devices get
        // main_green through setColor instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 设置状态栏颜色
            StatusBarUtils.setStatusColor(this, false, true, R.color.white)
        } else {
            StatusBarUtils.setColor(this, R.color.main_green, false)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityManager.getAppManager().finishActivity(this)
    }
}
