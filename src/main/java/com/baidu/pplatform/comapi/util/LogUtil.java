/*
 * Writes debug messages to the Android log under one fixed tag.
 */
package com.baidu.pplatform.comapi.util;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "pplatform";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
