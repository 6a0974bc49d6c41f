/*
 * Exercises the navigation adapter end to end under Robolectric. init copies the engine files from
 * assets into a temporary app folder, and launchNavigator plans a route between fixed nodes on one
 * parallel. A BaiduNaviCommonModule of route-guide type then steps along that route on the main
 * looper, advanced with idleFor. One Recorder implements every listener and TTS interface and
 * writes each callback as a line in events, so most tests compare that ordered list. The SDK keeps
 * static state, so setUp uninitialises the proxy, and tests that change settings restore them in
 * finally blocks.
 */
package com.baidu.navisdk.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.navisdk.adapter.base.BaiduNaviSDKProxy;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaiduNaviManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * All three nodes lie on latitude 40.05710, 0.01 degrees of longitude apart, so each leg is
     * about 851 m and START to END about 1702 m.
     */
    static final BNRoutePlanNode START = new BNRoutePlanNode(116.30784, 40.05710, "百度大厦");
    static final BNRoutePlanNode MIDDLE = new BNRoutePlanNode(116.31784, 40.05710, "上地十街");
    static final BNRoutePlanNode END = new BNRoutePlanNode(116.32784, 40.05710, "西二旗");

    Activity activity;
    final List<String> events = new ArrayList<String>();

    /** Records every callback of the adapter as one line. */
    class Recorder implements BaiduNaviManager.NaviInitListener, BaiduNaviManager.RoutePlanListener,
            BaiduNaviManager.NavEventListener, BaiduNaviManager.TTSPlayStateListener, BNOuterTTSPlayerCallback,
            BNRouteGuideManager.OnNavigationListener {
        /**
         * Returned by getTTSState; tests set it before init or before dispatching through the
         * controller.
         */
        int ttsState = 0;
        public void onAuthResult(int status, String msg) { events.add("auth " + status); }
        public void initStart() { events.add("initStart"); }
        public void initSuccess() { events.add("initSuccess"); }
        public void initFailed() { events.add("initFailed"); }
        public void onJumpToNavigator() { events.add("jump"); }
        public void onRoutePlanFailed() { events.add("planFailed"); }
        public void onCommonEventCall(int what, int arg1, int arg2, Bundle bundle) {
            // Bundle keys are sorted so the recorded line does not depend on bundle iteration
            // order, e.g. "event 20 [current_road_name]".
            events.add("event " + what + (bundle == null ? "" : " " + new java.util.TreeSet<String>(bundle.keySet())));
        }
        public void playStart() { events.add("playStart"); }
        public void playEnd() { events.add("playEnd"); }
        public int getTTSState() { events.add("state"); return ttsState; }
        public void initTTSPlayer() { events.add("initTTS"); }
        public void pauseTTS() { events.add("pauseTTS"); }
        public void phoneCalling() { }
        public void phoneHangUp() { }
        public int playTTSText(String speech, int preempt) { events.add("say " + speech); return 0; }
        public void releaseTTSPlayer() { events.add("releaseTTS"); }
        public void stopTTS() { events.add("stopTTS"); }
        public void onNaviGuideEnd() { events.add("guideEnd"); }
        public void notifyOtherAction(int type, int arg1, int arg2, Object obj) {
            events.add("action " + type + " " + arg1 + " " + obj);
        }
    }

    final Recorder recorder = new Recorder();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Clears any init left by an earlier test, since the manager and proxy keep state across
        // tests.
        BaiduNaviSDKProxy.uninit();
    }

    void init(BNOuterTTSPlayerCallback tts, Handler handler) {
        // The engine is installed under the "navi" folder inside the temporary root; recorder
        // serves both as the init listener and as the last listener argument.
        BaiduNaviManager.getInstance().init(activity, tmp.getRoot().getPath(), "navi", recorder, tts, handler, recorder);
    }

    static List<String> names(String dir) {
        String[] list = new File(dir).list();
        // Sorted so comparisons do not depend on the order File.list returns.
        Arrays.sort(list);
        return Arrays.asList(list);
    }

    @Test
    public void initCopiesEngineFromAssetsAndLoadsIt() {
        final List<Integer> ttsMessages = new ArrayList<Integer>();
        // Collects the message codes the manager posts about TTS playback.
        init(null, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                ttsMessages.add(msg.what);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("initStart", "auth 1", "playStart", "playEnd", "initSuccess"), events);
        assertEquals(Arrays.asList(BaiduNaviManager.TTSPlayMsgType.PLAY_START_MSG,
                BaiduNaviManager.TTSPlayMsgType.PLAY_END_MSG), ttsMessages);
        assertTrue(BaiduNaviManager.isNaviInited());
        assertTrue(BaiduNaviManager.isNaviSoLoadSuccess());
        assertTrue(new File(tmp.getRoot(), "navi").isDirectory());
        // The current and backup resource folders receive the same two files from the assets, and
        // both flags record them as present.
        assertEquals(Arrays.asList("BaiduNaviSDK_3.0.jar", "BaiduNaviSDK_Resource_3.0.png"),
                names(PackageUtil.getCurResPath()));
        assertEquals(names(PackageUtil.getCurResPath()), names(PackageUtil.getBakResPath()));
        assertTrue(PackageUtil.getCurResFlag() && PackageUtil.getBakResFlag());

        BaiduNaviManager.getInstance().uninit();
        assertFalse(BaiduNaviManager.isNaviInited());
    }

    @Test
    public void initRestoresBackupInstallsNewSetAndTakesNewerAssets() throws Exception {
        init(null, null);
        File cur = new File(PackageUtil.getCurResPath());
        // backup restore: the current set is lost
        for (File f : cur.listFiles()) {
            f.delete();
        }
        // With the current folder emptied and its flag cleared, the next init refills it from the
        // backup.
        PackageUtil.init(activity);
        PackageUtil.setCurResFlag(false);
        init(null, null);
        assertEquals(Arrays.asList("BaiduNaviSDK_3.0.jar", "BaiduNaviSDK_Resource_3.0.png"), names(cur.getPath()));
        assertTrue(PackageUtil.getBakResFlag());

        // a new set waits in newRes
        File newRes = new File(BaiduNaviSDKProxy.getNewResPath());
        // newRes holds a 3.1 set whose main file is named .png; once installed, it appears in the
        // current folder as a .jar.
        new File(newRes, "BaiduNaviSDK_3.1.png").createNewFile();
        new File(newRes, "BaiduNaviSDK_Resource_3.1.png").createNewFile();
        PackageUtil.init(activity);
        // The flag marks the set as waiting; installing it clears the flag again.
        BaiduNaviSDKProxy.setNewResFlag(true);
        events.clear();
        init(null, null);
        assertEquals(Arrays.asList("BaiduNaviSDK_3.1.jar", "BaiduNaviSDK_Resource_3.1.png"), names(cur.getPath()));
        assertFalse(PackageUtil.getNewResFlag());
        assertTrue(events.contains("initSuccess"));

        // the assets hold a newer version than the set in place
        for (File f : cur.listFiles()) {
            f.delete();
        }
        // An older 2.9 set in place is replaced by the 3.0 set from the assets.
        new File(cur, "BaiduNaviSDK_2.9.jar").createNewFile();
        new File(cur, "BaiduNaviSDK_Resource_2.9.png").createNewFile();
        init(null, null);
        assertEquals(Arrays.asList("BaiduNaviSDK_3.0.jar", "BaiduNaviSDK_Resource_3.0.png"), names(cur.getPath()));
    }

    /** An activity whose resources hold no assets. */
    public static class NoAssetsActivity extends Activity {
        @Override
        public Resources getResources() {
            Resources r = super.getResources();
            // A fresh AssetManager holds no files, so init has nothing to copy.
            return new Resources(new AssetManager(), r.getDisplayMetrics(), r.getConfiguration());
        }
    }

    @Test
    public void initFailsWithoutAssetsOrAppFolder() throws Exception {
        activity = Robolectric.buildActivity(NoAssetsActivity.class).setup().get();
        init(null, null);
        // Without assets, init fails before it even reports initStart.
        assertEquals(Arrays.asList("initFailed"), events);
        assertFalse(BaiduNaviManager.isNaviInited());

        activity = Robolectric.buildActivity(Activity.class).setup().get();
        events.clear();
        // A plain file given as the app folder gets as far as initStart, then fails.
        BaiduNaviManager.getInstance().init(activity, tmp.newFile("a-file").getPath(), "navi", recorder, null, null, null);
        assertEquals(Arrays.asList("initStart", "initFailed"), events);
    }

    @Test
    public void launchNavigatorPlansRouteFromNodes() {
        init(null, null);
        events.clear();
        BaiduNaviManager manager = BaiduNaviManager.getInstance();
        // A single node is not a route: launchNavigator returns false and reports nothing.
        assertFalse(manager.launchNavigator(activity, Arrays.asList(START), 1, true, recorder, recorder));
        assertTrue(events.isEmpty());

        final List<Bundle> plans = new ArrayList<Bundle>();
        assertTrue(manager.launchNavigator(activity, Arrays.asList(START, MIDDLE, END), 1, true, recorder,
                new BaiduNaviManager.NavEventListener() {
                    public void onCommonEventCall(int what, int arg1, int arg2, Bundle bundle) {
                        if (what == BNaviCommonParams.MessageType.EVENT_ROUTEPLAN_SUCCESS) {
                            plans.add(bundle);
                        }
                        events.add("event " + what);
                    }
                }));
        // Three events precede the jump to the navigator; one of them is the route-plan success
        // that fills plans.
        assertEquals(Arrays.asList("event 7", "event 9", "event 8", "jump"), events);
        int meters = plans.get(0).getInt(BNaviCommonParams.BNRouteInfoKey.TOTAL_DISTANCE);
        // 0.02 degrees of longitude times 111.32 km times cos 40.057 degrees comes to about 1703
        // m, inside the 5 m tolerance.
        assertEquals(1702, meters, 5); // 0.02 degrees of longitude at 40.06 N
        // The plan's time is its distance at 12.5 m per second, about 136 s for 1702 m.
        assertEquals(meters / 12.5, plans.get(0).getInt(BNaviCommonParams.BNRouteInfoKey.TOTAL_TIME), 1);

        events.clear();
        // Longitude 200 lies outside -180..180, so planning ends with event 10 and
        // onRoutePlanFailed instead of a jump.
        manager.launchNavigator(activity, Arrays.asList(START, new BNRoutePlanNode(200, 40, "?")), 1, true, recorder);
        assertEquals(Arrays.asList("event 7", "event 10", "event 8", "planFailed"), events);
    }

    static void idleFor(long ms) {
        // Advances the paused main looper's clock, running every task due within ms.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    BaiduNaviCommonModule guide(BNRoutePlanNode... nodes) {
        // The route is planned before the module is built; clearing events leaves only what the
        // module triggers.
        BaiduNaviManager.getInstance().launchNavigator(activity, Arrays.asList(nodes), 1, true, recorder, recorder);
        events.clear();
        BaiduNaviCommonModule module = new BaiduNaviCommonModule();
        module.initModule(BaiduNaviCommonModule.BaiduNaviCommonViewConstans.RouteGuideType, activity, 5, recorder);
        module.onCreate();
        // The module is created and started but not resumed; callers call onResume to start
        // guidance.
        module.onStart();
        return module;
    }

    @Test
    public void routeGuideModuleGuidesAlongTheRoute() {
        init(null, null);
        BaiduNaviCommonModule module = guide(START, MIDDLE, END);
        android.widget.TextView view = (android.widget.TextView) module.getView();
        // The view names the first and last nodes.
        assertEquals("百度大厦 → 西二旗", view.getText().toString());
        module.onResume();
        // Ten ms after resume the first step fires: road names, remaining distance and time, then
        // instruction 1 for the 851 m leg from START to MIDDLE.
        idleFor(10);
        assertEquals(Arrays.asList("event 3", "event 20 [current_road_name]", "event 19 [next_road_name]",
                "event 21 [remain_distance]", "event 22 [remain_time]", "action 19 1 沿百度大厦行驶851米，到达上地十街"),
                events);
        module.onPause();
        events.clear();
        idleFor(5000);
        // While the module is paused no steps fire, even over 5 s.
        assertTrue(events.isEmpty());
        module.onResume();
        idleFor(10);
        assertTrue(events.contains("action 19 2 沿上地十街行驶851米，到达西二旗"));
        // After step 2 the text shows the next node and the remaining 851 m.
        assertEquals("→ 西二旗  851 m", view.getText().toString());
        Bundle params = new Bundle();
        params.putString("mode", "lane");
        module.setModuleParams(1, params);
        // getModuleInfo returns what setModuleParams stored, together with the current remaining
        // distance.
        Bundle info = (Bundle) module.getModuleInfo(1, new Bundle());
        assertEquals("lane", info.getString("mode"));
        assertEquals(851, info.getInt("remain_distance"));
        module.onConfigurationChanged(new android.content.res.Configuration());
        // One more step interval ends the route: event 4, then onNaviGuideEnd.
        idleFor(com.baidu.navisdk.adapter.impl.BaiduNaviSDKStub.STEP_MS);
        assertTrue(events.containsAll(Arrays.asList("event 4", "guideEnd")));
        module.onStop();
        module.onDestroy();
    }

    @Test
    public void engineSpeaksThroughTheAppsPlayerWhenGiven() {
        recorder.ttsState = 1;
        init(recorder, null);
        // With an app player given and its state at 1, init starts it, queries the state, stops it
        // and speaks the ready message through it, all before initSuccess.
        assertEquals(Arrays.asList("initStart", "auth 1", "initTTS", "state", "stopTTS", "say 导航引擎已就绪",
                "initSuccess"), events);
        recorder.ttsState = 0;
        // A single leg from START to END gives one 1702 m instruction, spoken through the app's
        // player.
        BaiduNaviCommonModule module = guide(START, END);
        module.onResume();
        idleFor(10);
        assertTrue(events.toString(), events.contains("say 沿百度大厦行驶1702米，到达西二旗"));
        module.onPause();
        // Pausing the module pauses the app's player, and destroying it releases the player.
        assertTrue(events.contains("pauseTTS"));
        module.onDestroy();
        assertTrue(events.contains("releaseTTS"));
        BaiduNaviManager.getInstance().uninit();
    }

    @Test
    public void settingsChangeWhatTheEngineDoes() {
        init(recorder, null);
        // These settings are global, so finally resets them to the values the other tests expect.
        try {
            BNaviSettingManager.setVoiceMode(BNaviSettingManager.VoiceMode.Quite);
            BNaviSettingManager.setIsAutoQuitWhenArrived(false);
            BNaviSettingManager.setDayNightMode(BNaviSettingManager.DayNightMode.DAY_NIGHT_MODE_NIGHT);
            BNaviSettingManager.setHUDState(true);
            BNaviSettingManager.setShowTotalRoadConditionBar(
                    BNaviSettingManager.PreViewRoadCondition.ROAD_CONDITION_BAR_SHOW_OFF);
            Bundle sdk = new Bundle();
            sdk.putString("car", "truck");
            BNaviSettingManager.setNaviSdkParam(sdk);
            BaiduNaviCommonModule module = guide(START, END);
            android.widget.TextView view = (android.widget.TextView) module.getView();
            // With HUD on the view is mirrored horizontally, and night mode gives white text.
            assertEquals(-1f, view.getScaleX(), 0);
            assertEquals(android.graphics.Color.WHITE, view.getCurrentTextColor());
            module.onResume();
            idleFor(5000);
            // Quiet voice mode speaks nothing over 5 s of guidance, and with auto quit off,
            // arrival does not end guidance.
            assertFalse(events.toString(), events.toString().contains("say"));
            assertFalse("no auto quit on arrival", events.contains("guideEnd"));
            Bundle info = (Bundle) module.getModuleInfo(0, new Bundle());
            // getModuleInfo(0) reports the SDK param and the road condition bar setting, 0 for
            // off.
            assertEquals("truck", info.getString("car"));
            assertEquals(0, info.getInt("road_condition_bar"));
            // A back press ends guidance even with auto quit off.
            module.onBackPressed(false);
            assertTrue(events.contains("guideEnd"));
        } finally {
            BNaviSettingManager.setVoiceMode(BNaviSettingManager.VoiceMode.Novice);
            BNaviSettingManager.setIsAutoQuitWhenArrived(true);
            BNaviSettingManager.setDayNightMode(BNaviSettingManager.DayNightMode.DAY_NIGHT_MODE_DAY);
            BNaviSettingManager.setHUDState(false);
            BNaviSettingManager.setShowTotalRoadConditionBar(1);
        }
    }

    @Test
    public void routeGuideCallsActOnTheGuidanceUnderWay() {
        init(recorder, null);
        // Resetting the end node fails while no guidance is running.
        assertFalse(BaiduNaviSDKProxy.routeGuideResetEndNodeInNavi(END));
        BaiduNaviCommonModule module = guide(START, MIDDLE);
        android.widget.TextView view = (android.widget.TextView) module.getView();
        module.onResume();
        idleFor(10);
        // During START to MIDDLE guidance, moving the end to END raises the remaining distance to
        // about 1702 m.
        assertTrue(BaiduNaviSDKProxy.routeGuideResetEndNodeInNavi(END));
        assertEquals(1702, ((Bundle) module.getModuleInfo(0, new Bundle())).getInt("remain_distance"), 5);
        BaiduNaviSDKProxy.routeGuideSetCustomizedLayerItems(Arrays.asList(new BNRouteGuideManager.CustomizedLayerItem(),
                new BNRouteGuideManager.CustomizedLayerItem()));
        BaiduNaviSDKProxy.routeGuideShowCustomizedLayer(true);
        // Showing the customised layer appends its item count to the view text.
        assertTrue(view.getText().toString(), view.getText().toString().endsWith("2 items"));
        BaiduNaviSDKProxy.routeGuideSetVoiceModeInNavi(BNaviSettingManager.VoiceMode.Quite);
        try {
            events.clear();
            idleFor(com.baidu.navisdk.adapter.impl.BaiduNaviSDKStub.STEP_MS);
            // With the voice mode set to quiet inside guidance, the next step reaches END with no
            // speech.
            assertEquals("arrives at the new end in silence", Arrays.asList("event 4", "guideEnd"), events);
        } finally {
            BNaviSettingManager.setVoiceMode(BNaviSettingManager.VoiceMode.Novice);
            BaiduNaviSDKProxy.routeGuideShowCustomizedLayer(false);
        }
        // A new guidance run is started and resumed so there is something to quit.
        guide(START, END).onResume();
        idleFor(10);
        events.clear();
        BaiduNaviSDKProxy.routeGuideForceQuitNaviWithoutDialog();
        // A forced quit reports the end at once, without advancing the looper.
        assertEquals(Arrays.asList("event 4", "guideEnd"), events);
    }

    @Test
    public void lostPreferencesKeepTheInstalledSet() throws Exception {
        init(null, null);
        File cur = new File(PackageUtil.getCurResPath());
        for (File f : cur.listFiles()) {
            f.delete();
        }
        new File(cur, "BaiduNaviSDK_3.1.jar").createNewFile();
        new File(cur, "BaiduNaviSDK_Resource_3.1.png").createNewFile();
        // Clearing the preferences erases the record of the installed set, yet init keeps the 3.1
        // files rather than copying the 3.0 assets over them.
        activity.getSharedPreferences("NaviPreferences", 0).edit().clear().commit();
        init(null, null);
        assertEquals(Arrays.asList("BaiduNaviSDK_3.1.jar", "BaiduNaviSDK_Resource_3.1.png"), names(cur.getPath()));
    }

    @Test
    public void controllerAcceptsOnlyTheHandlerClassOfEachType() throws Exception {
        // The controller is a singleton, so the test unregisters all its types at the end.
        BNaviCommonModuleController controller = BNaviCommonModuleController.getInstance();
        controller.registerCallbackInterface(4, new BaiduNaviManager.TTSPlayStateListener() {
            public void playStart() { }
            public void playEnd() { }
        });
        try {
            // Type 4 does not accept a TTSPlayStateListener, so dispatch throws.
            controller.onCommonMessageBack(4, 1, 0, 0, null);
            org.junit.Assert.fail();
        } catch (BNaviCommonModuleController.SDKListenerMatchingException expected) {
        }
        controller.registerCallbackInterface(7, new BNaviCommonModuleCallback() {
            public Object onCommonMessageBack(int type, int what, int arg1, int arg2, Bundle b) {
                events.add(type + "/" + what + "/" + arg1);
                return "ignored";
            }
        });
        // A BNaviCommonModuleCallback under type 7 is called, but its return value is not passed
        // back.
        assertEquals(null, controller.onCommonMessageBack(7, 2, 3, 0, null));
        assertEquals(Arrays.asList("7/2/3"), events);
        controller.registerCallbackInterface(8, recorder);
        try {
            // The recorder does not match type 8 either.
            controller.onCommonMessageBack(8, 1, 0, 0, null);
            org.junit.Assert.fail();
        } catch (BNaviCommonModuleController.SDKListenerMatchingException expected) {
        }
        recorder.ttsState = 3;
        controller.registerCallbackInterface(1, recorder);
        // Type 1 dispatches to getTTSState and returns the recorder's state, 3.
        assertEquals(3, controller.onCommonMessageBack(1, 1, 0, 0, null));
        // An unregistered type returns null.
        assertEquals(null, controller.onCommonMessageBack(9, 1, 0, 0, null));
        for (int type : new int[] {1, 4, 7, 8}) {
            controller.unregisterCallbackInterface(type);
        }
    }
}
