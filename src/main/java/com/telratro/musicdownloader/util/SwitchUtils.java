/*
 * Turns stored settings from SpUtils into on/off answers and picks the download folder, so
 * SpUtils.createInstance must have run first. Each int-coded switch counts as on when its value is
 * 0 or 2, so a key never written (read as 0) means enabled. The boolean switch defaults to off.
 */
package com.telratro.musicdownloader.util;

import android.os.Environment;

import com.telratro.musicdownloader.util.cons.AppCons;

import java.io.File;

public class SwitchUtils {


    public static boolean isCleanNotiAfterDownload(){
        return SpUtils.getInstance().getBooleanKeyValue("status_download_finish_clean_noti");
    }

    public static boolean isNetWorkPlay() {
        int status = SpUtils.getInstance().getIntKeyValue("status_network_play");
        // For example, a stored 1 gives false, while an unset key (0) or a stored 2 gives true.
        return status==0||status==2;
    }

    public static boolean isNetWorkDownload() {
        int status = SpUtils.getInstance().getIntKeyValue("status_network_download");
        return  status==0||status ==2;
    }

    public static boolean isShowDownloadNoti() {
        int status = SpUtils.getInstance().getIntKeyValue("status_noti_show");
        return status==0||status ==2;
    }

    public static boolean isShowDeleteTip(){
        int status = SpUtils.getInstance().getIntKeyValue("status_delete_tip");
        return status==0||status ==2;
    }

    /**
     * When AppInfoUtils.isSdk29() is true, the saved path is ignored and the public Downloads
     * subfolder is used. Otherwise the saved "download_path" or DEFAULT_PATH is used, and the
     * directory is created if needed.
     */
    public static String getDownloadPath(){
        if (AppInfoUtils.isSdk29()) {
           return publicFileDirectory(AppCons.APP.DEFAULT_PATH_Q);
        }else {
            // 判断文件是否存在
            String defaultFilePath =AppCons.APP.DEFAULT_PATH;
            String filePath = SpUtils.getInstance().getStringKeyValue("download_path", defaultFilePath);
            File file = new File(filePath);
            if (!file.exists()) {
                // 创建目录
                if (!file.mkdirs()) {
                    // If the saved folder cannot be created, the code falls back to the public
                    // Downloads subfolder.
                    return publicFileDirectory(AppCons.APP.DEFAULT_PATH_Q);
                }
            }
            return filePath;
        }
    }
    /**
     * directoryType is a relative path, and it is resolved against the shared external storage
     * root.
     */
    private static String publicFileDirectory(String directoryType) {
        File file = new File(Environment.
                getExternalStoragePublicDirectory(directoryType).getPath());
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }
}
