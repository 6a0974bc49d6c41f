/*
 * Static setters for navigation SDK options, each passing its argument straight to the matching
 * BaiduNaviSDKProxy method. The nested interfaces only hold int constants meant as arguments;
 * interface fields are implicitly public, static and final. No setter here checks its value
 * against those constants.
 */
package com.baidu.navisdk.adapter;

import android.os.Bundle;

import com.baidu.navisdk.adapter.base.BaiduNaviSDKProxy;

/**
 * 功能：设置导航SDK的一些常用参数；
 */
public class BNaviSettingManager {

    /**
     * 声明了声音播报模式的interface。
     */
    public interface VoiceMode {
        /**新手模式*/
        public static int Novice                    = 0;
        /**老手模式*/
        public static int Veteran                   = 1;
        /**静音模式，关闭声音播报*/
        public static int Quite                     = 2;
    }

    /**
     * 设置声音播报模式
     * @param mVoiceMode 模式类别，如上{@link VoiceMode}
     */
    public static void setVoiceMode(int mVoiceMode){
        // Passed on unchanged; expected values are VoiceMode's 0 to 2.
        BaiduNaviSDKProxy.setVoiceMode(mVoiceMode);
    }
    

    /**
     * 声明了路况条显示开关的interface。
     * */
    public interface PreViewRoadCondition {
        /**关闭路况条*/
        public static int ROAD_CONDITION_BAR_SHOW_OFF                    = 0;
        /**开启路况条*/
        public static int ROAD_CONDITION_BAR_SHOW_ON                    = 1;
    }

    /**
     * 设置是否开启路况条
     * @param mRoadCondition 如上{@link PreViewRoadCondition}
     */
    public static void setShowTotalRoadConditionBar(int mRoadCondition){
        // Expected values are PreViewRoadCondition's 0 (off) and 1 (on).
        BaiduNaviSDKProxy.setShowTotalRoadConditionBar(mRoadCondition);
    }

    /**
     * 声明了白天/黑夜模式的interface。
     * */
    public interface DayNightMode {
        /**自动模式*/
        public static int DAY_NIGHT_MODE_AUTO = 1;
        /**强制白天模式*/
        public static int DAY_NIGHT_MODE_DAY = 2;
        /**强制夜间模式*/
        public static int DAY_NIGHT_MODE_NIGHT = 3;
    }

    /**
     * 设置白天黑夜模式
     * @param mDayNightMode 白天黑夜模式标记，如上{@link DayNightMode}
     */
    public static void setDayNightMode(int mDayNightMode){
        // Day/night values start at 1, not 0.
        BaiduNaviSDKProxy.setDayNightMode(mDayNightMode);
    }


    /**
     * 声明了省电模式的interface
     * */
    public interface PowerSaveMode {

        /**
         * 自动省电；0
         */
        public static int AUTO_MODE         =   0;

        /**
         * 省电；1
         */
        public static int ENABLE_MODE       =   1;

        /**
         * 不省电；2
         */
        public static int DISABLE_MODE      =   2;
    }

    /**
     * 设置省电模式 @param mPowerSaveMode: 自动、省电、不省电
     * */
    @Deprecated
    public static void setPowerSaveMode(int mPowerSaveMode){
        // Though deprecated, it still forwards the value.
        BaiduNaviSDKProxy.setPowerSaveMode(mPowerSaveMode);
    }

    /**
     * 参数设置
     * @param bundle
     */
    public static void setNaviSdkParam(Bundle bundle) {
        // The bundle is handed over as is; which keys it may hold is not defined here.
        BaiduNaviSDKProxy.setNaviSdkParam(bundle);
    }

    /**
     * 设置到达后是否自动退出导航
     *
     * @param auto
     */
    public static void setIsAutoQuitWhenArrived(boolean auto) {
        // Forwards the flag that controls auto-quit on arrival.
        BaiduNaviSDKProxy.setIsAutoQuitWhenArrived(auto);
    }

    /**
     * 声明了HUD模式的interface
     * */
    public interface HUDMode {

        /**
         * 进入HUD；1
         */
        public static int HUD_ENTER         =   1;

        /**
         * 退出HUD；2
         */
        public static int HUD_LEAVE         =   2;
    }

    /**
     * 设置HUD模式；
     * @param enter HUD模式开关；
     */
    public static void setHUDState(boolean enter){
        // This takes a boolean, so the HUDMode int constants are not arguments to it.
        BaiduNaviSDKProxy.setHudState(enter);
    }


    /**
     * 声明实时路况条开关的interface
     * */
    public interface RealRoadCondition {
        /**
         * ON is 1 and OFF is 0, the reverse of the textual order.
         */
        public static int NAVI_ITS_ON = 1;
        public static int NAVI_ITS_OFF = 0;
    }

    /**
     * 设置实时路况开关。
     * @param mRealRoadCondition
     */
    public static void setRealRoadCondition(int mRealRoadCondition){
        // Expects a RealRoadCondition value.
        BaiduNaviSDKProxy.setRealRoadCondition(mRealRoadCondition);
    }

}
