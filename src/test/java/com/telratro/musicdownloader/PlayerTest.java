/*
 * Exercises the player screen against Robolectric's ShadowMediaPlayer. setUp stores three songs
 * under song_info_list in DataManager and registers media info for each song URL, so preparing
 * succeeds with lengths of 214, 215 and 216 seconds. open() then starts PlayerActivity with a song
 * id and a source tag. Playback is read through MusicLibrary.with(), and state from one open()
 * carries into the next, which fromMiniPlayerKeepsPlayback relies on. Time moves only when the
 * main looper is idled, which is why idle() follows opens and clicks.
 */
package com.telratro.musicdownloader;

import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.telratro.library.MusicLibrary;
import com.telratro.library.PlayerControl;
import com.telratro.library.provider.SongInfo;
import com.telratro.library.widget.RotateCoverView;
import com.telratro.musicdownloader.app.activity.PlayerActivity;
import com.telratro.musicdownloader.manager.DataManager;
import com.telratro.musicdownloader.util.TimeFormatUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same SongInfo objects reach the player, as the assertSame in newIntentPlaysNewSelection
     * checks, so tests change entries in place (URLs) and the player sees the change.
     */
    private final List<SongInfo> list = new ArrayList<>();
    /**
     * Kept so newIntentPlaysNewSelection can deliver a second intent to the same activity.
     */
    private ActivityController<PlayerActivity> controller;
    private PlayerActivity player;

    @Before
    public void setUp() throws Exception {
        TestHost.fresh();
        String[] names = {"Summer Love", "Midnight Train", "Paper Boats"};
        for (int i = 0; i < 3; i++) {
            SongInfo s = new SongInfo();
            s.setSongId("id" + i);
            s.setSongName(names[i]);
            s.setAlbumArtist("Lena Marlowe");
            s.setSongUrl("https://prod-1.storage.jamendo.com/?trackid=" + i + "&format=mp31");
            s.setDownloadUrl("https://prod-1.storage.jamendo.com/download/track/" + i + "/mp32/");
            // Without registered media info ShadowMediaPlayer cannot prepare a URL. Each song
            // lasts 214000 + i * 1000 ms, and the 300 is the preparation delay in ms.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(s.getSongUrl()), new ShadowMediaPlayer.MediaInfo(214000 + i * 1000, 300));
            list.add(s);
        }
        DataManager.getInstance().setListData("song_info_list", list);
    }

    /**
     * Each call builds and fully sets up a new PlayerActivity and replaces controller and player,
     * so helpers always act on the latest screen.
     */
    private void open(String id, String from) {
        Intent intent = new Intent(app, PlayerActivity.class).putExtra("EXTRA_INDEX", id).putExtra("source_from", from);
        controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        player = controller.get();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The 400 ms idle covers the 300 ms preparation delay, so a click that changes songs has
     * settled before the asserts run.
     */
    private void click(int id) throws Exception {
        TestHost.guards();
        view(id).performClick();
        idle(400);
    }

    private View view(int id) {
        return player.findViewById(id);
    }

    private boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    private static PlayerControl lib() {
        return MusicLibrary.with();
    }

    // the chosen song plays; buffering, play/pause, seek, times, next/previous with wrap, download
    @Test
    public void playsChosenSongWithControls() throws Exception {
        open("id1", "search_page");
        // Right after setup the song is still preparing within its 300 ms delay, so the spinner
        // shows and the play button is hidden.
        assertTrue(shown(R.id.loading_play));
        assertFalse(shown(R.id.iv_play));
        idle(1000);
        assertEquals("Midnight Train", text(R.id.tv_play_title));
        assertEquals("Lena Marlowe", text(R.id.tv_play_artist));
        assertTrue(shown(R.id.iv_play));
        assertTrue(lib().isPlaying());
        SeekBar bar = (SeekBar) view(R.id.sb_progress);
        int before = bar.getProgress();
        idle(2000);
        // Two seconds of looper time must move the bar by at least 1000 ms, which shows that
        // playback keeps feeding progress.
        assertTrue(bar.getProgress() >= before + 1000);
        assertEquals(TimeFormatUtils.convertMusicTime(bar.getProgress()), text(R.id.tv_current_time));
        // Song id1 lasts 214000 + 1000 = 215000 ms, which is 3 min 35 s.
        assertEquals("03:35", text(R.id.tv_total_time));
        click(R.id.iv_play);
        assertFalse(lib().isPlaying());
        // ic_play_play names ic_media_play: Robolectric's drawable cache reports one or the other, by which screen loaded it first
        int icon = shadowOf(((ImageView) view(R.id.iv_play)).getDrawable()).getCreatedFromResId();
        assertTrue(icon == R.drawable.ic_play_play || icon == android.R.drawable.ic_media_play);
        // A tap at the bar's middle. With the 215000 ms length it should land near 107500; the
        // 2000 ms margin allows for the bar's padding.
        float x = bar.getWidth() / 2f, y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
        // Releasing the touch seeks the player to the bar's progress, so both read the same value
        // while paused.
        assertEquals(bar.getProgress(), lib().getPlayingPosition());
        assertTrue(Math.abs(bar.getProgress() - 107500) < 2000);
        assertEquals(TimeFormatUtils.convertMusicTime(bar.getProgress()), text(R.id.tv_current_time));
        click(R.id.iv_play);
        assertTrue(lib().isPlaying());
        // Next from the last song wraps to the first, and previous from the first wraps back to
        // the last.
        click(R.id.iv_next);
        assertEquals("Paper Boats", text(R.id.tv_play_title));
        click(R.id.iv_next);
        assertEquals("Summer Love", text(R.id.tv_play_title));
        click(R.id.iv_prev);
        assertEquals("Paper Boats", text(R.id.tv_play_title));
        click(R.id.iv_download);
        DownloadManager dm = (DownloadManager) app.getSystemService(Application.DOWNLOAD_SERVICE);
        assertEquals(list.get(2).getDownloadUrl(), shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
        // An empty download URL must give the failure toast and queue nothing, so the request
        // count stays at the one made before.
        list.get(2).setDownloadUrl("");
        click(R.id.iv_download);
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(dm).getRequestCount());
    }

    // a url the player cannot open: ERROR state and toast; the same song chosen again plays
    @Test
    public void errorWithoutMediaInfoThenReopened() throws Exception {
        SongInfo song = list.get(2);
        // No media info is registered for this URL, so preparation fails. The toast carries
        // ShadowMediaPlayer's error text, which mentions addMediaInfo, and the spinner stays up.
        song.setSongUrl("https://prod-1.storage.jamendo.com/?trackid=gone");
        open("id2", "search_page");
        idle(1000);
        assertTrue(shown(R.id.loading_play));
        assertFalse(shown(R.id.iv_play));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("addMediaInfo"));
        // Registering the URL and reopening the same id shows that the error does not stick to the
        // song. 60000 ms is shown as 01:00.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getSongUrl()), new ShadowMediaPlayer.MediaInfo(60000, 300));
        open("id2", "search_page");
        idle(1000);
        assertTrue(lib().isPlaying());
        assertTrue(shown(R.id.iv_play));
        assertEquals("01:00", text(R.id.tv_total_time));
    }

    // without a stored list the screen still answers; pause before any song, or while one prepares, leaves playback alone
    @Test
    public void noListAndEarlyPause() throws Exception {
        // With an empty stored list id1 matches nothing; the screen must still open, and its back
        // button must finish it.
        DataManager.getInstance().setListData("song_info_list", new ArrayList<>());
        // Pausing with nothing loaded must not throw or disturb the later start.
        lib().pauseMusic();
        open("id1", "search_page");
        click(R.id.iv_back);
        assertTrue(player.isFinishing());
        DataManager.getInstance().setListData("song_info_list", list);
        open("id1", "search_page");
        List<String> stages = new ArrayList<>();
        // observeForever records every stage from here on. A pause sent while the song still
        // buffers must add no stage, so only BUFFERING and then START appear.
        lib().playbackState().observeForever(stage -> stages.add(stage.getStage()));
        lib().pauseMusic();
        idle(1000);
        assertEquals(Arrays.asList("BUFFERING", "START"), stages);
        assertTrue(lib().isPlaying());
        assertEquals("Midnight Train", text(R.id.tv_play_title));
    }

    // the open player given another song plays that one
    @Test
    public void newIntentPlaysNewSelection() throws Exception {
        open("id0", "search_page");
        idle(1000);
        // Delivering the intent through the same controller exercises the running activity's
        // new-intent path rather than a fresh screen.
        controller.newIntent(new Intent(app, PlayerActivity.class).putExtra("EXTRA_INDEX", "id2").putExtra("source_from", "search_page"));
        idle(1000);
        assertEquals("Paper Boats", text(R.id.tv_play_title));
        assertSame(list.get(2), lib().getNowPlayingSongInfo());
        assertTrue(lib().isPlaying());
    }

    // opened from the mini player (home_page) it neither restarts nor takes the list
    @Test
    public void fromMiniPlayerKeepsPlayback() throws Exception {
        open("id0", "search_page");
        // Three seconds of playback give a position that the reopened screen must not fall behind.
        idle(3000);
        // Shrinking the stored list to the third song checks that home_page does not load it: the
        // title stays on the first song, and next goes to the second song of the original list.
        DataManager.getInstance().setListData("song_info_list", list.subList(2, 3));
        long pos = lib().getPlayingPosition();
        // A null id with home_page asks the screen to show the current playback instead of
        // starting a song.
        open(null, "home_page");
        int at = ((SeekBar) view(R.id.sb_progress)).getProgress();
        assertTrue(at >= pos);
        assertEquals(TimeFormatUtils.convertMusicTime(at), text(R.id.tv_current_time));
        assertEquals("Summer Love", text(R.id.tv_play_title));
        idle(1000);
        assertTrue(lib().getPlayingPosition() >= pos + 1000);
        click(R.id.iv_next);
        assertEquals("Midnight Train", text(R.id.tv_play_title));
    }

    // the playback notification (and the player's cover): the playing song on the app's channel, cover through GlideImageLoader
    @Test
    public void notificationShowsPlayingSongWithCover() throws Exception {
        SongInfo song = list.get(0);
        song.setArtist("Lena Marlowe");
        song.setSongCover("https://usercontent.jamendo.com/?type=album&id=40101&width=300&trackid=1204669");
        open("id0", "search_page");
        idle(1000);
        NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        // Only one notification is expected, as the size check below confirms, so get(0) is the
        // playback notification.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Summer Love", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Lena Marlowe", n.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));
        // The cover loads after the notification is first posted; the large icon must show up on
        // that same notification rather than on a second one.
        TestHost.await(() -> shadowOf(nm).getAllNotifications().get(0).getLargeIcon() != null);
        assertEquals(1, shadowOf(nm).size());
        TestHost.await(() -> ((RotateCoverView) view(R.id.iv_play_cover)).getBmp() != null);
    }

    // the player's times
    @Test
    public void timeFormat() {
        // -1 gives the placeholder. 999 ms gives 00:00 because only whole seconds count. 3599999
        // ms, just under an hour, still gives minutes only, 59:59. 3723000 ms is 1 h 2 min 3 s,
        // and the hour appears unpadded.
        assertEquals("--:--", TimeFormatUtils.convertMusicTime(-1));
        assertEquals("00:00", TimeFormatUtils.convertMusicTime(999));
        assertEquals("59:59", TimeFormatUtils.convertMusicTime(3599999));
        assertEquals("1:02:03", TimeFormatUtils.convertMusicTime(3723000));
    }
}
