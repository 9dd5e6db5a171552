/*
 * Measures and empties the app's internal and external cache directories. Both operations walk the
 * trees recursively and treat a null or missing directory as empty.
 */
package com.nortavo.news.utils;

import android.content.Context;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 应用缓存的大小与清除
 */
public class DataCleanManager {

    public static void clearAllCache(Context context) {
        deleteChildren(context.getCacheDir());
        // getExternalCacheDir can return null when external storage is unavailable, and
        // deleteChildren accepts null.
        deleteChildren(context.getExternalCacheDir());
    }

    public static String getTotalCacheSize(Context context) {
        double size = folderSize(context.getCacheDir()) + folderSize(context.getExternalCacheDir());
        String[] units = {"B", "KB", "MB", "GB"};
        int unit = 0;
        // The loop divides by 1024 until the size is below 1024 or the unit reaches GB. For
        // example, 1536 bytes gives 1.5 KB and 500 gives 500 B.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // The pattern keeps at most two decimals and drops trailing zeros, so 1.333 prints as
        // "1.33".
        return new DecimalFormat("0.##").format(size) + units[unit];
    }

    private static long folderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += folderSize(child);
            }
        }
        return size;
    }

    private static void deleteChildren(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children are deleted first because File.delete fails on a non-empty directory.
                // The top directory itself is kept.
                deleteChildren(child);
                child.delete();
            }
        }
    }
}
