package com.baidu.navisdk.adapter;

/**
 * Route guidance: its listener and the items of a customized layer.
 */
public class BNRouteGuideManager {

    public interface OnNavigationListener extends BNaviBaseCallback {
        void onNaviGuideEnd();

        /**
         * Gets actionType from "action.type" and obj from "navigation.obj", or null when that key
         * is absent.
         */
        void notifyOtherAction(int actionType, int arg1, int arg2, Object obj);
    }

    public static class CustomizedLayerItem {
    }
}
