/*
 * Checks connectivity through ConnectivityManager: one method for any active network and one for
 * Wi-Fi.
 */
package com.telratro.musicdownloader.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtils {

    /**
     * 检测当前网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return false;
            }
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // Needs an active network that reports both isConnected and the CONNECTED state; a
            // null service or any exception gives false.
            return networkInfo != null && networkInfo.isConnected() && networkInfo.getState() == NetworkInfo.State.CONNECTED;
        } catch (Exception err) {
            return false;
        }
    }

    /**
     * 监测Wifi是否可用
     */
    public static boolean isWifiConnected(Context context) {
        // A null context, a null service or no Wi-Fi info all give false.
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = null;
            if (connectivityManager != null) {
                networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            }
            if (networkInfo != null) {
                return networkInfo.isConnected();
            }
        }
        return false;
    }

}
