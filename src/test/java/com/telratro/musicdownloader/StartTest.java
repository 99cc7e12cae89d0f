/*
 * Robolectric tests of the start path through SplashActivity. About a second after launch it asks
 * for the storage write permission, then opens MainActivity or finishes depending on the answer.
 * asked() creates the splash and advances the main looper to that request, and answer() feeds back
 * a grant or a denial. deniedForGood() goes one step further, to the EasyPermissions app-settings
 * dialog. The helpers that return the splash drain the queue of started activities at their end,
 * so the checks that follow see only what the answer itself started.
 */
package com.telratro.musicdownloader;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.telratro.musicdownloader.app.activity.MainActivity;
import com.telratro.musicdownloader.app.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private Activity asked() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 950 ms of looper time with no request, then 50 ms more with one, pins the request to
        // after 950 ms and no later than 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(950));
        assertNull(shadowOf(splash).getLastRequestedPermission());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertArrayEquals(new String[]{STORAGE}, shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        // Drops an intent the splash may already have started, so later checks see only what the
        // answer starts.
        shadowOf(splash).getNextStartedActivity();
        return splash;
    }

    private void answer(Activity splash, boolean granted) {
        // Granting in the shadow application as well means code that checks the permission itself,
        // not only the results array, finds it granted.
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        splash.onRequestPermissionsResult(123, new String[]{STORAGE},
                new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    private static void assertOpensMainOnce(Activity splash) {
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // A second start of MainActivity would still be in the queue and fail this assert.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test // start: after 1 s the permission is asked; granted, the main screen opens (once) and the splash ends
    public void grantedOpensMain() {
        Activity splash = asked();
        answer(splash, true);
        assertOpensMainOnce(splash);
    }

    @Test // denied (may ask again): the app ends without opening anything
    public void deniedFinishes() {
        Activity splash = asked();
        // With the rationale flag set, EasyPermissions does not treat the denial as permanent.
        // deniedForGood leaves the flag unset, which reads as permanently denied.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        answer(splash, false);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    private Activity deniedForGood() {
        Activity splash = asked();
        answer(splash, false);
        ShadowActivity.IntentForResult dialog = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(AppSettingsDialogHolderActivity.class.getName(), dialog.intent.getComponent().getClassName());
        assertEquals(1003, dialog.requestCode);
        // While the settings dialog is open, the splash stays alive and waits for its result.
        assertFalse(splash.isFinishing());
        shadowOf(splash).getNextStartedActivity();
        return splash;
    }

    @Test // denied for good: the app-settings dialog; back from it still without the permission, the app ends
    public void deniedForGoodBackWithoutPermissionFinishes() {
        Activity splash = deniedForGood();
        // The permission was never granted, so when the cancelled result comes back the splash has
        // nothing to open.
        shadowOf(splash).receiveResult(new Intent(splash, AppSettingsDialogHolderActivity.class), Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test // back from the app settings with the permission: the main screen opens
    public void deniedForGoodBackWithPermissionOpensMain() {
        Activity splash = deniedForGood();
        // The grant comes before the result, as if given in the system settings, so the splash
        // finds it when the result arrives.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        shadowOf(splash).receiveResult(new Intent(splash, AppSettingsDialogHolderActivity.class), Activity.RESULT_OK, null);
        assertOpensMainOnce(splash);
    }
}
