/*
 * Drives the three result tabs of SearchActivity (MP3, Sildi and Jamendo) through the search box,
 * tab clicks and the load-more layout. Each page's rows are read as title|artist|duration strings
 * or as the empty view's text. Requests go through the HTTP proxy named in system properties.
 * proxyPort() points it at port 1 to make requests fail and restores the port from the
 * standin.port property in a finally block, so later tests still reach the server. Captcha ids
 * appear as system properties with the standin.captcha. prefix, and StandIn.captchaCode gives the
 * right code for an id.
 */
package com.telratro.musicdownloader;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.telratro.library.widget.refresh.MdRefreshLayout;
import com.telratro.musicdownloader.app.activity.SearchActivity;
import com.telratro.musicdownloader.app.dialog.ImageCodeDialog;
import com.telratro.musicdownloader.app.fragment.SearchMp3Fragment;
import com.telratro.musicdownloader.app.fragment.SearchResultJdFragment;
import com.telratro.musicdownloader.app.fragment.SearchResultSiFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Expected Jamendo rows for "love". Durations are padded to mm:ss, unlike the m:ss of the
     * Sildi tab.
     */
    private static final List<String> LOVE = Arrays.asList("Summer Love|Lena Marlowe|03:34",
            "Love in the Rain|Northwind Collective|04:05", "Neon Love|Synthwave Harbor|03:51");
    private SearchActivity activity;

    @Before
    public void setUp() throws Exception {
        TestHost.fresh();
        // Each test starts from a freshly set-up activity; searchAfterRecreate replaces it with
        // its own controller's activity.
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    /**
     * Firing the IME search action is how a typed word starts a search. The 50 ms idle lets the
     * pager and pages react.
     */
    private void search(String word) throws Exception {
        TestHost.guards();
        EditText input = activity.findViewById(R.id.search_input);
        input.setText(word);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * The tab layout's first child holds the tab views, so child i is the i-th tab. The method
     * then finds that page's fragment by type and waits until its progress bar is gone before
     * returning the page.
     */
    private View tab(int i, Class<? extends Fragment> type) throws Exception {
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.search_tab_layout)).getChildAt(0)).getChildAt(i).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        View page = frag(type).getView();
        TestHost.await(() -> page.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        return page;
    }

    private Fragment frag(Class<? extends Fragment> type) {
        // Returns the first fragment of that type and fails the test if there is none.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f;
        throw new AssertionError(type);
    }

    /**
     * Idles the looper 100 ms on each check until the layout is back at RefreshState.None, so a
     * load-more has ended whether it added rows or failed.
     */
    private static void settle(MdRefreshLayout more) throws Exception {
        TestHost.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return more.getState() == RefreshState.None;
        });
    }

    private static List<String> rows(View page, int list) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        RecyclerView rv = page.findViewById(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            TextView title = row.findViewById(R.id.tv_result_title);
            // A row without a title view is the empty or error view, read through tv_empty.
            rows.add(title == null ? ((TextView) row.findViewById(R.id.tv_empty)).getText().toString()
                    : title.getText() + "|" + ((TextView) row.findViewById(R.id.tv_result_artist)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.tv_result_duration)).getText());
        }
        return rows;
    }

    /**
     * Scans system properties for captcha keys not yet in seen and adds each to seen, so the same
     * id is never returned twice; if several new keys appear, the last one scanned wins. The id is
     * the key minus its 16-character prefix "standin.captcha.".
     */
    private static String newSid(Set<String> seen) throws Exception {
        String[] sid = new String[1];
        TestHost.await(() -> {
            for (String k : System.getProperties().stringPropertyNames()) {
                if (k.startsWith("standin.captcha.") && seen.add(k)) sid[0] = k.substring(16);
            }
            return sid[0] != null;
        });
        return sid[0];
    }

    private static void answer(Dialog d, String code) {
        ((EditText) d.findViewById(R.id.et_img_code)).setText(code);
        d.findViewById(R.id.ll_sure).performClick();
    }

    /**
     * Both schemes are set, so a request fails or succeeds whichever scheme its address uses.
     */
    private static void proxyPort(String port) {
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyPort", port);
    }

    /** Searches with the proxy pointed at a closed port, so the page's request fails; waits for its spinner to go. */
    private void searchWithoutServer(String word, View page) throws Exception {
        proxyPort("1");
        try {
            search(word);
            TestHost.await(() -> page.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        } finally {
            proxyPort(System.getProperty("standin.port"));
        }
    }

    @Test // MP3 tab; every third search asks for a captcha: a wrong code asks again, the right one gives the results
    public void mp3TabResultsAndCaptcha() throws Exception {
        // Properties already present count as seen, so only captcha keys created during this test
        // are picked up.
        Set<String> seen = new HashSet<>(System.getProperties().stringPropertyNames());
        View page = null;
        // Searches up to three times and stops early once a captcha dialog is the latest one; page
        // keeps the MP3 page from the last pass.
        for (int i = 0; i < 3 && !(ShadowDialog.getLatestDialog() instanceof ImageCodeDialog); i++) {
            search("rain");
            page = tab(0, SearchMp3Fragment.class);
        }
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first instanceof ImageCodeDialog && first.isShowing());
        newSid(seen);
        // The wrong code must close this dialog and bring up a new captcha dialog with a new id.
        answer(first, "00000");
        TestHost.await(() -> ShadowDialog.getLatestDialog() != first);
        assertFalse(first.isShowing());
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again instanceof ImageCodeDialog && again.isShowing());
        // The code must match the newest id, so newSid is called again after the retry.
        answer(again, StandIn.captchaCode(newSid(seen)));
        View p = page;
        TestHost.await(() -> !rows(p, R.id.si_search_list).isEmpty());
        // MP3 rows show durations as mm:ss.
        assertEquals(Arrays.asList("Midnight Train|Lena Marlowe|03:07", "Love in the Rain|Northwind Collective|04:05"), rows(p, R.id.si_search_list));
        assertFalse(again.isShowing());
    }

    @Test // Sildi tab scraped from rilds.com's HTML
    public void sildiTabResults() throws Exception {
        search("love");
        View page = tab(1, SearchResultSiFragment.class);
        assertEquals(Arrays.asList("Summer Love|Lena Marlowe|3:34", "Love in the Rain|Northwind Collective|4:05",
                "Neon Love|Synthwave Harbor|3:51"), rows(page, R.id.si_search_list));
    }

    @Test // no keyword leaves the Sildi tab idle; a failed request gives the no-network view
    public void sildiTabNoKeywordAndError() throws Exception {
        search("love");
        ((EditText) activity.findViewById(R.id.search_input)).setText("");
        View page = tab(1, SearchResultSiFragment.class);
        assertEquals(View.VISIBLE, page.findViewById(R.id.si_search_list).getVisibility());
        searchWithoutServer("love", page);
        assertEquals(Arrays.asList("No network connection"), rows(page, R.id.si_search_list));
    }

    @Test // the three tabs after the screen is recreated (rotation): a new search reaches the pages shown
    public void searchAfterRecreate() throws Exception {
        ActivityController<SearchActivity> c = Robolectric.buildActivity(SearchActivity.class).setup();
        activity = c.get();
        search("love");
        tab(1, SearchResultSiFragment.class);
        // Recreating rebuilds the activity and its fragments. Searches afterwards must reach the
        // restored pages: three rows for "love", then two for "rain".
        activity = c.recreate().get();
        search("love");
        View page = tab(1, SearchResultSiFragment.class);
        TestHost.await(() -> rows(page, R.id.si_search_list).size() == 3);
        search("rain");
        TestHost.await(() -> rows(page, R.id.si_search_list).size() == 2);
        assertEquals(Arrays.asList("Midnight Train|Lena Marlowe|3:07", "Love in the Rain|Northwind Collective|4:05"),
                rows(page, R.id.si_search_list));
    }

    @Test // Jamendo tab; load-more at the list's end asks for the next 20 (none here: no duplicates, paging ends); at 200 it asks no more
    public void jamendoTabPaging() throws Exception {
        search("love");
        assertEquals(LOVE, rows(tab(2, SearchResultJdFragment.class), R.id.search_list));
        // "e" matches 12 results, as the item count below shows.
        search("e");
        View page = tab(2, SearchResultJdFragment.class);
        RecyclerView list = page.findViewById(R.id.search_list);
        MdRefreshLayout more = page.findViewById(R.id.search_refresh_view);
        // Index 11 is the last of the 12 rows; scrolling there puts the list's end in view, so
        // load-more is allowed to start.
        list.scrollToPosition(11);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(more.autoLoadMore());
        settle(more);
        // The next page added nothing, so 12 rows remain and a second load-more is refused because
        // paging has ended.
        assertEquals(12, list.getAdapter().getItemCount());
        assertFalse(more.autoLoadMore());

        // A new search resets paging before the size limit is tried.
        search("e");
        TestHost.await(() -> page.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        // The fragment's private size is set to 200, and the test expects no further page at that
        // value. The proxy points at a closed port meanwhile, so any request that did go out could
        // not add rows.
        Field size = SearchResultJdFragment.class.getDeclaredField("size");
        size.setAccessible(true);
        size.setInt(frag(SearchResultJdFragment.class), 200);
        list.scrollToPosition(11);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        proxyPort("1");
        try {
            assertTrue(more.autoLoadMore());
            settle(more);
        } finally {
            proxyPort(System.getProperty("standin.port"));
        }
        assertFalse(more.autoLoadMore());
        assertEquals(12, list.getAdapter().getItemCount());
    }

    @Test // Jamendo tab: no results give the empty view; a failed request the no-network view, whose click retries
    public void jamendoTabEmptyAndErrorRetry() throws Exception {
        search("zzzz");
        View page = tab(2, SearchResultJdFragment.class);
        // A keyword with no matches shows the empty view instead of rows.
        assertEquals(Arrays.asList("No results found"), rows(page, R.id.search_list));
        searchWithoutServer("love", page);
        RecyclerView list = page.findViewById(R.id.search_list);
        assertEquals(Arrays.asList("No network connection"), rows(page, R.id.search_list));
        ((ViewGroup) list.getChildAt(0)).getChildAt(0).performClick();
        TestHost.await(() -> rows(page, R.id.search_list).size() == 3);
        assertEquals(LOVE, rows(page, R.id.search_list));
    }

    @Test // search errors: empty keyword and no network each give their toast and search nothing
    public void searchErrorToasts() throws Exception {
        // A keyword of only spaces counts as empty.
        search("  ");
        assertEquals("Please enter a keyword", ShadowToast.getTextOfLatestToast());
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks the current active network as disconnected, so the search is refused and the pager
        // stays hidden.
        shadowOf(cm.getActiveNetworkInfo()).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        search("love");
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.search_view_pager).getVisibility());
    }
}
