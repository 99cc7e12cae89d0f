/*
 * Starts a system DownloadManager job for a song as soon as an instance is constructed. The user's
 * switches decide which networks are allowed, how the notification behaves and the target folder.
 * The file name is built from the song name, with an audio extension picked from the end of the
 * download URL. Any exception while building or queueing the request shows a failure toast.
 */
package com.telratro.musicdownloader.util;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.telratro.library.provider.SongInfo;
import com.telratro.musicdownloader.R;

import java.io.File;

/**
 * 下载音乐工具类
 */
public class DownloadMusicUtils {

    private Context mContext;
    private SongInfo songInfo;

    private DownloadManager downloadManager;
    /**
     * Holds the id returned by enqueue; it stays 0 if the system service was unavailable or an
     * exception happened first.
     */
    private long downloadId; // 下载任务id

    public DownloadMusicUtils(Context context, SongInfo songInfo) {
        this.mContext = context;
        this.songInfo = songInfo;
        // Construction starts the download; no separate call is needed.
        downloadMusic(songInfo);
    }

    /**
     * 下载音乐
     */
    private void downloadMusic(SongInfo songInfo) {
        try {
            ToastUtils.toastShort(mContext.getString(R.string.toast_start_download));
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(songInfo.getDownloadUrl()));
            // Mobile data is allowed only when the setting is on; otherwise the job waits for
            // Wi-Fi and the user is told so.
            if (SwitchUtils.isNetWorkDownload()) {
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            } else {
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                ToastUtils.toastShort(mContext.getString(R.string.str_download_only_wifi));
            }
            request.setAllowedOverRoaming(false);//漫游网络是否可以下载
            if (SwitchUtils.isShowDownloadNoti()) {
                // VISIBLE shows the notification only while the download runs.
                // VISIBLE_NOTIFY_COMPLETED keeps it after the download finishes.
                if (SwitchUtils.isCleanNotiAfterDownload()) {
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                } else {
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                }
            } else {
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
            }

            request.setTitle(songInfo.getSongName());
            request.setDescription(mContext.getString(R.string.str_downloading));

            request.setVisibleInDownloadsUi(true);
            request.allowScanningByMediaScanner();

            // The folder is created first so the destination file can be written.
            File destDir = new File(SwitchUtils.getDownloadPath());
            if (!destDir.exists()){
                destDir.mkdirs();
            }

            // The URL decides the extension. For example, ".../ogg1/" with the name "Song" gives
            // "Song.ogg".
            request.setDestinationUri(Uri.fromFile(new File(SwitchUtils.getDownloadPath(), getFileNameWithEnd(songInfo.getDownloadUrl(), songInfo.getSongName()))));
            if (downloadManager == null) {
                downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
            }

            if (downloadManager != null) {
                downloadId = downloadManager.enqueue(request);
            }
        } catch (Exception e) {
            ToastUtils.toastShort(mContext.getString(R.string.download_fail));
        }
    }

    /**
     * Matching is case-insensitive and expects a trailing slash. Any other non-empty URL falls
     * back to ".mp3", and an empty URL returns the name with no extension.
     */
    private String getFileNameWithEnd(String url, String name) {
        name = toFileName(name);
        if (!TextUtils.isEmpty(url)) {
            if (url.toLowerCase().endsWith("mp3/") || url.toLowerCase().endsWith("mp31/")
                    || url.toLowerCase().endsWith("mp32/")) {
                return name+ ".mp3";
            }else if (url.toLowerCase().endsWith("ogg/") || url.toLowerCase().endsWith("ogg1/")
                    || url.toLowerCase().endsWith("ogg2/")) {
                return name+ ".ogg";
            }else if (url.toLowerCase().endsWith("flac/")) {
                return name+ ".flac";
            }
            return name+ ".mp3";
        }
        return name;
    }

    /**
     * Replaces path separators so the name cannot point into another folder. "." and ".." become
     * "_" and "__". A null name stays null, which the caller's concatenation turns into
     * "null.mp3".
     */
    private static String toFileName(String name) {
        if (name == null) {
            return null;
        }
        String fileName = name.replace('/', '_').replace('\\', '_');
        if (".".equals(fileName) || "..".equals(fileName)) {
            fileName = fileName.replace('.', '_');
        }
        return fileName;
    }

}
