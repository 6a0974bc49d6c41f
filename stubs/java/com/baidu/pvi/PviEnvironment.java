/*
 * Stand-in for the native panorama engine's platform environment (com.baidu.pvi). It keeps the
 * application context the engine was started with.
 */
package com.baidu.pvi;

import android.content.Context;

public class PviEnvironment {

    private static Context context;

    public static void init(Context c) {
        context = c;
    }

    public static Context getContext() {
        return context;
    }
}
