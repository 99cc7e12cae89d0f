/*
 * Measures and empties the app's internal and external cache directories, walking each tree
 * recursively. The size is reported in the largest unit that stays below 1024.
 */
package com.telratro.musicdownloader.util;

import android.content.Context;

import java.io.File;
import java.util.Locale;

public class CleanDataUtils {

    /**
     * 缓存大小（内部和外部缓存目录）
     */
    public static String getTotalCacheSize(Context context) {
        // The byte total of both trees; a null external cache directory counts as 0.
        double size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
        double kb = size / 1024;
        // Each unit is used while the value is below 1024 of it: 1536 bytes gives 1.50KB, and 3
        // MiB gives 3072 KB, so it goes on to 3.00MB.
        if (kb < 1024) {
            return String.format(Locale.US, "%.2fKB", kb);
        }
        double mb = kb / 1024;
        if (mb < 1024) {
            return String.format(Locale.US, "%.2fMB", mb);
        }
        return String.format(Locale.US, "%.2fGB", mb / 1024);
    }

    /**
     * 清空缓存目录
     */
    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static long getFolderSize(File file) {
        if (file == null) {
            return 0;
        }
        // A directory adds 0 for itself. listFiles returns null for a plain file, and that ends
        // the recursion.
        long size = file.isFile() ? file.length() : 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getFolderSize(f);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        // A null directory gives no listing, so there is nothing to delete.
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File f : files) {
                // Children are emptied first because File.delete fails on a non-empty directory.
                // The two cache roots themselves are kept.
                deleteContents(f);
                f.delete();
            }
        }
    }
}
