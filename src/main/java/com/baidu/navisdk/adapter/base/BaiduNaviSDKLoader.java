/*
 * Finds the navigation SDK jar in the current resource directory and loads it through a
 * DexClassLoader, caching the loader in a static field so later calls reuse it. load checks the
 * context and delegates to processJar, and getSDKClassLoader returns the cached loader, which
 * stays null until a load succeeds.
 */
package com.baidu.navisdk.adapter.base;

import android.content.Context;

import com.baidu.navisdk.adapter.BNOuterLogUtil;
import com.baidu.navisdk.adapter.PackageUtil;

import dalvik.system.DexClassLoader;

import java.io.File;

public class BaiduNaviSDKLoader {

    private final static String TAG = BaiduNaviSDKLoader.class.getName();

    private final static String BAIDUNAVISDK_JAR_NAME_PREFIX = "BaiduNaviSDK";
    private final static String BAIDUNAVISDK_PNG_NAME_PREFIX = "BaiduNaviSDK_Resource";
    private final static String BAIDUNAVISDK_SUFFIX = ".jar";

    /**
     * Non-null means the jar has already been loaded, so processJar returns early.
     */
    public static ClassLoader clsLoader = null;
    private static String K_PLUGIN_JARDIR;

    // 生成的优化的dex文件保存在files/baidunavisdk/dex/目录下
    private static String K_PLUGIN_OPTDIR;
    private static String K_PLUGIN_SODIR;
    private static String K_PLUGIN_UIDIR;

    private static boolean processJar(Context context) {
        if (clsLoader != null) {
            return true;
        }

        K_PLUGIN_OPTDIR = context.getFilesDir() + "/baidunavisdk/dex/";
        File optDir = new File(K_PLUGIN_OPTDIR);
        if (!optDir.exists()) {
            optDir.mkdirs();
        }

        File file = new File(PackageUtil.getCurResPath());
        int i = 0;
        File[] fileArr = null;
        if (file.exists()) {

            fileArr = file.listFiles();
            // Stops at the first name ending in ".jar" that starts with "BaiduNaviSDK" but not
            // "BaiduNaviSDK_Resource"; "BaiduNaviSDK_1.jar" matches, "BaiduNaviSDK_Resource.jar"
            // is skipped.
            for (i = 0; i < fileArr.length; i++) {
                if (fileArr[i].getName().endsWith(BAIDUNAVISDK_SUFFIX)) {
                    if (fileArr[i].getName().startsWith(BAIDUNAVISDK_JAR_NAME_PREFIX)) {
                        if (!fileArr[i].getName().startsWith(BAIDUNAVISDK_PNG_NAME_PREFIX)) {
                            break;
                        }
                    }
                }

            }
            // If nothing matched, the loop ran to the end and i equals the array length.
            if (i >= fileArr.length) {
                BNOuterLogUtil.d(TAG, "cannot find sdk jar");
                return false;
            }
        } else {
            BNOuterLogUtil.d(TAG, "cannot find sdk jar");
            return false;
        }

        // Optimized dex goes to K_PLUGIN_OPTDIR, with no native library path, and
        // BaiduNaviSDKProxy's loader as parent, so the jar's classes can resolve classes that
        // loader sees.
        DexClassLoader dcl = new DexClassLoader(fileArr[i].getAbsolutePath(),
                K_PLUGIN_OPTDIR, null, BaiduNaviSDKProxy.class.getClassLoader());
        if (null != dcl) {
            clsLoader = dcl;
        }
        return true;
    }

    public static boolean load(Context context) {
        if (context == null) {
            return false;
        }

        if (!processJar(context)) {
            return false;
        }

        return true;
    }

    public static ClassLoader getSDKClassLoader() {
        return clsLoader;
    }

}
