package com.baidu.pplatform.comapi.util;

import android.content.Context;
import android.os.Bundle;

import com.baidu.lbsapi.tools.EnvironmentConfig;

/**
 * The panorama engine's configuration: the app context and paths it is started with.
 * The engine's panorama data file is named by the system property {@link #DATA_PROPERTY}.
 */
public class EngineConfig {

    public static final String DATA_PROPERTY = "baidu.panorama.data";

    private static Context context;

    public static void initContext(Context c) {
        // Prefers the application context, so the static field does not hold a shorter-lived
        // context when the application one exists.
        context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
    }

    public static void initEnvironment(Context c) {
        EnvironmentConfig.getInstance().init(c);
    }

    public static Bundle getEngineInitParams() {
        Bundle params = new Bundle();
        params.putString("modulePath", getModulePath());
        params.putString("cachePath", EnvironmentConfig.getCachePath());
        // With the property unset, the stub path is used; the property is read on each call.
        params.putString("dataPath", System.getProperty(DATA_PROPERTY, "stubs/panorama/panoramas.json"));
        return params;
    }

    public static String getModulePath() {
        // Null before initContext and after release().
        return context == null ? null : context.getFilesDir().getAbsolutePath();
    }

    public static void afterEngineInit() {
    }

    public static void beforeSocketStart() {
    }

    public static void release() {
        context = null;
    }
}
