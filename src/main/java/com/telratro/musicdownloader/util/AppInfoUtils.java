/*
 * Static helpers that act through intents and system services: opening a package's store page,
 * sharing the store link or a song, setting the default ringtone, and reading the version and
 * install state. Sharing a song and setting the ringtone both start by turning a file path into a
 * MediaStore audio content Uri through getMediaUri. Both do nothing when no row matches the path.
 */
package com.telratro.musicdownloader.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;

public class AppInfoUtils {

    private static final String PLAY_URL = "https://play.google.com/store/apps/details?id=";

    /**
     * True on Android 10 (API 29, Q) and later.
     */
    public static boolean isSdk29() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean checkAppInstalled(Context context, String pkgName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that isn't installed, and
            // that maps to false. Flag 0 asks for no extra package details.
            context.getPackageManager().getPackageInfo(pkgName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void jumpToMarket(Activity activity) {
        jumpToMarket(activity, activity.getPackageName());
    }

    /**
     * 跳转应用商店，没有商店时打开网页
     */
    public static void jumpToMarket(Activity activity, String pkgName) {
        try {
            // When no app handles market: links, startActivity throws ActivityNotFoundException,
            // and the catch opens the web store page for the same package instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PLAY_URL + pkgName)));
        }
    }

    public static void shareApp(Activity activity, String pkgName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, PLAY_URL + pkgName);
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * 分享歌曲，使用 MediaStore 的 content Uri
     */
    public static void shareMusicSongs(Activity activity, String path) {
        Uri uri = getMediaUri(activity, path);
        // A path that isn't in MediaStore shares nothing.
        if (uri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the app picked in the chooser read the content Uri it receives.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * 设为默认铃声，无修改系统设置权限时先打开授权页面
     */
    public static void doSetRingtone(Activity activity, String path) {
        // From API 23 on, writing system settings needs a user grant. Without it, the method only
        // opens the grant page for this package and leaves the ringtone unchanged, so the caller
        // has to call again after the grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(activity)) {
            activity.startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + activity.getPackageName())));
            return;
        }
        Uri uri = getMediaUri(activity, path);
        // A path unknown to MediaStore leaves the ringtone as it was.
        if (uri != null) {
            RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, uri);
        }
    }

    public static String getVersionName(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns an empty string if the package's own info can't be read.
            return "";
        }
    }

    // 由文件路径查 MediaStore 的 Uri
    static Uri getMediaUri(Context context, String path) {
        // Looks up the _ID of the audio row whose DATA column equals the path exactly.
        Uri base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(base, new String[]{MediaStore.Audio.Media._ID},
                MediaStore.Audio.Media.DATA + "=?", new String[]{path}, null);
        // A null cursor is handled as no match.
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? ContentUris.withAppendedId(base,
                    cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID))) : null;
        } finally {
            // Closing in finally releases the cursor on the found path, the not-found path and the
            // throwing path.
            cursor.close();
        }
    }
}
