/*
 * Reads the system display metrics on every call, so the sizes are in physical pixels for the
 * whole display.
 */
package com.baidu.mapapi.common;

import android.content.res.Resources;

/**
 * The device screen's size in pixels.
 */
public class SysOSUtil {

    public static int getScreenSizeX() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenSizeY() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
