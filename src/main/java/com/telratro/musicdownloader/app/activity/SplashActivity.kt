/*
 * Launch screen that waits one second and then checks for WRITE_EXTERNAL_STORAGE before opening
 * MainActivity and finishing itself. The permission flow runs through EasyPermissions. The system
 * result is forwarded to it, and it calls back onPermissionsGranted or onPermissionsDenied. A
 * permanent denial opens the app settings dialog under request code 1003, and onActivityResult
 * handles the return from it. Without the permission, the splash finishes instead of continuing.
 */
package com.telratro.musicdownloader.app.activity

import android.Manifest
import android.content.Intent
import android.os.Bundle
import com.telratro.musicdownloader.R
import com.telratro.musicdownloader.app.base.BaseActivity
import com.telratro.musicdownloader.util.LifecycleHandler
import com.telratro.musicdownloader.util.StatusBarUtils
import org.jetbrains.anko.startActivity
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

class SplashActivity : BaseActivity(), EasyPermissions.PermissionCallbacks {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash_activity)
        StatusBarUtils.transitionStatusBar(this)
        // Posts checkPermission through LifecycleHandler.attach(this) to run after 1000 ms, so the
        // splash stays visible for one second first.
        LifecycleHandler.attach(this).postDelayed({
            checkPermission()
        }, 1000)
    }

    private fun checkPermission() {
        if (!EasyPermissions.hasPermissions(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            // 123 is the request code EasyPermissions passes back to the granted and denied
            // callbacks, although neither callback checks it. The rationale string is shown when
            // the system asks for one.
            EasyPermissions.requestPermissions(
                this, getString(R.string.permission_request),
                123, Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        } else {
            enterMainActivity()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the system result to EasyPermissions, which dispatches it to onPermissionsGranted
        // or onPermissionsDenied below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        enterMainActivity()
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        // Re-checks the permission directly, so nothing happens if it is already held. A permanent
        // denial ("don't ask again") leads to the settings dialog, and a plain denial closes the
        // splash.
        if (!EasyPermissions.hasPermissions(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                showPermissionsSettingDialog()
            } else {
                finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // returning from the app settings screen
            1003 -> {
                if (EasyPermissions.hasPermissions(
                        this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                ) {
                    enterMainActivity()
                } else {
                    finish()
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun showPermissionsSettingDialog() {
        AppSettingsDialog.Builder(this).setRequestCode(1003).build().show()
    }

    private fun enterMainActivity() {
        // Finishing removes the splash from the back stack, so pressing back in MainActivity does
        // not return here.
        startActivity<MainActivity>()
        finish()
    }
}
