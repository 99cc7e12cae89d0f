package com.telratro.musicdownloader;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import standin.StandIn;

import static org.robolectric.Shadows.shadowOf;

/** The tests' part of the host: the stand-in servers, and the main looper run while background work goes on. */
public final class TestHost {

    private TestHost() {
    }

    /** Starts the stand-in (once a JVM) and points the proxy and trustStore settings at it. */
    public static void network() throws Exception {
        StandIn.launch();
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
