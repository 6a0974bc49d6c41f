package com.baidu.navisdk.util.jar;

import android.app.ActivityThread;
import android.content.res.Resources;

/**
 * The Resources that hold com.baidu.navisdk.R: the running application's.
 */
public class JarUtils {

    /**
     * Takes no Context: the Resources come from the running application object.
     */
    public static Resources getResources() {
        return ActivityThread.currentApplication().getResources();
    }
}
