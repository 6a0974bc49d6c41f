/*
 * Holds the panorama engine's storage locations in static fields that init fills: a data folder
 * under external files, or under internal files when external storage has none, and two cache
 * folders. The cache size limits are fixed numbers.
 */
package com.baidu.lbsapi.tools;

import android.content.Context;

import java.io.File;

/**
 * Where the panorama engine keeps its files, and how large its caches may grow.
 */
public class EnvironmentConfig {

    private static final EnvironmentConfig instance = new EnvironmentConfig();
    /**
     * The three paths stay null until init runs, so the getters return null before then.
     */
    private static String sdcardPath;
    private static String cachePath;
    private static String secondCachePath;

    public static EnvironmentConfig getInstance() {
        return instance;
    }

    /**
     * An instance method that writes static state; each call replaces all three paths.
     */
    public void init(Context context) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        sdcardPath = mkdirs(new File(base, "BaiduPanorama"));
        cachePath = mkdirs(new File(context.getCacheDir(), "panorama"));
        secondCachePath = mkdirs(new File(context.getCacheDir(), "panorama2"));
    }

    /**
     * Creates the folder and any missing parents, then returns its absolute path.
     */
    private static String mkdirs(File dir) {
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getSdcardPath() {
        return sdcardPath;
    }

    public static String getCachePath() {
        return cachePath;
    }

    public static String getSecondCachePath() {
        return secondCachePath;
    }

    /** Cache sizes in MB: map tiles, indoor data, traffic. */
    public static int getMapTmpMax() {
        return 20;
    }

    public static int getDomTmpMax() {
        return 20;
    }

    public static int getItsTmpMax() {
        return 5;
    }
}
