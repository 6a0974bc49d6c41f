/*
 * Stand-in for the native panorama engine's start and stop (com.baidu.pplatform.comjni.engine).
 * InitEngine loads the panorama data file named by the init params ("dataPath") and fails when it
 * can't be read; StartSocketProc starts the engine's message loop, only after InitEngine.
 */
package com.baidu.pplatform.comjni.engine;

import android.content.Context;
import android.os.Bundle;

import com.baidu.pplatform.comjni.map.dataengine.AppDataEngine;

public class AppEngine {

    private static boolean initialized;
    private static boolean socketStarted;

    public static boolean InitEngine(Context context, Bundle params) {
        initialized = context != null && AppDataEngine.load(params.getString("dataPath"));
        return initialized;
    }

    public static boolean StartSocketProc() {
        socketStarted = initialized;
        return socketStarted;
    }

    public static void UnInitEngine() {
        initialized = false;
        socketStarted = false;
        AppDataEngine.unload();
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
