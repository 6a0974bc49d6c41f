/*
 * Builds one screen that exercises three library parts in turn and logs each callback through
 * event into the public events list, which RunExample prints after the activity is destroyed.
 * onCreate speaks a line, starts the navigation manager, and places a panorama view in a vertical
 * layout. A successful navigation init plans a two-point route, and the route listener then adds
 * the guidance view. The navigation engine speaks through ttsCallback, which drives the same
 * player and handle as the welcome line. The lifecycle methods forward to the panorama and, once
 * it exists, the guidance module.
 */
package com.example.components;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.lbsapi.panoramaview.PanoramaViewListener;
import com.baidu.lbsapi.panoramaview.TextMarker;
import com.baidu.navisdk.adapter.BNOuterTTSPlayerCallback;
import com.baidu.navisdk.adapter.BNRouteGuideManager;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviCommonModule;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.baidu.pplatform.comapi.EngineController;
import com.baidu.pplatform.comapi.basestruct.GeoPoint;
import com.velvalia.ejtts.LongInt;
import com.velvalia.ejttsplayer.PlayCallBack;
import com.velvalia.ejttsplayer.TTSPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An app's use of the library: it speaks a line, starts navigation between two points with the
 * engine speaking through the same speech player, shows the route guidance, and shows a street
 * panorama with a text marker. {@link #events} records what the library told it, in order.
 */
public class ExampleActivity extends Activity {

    private static final String TAG = "ExampleActivity";

    /**
     * Entries appear in the order the callbacks ran; nothing here ever clears the list.
     */
    public final List<String> events = new ArrayList<String>();

    /**
     * Given to player.init, then its nValue is passed on every later player call, from onCreate
     * and from ttsCallback alike.
     */
    private final LongInt ttsHandle = new LongInt();
    /**
     * Made in onCreate before the navigation manager gets ttsCallback, so every callback method
     * finds it set.
     */
    private TTSPlayer player;
    /**
     * Stays null until onJumpToNavigator runs, so each lifecycle method checks it first.
     */
    private BaiduNaviCommonModule guide;
    /**
     * Used unchecked in onResume, onPause and onDestroy, so those rely on onCreate having run.
     */
    private PanoramaView panorama;
    private LinearLayout root;

    private void event(String what) {
        events.add(what);
        Log.i(TAG, what);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A vertical layout, so the guidance view added later sits below the panorama.
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        setContentView(root);

        // (a) speak a line
        player = new TTSPlayer(this);
        // The init result goes into the log, so a failed init shows up among the events.
        event("tts init " + player.init("cn.dat", "en.dat", "dm.dat", ttsHandle));
        player.setPlayMode(TTSPlayer.TTS_PLAYER_PLAY_SYNC);
        // The callback adds its event only when the player runs it, so it can land after later
        // events.
        player.play("欢迎使用导航", new PlayCallBack() {
            @Override
            public void run() {
                event("tts spoke the welcome line");
            }
        }, ttsHandle.nValue);

        // (b) navigation, the engine speaking through the same player
        BaiduNaviManager.getInstance().init(this, getExternalFilesDir(null).getPath(), "NaviExample",
                initListener, ttsCallback, null, null);

        // (c) a street panorama with a text marker
        event("panorama engine " + new EngineController().init(this));
        // Full width and 600 pixels tall, always first in root.
        panorama = new PanoramaView(this);
        root.addView(panorama, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 600));
        panorama.setPanoramaViewListener(new PanoramaViewListener() {
            public void onLoadPanoramBegin() { event("panorama begin"); }
            public void onLoadPanoramaEnd() { event("panorama end"); }
            public void onLoadPanoramaError() { event("panorama error"); }
            public void onLoadPanoramaDesc() { event("panorama desc " + panorama.getPanoramaData()); }
        });
        // Centre is longitude 116.404863, latitude 39.915119.
        panorama.setPanorama(116.404863, 39.915119);
        // GeoPoint takes latitude E6 first: the marker is at latitude 39.915119 and longitude
        // 116.407000, which is 0.002137 degrees east of the centre.
        TextMarker marker = new TextMarker(new GeoPoint(39915119, 116407000));
        marker.setText("Gate");
        panorama.addMarker(marker);
    }

    /**
     * A field initializer, so it exists before onCreate passes it to init.
     */
    private final BaiduNaviManager.NaviInitListener initListener = new BaiduNaviManager.NaviInitListener() {
        public void onAuthResult(int status, String msg) { event("navi auth " + status + " " + msg); }
        public void initStart() { event("navi initStart"); }
        public void initFailed() { event("navi initFailed"); }

        public void initSuccess() {
            event("navi initSuccess");
            // Both nodes share the second coordinate 40.05710, and their first coordinates differ
            // by 0.02 (116.30784 to 116.32784).
            List<BNRoutePlanNode> route = Arrays.asList(
                    new BNRoutePlanNode(116.30784, 40.05710, "Shangdi"),
                    new BNRoutePlanNode(116.32784, 40.05710, "Xi'erqi"));
            // The launch result is logged now, and the outcome arrives later through
            // routePlanListener.
            event("navi launch " + BaiduNaviManager.getInstance().launchNavigator(ExampleActivity.this, route,
                    BaiduNaviManager.RoutePlanPreference.ROUTE_PLAN_MOD_RECOMMEND, true, routePlanListener));
        }
    };

    private final BaiduNaviManager.RoutePlanListener routePlanListener = new BaiduNaviManager.RoutePlanListener() {
        public void onRoutePlanFailed() { event("navi route plan failed"); }

        public void onJumpToNavigator() {
            event("navi onJumpToNavigator");
            // This is the only place guide is set; from here on onResume, onPause and onDestroy
            // forward to it.
            guide = new BaiduNaviCommonModule();
            guide.initModule(BaiduNaviCommonModule.BaiduNaviCommonViewConstans.RouteGuideType,
                    ExampleActivity.this, 5, guideListener);
            // Module start order: initModule, onCreate, view added to root, then onStart.
            guide.onCreate();
            root.addView(guide.getView());
            guide.onStart();
        }
    };

    private final BNRouteGuideManager.OnNavigationListener guideListener = new BNRouteGuideManager.OnNavigationListener() {
        public void onNaviGuideEnd() { event("navi onNaviGuideEnd"); }

        public void notifyOtherAction(int actionType, int arg1, int arg2, Object obj) {
            // Only arg1 and obj are recorded; actionType and arg2 are dropped.
            event("navi guide step " + arg1 + ": " + obj);
        }
    };

    /**
     * Turns each engine speech request into a call on player with the shared handle.
     */
    private final BNOuterTTSPlayerCallback ttsCallback = new BNOuterTTSPlayerCallback() {
        public int getTTSState() {
            LongInt status = new LongInt();
            player.getStatus(status, ttsHandle.nValue);
            // Reports 1 while the player status equals TTS_PLAYER_PLAYING and 0 for any other
            // status.
            return (int) status.nValue == player.TTS_PLAYER_PLAYING ? 1 : 0;
        }
        // Only logs, because the player was already initialised in onCreate.
        public void initTTSPlayer() { event("navi voice through the app's player"); }
        public void pauseTTS() { player.pause(ttsHandle.nValue); }
        public void phoneCalling() { player.pause(ttsHandle.nValue); }
        // Pausing on a call and resuming on hang-up keep speech out of the call.
        public void phoneHangUp() { player.resume(ttsHandle.nValue); }

        // preempt is not passed on, and the player's return value goes straight back to the
        // engine.
        public int playTTSText(String speech, int preempt) {
            event("navi says " + speech);
            return player.play(speech, null, ttsHandle.nValue);
        }

        // The player is ended in onDestroy instead.
        public void releaseTTSPlayer() { }
        public void stopTTS() { player.stop(TTSPlayer.TTS_PLAYER_STOP_BLOCK, ttsHandle.nValue); }
    };

    @Override
    protected void onResume() {
        super.onResume();
        panorama.onResume();
        if (guide != null) {
            guide.onResume();
        }
    }

    @Override
    protected void onPause() {
        // Pause runs in the reverse of resume order: guide, then panorama, then super.
        if (guide != null) {
            guide.onPause();
        }
        panorama.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (guide != null) {
            guide.onDestroy();
        }
        panorama.destroy();
        // The navigation manager is uninitialised before the player ends, so the player outlives
        // everything that was handed ttsCallback.
        BaiduNaviManager.getInstance().uninit();
        player.end(ttsHandle.nValue);
        super.onDestroy();
    }
}
