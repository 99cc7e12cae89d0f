/*
 * Robolectric tests of the main screen. Each test builds a fresh MainActivity through setup and
 * checks navigation, the promoted-app banner, the back key, the update dialog, the progress dialog
 * or the mini player. click idles the main looper so posted work runs before any assertion.
 * started reads the next started intent as a class name or, for store links, as its data string.
 * The banner depends on which packages the shadow PackageManager reports installed, so install
 * must run before main builds the activity.
 */
package com.telratro.musicdownloader;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.telratro.library.MusicLibrary;
import com.telratro.library.provider.SongInfo;
import com.telratro.musicdownloader.app.activity.MainActivity;
import com.telratro.musicdownloader.app.activity.PlayerActivity;
import com.telratro.musicdownloader.app.activity.SavedMusicActivity;
import com.telratro.musicdownloader.app.activity.SearchActivity;
import com.telratro.musicdownloader.app.activity.SettingsActivity;
import com.telratro.musicdownloader.util.ProgressUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private static MainActivity main() throws Exception {
        TestHost.fresh();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Idling after the click runs whatever the click posted to the main looper before the caller
     * asserts.
     */
    private static void click(Activity a, int id) throws Exception {
        TestHost.guards();
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String started(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // An explicit intent gives the activity class name; an implicit one, such as a market:
        // link, gives its data Uri. Throws if nothing was started.
        return i.getComponent() != null ? i.getComponent().getClassName() : i.getDataString();
    }

    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Adding a PackageInfo to the shadow PackageManager lets a getPackageInfo lookup, such as
        // the one in checkAppInstalled, find the package.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static int logo(Activity a) {
        // getCreatedFromResId reports which drawable resource the logo was loaded from.
        return shadowOf(((ImageView) a.findViewById(R.id.iv_ad_logo)).getDrawable()).getCreatedFromResId();
    }

    @Test // search bar, settings icon and download button open their screens
    public void buttonsOpenTheirScreens() throws Exception {
        MainActivity a = main();
        click(a, R.id.ll_home_search);
        // Each check takes the next started intent off the queue, so the three launches are read
        // in click order.
        assertEquals(SearchActivity.class.getName(), started(a));
        click(a, R.id.iv_home_settings);
        assertEquals(SettingsActivity.class.getName(), started(a));
        click(a, R.id.fab_download);
        assertEquals(SavedMusicActivity.class.getName(), started(a));
    }

    @Test // with neither promoted app installed the banner shows the sleep-sound app and opens its store page
    public void bannerShowsFirstPromotedApp() throws Exception {
        MainActivity a = main();
        assertEquals(R.drawable.sleep_sound_logo, logo(a));
        click(a, R.id.rl_ad);
        assertEquals("market://details?id=com.jsjngl.sleepsound", started(a));
    }

    @Test // the banner skips an installed app (sudoku next) and hides when both are installed
    public void bannerSkipsInstalledApps() throws Exception {
        install("com.jsjngl.sleepsound");
        MainActivity a = main();
        assertEquals(R.drawable.sudoku_logo, logo(a));
        click(a, R.id.rl_ad);
        assertEquals("market://details?id=com.zwgame.sudoku", started(a));
        // Installing the second package only affects an activity built afterwards, which is why a
        // new main() is checked.
        install("com.zwgame.sudoku");
        assertEquals(View.GONE, main().findViewById(R.id.rl_ad).getVisibility());
    }

    @Test // the first back only toasts, the second within 2 s ends the app
    public void backTwiceExits() throws Exception {
        MainActivity a = main();
        TestHost.guards();
        // Both presses send this same ACTION_DOWN event; the first is expected to toast and keep
        // the activity running.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        a.dispatchKeyEvent(back);
        assertEquals(a.getString(R.string.str_exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // This SecurityManager allows every permission but throws on checkExit. That turns the
        // exit expected from the second press into a catchable exception, so the JVM running the
        // tests keeps going.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission p) {
            }

            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            a.dispatchKeyEvent(back);
            fail("no exit");
        } catch (SecurityException expected) {
            // finish is expected to have been called before the exit.
            assertTrue(a.isFinishing());
        } finally {
            // Removed in finally so the other tests run without it.
            System.setSecurityManager(null);
        }
    }

    @Test // the judge server's dialog_state 1002 shows the update dialog; its button opens package_name's store page
    public void updateDialogOpensStorePage() throws Exception {
        MainActivity a = main();
        // await waits for the condition, so the dialog may appear some time after setup returns.
        TestHost.await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        // Presses the positive button through the MaterialDialogs extension function.
        DialogActionExtKt.getActionButton((MaterialDialog) ShadowDialog.getLatestDialog(), WhichButton.POSITIVE).performClick();
        assertEquals("market://details?id=com.newjsmusic.musicplayer", started(a));
    }

    @Test // the interstitial's load shows the progress dialog, and its error closes it
    public void adErrorClosesProgress() throws Exception {
        main();
        // A second of looper time lets delayed posts run before polling starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Passes once some ProgressUtils dialog has been shown and none is still showing, meaning
        // it opened and then closed.
        TestHost.await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressUtils)
                && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressUtils && d.isShowing()));
    }

    private static SongInfo song(String id, String name, String artist) {
        SongInfo s = new SongInfo();
        s.setSongId(id);
        s.setSongName(name);
        s.setAlbumArtist(artist);
        s.setSongUrl("https://cs1.vkuseraudio.net/" + id + ".mp3");
        // Registers the url with ShadowMediaPlayer as a 60000 ms track that takes 100 ms to
        // prepare, so playback of this song can prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(s.getSongUrl()), new ShadowMediaPlayer.MediaInfo(60000, 100));
        return s;
    }

    @Test // the mini player shows the playing song, toggles play/pause, skips, moves its progress and opens the player
    public void miniPlayer() throws Exception {
        MainActivity a = main();
        View bar = a.findViewById(R.id.ll_bottom_play);
        // The bar stays hidden until something plays.
        assertEquals(View.GONE, bar.getVisibility());
        MusicLibrary.with().updatePlayList(Arrays.asList(song("1", "One", "Ann"), song("2", "Two", "Bob")));
        MusicLibrary.with().playMusicById("1");
        // 3 s of looper time minus the 100 ms prepare leaves room for the progress check of at
        // least 2000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("One", ((TextView) a.findViewById(R.id.tv_bottom_title)).getText().toString());
        assertEquals("Ann", ((TextView) a.findViewById(R.id.tv_bottom_artist)).getText().toString());
        SeekBar progress = a.findViewById(R.id.sb_bottom_progress);
        // The seek bar's max is the track duration in ms.
        assertEquals(60000, progress.getMax());
        assertTrue(progress.getProgress() >= 2000);
        // Two clicks on the same button: the first pauses, the second resumes.
        click(a, R.id.iv_bottom_play);
        assertFalse(MusicLibrary.with().isPlaying());
        click(a, R.id.iv_bottom_play);
        assertTrue(MusicLibrary.with().isPlaying());
        click(a, R.id.iv_bottom_next);
        // Gives the next song time to prepare before its title is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Two", ((TextView) a.findViewById(R.id.tv_bottom_title)).getText().toString());
        assertTrue(MusicLibrary.with().isPlaying());
        // Clicking the bar itself opens the player with source_from set to home_page.
        click(a, R.id.ll_bottom_play);
        Intent player = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("home_page", player.getStringExtra("source_from"));
    }
}
