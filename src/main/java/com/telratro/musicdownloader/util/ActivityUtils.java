/*
 * Starts activities with a slide-in transition, can finish the caller, and opens URLs with a view
 * intent. The startIntent overloads chain down to the four-argument form, with a null bundle and
 * isFinish false by default.
 */
package com.telratro.musicdownloader.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.telratro.musicdownloader.R;

/**
 * ActivityUtils：主要跳转Activity
 */
public class ActivityUtils {

    /**
     * overridePendingTransition takes effect only when called right after startActivity or finish,
     * which is where startIntent calls it.
     */
    public static void pushFromRight(Activity context) {
        context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    public static void startIntent(Context context, Class clz) {
        startIntent(context, clz, false);
    }

    public static void startIntent(Context context, Class clz, boolean isFinish) {
        startIntent(context, null, clz, isFinish);
    }

    /**
     * context must be an Activity. Otherwise the cast throws after startActivity has already run,
     * and the exception is printed and swallowed.
     */
    public static void startIntent(Context context, Bundle bundle, Class clz, boolean isFinish) {
        try {
            Intent intent = new Intent(context, clz);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            context.startActivity(intent);
            pushFromRight((Activity) context);
            if (isFinish) {
                ((Activity) context).finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If no app handles the URI, the exception is ignored and nothing happens.
     */
    public static void startUrl(Context context, String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(intent);
        } catch (Exception e) {

        }
    }

}
