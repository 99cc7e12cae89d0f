/*
 * One Robolectric test drives the whole run. open builds each activity fully through setup.
 * runLooper advances the paused main looper by simulated time and also sleeps a quarter of that
 * time for real, so work on other threads gets wall-clock time to post back. Each step answers one
 * new permission request from the front activity and follows at most one started intent. After the
 * loop, the front window is drawn and written to disk.
 */
package com.telratro.musicdownloader;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.StandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the host's part of running the app under Robolectric, as a phone would. The launcher
 * intent starts the manifest's launcher activity, the user grants the storage permission when asked,
 * the activities the app starts are brought to the front, and the screen in front is saved as a PNG.
 * Run by the README's start command; not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandIn.launch();
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first resolved activity; get(0) throws if no launcher activity resolves for
        // this package.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        // setClassName gives the intent the explicit component that open reads.
        Activity front = open(launcher.setClassName(app, info.activityInfo.name));
        // Holds the request last answered, so the same request object isn't answered again on a
        // later step.
        ShadowActivity.PermissionsRequest answered = null;
        // 100 steps of 100 ms give 10 s of looper time and about 2.5 s of real sleep.
        for (int step = 0; step < 100; step++) {
            runLooper(Duration.ofMillis(100));
            ShadowActivity shadow = shadowOf(front);
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            if (request != null && request != answered) {
                // Grants only WRITE_EXTERNAL_STORAGE to the shadow app, whatever the request asked
                // for.
                shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // A new int array is all zeros, and PERMISSION_GRANTED is 0, so every requested
                // permission is reported as granted.
                int[] granted = new int[request.requestedPermissions.length];
                front.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
                answered = request;
            }
            // Each step takes one started intent off the queue. An intent without a component,
            // such as a store link, can't be built into an activity, so it is only printed.
            Intent next = shadow.getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                System.out.println("Started outside the app: " + next);
            } else if (next != null) {
                // The new activity becomes front. Later permission requests and started intents
                // are read only from it.
                front = open(next);
            }
        }
        System.out.println("In front: " + front.getClass().getName());
        View screen = front.getWindow().getDecorView().getRootView();
        // Math.max(1, ...) keeps createBitmap from throwing when the view has not been measured.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(bitmap));
        // The path is relative to the working directory; if the target folder is missing,
        // FileOutputStream throws.
        File png = new File("target/start-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: " + png);
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        // Reads the class from the intent's component, which the loop guarantees is non-null.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, postCreate, resume and visible, so the activity returned is on
        // screen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void runLooper(Duration time) throws InterruptedException {
        // Runs every task due within the given span of simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(time);
        // Real sleep of a quarter of the step: 25 ms for a 100 ms step.
        Thread.sleep(time.toMillis() / 4);
    }
}
