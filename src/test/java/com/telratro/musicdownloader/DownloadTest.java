/*
 * Checks, under Robolectric, the DownloadManager request that DownloadMusicUtils builds from the
 * saved settings and a SongInfo. Each row of cases writes three settings, builds the helper and
 * reads back request i, so row order must match the order of recorded requests. An empty SongInfo
 * must only show a failure toast and add no request. A last part sets SDK_INT to 28 to check the
 * fallback folder.
 */
package com.telratro.musicdownloader;

import android.app.Application;
import android.app.DownloadManager;
import android.os.Build;
import android.os.Environment;

import com.telratro.library.provider.SongInfo;
import com.telratro.musicdownloader.util.DownloadMusicUtils;
import com.telratro.musicdownloader.util.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static android.app.DownloadManager.Request.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestHost.fresh();
    }

    // the download request's network types, notification, file name and toasts per settings; no url: failure toast
    @Test
    public void requestFollowsSettings() throws Exception {
        DownloadManager dm = (DownloadManager) app.getSystemService(Application.DOWNLOAD_SERVICE);
        // The expected download folder, inside the public Downloads directory.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "TelraTro Download");
        // settings (network download, notification, clear), url end, title; network types, visibility, file, toast
        int both = NETWORK_MOBILE | NETWORK_WIFI;
        String go = "Download started";
        // The rows expect the extension to come from the url's last path segment, lowercased with
        // its trailing digit dropped ("mp31/" gives mp3, "OGG2/" gives ogg). A tail with no slash,
        // such as "wav", falls back to mp3. Slashes and backslashes in the title become
        // underscores. Network setting 1 alone limits downloads to Wi-Fi and shows the Wi-Fi
        // toast. With notification setting 2, visibility depends on the clean flag: set gives
        // VISIBLE, unset gives VISIBLE_NOTIFY_COMPLETED.
        Object[][] cases = {
                {0, 0, false, "mp31/", "AC/DC\\Live", both, VISIBILITY_VISIBLE_NOTIFY_COMPLETED, "AC_DC_Live.mp3", go},
                {1, 2, true, "OGG2/", "Rain", NETWORK_WIFI, VISIBILITY_VISIBLE, "Rain.ogg", "The download will run on Wi-Fi only"},
                {2, 1, true, "flac/", "Rain", both, VISIBILITY_HIDDEN, "Rain.flac", go},
                {2, 2, false, "wav", "Rain", both, VISIBILITY_VISIBLE_NOTIFY_COMPLETED, "Rain.mp3", go},
        };
        for (int i = 0; i < cases.length; i++) {
            Object[] c = cases[i];
            SpUtils.getInstance().putIntKeyValue("status_network_download", (Integer) c[0]);
            SpUtils.getInstance().putIntKeyValue("status_noti_show", (Integer) c[1]);
            SpUtils.getInstance().putBooleanKeyValue("status_download_finish_clean_noti", (Boolean) c[2]);
            SongInfo song = new SongInfo();
            song.setSongName((String) c[4]);
            // Only the tail changes between rows, and it alone drives the expected extension.
            song.setDownloadUrl("https://prod-1.storage.jamendo.com/download/track/1204669/" + c[3]);
            TestHost.guards();
            new DownloadMusicUtils(app, song);
            // Requests are recorded in the order they are made, so row i's request is at index i.
            ShadowDownloadManager.ShadowRequest r = shadowOf(shadowOf(dm).getRequest(i));
            assertEquals(song.getDownloadUrl(), r.getUri().toString());
            assertEquals(c[5], r.getAllowedNetworkTypes());
            assertEquals(c[6], r.getNotificationVisibility());
            assertEquals(new File(dir, (String) c[7]).getPath(), r.getDestination().getPath());
            assertEquals(c[4], r.getTitle());
            assertEquals("Downloading", r.getDescription());
            // Every row expects roaming to be off.
            assertFalse(r.getAllowedOverRoaming());
            assertEquals(c[8], ShadowToast.getTextOfLatestToast());
        }
        // After the rows, the helper is expected to have created the folder.
        assertTrue(dir.isDirectory());
        TestHost.guards();
        // A song with no url and no title.
        new DownloadMusicUtils(app, new SongInfo());
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
        // The failed call adds no request, so the count still equals the number of rows.
        assertEquals(cases.length, shadowOf(dm).getRequestCount());

        // before Android 10 a chosen folder that can't be made falls back to the public one
        int sdk = Build.VERSION.SDK_INT;
        // Rewriting the static SDK_INT sends the helper down its pre-Android-10 path. The finally
        // block restores the real value for the tests that follow.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            // A plain file used as the parent makes the chosen folder impossible to create, so the
            // request is expected to point at the public folder instead.
            File file = new File(app.getFilesDir(), "file");
            assertTrue(file.createNewFile());
            SpUtils.getInstance().putStringKeyValue("download_path", new File(file, "music").getPath());
            SongInfo song = new SongInfo();
            song.setSongName("Rain");
            song.setDownloadUrl("https://prod-1.storage.jamendo.com/download/track/1204669/mp31/");
            new DownloadMusicUtils(app, song);
            assertEquals(new File(dir, "Rain.mp3").getPath(), shadowOf(shadowOf(dm).getRequest(cases.length)).getDestination().getPath());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
