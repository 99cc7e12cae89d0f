/*
 * Checks two helpers used by searches: the request that fetches maba info for an st_modi value,
 * and the rewrite of an MP3 result's download address. Both callbacks of each request write into
 * the same slot of a shared array, so the await ends once each request has answered either way.
 */
package com.telratro.musicdownloader;

import androidx.fragment.app.FragmentActivity;

import com.telratro.library.api.NetRequest;
import com.telratro.musicdownloader.bean.model.MabaTModel;
import com.telratro.musicdownloader.util.UrlFormatUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NetRequestTest {

    @Test // the maba server's mb_name and mb_desc for st_modi; an unknown st_modi reaches onError
    public void mbInfo() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Slot 0 takes whatever answers the "2" request and slot 1 whatever answers the "9"
        // request, success or error alike. The types are checked only afterwards.
        Object[] got = new Object[2];
        NetRequest.getInstance().requestMbInfo(activity, "2", m -> got[0] = m, e -> got[0] = e);
        NetRequest.getInstance().requestMbInfo(activity, "9", m -> got[1] = m, e -> got[1] = e);
        TestHost.await(() -> got[0] != null && got[1] != null);
        MabaTModel model = (MabaTModel) got[0];
        assertEquals("Maba Radio|Stations from around the world", model.getMb_name() + "|" + model.getMb_desc());
        assertTrue(got[1] instanceof Exception);
    }

    @Test // the MP3 results' download address: an HLS index.m3u8 address becomes the .mp3 one, others stay as they are
    public void m3u8ToMp3() {
        // In both HLS examples, index.m3u8 gives way to .mp3 on the segment before it, one earlier
        // path segment is dropped and the query string stays; an address already ending in .mp3
        // comes back unchanged.
        assertEquals("https://cs1.vkuseraudio.net/s/v1/ac/audios/0000007a1c2b.mp3?extra=12",
                UrlFormatUtils.convertUrl("https://cs1.vkuseraudio.net/s/v1/ac/0009c1f3/audios/0000007a1c2b/index.m3u8?extra=12"));
        assertEquals("https://cs9.vkuseraudio.net/p7/b41f.mp3?extra=x",
                UrlFormatUtils.convertUrl("https://cs9.vkuseraudio.net/p7/e2c0a1/b41f/index.m3u8?extra=x"));
        assertEquals("https://rilds.com/get/1204669.mp3", UrlFormatUtils.convertUrl("https://rilds.com/get/1204669.mp3"));
    }
}
