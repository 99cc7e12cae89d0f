/*
 * Maps the stored playback-quality setting to an audio type token and to a display label.
 */
package com.telratro.musicdownloader.util;

import android.content.Context;

import com.telratro.musicdownloader.R;

/**
 * 拓展工具类
 */
public class ExtensionUtils {

    /**
     * 播放音质转换
     */
    public static String getPlayAudioType() {
        // Values 0, 1 and 2 map to "mp31", "mp32" and "ogg"; any other value falls back to "mp31".
        // These tokens are among the URL endings that getFileNameWithEnd recognises.
        int playType = SpUtils.getInstance().getIntPlayKeyValue();
        if (playType == 0) { //自动
            return "mp31";
        }else if(playType == 1) { //普通
            return "mp32";
        }else if(playType == 2) { //高音质
            return "ogg";
        }
        return "mp31";
    }

    /**
     * 播放音质显示
     */
    public static String getPlayAudioName(Context context, int playType) {
        // Uses the same 0/1/2 codes as getPlayAudioType, and unknown codes also show the automatic
        // label.
        if (playType == 0) { //自动
            return context.getString(R.string.audio_type_auto);
        }else if(playType == 1) { //普通
            return context.getString(R.string.audio_type_common);
        }else if(playType == 2) { //高音质
            return context.getString(R.string.audio_type_high);
        }
        return context.getString(R.string.audio_type_auto);
    }

}
