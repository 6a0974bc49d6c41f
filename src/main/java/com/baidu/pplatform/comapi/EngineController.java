/*
 * Starts and stops the native engine: init prepares configuration, environment and messaging,
 * initialises the engine, then starts its socket processing. If that start fails, the engine
 * initialisation is undone. The static initialized flag is separate: init clears it,
 * ensureInitialized sets it, and clearInitialized or uninit clear it again.
 */
package com.baidu.pplatform.comapi;

import android.content.Context;

import com.baidu.pplatform.comapi.util.EngineConfig;
import com.baidu.pplatform.comjni.engine.AppEngine;
import com.baidu.pvi.PviEnvironment;

public class EngineController {

    public static boolean initialized = false;

    public boolean init(final Context context) {
        initialized = false;
        EngineConfig.initContext(context);
        EngineConfig.initEnvironment(context);

        PviEnvironment.init(context);
        com.baidu.pvi.VMsg.init();
        if (!AppEngine.InitEngine(context, EngineConfig.getEngineInitParams())) {
            return false;
        }

        EngineConfig.afterEngineInit();
        EngineConfig.beforeSocketStart();
        // A failed socket start uninitialises the engine, so a false result does not leave it half
        // started.
        if (!AppEngine.StartSocketProc()) {
            AppEngine.UnInitEngine();
            return false;
        }
        return true;
    }

    /***
     * 引擎初始化完成的标记
     */
    public boolean ensureInitialized() {
        if (initialized) {
            return true;
        }
        initialized = true;
        return initialized;
    }

    public boolean clearInitialized() {
        initialized = false;
        return true;
    }

    public void uninit() {
        if (initialized) {
            clearInitialized();
        }
        initialized = false;
        com.baidu.pvi.VMsg.destroy();
        com.baidu.pplatform.comjni.engine.MessageProxy.destory();
        EngineConfig.release();
        AppEngine.UnInitEngine();
    }
}
