/*
 * Loads the navigation SDK through BaiduNaviSDKLoader and loads the stub class from that SDK's
 * class loader. After that, most public calls are forwarded by reflection to static methods of the
 * stub. init must load the stub first: until then mBaiduNaviManagerImpl is null and forwarding
 * calls return false, null or nothing. Resolved Method objects are kept in one shared static map
 * so each stub method is looked up once per key. Init failures are reported by reflectively
 * calling initFailed on the BaiduNaviManager singleton. The resource-path calls and
 * onCommonMessageBack call PackageUtil or BaiduNaviCommonModule directly, without the stub.
 */
package com.baidu.navisdk.adapter.base;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.baidu.navisdk.adapter.BNOuterLogUtil;
import com.baidu.navisdk.adapter.BNOuterTTSPlayerCallback;
import com.baidu.navisdk.adapter.BNRouteGuideManager;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BNaviCommonModuleController;
import com.baidu.navisdk.adapter.BaiduNaviCommonModule;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.baidu.navisdk.adapter.PackageUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaiduNaviSDKProxy {

    private static final String TAG = "BaiduNaviSDKProxy";

    /**
     * Set at the start of every init call, so it holds the caller's callback even when loading
     * later fails.
     */
    private static BNOuterTTSPlayerCallback mTTSCallback = null;
    /**
     * Read by onNaviGuideEnd and notifyOtherAction; while it is null those events are dropped.
     */
    private static BNRouteGuideManager.OnNavigationListener navigationlistener = null;

    /**
     * The stub Class taken from the SDK class loader. It stays null until initBaiduNaviSDKStub
     * succeeds and is reset to null when loadClass throws.
     */
    private static Class<?> mBaiduNaviManagerImpl = null;
    private static final String BAIDUNAVIMANAGERSTUB_CLASS = "com.baidu.navisdk.adapter.impl.BaiduNaviSDKStub";

    /**
     * The keys come in two forms. Direct lookups use the bare name, such as "init" or "onCreate".
     * reflectWithParams appends "_" and the argument count, such as "onConfigurationChanged_2".
     * Because of this, the two lookup paths never share an entry.
     */
    private static Map<String, Method> mMethods = new HashMap<String, Method>();

    public static void init(Activity bDActivity,
                            String packageName,
                            String version,
                            String sdkid,
                            String cuid,
                            BNOuterTTSPlayerCallback ttsCallback) {
        // Same as the full overload, with a null UI handler.
        init(bDActivity, packageName, version, sdkid, cuid, ttsCallback, null);
    }

    public static void init(Activity bDActivity,
                            String packageName,
                            String version,
                            String sdkid,
                            String cuid,
                            BNOuterTTSPlayerCallback ttsCallback,
                            Handler uiHandle) {
        mTTSCallback = ttsCallback;

        // Each failing step calls naviManagerInitFailed and returns, so later steps never run
        // against a missing SDK or stub.
        if (BaiduNaviSDKLoader.load(bDActivity) == false) {
            BNOuterLogUtil.d(TAG, "load sdk jar : false");
            naviManagerInitFailed();
            return;
        }

        if (initBaiduNaviSDKStub() == false) {
            BNOuterLogUtil.d(TAG, "load class BaiduNaviSDKStub : false");
            naviManagerInitFailed();
            return;
        }

        // Both calls go through reflectWithParams, which does nothing while mBaiduNaviManagerImpl
        // is null. They must therefore come after the stub is loaded. They run before the stub's
        // init, so shell mode and the log switch are set before it initialises.
        setIsUsingOldShell();
        setLogSwitcher(BNOuterLogUtil.getLogSwitcher());

        Method initMtd = mMethods.get("init");
        if (initMtd == null) {

            try {
                // The lookup needs the exact parameter list, with wrapper types. The Boolean slot
                // receives the autoboxed TTS flag and the last slot receives the Handler.
                initMtd = mBaiduNaviManagerImpl.getMethod("init", ClassLoader.class, Activity.class, String.class, String.class, String.class, String.class, ClassLoader.class, Boolean.class, Handler.class);
                if (initMtd != null) {
                    mMethods.put("init", initMtd);
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                BNOuterLogUtil.d(TAG, e.toString());
                naviManagerInitFailed();
                return;
            }
        }

        if (initMtd == null) {
            BNOuterLogUtil.d(TAG, "can not find method init() in the class BaiduNaviSDKStub");
            naviManagerInitFailed();
            return;
        }

        try {
            // With no TTS callback the stub gets false and the caller's handler. With a callback
            // it gets true and a null handler, so uiHandle is ignored in that case.
            if (ttsCallback == null) {
                // The first class loader is the one that loaded this proxy. The second is the SDK
                // loader held in BaiduNaviSDKLoader.clsLoader.
                initMtd.invoke(null, BaiduNaviSDKProxy.class.getClassLoader(), bDActivity, packageName, version, sdkid, cuid, BaiduNaviSDKLoader.clsLoader, false, uiHandle);
            } else {
                initMtd.invoke(null, BaiduNaviSDKProxy.class.getClassLoader(), bDActivity, packageName, version, sdkid, cuid, BaiduNaviSDKLoader.clsLoader, true, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            BNOuterLogUtil.d(TAG, e.toString());
            naviManagerInitFailed();
            return;
        }
    }

    /////////////////////////////////////////////////////////////////
    //创建BaiduNaviManagerImpl的类对象
    /////////////////////////////////////////////////////////////////

    public static boolean initBaiduNaviSDKStub() {

        // Returns true only when the SDK class loader exists and the stub class loads from it into
        // mBaiduNaviManagerImpl.
        if (BaiduNaviSDKLoader.getSDKClassLoader() != null) {
            try {
                // Only the SDK class loader is asked, so a ClassNotFoundException here leaves the
                // field null and the method returns false.
                Class<?> cls = BaiduNaviSDKLoader.getSDKClassLoader().loadClass(BAIDUNAVIMANAGERSTUB_CLASS);
                mBaiduNaviManagerImpl = cls;
            } catch (Exception e) {
                mBaiduNaviManagerImpl = null;
                BNOuterLogUtil.d(TAG, e.toString());
            }
            if (mBaiduNaviManagerImpl == null) {
                return false;
            }
            return true;
        }
        return false;
    }

    /////////////////////////////////////////////////////////////////
    //BaiduNaviManager
    /////////////////////////////////////////////////////////////////

    public static boolean isNaviInited() {
        // A null result, from an unloaded stub or a failed call, is logged and mapped to false.
        // Otherwise the boxed Boolean is unboxed.
        Object retObj = reflectWithParams("isNaviInited", true);
        if (null == retObj) {
            BNOuterLogUtil.d(TAG, "refect error:isNaviInited()");
            return false;
        }
        return (Boolean) retObj;
    }

    public static boolean isNaviSoLoadSuccess() {
        Object retObj = reflectWithParams("isNaviSoLoadSuccess", true);
        if (null == retObj) {
            BNOuterLogUtil.d(TAG, "refect error:isNaviSoLoadSuccess()");
            return false;
        }
        return (Boolean) retObj;
    }


    public static void uninit() {
        // Void call, so hasReturnObj is false and the result is discarded.
        reflectWithParams("uninit", false);
    }

    public static boolean launchNavigator(final Activity activity,
                                          final List<BNRoutePlanNode> list, final int routePlanPreference, final boolean isGPSNav) {
        return launchNavigator(activity, list, routePlanPreference, isGPSNav, null);
    }

    public static boolean launchNavigator(final Activity activity,
                                          final List<BNRoutePlanNode> list, final int routePlanPreference, final boolean isGPSNav, BaiduNaviManager.NavEventListener listener) {

        // At least two route nodes are required. Null, empty or single-node lists return false
        // before any reflection.
        if (list == null || list.size() <= 1) {
            return false;
        }

        if (mBaiduNaviManagerImpl == null) {
            return false;
        }
        // The listener object itself is never passed on. Only its presence makes the stub switch
        // to old launch mode before the launch call.
        if (listener != null) {
            setIsOldLaunch();
        }

        Method launchNavigatorMtd = mMethods.get("launchNavigator");
        if (launchNavigatorMtd == null) {

            try {
                launchNavigatorMtd = mBaiduNaviManagerImpl.getMethod("launchNavigator", ClassLoader.class, List.class, Activity.class, Integer.class, Boolean.class);
                if (launchNavigatorMtd != null) {
                    mMethods.put("launchNavigator", launchNavigatorMtd);
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                BNOuterLogUtil.d(TAG, e.toString());
                return false;
            }
        }

        if (launchNavigatorMtd != null) {
            try {
                // routePlanPreference and isGPSNav are autoboxed to match the Integer and Boolean
                // lookup types. The class loader of BNRoutePlanNode goes in first. Any failure,
                // including a stub exception, yields false.
                return (Boolean) launchNavigatorMtd.invoke(null, BNRoutePlanNode.class.getClassLoader(), list, activity, routePlanPreference, isGPSNav);
            } catch (Exception e) {
                e.printStackTrace();
                BNOuterLogUtil.d(TAG, e.toString());
                return false;
            }
        }
        return false;
    }

    // 将诱导事件转发给导航监听（未设置时忽略）
    public static void onNaviGuideEnd() {
        // Forwarded only when a listener is set; otherwise the call does nothing.
        if (navigationlistener != null) {
            navigationlistener.onNaviGuideEnd();

        }
    }

    public static void notifyOtherAction(Integer actionType, Integer arg1, Integer arg2, Object obj) {
        if (navigationlistener != null) {
            navigationlistener.notifyOtherAction(actionType, arg1, arg2, obj);
        }
    }

    public static void routeGuideForceQuitNaviWithoutDialog() {
        reflectWithParams("routeGuideForceQuitNaviWithoutDialog", false);
    }

    public static void routeGuideSetVoiceModeInNavi(Integer mVoiceMode) {
        reflectWithParams("routeGuideSetVoiceModeInNavi", false, mVoiceMode);
    }

    public static boolean routeGuideResetEndNodeInNavi(BNRoutePlanNode newEndNode) {
        Method routeGuideResetEndNodeInNaviMtd = mMethods.get("routeGuideResetEndNodeInNavi");

        if (mBaiduNaviManagerImpl == null) {
            return false;
        }

        if (routeGuideResetEndNodeInNaviMtd == null) {

            try {
                // The node parameter is looked up as Object, so the stub method must declare
                // Object rather than the node type for the lookup to succeed.
                routeGuideResetEndNodeInNaviMtd = mBaiduNaviManagerImpl.getMethod("routeGuideResetEndNodeInNavi", ClassLoader.class, Object.class);
                if (routeGuideResetEndNodeInNaviMtd != null) {
                    mMethods.put("routeGuideResetEndNodeInNavi", routeGuideResetEndNodeInNaviMtd);
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                BNOuterLogUtil.d(TAG, e.toString());
                return false;
            }
        }

        if (routeGuideResetEndNodeInNaviMtd != null) {
            try {
                // Returns the stub's Boolean, or false when the lookup or the invocation fails.
                return (Boolean) routeGuideResetEndNodeInNaviMtd.invoke(null, BNRoutePlanNode.class.getClassLoader(), newEndNode);
            } catch (Exception e) {
                e.printStackTrace();
                BNOuterLogUtil.d(TAG, e.toString());
                return false;
            }
        }
        return false;

    }


    public static void routeGuideShowCustomizedLayer(Boolean bShow) {
        reflectWithParams("routeGuideShowCustomizedLayer", false, bShow);
    }

    public static void routeGuideSetCustomizedLayerItems(List<BNRouteGuideManager.CustomizedLayerItem> customizedLayerItems) {
        Method setCustomizedLayerItemsMtd = mMethods.get("routeGuideSetCustomizedLayerItems");

        if (mBaiduNaviManagerImpl == null) {
            return;
        }

        if (setCustomizedLayerItemsMtd == null) {

            try {
                // Unlike the other direct lookups, the list comes first and the class loader
                // second. The invoke below uses the same order.
                setCustomizedLayerItemsMtd = mBaiduNaviManagerImpl.getMethod("routeGuideSetCustomizedLayerItems", List.class, ClassLoader.class);
                if (setCustomizedLayerItemsMtd != null) {
                    mMethods.put("routeGuideSetCustomizedLayerItems", setCustomizedLayerItemsMtd);
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                BNOuterLogUtil.d(TAG, e.toString());
                return;
            }
        }

        if (setCustomizedLayerItemsMtd != null) {
            try {
                // Invocation errors are only logged, since this method returns nothing.
                setCustomizedLayerItemsMtd.invoke(null, customizedLayerItems, BNRouteGuideManager.CustomizedLayerItem.class.getClassLoader());
            } catch (Exception e) {
                e.printStackTrace();
                BNOuterLogUtil.d(TAG, e.toString());
            }
        }

    }

    /**
     * 给定方法名使用反射调用SDK中的静态方法，最多支持3个参数，方法按“方法名_参数个数”缓存
     *
     * @param methodName   方法名
     * @param hasReturnObj 标注该方法是否有返回值，传true表示有返回值，传false标识无返回值
     * @param objParams    调用参数，参数类型取自各参数的运行时类
     * @return 返回值为NULL，表示无返回值或调用失败，不为NULL，则为需要的返回对象
     */
    private static Object reflectWithParams(String methodName, Boolean hasReturnObj, Object... objParams) {

        // Before the stub is loaded, every call routed through here is a no-op returning null.
        if (mBaiduNaviManagerImpl == null) {
            return null;
        }

        // More than three arguments returns null without any lookup, so the default branches below
        // are never reached.
        if (objParams.length > 3) {
            return null;
        }

        // Example: onConfigurationChanged(1, config) builds the key "onConfigurationChanged_2". It
        // is looked up with Integer and the Configuration's runtime class, then cached under that
        // key.
        Method mtd = mMethods.get(methodName + "_" + objParams.length);

        if (mtd == null) {
            try {
                switch (objParams.length) {
                    case 0:
                        mtd = mBaiduNaviManagerImpl.getMethod(methodName);
                        break;
                    case 1:
                        // Parameter types come from the arguments' runtime classes, so primitives
                        // arrive boxed. For example, setHudState(true) looks up
                        // setHudState(Boolean). A stub method declared with a primitive boolean
                        // would not match, and the call would log and return null.
                        mtd = mBaiduNaviManagerImpl.getMethod(methodName, objParams[0].getClass());
                        break;
                    case 2:
                        mtd = mBaiduNaviManagerImpl.getMethod(methodName, objParams[0].getClass(), objParams[1].getClass());
                        break;
                    case 3:
                        mtd = mBaiduNaviManagerImpl.getMethod(methodName, objParams[0].getClass(), objParams[1].getClass(), objParams[2].getClass());
                        break;
                    default:
                        break;
                }

            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                BNOuterLogUtil.d(TAG, e.toString());
                return null;
            }

            // Only successful lookups are cached; a missing method is looked up again on the next
            // call.
            if (mtd != null) {
                mMethods.put(methodName + "_" + objParams.length, mtd);
            }
        }

        if (mtd != null) {

            try {
                switch (objParams.length) {
                    case 0:
                        // When hasReturnObj is false the result is discarded and the method falls
                        // through to return null. Void calls and failed calls therefore both give
                        // null.
                        if (hasReturnObj) {
                            return mtd.invoke(null);
                        } else {
                            mtd.invoke(null);
                        }
                        break;
                    case 1:
                        if (hasReturnObj) {
                            return mtd.invoke(null, objParams[0]);
                        } else {
                            mtd.invoke(null, objParams[0]);
                        }
                        break;
                    case 2:
                        if (hasReturnObj) {
                            return mtd.invoke(null, objParams[0], objParams[1]);
                        } else {
                            mtd.invoke(null, objParams[0], objParams[1]);
                        }
                        break;
                    case 3:
                        if (hasReturnObj) {
                            return mtd.invoke(null, objParams[0], objParams[1], objParams[2]);
                        } else {
                            mtd.invoke(null, objParams[0], objParams[1], objParams[2]);
                        }
                        break;
                    default:
                        BNOuterLogUtil.d(TAG, "use reflectWithoutParam method with more than 3 params error");
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                BNOuterLogUtil.d(TAG, e.toString());
                return null;
            }
        } else {
            BNOuterLogUtil.d(TAG, "SDK has no such Method exception");
            return null;
        }
        return null;
    }

    /**
     * Fetches the BaiduNaviManager singleton through getInstance. It then finds initFailed with
     * getDeclaredMethod and makes it accessible, so that method need not be public. Errors are
     * only logged, so init still returns normally.
     */
    private static void naviManagerInitFailed() {
        try {
            Class cl = Class.forName("com.baidu.navisdk.adapter.BaiduNaviManager");
            if (cl != null) {
                Method metGetObject = cl.getMethod("getInstance");
                Object obj = metGetObject.invoke(null);
                Method metIniFailed = cl.getDeclaredMethod("initFailed");
                metIniFailed.setAccessible(true);
                metIniFailed.invoke(obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
            BNOuterLogUtil.d(TAG, e.toString());
        }
    }

    /**
     * Same pattern as naviManagerInitFailed, invoking initSuccess on the BaiduNaviManager
     * singleton.
     */
    private static void naviManagerInitSuccess() {
        try {
            Class cl = Class.forName("com.baidu.navisdk.adapter.BaiduNaviManager");
            if (cl != null) {
                Method metGetObject = cl.getMethod("getInstance");
                Object obj = metGetObject.invoke(null);
                Method metInitSuccess = cl.getDeclaredMethod("initSuccess");
                metInitSuccess.setAccessible(true);
                metInitSuccess.invoke(obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
            BNOuterLogUtil.d(TAG, e.toString());
        }
    }

    /**
     * 设置新资源标记
     *
     * @param resFlag 是否使用新资源
     */
    public static void setNewResFlag(Boolean resFlag) {
        // The resource-path methods here call PackageUtil directly and work whether or not the
        // stub is loaded.
        PackageUtil.setNewResFlag(resFlag);
    }

    /**
     * 获取新资源路径
     */
    public static String getNewResPath() {
        return PackageUtil.getNewResPath();
    }

    public static String getSDCardResPath() {
        return PackageUtil.getSDCardResPath();
    }

    /**
     * 获取所使用的当前资源路径
     */
    public static String getCurResPath() {
        return PackageUtil.getCurResPath();
    }
    public static View onCreate(Activity activity, Integer moduleType) {

        // The cache is read first, but nothing is used until the stub class is known to be loaded.
        Method onCreateMtd = mMethods.get("onCreate");

        if (mBaiduNaviManagerImpl == null) {
            return null;
        }

        if (onCreateMtd == null) {

            try {
                onCreateMtd = mBaiduNaviManagerImpl.getMethod("onCreate", Activity.class, Integer.class);
                if (onCreateMtd != null) {
                    mMethods.put("onCreate", onCreateMtd);
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                BNOuterLogUtil.d(TAG, e.toString());
                return null;
            }
        }

        if (onCreateMtd != null) {
            try {
                // The stub's result is cast to View. Null is returned when the stub is missing,
                // the lookup fails or the invocation throws.
                return (View) onCreateMtd.invoke(null, activity, moduleType);
            } catch (Exception e) {
                e.printStackTrace();
                BNOuterLogUtil.d(TAG, e.toString());
                return null;
            }
        }
        return null;
    }

    public static void onResume(Integer moduleType) {
        reflectWithParams("onResume", false, moduleType);
    }

    public static void onStart(Integer moduleType) {
        reflectWithParams("onStart", false, moduleType);
    }

    public static void onPause(Integer moduleType) {
        reflectWithParams("onPause", false, moduleType);
    }

    public static void onStop(Integer moduleType) {
        reflectWithParams("onStop", false, moduleType);
    }

    public static void onDestroy(Integer moduleType) {
        reflectWithParams("onDestroy", false, moduleType);
    }

    public static void onBackPressed(Integer moduleType) {
        // The one-argument overload calls the stub method "onBackPress" under the key
        // "onBackPress_1". The two-argument overload below calls "onBackPressed" under
        // "onBackPressed_2".
        reflectWithParams("onBackPress", false, moduleType);
    }

    public static void onConfigurationChanged(Integer moduleType, Configuration newConfig) {
        reflectWithParams("onConfigurationChanged", false, moduleType, newConfig);
    }

    public static Object onCommonMessageBack(Integer type,
                                             Integer what,
                                             Integer arg1,
                                             Integer arg2,
                                             Bundle dataBundle) throws BNaviCommonModuleController.SDKListenerMatchingException {
        // A direct static call; a SDKListenerMatchingException thrown there propagates to the
        // caller.
        return BaiduNaviCommonModule.onCommonMessageBack(type, what, arg1, arg2, dataBundle);
    }

    public static void onBackPressed(Integer moduleType, Boolean showDialog) {
        reflectWithParams("onBackPressed", false, moduleType, showDialog);
    }

    public static void setModuleParams(Integer moduleType, Integer type, Bundle bundle) {
        // Uses the three-argument maximum of reflectWithParams, so the stub method must take
        // Integer, Integer and the Bundle's runtime class.
        reflectWithParams("setModuleParams", false, moduleType, type, bundle);
    }

    public static Object getModuleInfo(Integer moduleType, Integer type, Bundle bundle) {
        // Returns the stub's result unchanged, or null when the stub is missing or the call fails.
        return reflectWithParams("getModuleInfo", true, moduleType, type, bundle);
    }

    public static void setLogSwitcher(Boolean sdkLogSwitcher) {
        reflectWithParams("setLogSwitcher", false, sdkLogSwitcher);
    }

    public static void setIsUsingOldShell() {
        reflectWithParams("setIsUsingOldShell", false);
    }


    public static void setIsOldLaunch() {
        reflectWithParams("setIsOldLaunch", false);
    }

    public static void setVoiceMode(Integer mVoiceMode) {
        reflectWithParams("setVoiceMode", false, mVoiceMode);
    }

    public static void setShowTotalRoadConditionBar(Integer mRoadCondition) {
        reflectWithParams("setShowTotalRoadConditionBar", false, mRoadCondition);
    }

    public static void setDayNightMode(Integer mDayNightMode) {
        reflectWithParams("setDayNightMode", false, mDayNightMode);
    }

    public static void setPowerSaveMode(Integer mPowerSaveMode) {
        reflectWithParams("setPowerSaveMode", false, mPowerSaveMode);
    }

    public static void setNaviSdkParam(Bundle bundle) {
        reflectWithParams("setNaviSdkParam", false, bundle);
    }

    /**
     * The primitive is autoboxed, so the stub method is looked up with a Boolean parameter.
     */
    public static void setIsAutoQuitWhenArrived(boolean status) {
        reflectWithParams("setIsAutoQuitWhenArrived", false, status);
    }

    public static void setRealRoadCondition(Integer mRealRoadCondition) {
        reflectWithParams("setRealRoadCondition", false, mRealRoadCondition);
    }

    public static void setHudState(boolean enter) {
        reflectWithParams("setHudState", false, enter);
    }

    /**
     * Not cached; the method is looked up on every call. Returns an empty string when the stub is
     * not loaded and null when the lookup or the invocation fails.
     */
    public static String getCurrentVersion() {
        if (mBaiduNaviManagerImpl == null) {
            return "";
        }
        Method initMtd;
        try {
            initMtd = mBaiduNaviManagerImpl.getMethod("getCurrentVersion");
            return (String) (initMtd != null ? initMtd.invoke(null) : null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
