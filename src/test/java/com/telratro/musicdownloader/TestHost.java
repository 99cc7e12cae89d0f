package com.telratro.musicdownloader;

import android.os.Looper;

import com.telratro.musicdownloader.util.BtnUtils;
import com.telratro.musicdownloader.util.SpUtils;
import com.telratro.musicdownloader.util.ToastUtils;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import standin.StandIn;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

/**
 * The tests' part of the host: the stand-in servers, and the main looper run while background work goes on.
 * Surefire runs it as a listener, so that the stand-in and its proxy and trustStore settings are in place
 * before the first application starts (its SDKs may open connections at once, and TLS reads the settings once).
 */
public final class TestHost extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        // Started once, before the first test, so every application already sees the proxy and
        // trustStore.
        StandIn.launch();
    }

    /** What a new process would not carry over from an earlier test: its settings, and the guards below. */
    public static void fresh() {
        // Cleared first, so the instance made for an earlier test's application is not reused.
        setStaticField(SpUtils.class, "sInstance", null);
        SpUtils.createInstance(RuntimeEnvironment.getApplication());
        guards();
    }

    /** Lets the next click and toast through: the app drops clicks within 500 ms and toasts within 2 s of the last. */
    public static void guards() {
        // Zero puts the last click and the last toast far enough in the past.
        setStaticField(BtnUtils.class, "clickTime", 0L);
        setStaticField(ToastUtils.class, "flagToast", 0L);
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Wall-clock time is used because the background work runs on real threads. idle() only
        // runs what is already queued on the main looper.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            shadowOf(Looper.getMainLooper()).idle();
            // Gives the worker threads time to post their results.
            Thread.sleep(20);
        }
    }
}
