/*
 * Maps the integer callback types 1 to 6 to their callback interface classes. initModel must run
 * before any lookup.
 */
package com.baidu.navisdk.adapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Which callback class serves each built-in callback type.
 */
public class BNaviBaseCallbackModel {

    private final Map<Integer, Class<?>> callbackClasses = new HashMap<Integer, Class<?>>();

    public void initModel() {
        callbackClasses.put(1, BNOuterTTSPlayerCallback.class);
        callbackClasses.put(2, BaiduNaviManager.TTSPlayStateListener.class);
        callbackClasses.put(3, BaiduNaviManager.NaviInitListener.class);
        callbackClasses.put(4, BaiduNaviManager.RoutePlanListener.class);
        callbackClasses.put(5, BNRouteGuideManager.OnNavigationListener.class);
        callbackClasses.put(6, BaiduNaviManager.NavEventListener.class);
    }

    /**
     * An unknown type, or any type looked up before initModel, yields null. Calling initModel
     * again puts the same six entries back.
     */
    public Class<?> getCallbackClassByType(int callbackType) {
        return callbackClasses.get(callbackType);
    }
}
