package com.baidu.mapapi.common;

import android.content.Context;

import java.io.File;

/**
 * The app's folder for map data, made when the first map view is created.
 */
public class EnvironmentUtilities {

    public static void initAppDirectory(Context context) {
        // mkdirs does nothing if the folder already exists; its result is ignored.
        new File(context.getFilesDir(), "BaiduMapSDK").mkdirs();
    }
}
