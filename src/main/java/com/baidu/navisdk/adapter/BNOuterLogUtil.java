package com.baidu.navisdk.adapter;

import android.util.Log;

/**
 * The adapter's log, also switched on in the engine when it loads.
 */
public class BNOuterLogUtil {

    /**
     * A constant true, so d always logs and getLogSwitcher always returns true.
     */
    private static final boolean LOG_SWITCHER = true;

    public static boolean getLogSwitcher() {
        return LOG_SWITCHER;
    }

    public static void d(String tag, String msg) {
        if (LOG_SWITCHER) {
            Log.d(tag, msg);
        }
    }
}
