/*
 * Stand-in for the navigation engine that BaiduNaviSDKLoader loads from the partner's asset jar
 * (stubs/assets/BaiduNaviSDK_3.0.png). The whole engine can't be had: this plain class has the
 * static methods that BaiduNaviSDKProxy looks up, and answers through
 * BaiduNaviSDKProxy.onCommonMessageBack, reached by reflection through the outer class loader that
 * init hands it. What it reports is computed from its input: the app folder it makes, the route's
 * distance and time from the nodes' coordinates, guidance and announcements along that route, and
 * the route-guide calls (force quit, voice mode, new end node, customized layer) act on that guidance.
 * It has no key server: its auth result always says the key was not verified.
 */
package com.baidu.navisdk.adapter.impl;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.navisdk.adapter.BNRoutePlanNode;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BaiduNaviSDKStub {

    // callback types and the messages of each, as BNaviCommonModuleController reads them
    private static final int TTS_PLAYER = 1, TTS_STATE = 2, INIT = 3, ROUTE_PLAN = 4, GUIDE = 5, NAV_EVENT = 6;
    // BNaviCommonParams.MessageType
    private static final int NAVIGATING_BEGIN = 3, NAVIGATING_END = 4, ROUTEPLAN_BEGIN = 7, ROUTEPLAN_END = 8,
            ROUTEPLAN_SUCCESS = 9, ROUTEPLAN_FAILED = 10, CURRENT_ROAD_NAME = 20, NEXT_ROAD_NAME = 19,
            REMAIN_DISTANCE = 21, REMAIN_TIME = 22;
    private static final int VOICE_QUIET = 2, VOICE_VETERAN = 1, NIGHT = 3;
    private static final double EARTH_RADIUS_M = 6371000;
    /** ms between two guidance steps */
    public static final long STEP_MS = 1000;

    private static ClassLoader outerLoader;
    private static boolean inited;
    private static boolean outerTTS;
    private static Handler ttsHandler;
    private static final Handler guideHandler = new Handler(Looper.getMainLooper());

    private static int voiceMode = 0;
    private static int dayNightMode = 1;
    private static int roadConditionBar = 1;
    private static int realRoadCondition = 0;
    private static int powerSaveMode = 0;
    private static boolean autoQuit = true;
    private static boolean hud = false;
    private static final Bundle sdkParams = new Bundle();
    private static final Bundle moduleParams = new Bundle();

    private static final List<BNRoutePlanNode> route = new ArrayList<BNRoutePlanNode>();
    private static double[] legMeters = new double[0];
    private static double speedMps;
    private static int step;
    private static boolean guiding;
    private static TextView view;
    private static List<?> layerItems = new ArrayList<Object>();
    private static boolean layerShown;

    public static void init(ClassLoader outer, Activity activity, String sdcardRootPath, String appFolderName,
            String nativeSoPath, String cpuType, ClassLoader sdkLoader, Boolean useOuterTTS, Handler uiHandle) {
        outerLoader = outer;
        outerTTS = useOuterTTS;
        ttsHandler = uiHandle;
        send(INIT, 2, 0, 0, null);
        File folder = sdcardRootPath == null || appFolderName == null ? null : new File(sdcardRootPath, appFolderName);
        if (folder == null || !(folder.isDirectory() || folder.mkdirs())) {
            send(INIT, 1, 0, 0, null);
            return;
        }
        Bundle auth = new Bundle();
        auth.putString("auth.msg", "key not verified: no key server in this stand-in");
        send(INIT, 4, 1, 0, auth);
        if (outerTTS) {
            send(TTS_PLAYER, 2, 0, 0, null);
        }
        inited = true;
        speak("导航引擎已就绪");
        send(INIT, 3, 0, 0, null);
    }

    public static Boolean isNaviInited() {
        return inited;
    }

    public static Boolean isNaviSoLoadSuccess() {
        return inited;
    }

    public static void uninit() {
        stopGuidance();
        inited = false;
    }

    public static void setIsUsingOldShell() {
    }

    public static void setIsOldLaunch() {
    }

    public static void setLogSwitcher(Boolean on) {
    }

    public static void setVoiceMode(Integer mode) {
        voiceMode = mode;
    }

    public static void setShowTotalRoadConditionBar(Integer show) {
        roadConditionBar = show;
    }

    public static void setDayNightMode(Integer mode) {
        dayNightMode = mode;
        paintView();
    }

    public static void setPowerSaveMode(Integer mode) {
        powerSaveMode = mode;
    }

    public static void setNaviSdkParam(Bundle bundle) {
        sdkParams.putAll(bundle);
    }

    public static void setIsAutoQuitWhenArrived(Boolean auto) {
        autoQuit = auto;
    }

    public static void setRealRoadCondition(Integer on) {
        realRoadCondition = on;
    }

    public static void setHudState(Boolean enter) {
        hud = enter;
        paintView();
    }

    public static String getCurrentVersion() {
        return "3.0";
    }

    /** Plans the route through the nodes and answers the route plan listener. */
    public static Boolean launchNavigator(ClassLoader loader, List<?> nodes, Activity activity, Integer preference,
            Boolean gps) {
        if (!inited) {
            return false;
        }
        stopGuidance();
        send(NAV_EVENT, ROUTEPLAN_BEGIN, 0, 0, null);
        route.clear();
        legMeters = new double[Math.max(0, nodes.size() - 1)];
        double total = 0;
        for (int i = 0; i < nodes.size(); i++) {
            BNRoutePlanNode node = (BNRoutePlanNode) nodes.get(i);
            if (Math.abs(node.getLatitude()) > 90 || Math.abs(node.getLongitude()) > 180) {
                route.clear();
                send(NAV_EVENT, ROUTEPLAN_FAILED, 0, 0, null);
                send(NAV_EVENT, ROUTEPLAN_END, 0, 0, null);
                send(ROUTE_PLAN, 2, 0, 0, null);
                return true;
            }
            if (i > 0) {
                legMeters[i - 1] = distance(route.get(i - 1), node);
                total += legMeters[i - 1];
            }
            route.add(node);
        }
        // km/h by preference: the fastest route drives faster, live traffic slows it down
        speedMps = (preference != null && preference == 2 ? 60 : 45) / 3.6 * (realRoadCondition == 1 ? 0.8 : 1);
        Bundle info = new Bundle();
        info.putInt("distance", (int) Math.round(total));
        info.putInt("time", (int) Math.round(total / speedMps));
        send(NAV_EVENT, ROUTEPLAN_SUCCESS, 0, 0, info);
        send(NAV_EVENT, ROUTEPLAN_END, 0, 0, null);
        send(ROUTE_PLAN, 1, 0, 0, null);
        step = 0;
        return true;
    }

    static double distance(BNRoutePlanNode a, BNRoutePlanNode b) {
        double lat1 = Math.toRadians(a.getLatitude()), lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1, dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(h));
    }

    /** The guidance view of the module. */
    public static View onCreate(Activity activity, Integer moduleType) {
        view = new TextView(activity);
        paintView();
        return view;
    }

    public static void onStart(Integer moduleType) {
    }

    public static void onResume(Integer moduleType) {
        if (!route.isEmpty() && !guiding && step < route.size()) {
            guiding = true;
            if (step == 0) {
                send(NAV_EVENT, NAVIGATING_BEGIN, 0, 0, null);
            }
            guideHandler.post(GUIDE_STEP);
        }
    }

    public static void onPause(Integer moduleType) {
        guiding = false;
        guideHandler.removeCallbacks(GUIDE_STEP);
        if (outerTTS && inited) {
            send(TTS_PLAYER, 3, 0, 0, null);
        }
    }

    public static void onStop(Integer moduleType) {
    }

    public static void onDestroy(Integer moduleType) {
        stopGuidance();
        view = null;
        if (outerTTS && inited) {
            send(TTS_PLAYER, 7, 0, 0, null);
        }
    }

    public static void onBackPress(Integer moduleType) {
        endGuidance();
    }

    public static void onBackPressed(Integer moduleType, Boolean showDialog) {
        endGuidance();
    }

    public static void onConfigurationChanged(Integer moduleType, Configuration config) {
        moduleParams.putInt("orientation", config.orientation);
        paintView();
    }

    public static void setModuleParams(Integer moduleType, Integer type, Bundle bundle) {
        moduleParams.putBundle(String.valueOf(type), bundle);
    }

    /** What guidance stands at, with the settings and the parameters set for that type. */
    public static Object getModuleInfo(Integer moduleType, Integer type, Bundle bundle) {
        Bundle info = new Bundle();
        info.putAll(sdkParams);
        Bundle set = moduleParams.getBundle(String.valueOf(type));
        if (set != null) {
            info.putAll(set);
        }
        info.putInt("remain_distance", (int) Math.round(remaining()));
        info.putInt("remain_time", speedMps > 0 ? (int) Math.round(remaining() / speedMps) : 0);
        info.putInt("road_condition_bar", roadConditionBar);
        info.putInt("power_save_mode", powerSaveMode);
        info.putBoolean("guiding", guiding);
        return info;
    }

    /** Ends the guidance under way at once, as arriving does, with no dialog. */
    public static void routeGuideForceQuitNaviWithoutDialog() {
        endGuidance();
    }

    public static void routeGuideSetVoiceModeInNavi(Integer mode) {
        voiceMode = mode;
    }

    /** Plans again from where the guidance is now to the new end node, and goes on guiding to it. */
    public static Boolean routeGuideResetEndNodeInNavi(ClassLoader loader, Object endNode) {
        if (route.isEmpty()) {
            return false;
        }
        int here = Math.max(1, Math.min(step, route.size()));
        route.subList(here, route.size()).clear();
        route.add((BNRoutePlanNode) endNode);
        legMeters = Arrays.copyOf(legMeters, here);
        legMeters[here - 1] = distance(route.get(here - 1), route.get(here));
        paintView();
        return true;
    }

    public static void routeGuideShowCustomizedLayer(Boolean show) {
        layerShown = show;
        paintView();
    }

    public static void routeGuideSetCustomizedLayerItems(List<?> items, ClassLoader loader) {
        layerItems = new ArrayList<Object>(items);
        paintView();
    }

    private static double remaining() {
        double sum = 0;
        for (int i = Math.max(0, step - 1); i < legMeters.length; i++) {
            sum += legMeters[i];
        }
        return sum;
    }

    private static final Runnable GUIDE_STEP = new Runnable() {
        @Override
        public void run() {
            if (!guiding) {
                return;
            }
            step++;
            if (step >= route.size()) {
                arrive();
                return;
            }
            BNRoutePlanNode from = route.get(step - 1), to = route.get(step);
            int leg = (int) Math.round(legMeters[step - 1]);
            send(NAV_EVENT, CURRENT_ROAD_NAME, 0, 0, string("current_road_name", from.getName()));
            send(NAV_EVENT, NEXT_ROAD_NAME, 0, 0, string("next_road_name", to.getName()));
            Bundle remain = new Bundle();
            remain.putInt("remain_distance", (int) Math.round(remaining()));
            send(NAV_EVENT, REMAIN_DISTANCE, (int) Math.round(remaining()), 0, remain);
            Bundle time = new Bundle();
            time.putInt("remain_time", (int) Math.round(remaining() / speedMps));
            send(NAV_EVENT, REMAIN_TIME, (int) Math.round(remaining() / speedMps), 0, time);
            String announcement = voiceMode == VOICE_VETERAN ? "前往" + to.getName()
                    : "沿" + from.getName() + "行驶" + leg + "米，到达" + to.getName();
            Bundle action = new Bundle();
            action.putInt("action.type", NEXT_ROAD_NAME);
            action.putString("navigation.obj", announcement);
            send(GUIDE, 1, step, leg, action);
            speak(announcement);
            paintView();
            guideHandler.postDelayed(this, STEP_MS);
        }
    };

    private static void arrive() {
        speak("已到达目的地");
        guiding = false;
        if (autoQuit) {
            endGuidance();
        }
    }

    private static void endGuidance() {
        if (route.isEmpty()) {
            return;
        }
        stopGuidance();
        route.clear();
        legMeters = new double[0];
        send(NAV_EVENT, NAVIGATING_END, 0, 0, null);
        send(GUIDE, 2, 0, 0, null);
    }

    private static void stopGuidance() {
        guiding = false;
        guideHandler.removeCallbacks(GUIDE_STEP);
    }

    private static void paintView() {
        if (view == null) {
            return;
        }
        boolean night = dayNightMode == NIGHT;
        view.setBackgroundColor(night ? Color.rgb(20, 28, 48) : Color.WHITE);
        view.setTextColor(night ? Color.WHITE : Color.BLACK);
        view.setScaleX(hud ? -1 : 1);
        String text = route.isEmpty() ? "" : step == 0 ? route.get(0).getName() + " → " + route.get(route.size() - 1).getName()
                : "→ " + route.get(Math.min(step, route.size() - 1)).getName() + "  " + (int) Math.round(remaining()) + " m";
        view.setText(layerShown ? text + "\n" + layerItems.size() + " items" : text);
    }

    private static Bundle string(String key, String value) {
        Bundle b = new Bundle();
        b.putString(key, value);
        return b;
    }

    /** Speaks through the app's player when it gave one, else itself, unless the voice is quiet. */
    private static void speak(String text) {
        if (voiceMode == VOICE_QUIET) {
            return;
        }
        if (outerTTS) {
            Object state = send(TTS_PLAYER, 1, 0, 0, null);
            if (state instanceof Integer && (Integer) state != 0) {
                send(TTS_PLAYER, 9, 0, 0, null);
            }
            send(TTS_PLAYER, 6, 0, 0, string("tts.speech", text));
            return;
        }
        if (ttsHandler != null) {
            ttsHandler.obtainMessage(1, text).sendToTarget();
        }
        send(TTS_STATE, 1, 0, 0, null);
        if (ttsHandler != null) {
            ttsHandler.obtainMessage(2, text).sendToTarget();
        }
        send(TTS_STATE, 2, 0, 0, null);
    }

    private static Object send(int type, int what, int arg1, int arg2, Bundle bundle) {
        try {
            Class<?> proxy = outerLoader.loadClass("com.baidu.navisdk.adapter.base.BaiduNaviSDKProxy");
            Method back = proxy.getMethod("onCommonMessageBack", Integer.class, Integer.class, Integer.class,
                    Integer.class, Bundle.class);
            return back.invoke(null, type, what, arg1, arg2, bundle);
        } catch (Exception e) {
            return null;
        }
    }
}
