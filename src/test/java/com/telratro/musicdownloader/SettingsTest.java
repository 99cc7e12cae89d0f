/*
 * Robolectric tests that use the settings screen as a user would, then check both the views and
 * what SpUtils and SwitchUtils report. Each test starts from TestHost.fresh(), which rebuilds the
 * static SpUtils instance, so settings saved by one test never reach the next. The helpers share
 * the activity field. open() builds a new SettingsActivity and stores it, and text() and click()
 * then act on that latest instance; opening a second time is how the tests check that settings
 * persist. The quality test also runs a search whose Jamendo request StandIn answers, so the
 * chosen format can be read back from the song URL.
 */
package com.telratro.musicdownloader;

import android.app.Application;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.list.DialogSingleChoiceExtKt;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.kyleduo.switchbutton.SwitchButton;
import com.telratro.library.provider.SongInfo;
import com.telratro.musicdownloader.app.activity.PrivacyActivity;
import com.telratro.musicdownloader.app.activity.SearchActivity;
import com.telratro.musicdownloader.app.activity.SettingsActivity;
import com.telratro.musicdownloader.app.fragment.SearchResultJdFragment;
import com.telratro.musicdownloader.util.ExtensionUtils;
import com.telratro.musicdownloader.util.SpUtils;
import com.telratro.musicdownloader.util.SwitchUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SettingsActivity activity;

    @Before
    public void setUp() {
        // SpUtils is a static singleton, so without this reset a value written by an earlier test
        // would survive into this one.
        TestHost.fresh();
    }

    private SettingsActivity open() {
        // Assigning the field matters: after a second open() the helpers act on the new instance,
        // which has to load the saved settings again.
        return activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private MaterialDialog click(int id) {
        // Clears the click and toast timestamps first, so a click right after an earlier one in
        // the same test is not dropped.
        TestHost.guards();
        activity.findViewById(id).performClick();
        // Gives the dialog shown most recently, or null if it is not a MaterialDialog. When a
        // click shows no dialog this can still be an earlier one, so callers that expect only an
        // intent ignore the result.
        return ShadowDialog.getLatestDialog() instanceof MaterialDialog ? (MaterialDialog) ShadowDialog.getLatestDialog() : null;
    }

    @Test
    public void switchesStartOnAndKeepTheirState() {
        open();
        assertEquals(" 1.0.0", text(R.id.tv_version));
        assertEquals(SwitchUtils.getDownloadPath(), text(R.id.tv_download_path));
        assertFalse(activity.findViewById(R.id.ll_download_path).hasOnClickListeners());
        // There are five switches but only four keys. For indexes 0 to 3 the stored value 2 means
        // on and 1 means off, as the asserts show. sb_noti_clean at index 4 starts off and is
        // checked only through SwitchUtils.
        int[] ids = {R.id.sb_net_play, R.id.sb_net_download, R.id.sb_noti_show, R.id.sb_delete_tip, R.id.sb_noti_clean};
        String[] keys = {"status_network_play", "status_network_download", "status_noti_show", "status_delete_tip"};
        for (int i = 0; i < 5; i++) {
            SwitchButton b = activity.findViewById(ids[i]);
            assertEquals(i < 4, b.isChecked());
            if (i < 4) assertEquals(2, SpUtils.getInstance().getIntKeyValue(keys[i]));
            // Each click flips one switch: the first four go from 2 to 1, and the last goes from
            // off to on.
            b.performClick();
        }
        for (String k : keys) assertEquals(1, SpUtils.getInstance().getIntKeyValue(k));
        assertFalse(SwitchUtils.isNetWorkPlay() || SwitchUtils.isNetWorkDownload() || SwitchUtils.isShowDownloadNoti() || SwitchUtils.isShowDeleteTip());
        assertTrue(SwitchUtils.isCleanNotiAfterDownload());
        open();
        // A new activity reads everything back, so only index 4 is expected to be checked.
        for (int i = 0; i < 5; i++) assertEquals(i == 4, ((SwitchButton) activity.findViewById(ids[i])).isChecked());
    }

    @Test
    public void soundQualityIsKeptAndAskedOfJamendo() throws Exception {
        open();
        assertEquals("Auto", text(R.id.tv_play_quality));
        assertEquals("mp31", ExtensionUtils.getPlayAudioType());
        MaterialDialog d = click(R.id.ll_sound_quality);
        // Index 2 of the single-choice list is the entry shown as High quality, and the positive
        // button confirms it.
        DialogSingleChoiceExtKt.checkItem(d, 2);
        DialogActionExtKt.getActionButton(d, WhichButton.POSITIVE).performClick();
        assertEquals("High quality", text(R.id.tv_play_quality));
        assertEquals("High quality", open().<TextView>findViewById(R.id.tv_play_quality).getText().toString());
        // The play setting maps to a Jamendo format: 1 gives mp32, while the fresh default gave
        // mp31 above.
        SpUtils.getInstance().putIntPlayKeyValue(1);
        assertEquals("mp32", ExtensionUtils.getPlayAudioType());
        // Sets 2 again before the search, so the Jamendo request is made with that setting.
        SpUtils.getInstance().putIntPlayKeyValue(2);

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText input = search.findViewById(R.id.search_input);
        input.setText("love");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ((ViewPager) search.findViewById(R.id.search_view_pager)).setCurrentItem(2);
        // The fragment is read from a private field by name, so renaming that field in
        // SearchActivity breaks this test.
        SearchResultJdFragment jd = ReflectionHelpers.getField(search, "jamendoFragment");
        // The search runs off the main thread. await keeps idling the main looper until results
        // reach the adapter, or fails after 10 s.
        TestHost.await(() -> jd.getView() != null && !results(jd).isEmpty());
        // StandIn builds the audio URL as "...&format=" plus the audioformat query parameter, with
        // mp32 when it is missing. A URL ending in format=ogg therefore shows that setting 2 made
        // the app ask for ogg.
        assertTrue(((SongInfo) results(jd).get(0)).getSongUrl().endsWith("format=ogg"));
    }

    private static java.util.List<?> results(SearchResultJdFragment jd) {
        // requireView throws when the fragment has no view, which is why await checks getView()
        // before calling this.
        return ((BaseQuickAdapter<?, ?>) jd.requireView().<RecyclerView>findViewById(R.id.search_list).getAdapter()).getData();
    }

    @Test
    public void linksOpenStoreShareAndPrivacy() throws Exception {
        open();
        click(R.id.ll_rate_us);
        // getNextStartedActivity takes intents off a queue in start order, so each click is
        // followed by reading its own intent.
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), rate.getDataString());
        click(R.id.ll_share);
        // Sharing goes through a chooser, and the intent carrying the text sits inside it as
        // EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));
        click(R.id.ll_privacy);
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        PrivacyActivity p = Robolectric.buildActivity(PrivacyActivity.class, privacy).setup().get();
        WebView web = p.findViewById(R.id.privacy_webview);
        assertEquals("file:////android_asset/privacy.html", shadowOf(web).getLastLoadedUrl());
        // read() returns -1 on an empty asset, so a positive first byte shows that privacy.html
        // exists and has content.
        assertTrue(app.getAssets().open("privacy.html").read() > 0);
    }

    @Test
    public void cacheSizeIsShownAndCleaned() throws Exception {
        new File(app.getCacheDir(), "a").mkdir();
        try (RandomAccessFile f = new RandomAccessFile(new File(app.getCacheDir(), "a/b.bin"), "rw")) {
            // setLength makes a file of 1536 × 1024 = 1,572,864 bytes without writing them.
            // Divided by 1024 twice this is 1.5, shown as 1.50MB.
            f.setLength(1536 * 1024);
        }
        open();
        assertEquals("1.50MB", text(R.id.tv_cache_size));
        DialogActionExtKt.getActionButton(click(R.id.ll_clean_cache), WhichButton.POSITIVE).performClick();
        assertEquals("0.00KB", text(R.id.tv_cache_size));
        // The folder "a" must be gone as well, not only the file inside it.
        assertEquals(0, app.getCacheDir().listFiles().length);
    }
}
