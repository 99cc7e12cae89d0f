/*
 * Drives the per-result menu of the search screen under Robolectric. The test types a search into
 * the activity, picks a tab of the view pager and idles the main looper so results bind. menu()
 * then clicks a row to get the dialog that click() acts on. Each check reads what a menu action
 * left behind: the latest toast, the next started activity's intent, the list stored in
 * DataManager, or the DownloadManager request. Network state is changed on the shadow
 * ConnectivityManager between clicks, so the order of steps in the test matters.
 */
package com.telratro.musicdownloader;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.*;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.telratro.musicdownloader.app.activity.PlayerActivity;
import com.telratro.musicdownloader.app.activity.SearchActivity;
import com.telratro.musicdownloader.app.fragment.SearchMp3Fragment;
import com.telratro.musicdownloader.app.fragment.SearchResultSiFragment;
import com.telratro.musicdownloader.manager.DataManager;
import com.telratro.musicdownloader.util.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * Used to reach the connectivity and download system services whose shadows the assertions
     * inspect.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestHost.fresh();
    }

    /**
     * First waits until the adapter holds more than item rows, so a view holder for that position
     * can exist; item 0 needs at least one result. It then idles the looper 100 ms so the list
     * lays the row out, clicks the row and returns the dialog Robolectric recorded last.
     */
    private Dialog menu(RecyclerView list, int item) throws Exception {
        TestHost.await(() -> ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() > item);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TestHost.guards();
        list.findViewHolderForAdapterPosition(item).itemView.performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Asserts that the entry closed the dialog, so every action checked here must dismiss the menu
     * before its effect is read.
     */
    private void click(Dialog dialog, int id) throws Exception {
        TestHost.guards();
        dialog.findViewById(id).performClick();
        assertFalse(dialog.isShowing());
    }

    // a result's menu; play only on Wi-Fi when network play is off, licence (Jamendo only), download, no network
    @Test
    public void jamendoResultMenu() throws Exception {
        // The test expects this setting to refuse playback off Wi-Fi, which the first play click
        // below shows by giving a toast and starting nothing.
        SpUtils.getInstance().putIntKeyValue("status_network_play", 1);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText input = search.findViewById(R.id.search_input);
        input.setText("grey skies");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ViewPager pager = search.findViewById(R.id.search_view_pager);
        // Page 2 is the tab whose list has the search_list id and whose menu shows the licence
        // entry.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView jd = search.findViewById(R.id.search_list);
        Dialog dialog = menu(jd, 0);
        assertEquals("Love in the Rain", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_item_cc).getVisibility());
        click(dialog, R.id.ll_item_play);
        assertEquals("Playing over mobile data is off in the settings", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        // Marks Wi-Fi as connected and active, so the same play click now passes the network check
        // and opens the player.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        click(menu(jd, 0), R.id.ll_item_play);
        Intent play = shadowOf(search).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        // The player gets the track id as EXTRA_INDEX, and it gets the whole result list, two
        // songs here, through DataManager under song_info_list.
        assertEquals("1388402", play.getStringExtra("EXTRA_INDEX"));
        assertEquals("search_page", play.getStringExtra("source_from"));
        assertEquals(2, DataManager.getInstance().getListData("song_info_list").size());

        // The licence entry opens an ACTION_VIEW intent whose data is the track's licence address.
        click(menu(jd, 0), R.id.ll_item_cc);
        Intent licence = shadowOf(search).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, licence.getAction());
        assertEquals("http://creativecommons.org/licenses/by-nc-sa/3.0/", licence.getDataString());

        click(menu(jd, 0), R.id.ll_item_download);
        DownloadManager dm = (DownloadManager) app.getSystemService(Application.DOWNLOAD_SERVICE);
        assertEquals("https://prod-1.storage.jamendo.com/download/track/1388402/mp32/", shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());

        // Visits the other two result tabs among the fragments, switching the pager to each so its
        // list is bound, and checks that their menus hide the licence entry. tabs counts the
        // visits, so a missing fragment fails the test.
        int tabs = 0;
        for (Fragment f : search.getSupportFragmentManager().getFragments()) {
            if (!(f instanceof SearchMp3Fragment || f instanceof SearchResultSiFragment)) continue;
            pager.setCurrentItem(f instanceof SearchMp3Fragment ? 0 : 1);
            RecyclerView list = f.requireView().findViewById(R.id.si_search_list);
            assertEquals(View.GONE, menu(list, 0).findViewById(R.id.ll_item_cc).getVisibility());
            tabs++;
        }
        assertEquals(2, tabs);
        // Uses the menu left open by the last loop pass; with no active network, play gives the
        // no-network toast and starts no activity.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(ShadowDialog.getLatestDialog(), R.id.ll_item_play);
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());
    }
}
