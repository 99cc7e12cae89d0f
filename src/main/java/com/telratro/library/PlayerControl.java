/*
 * Plays SongInfo items from an internal list through one reused MediaPlayer and reports each
 * change as a PlaybackStage on a LiveData. play resets the player and calls prepareAsync. The
 * MediaPlayer callbacks then set the prepared flag and post START, COMPLETION or ERROR, and most
 * controls do nothing until prepared is true. post also shows a notification on START when
 * enabled, loading the cover through the ImageLoaderStrategy when the song has no bitmap.
 */
package com.telratro.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.telratro.library.common.PlaybackStage;
import com.telratro.library.imageloader.ImageLoaderCallBack;
import com.telratro.library.imageloader.ImageLoaderStrategy;
import com.telratro.library.provider.SongInfo;
import com.telratro.musicdownloader.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放控制, MediaPlayer 播放, 状态经 LiveData 发出
 */
public class PlayerControl implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {
    /**
     * A fixed id, so each song's notification replaces the previous one.
     */
    private static final int NOTIFICATION_ID = 1001;

    private final Context context;
    private final boolean openNotification;
    private final ImageLoaderStrategy imageLoader;
    /**
     * Starts at NONE so getValue is never null, which the ERROR check in playMusicById relies on.
     */
    private final MutableLiveData<PlaybackStage> playbackState =
            new MutableLiveData<>(new PlaybackStage("NONE", null, null));
    private final List<SongInfo> playList = new ArrayList<>();
    private MediaPlayer player;
    private SongInfo nowPlaying;
    private boolean prepared;
    private int bufferedPercent;

    PlayerControl(Context context, boolean openNotification, ImageLoaderStrategy imageLoader) {
        this.context = context;
        this.openNotification = openNotification;
        this.imageLoader = imageLoader;
    }

    public LiveData<PlaybackStage> playbackState() {
        return playbackState;
    }

    /**
     * Copies the items, so later changes to the caller's list do not reach the player.
     */
    public void updatePlayList(List<SongInfo> list) {
        playList.clear();
        playList.addAll(list);
    }

    public void playMusicById(String songId) {
        // 当前歌曲: 暂停或播完则继续, 缓冲或播放中不重来, 出错则重播
        if (nowPlaying != null && nowPlaying.getSongId().equals(songId)
                && !"ERROR".equals(playbackState.getValue().getStage())) {
            // prepared is false while buffering, so a repeated request then does nothing.
            if (prepared && !player.isPlaying()) {
                player.start();
                post("START", null);
            }
            return;
        }
        // An id that is not in the list is ignored.
        int index = indexOf(songId);
        if (index >= 0) {
            play(playList.get(index));
        }
    }

    public void pauseMusic() {
        if (prepared) {
            player.pause();
            post("PAUSE", null);
        }
    }

    public void skipToNext() {
        skip(1);
    }

    public void skipToPrevious() {
        skip(-1);
    }

    public void seekTo(int position) {
        if (prepared) {
            player.seekTo(position);
        }
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public boolean isIdle() {
        return nowPlaying == null;
    }

    public long getPlayingPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    /**
     * Derived from the last buffering percent, e.g. a 240000 ms track at 25% gives 60000; it is 0
     * before prepare, because getDuration then returns 0.
     */
    public long getBufferedPosition() {
        return getDuration() * bufferedPercent / 100;
    }

    public String getNowPlayingSongId() {
        return nowPlaying.getSongId();
    }

    public SongInfo getNowPlayingSongInfo() {
        return nowPlaying;
    }

    public void clearPlayerEventListener() {
        // 状态只经 LiveData 按生命周期分发, 无其他监听
    }

    private int indexOf(String songId) {
        for (int i = 0; i < playList.size(); i++) {
            if (playList.get(i).getSongId().equals(songId)) {
                return i;
            }
        }
        return -1;
    }

    private void skip(int step) {
        if (nowPlaying == null) {
            return;
        }
        int size = playList.size();
        // Adding size before the modulo wraps both ways: with 5 songs, index 4 plus 1 gives 0 and
        // index 0 minus 1 gives 4. A current song missing from the list has index -1, so next
        // plays item 0.
        play(playList.get((indexOf(nowPlaying.getSongId()) + step + size) % size));
    }

    private void play(SongInfo song) {
        nowPlaying = song;
        prepared = false;
        bufferedPercent = 0;
        // The MediaPlayer is created on first use with this as every listener, and afterwards
        // reset to the idle state, where setDataSource is allowed.
        if (player == null) {
            player = new MediaPlayer();
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.setOnBufferingUpdateListener(this);
        } else {
            player.reset();
        }
        try {
            player.setDataSource(song.getSongUrl());
            player.prepareAsync();
            // BUFFERING is posted right after prepareAsync, and onPrepared later moves to START;
            // if setDataSource or prepareAsync throws, ERROR is posted with the exception message.
            post("BUFFERING", null);
        } catch (Exception e) {
            post("ERROR", e.getMessage());
        }
    }

    private void post(String stage, String errorMessage) {
        // LiveData.setValue must run on the main thread, so every caller of post must as well.
        playbackState.setValue(new PlaybackStage(stage, nowPlaying, errorMessage));
        if (openNotification && "START".equals(stage)) {
            showNotification(nowPlaying);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        mp.start();
        post("START", null);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Completion only reports the stage; it does not advance to the next song.
        post("COMPLETION", null);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        prepared = false;
        post("ERROR", "MediaPlayer error (" + what + ", " + extra + ")");
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        bufferedPercent = percent;
    }

    private void showNotification(final SongInfo song) {
        notifySong(song, song.getAlbumIcon());
        // The notification goes out at once with the local icon, possibly null; a cover URL is
        // fetched only when no local icon exists.
        if (song.getAlbumIcon() == null && !song.getSongCover().isEmpty()) {
            imageLoader.loadImage(context, song.getSongCover(), new ImageLoaderCallBack() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    // The identity check drops a bitmap that arrives after another song has
                    // started.
                    if (song == nowPlaying) {
                        notifySong(song, bitmap);
                    }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                }
            });
        }
    }

    private void notifySong(SongInfo song, Bitmap cover) {
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID,
                new NotificationCompat.Builder(context, context.getString(R.string.notification_channel_id))
                        .setSmallIcon(R.drawable.default_art)
                        .setContentTitle(song.getSongName())
                        .setContentText(song.getArtist())
                        .setLargeIcon(cover)
                        .build());
    }
}
