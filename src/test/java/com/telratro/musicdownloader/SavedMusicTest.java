/*
 * Checks the saved-music screen against Robolectric's MediaStore. song() inserts an audio row and
 * creates the file named by its DATA column, open() builds the activity, and rows() lays out the
 * list and reads each row's title or the empty text. menu() opens a row's menu and clicks one
 * entry. Checks then read the started intents, the DataManager list, toasts, the MediaStore rows
 * and the ringtone setting. Only songs under the Download/TelraTro Download/ relative path are
 * expected in the list, sorted by name.
 */
package com.telratro.musicdownloader;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.telratro.musicdownloader.app.activity.PlayerActivity;
import com.telratro.musicdownloader.app.activity.SavedMusicActivity;
import com.telratro.musicdownloader.manager.DataManager;
import com.telratro.musicdownloader.util.ProgressUtils;
import com.telratro.musicdownloader.util.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SavedMusicTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SavedMusicActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        TestHost.fresh();
        // Roots Environment's public directories in the external storage directory for every test.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    /**
     * Inserts a row named name.mp3 in folder dir with a 200000 ms duration, then creates an empty
     * file at the path the row reports. The row and a real file then both exist, and the row's uri
     * is returned.
     */
    private Uri song(String name, String dir) throws Exception {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Audio.Media.DISPLAY_NAME, name + ".mp3");
        v.put(MediaStore.Audio.Media.RELATIVE_PATH, dir);
        v.put(MediaStore.Audio.Media.DURATION, 200000);
        Uri uri = app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
        File file = file(uri);
        file.getParentFile().mkdirs();
        file.createNewFile();
        return uri;
    }

    /**
     * Returns null once the row is gone, which the delete test uses to tell that the row was
     * removed.
     */
    private File file(Uri uri) {
        try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
            return c.moveToFirst() ? new File(c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA))) : null;
        }
    }

    private void open() {
        activity = Robolectric.buildActivity(SavedMusicActivity.class).setup().get();
        list = activity.findViewById(R.id.download_list_view);
    }

    private List<String> rows() throws Exception {
        // Waits until no ProgressUtils dialog is showing, since the list fills after loading. A
        // fixed 1000 by 3000 measure and layout then turns the adapter rows into readable
        // children.
        TestHost.await(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressUtils) || !ShadowDialog.getLatestDialog().isShowing());
        list.measure(makeMeasureSpec(1000, EXACTLY), makeMeasureSpec(3000, EXACTLY));
        list.layout(0, 0, 1000, 3000);
        List<String> t = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView v = list.getChildAt(i).findViewById(R.id.tv_result_title);
            // A row without tv_result_title is the empty view, read through tv_empty.
            t.add((v != null ? v : (TextView) list.getChildAt(i).findViewById(R.id.tv_empty)).getText().toString());
        }
        return t;
    }

    private Dialog menu(int row, int item) {
        TestHost.guards();
        // row is a child index of the laid-out list, which matches the adapter position only while
        // all rows fit on screen, as they do at this size.
        list.getChildAt(row).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(item).performClick();
        assertFalse(menu.isShowing());
        return menu;
    }

    /**
     * Sets the WRITE_SETTINGS app op for this app's uid. MODE_ERRORED makes the ringtone entry
     * open the permission screen instead of writing.
     */
    private void allowWriteSettings(int mode) {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void listsFolderSongsByNameAndPlaysThem() throws Exception {
        open();
        assertEquals(Arrays.asList("No songs here yet"), rows());
        Uri paper = song("Paper Boats", "Download/TelraTro Download/");
        Uri midnight = song("Midnight Train", "Download/TelraTro Download/");
        // This song sits outside the download folder and must be left out, so only the two inside
        // appear, in name order.
        song("Elsewhere", "Music/");
        // The list picks up newly inserted rows only after a refresh.
        activity.findViewById(R.id.refresh_btn).performClick();
        assertEquals(Arrays.asList("Midnight Train", "Paper Boats"), rows());
        // Row 1 is the second row in name order, which is Paper Boats.
        Dialog menu = menu(1, R.id.ll_menu_play);
        assertEquals("Paper Boats", ((TextView) menu.findViewById(R.id.tv_title)).getText().toString());
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        // EXTRA_INDEX carries the MediaStore id, which is the uri's last segment, and both listed
        // songs go to DataManager.
        assertEquals(paper.getLastPathSegment(), play.getStringExtra("EXTRA_INDEX"));
        assertEquals(2, DataManager.getInstance().getListData("song_info_list").size());
    }

    @Test
    public void deleteAsksWhenTipIsOnAndReportsFailure() throws Exception {
        Uri a = song("Alpha", "Download/TelraTro Download/");
        Uri b = song("Beta", "Download/TelraTro Download/");
        open();
        rows();
        // With status_delete_tip unset, the delete entry first asks for confirmation through a
        // MaterialDialog.
        menu(0, R.id.ll_menu_delete);
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The path is read before deletion, because file(a) returns null afterwards.
        File fa = file(a);
        DialogActionExtKt.getActionButton(confirm, WhichButton.POSITIVE).performClick();
        TestHost.await(() -> "Song deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(fa.exists());
        assertNull(file(a));
        assertEquals(Arrays.asList("Beta"), rows());

        // Value 1 skips the confirmation, so delete runs at once. The file has been removed
        // beforehand, so deletion fails and the MediaStore row stays.
        SpUtils.getInstance().putIntKeyValue("status_delete_tip", 1);
        file(b).delete();
        menu(0, R.id.ll_menu_delete);
        TestHost.await(() -> "Could not delete the file".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(file(b));
    }

    @Test
    public void sharesAndSetsRingtoneOnceAllowed() throws Exception {
        Uri a = song("Alpha", "Download/TelraTro Download/");
        open();
        rows();
        menu(0, R.id.ll_menu_share);
        // The share intent arrives wrapped in a chooser, so the ACTION_SEND intent is read from
        // EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(a, share.getParcelableExtra(Intent.EXTRA_STREAM));
        allowWriteSettings(AppOpsManager.MODE_ERRORED);
        menu(0, R.id.ll_menu_ringtone);
        // Without the permission no ringtone is written, and the write-settings screen is started
        // instead.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        allowWriteSettings(AppOpsManager.MODE_ALLOWED);
        menu(0, R.id.ll_menu_ringtone);
        assertEquals(a, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }
}
