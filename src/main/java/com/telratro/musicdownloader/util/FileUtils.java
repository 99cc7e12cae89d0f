/*
 * Reads audio duration and deletes local music. The file and its MediaStore entry are removed
 * together, inside an Rx Observable whose results reach the caller's consumers. Failures mostly
 * come back as 0 or false rather than as exceptions.
 */
package com.telratro.musicdownloader.util;

import android.content.ContentResolver;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;

import com.telratro.library.provider.SongInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;

public class FileUtils {

    /**
     * 获取音频文件的时长
     * @param mFileName 音频文件名
     */
    public static long getAudioFileDuration(String mFileName) {
        if (mFileName == null || mFileName.isEmpty()) {
            return 0;
        }

        long duration = 0;

        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(mFileName);
            mediaPlayer.prepare();

            duration = mediaPlayer.getDuration();
        } catch (Exception e) {

        }

        mediaPlayer.stop();
        mediaPlayer.reset();
        mediaPlayer.release();

        return duration;
    }

    // 去掉后缀名
    public static String getNameWithoutSuffix(String fileName) {
        // Cuts at the last dot, so "a.b.mp3" gives "a.b". A name without a dot throws
        // StringIndexOutOfBoundsException.
        return fileName.substring(0, fileName.lastIndexOf("."));
    }

    // 删除文件
    public static boolean deleteFile(String path) {
        File file = new File(path);
        try {
            // Only an existing regular file is deleted; a directory, a missing path or an
            // exception gives false.
            if (file.exists() && file.isFile()) {
                return file.delete();
            }
        } catch (Exception e) {

        }
        return false;
    }

    // 删除本地音乐
    public static boolean deleteMusicFromDb(Context context, String path) {
        ContentResolver resolver = context.getContentResolver();
        // 按条目 Uri 删除（MediaStore 不一定支持对整个集合按 _data 条件删除）
        Uri uri = AppInfoUtils.getMediaUri(context, path);
        // A null media URI counts as zero rows deleted, so the result is false.
        int n = uri == null ? 0 : resolver.delete(uri, null, null);
        return n > 0;
    }

    ///////////////////////////////////////////////////////////////////////////
    // rx onSingleDelete
    ///////////////////////////////////////////////////////////////////////////
    public static Disposable deleteSingle(FragmentActivity context, SongInfo songInfo, Consumer<Boolean> onNext, Consumer<Throwable> onError) {
        // The song URL is used as a local path. The MediaStore entry is removed only after the
        // file itself is deleted, and a failed file delete emits false without touching
        // MediaStore. The returned Disposable lets the caller cancel the subscription.
        return Observable.create((ObservableOnSubscribe<Boolean>) emit -> {
            if (!emit.isDisposed()) {
                if (deleteFile(songInfo.getSongUrl())) {
                    boolean isDeleted = deleteMusicFromDb(context, songInfo.getSongUrl());
                    emit.onNext(isDeleted);
                } else {
                    emit.onNext(false);
                }
                emit.onComplete();
            }
        }).compose(RxTransformerUtils.observable2Main())
                .subscribe(onNext, onError);
    }

}
