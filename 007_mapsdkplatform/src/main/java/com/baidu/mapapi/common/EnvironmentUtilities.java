package com.baidu.mapapi.common;

import android.content.Context;

import java.io.File;

/**
 * The app's folder for map data, made when the first map view is created.
 */
public class EnvironmentUtilities {

    private static String appDirectory;

    public static void initAppDirectory(Context context) {
        File dir = new File(context.getFilesDir(), "BaiduMapSDK");
        if (dir.isDirectory() || dir.mkdirs()) {
            appDirectory = dir.getAbsolutePath();
        }
    }

    public static String getAppDirectory() {
        return appDirectory;
    }
}
