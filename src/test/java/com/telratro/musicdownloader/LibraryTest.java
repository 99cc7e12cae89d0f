/*
 * Runs the library helpers under Robolectric in one test: MD5 hex digests, BaseKey reuse through
 * get and offer, reading a file, recursive delete, URL encoding, and splitting the SIM operator
 * into country and network codes.
 */
package com.telratro.musicdownloader;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.telratro.library.common.BaseKey;
import com.telratro.library.utils.MD5;
import com.telratro.library.widget.CommonUtils;
import com.telratro.musicdownloader.util.MD5Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void utilitiesCompute() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.hexdigest("abc"));
        assertEquals(MD5.hexdigest("abc"), MD5Utils.md5("abc"));
        // MD5Utils maps an empty input to an empty string rather than to a digest.
        assertEquals("", MD5Utils.md5(""));

        BaseKey<Object> keys = new BaseKey<Object>() {
            public Object create() {
                return new Object();
            }
        };
        Object key = keys.get();
        // An offered object is returned by the next get, once only; the get after that creates a
        // new object.
        keys.offer(key);
        assertSame(key, keys.get());
        assertNotSame(key, keys.get());

        File dir = new File(app.getFilesDir(), "d/e");
        dir.mkdirs();
        try (FileWriter w = new FileWriter(new File(dir, "f.txt"))) {
            w.write("hello");
        }
        assertEquals("hello", CommonUtils.getFileContent(dir + "/f.txt"));
        // Deleting d removes its whole subtree and returns true. The next line passes only if d is
        // gone and a second delete on the missing path returns false.
        assertTrue(CommonUtils.deleteFile(dir.getParent()));
        assertFalse(dir.getParentFile().exists() || CommonUtils.deleteFile(dir.getParent()));
        // Form encoding: a space becomes '+' and '&' becomes %26.
        assertEquals("a+b%26c", CommonUtils.URLEncoder("a b&c"));

        // The operator string is expected to split into its first three digits as the country code
        // (310) and the rest as the network code (260).
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("310260");
        CommonUtils.MccMncInfo info = CommonUtils.getMccMncInfo(app);
        assertEquals("310", CommonUtils.getMCC(app));
        assertEquals("260", info.mSimMnc);
    }
}
