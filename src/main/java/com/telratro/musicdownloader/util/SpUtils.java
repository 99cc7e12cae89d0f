/*
 * Stores app settings in one private SharedPreferences file behind a process-wide singleton.
 * createInstance must run before getInstance; until then getInstance returns null. The typed put
 * methods write with apply, and the get methods read with fixed defaults: 0 for ints and false for
 * booleans. Only the string helpers first check MApplication's app context, and they do nothing or
 * return null when it is missing.
 */
package com.telratro.musicdownloader.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.telratro.musicdownloader.base.MApplication;

public class SpUtils {
    /**
     * Volatile makes the double-checked locking in createInstance work, so no thread sees a
     * half-built instance.
     */
    private volatile static SpUtils sInstance;

    private final SharedPreferences sp;

    private SpUtils(Context context){
        sp= context.getSharedPreferences("music_downloader_sp",Context.MODE_PRIVATE);
    }

    public static SpUtils getInstance() {
        return sInstance;
    }


    /**
     * Only the first call builds the instance; a context passed in later calls is ignored.
     */
    public static void createInstance(Context context) {
        if (sInstance == null) {
            synchronized (SpUtils.class) {
                if (sInstance == null){
                    sInstance =new SpUtils(context);
                }
            }
        }
    }

    /**
     * 存入键值对
     * @param key
     * @param value
     */
    public void putStringKeyValue(String key, String value) {
        if(MApplication.Companion.getAppContext()==null) {
            return;
        }
        // apply updates the in-memory map at once and writes to disk in the background, so a read
        // right after sees the new value.
        sp.edit().putString(key,value).apply();
    }


    /**
     * 获取键值对
     * @param key
     * @param defaultValue
     */
    public String getStringKeyValue(String key, String defaultValue) {
        if(MApplication.Companion.getAppContext()==null) {
            // This returns null, not defaultValue, so callers can get null even when they pass a
            // default.
            return null;
        }
        return sp.getString(key, defaultValue);
    }


    public void putIntPlayKeyValue(int quality) {
        sp.edit().putInt("play_sound_quality",quality).apply();
    }
    public int getIntPlayKeyValue() {

        // A quality that was never saved reads as 0.
        return sp.getInt("play_sound_quality", 0);
    }


    /**
     * 存入键值对
     * @param key
     * @param value
     */
    public void putIntKeyValue(String key,int value){
        sp.edit().putInt(key, value).apply();
    }


    /**
     * 获取键值对
     * @param key
     */
    public int getIntKeyValue(String key){
        return sp.getInt(key, 0);
    }


    /**
     * 存入键值对
     * @param key
     * @param value
     */
    public void putBooleanKeyValue(String key,boolean value){
        sp.edit().putBoolean(key, value).apply();
    }
    /**
     * 获取键值对
     * @param key
     */
    public boolean getBooleanKeyValue(String key){
        return sp.getBoolean(key, false);
    }
}
