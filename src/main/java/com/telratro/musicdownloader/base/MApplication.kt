/*
 * Sets up the app process at startup. onCreate stores the application as a static context, then
 * initializes preferences, screen metrics, Flurry analytics, xUtils, notification channels, the
 * music library and the Audience Network SDK, in that order. Notification setup creates two
 * channels, the second through setNotificationChannel. The music library takes its options and
 * image loader from the nested LibraryConfig.
 */
package com.telratro.musicdownloader.base

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.multidex.MultiDexApplication
import com.facebook.ads.AudienceNetworkAds
import com.flurry.android.FlurryAgent
import com.telratro.library.MusicLibrary
import com.telratro.library.MusicLibraryBuilder
import com.telratro.library.MusicLibraryConfig
import com.telratro.library.registry.MusicLibraryRegistry
import com.telratro.musicdownloader.R
import com.telratro.musicdownloader.util.GlideImageLoader
import com.telratro.musicdownloader.util.ScreenUtils
import com.telratro.musicdownloader.util.SpUtils
import org.xutils.x

class MApplication : MultiDexApplication() {

    companion object {
        @SuppressLint("StaticFieldLeak")
        var mdContext: Context? = null
            private set

        /**
         * Read-only alias of mdContext, so callers get the same value, which may be null.
         */
        val appContext: Context? get() = mdContext
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned before the setup steps, so appContext is already set while they run.
        mdContext = this

        // The steps run in this order. If one throws, the steps after it in this block do not run,
        // and the empty catch discards the exception.
        try {
            SpUtils.createInstance(this)
            ScreenUtils.init(this)
            initFlurry()
            initXUtils()
            initNotificationInfo()
            initLibrary()

            AudienceNetworkAds.initialize(this)

        } catch (throwable: Exception) {
        }


    }

    private fun initLibrary() {
        MusicLibrary.init(this, LibraryConfig())
    }

    private fun initNotificationInfo() {
        // NotificationChannel exists only from Android O (API 26), so older versions return
        // without creating any channel.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }
        val id = getString(R.string.notification_channel_id)
        val name = "MD_CHENNEL"
        val description = getString(R.string.notification_channel_description)
        val importance = NotificationManager.IMPORTANCE_LOW
        val channel = NotificationChannel(id, name, importance)
        channel.description = description
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)

        // Registers the separate app-update channel at the same low importance as the main
        // channel.
        setNotificationChannel(NotificationManager.IMPORTANCE_LOW)
    }

    /**
     * Builds the app-update channel with the importance passed in. Its id, name and description
     * come from string resources.
     */
    private fun setNotificationChannel(newApkImportance: Int) {
        val newApkId = getString(R.string.app_update_notification_channel_id)
        val newApkName = getString(R.string.app_update_notification_channel_name)
        val newApkDescription = getString(R.string.app_update_notification_channel_description)
        val newApkChannel = NotificationChannel(newApkId, newApkName, newApkImportance)
        newApkChannel.description = newApkDescription
        val newApkNotificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        newApkNotificationManager.createNotificationChannel(newApkChannel)

    }

    private fun initFlurry() {
        try {
            FlurryAgent.Builder()
                .withLogEnabled(true)
                .build(this, "YOUR_FLURRY_API_KEY")
        } catch (ex: Exception) {
        }
    }

    private fun initXUtils() {
        x.Ext.init(this)
        x.Ext.setDebug(false)
    }

    /**
     * Passed to MusicLibrary.init. Each override calls super first, so the library's default
     * options stay in place and this class only adds to them.
     */
    private class LibraryConfig : MusicLibraryConfig() {
        override fun applyOptions(context: Context, builder: MusicLibraryBuilder) {
            super.applyOptions(context, builder)

            // Turns on the library's playback notification on top of the default options.
            builder.setOpenNotification(true)
        }

        override fun applyStarrySkyRegistry(context: Context, registry: MusicLibraryRegistry) {
            super.applyStarrySkyRegistry(context, registry)
            // Glide loads images for the library through this registered loader.
            registry.registryImageLoader(GlideImageLoader())
        }
    }
}
