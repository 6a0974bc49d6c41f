/*
 * Drives a MapTextureView under Robolectric with a recording MapEventListener, and checks what
 * reaches the listener, the controller's MapStatus and the engine. setUp builds the view around a
 * fixed centre at zoom 15 and attaches the listener. It then hands the view a 400x300 surface and
 * drains the main looper, so the engine's first messages land in loadedAtStart before calls is
 * cleared. Each test feeds surface changes, engine messages (through send) or gestures (built by
 * at) into the view, then compares the ordered calls list and the engine's recorded state.
 * tearDown destroys the view unless the test already did.
 */
package com.baidu.mapsdkplatform.comapi.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;

import com.baidu.mapsdkplatform.comjni.map.basemap.AppBaseMap;
import com.baidu.pplatform.comapi.basestruct.GeoPoint;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MapTextureViewTest {

    /**
     * Listener callbacks in arrival order, each as a short tag plus its argument; tests compare
     * its toString with expected sequences.
     */
    final List<String> calls = new ArrayList<String>();
    Bitmap snapshot;
    /**
     * Returned by onItemLongClick; when true the view must not go on to report a plain long click.
     */
    boolean consumeLongPress;
    MapTextureView view;
    MapController controller;
    AppBaseMap engine;

    /**
     * Zoom levels print as floats, so a status at zoom 15 is recorded as "changed 15.0".
     */
    final MapEventListener listener = new MapEventListener() {
        public void onSnapshot(Bitmap b) { snapshot = b; calls.add("snapshot"); }
        public void onRenderStateChanged() { calls.add("renderState"); }
        public void onMapLoaded() { calls.add("loaded"); }
        public void onMapRefreshed() { calls.add("refreshed"); }
        public void onHighZoomChanged(boolean high) { calls.add("high " + high); }
        public void onMapStatusChangeStart(MapStatus s) { calls.add("start"); }
        public void onMapStatusChanged(MapStatus s) { calls.add("changed " + s.zoomLevel); }
        public void onMapStatusChangeFinish(MapStatus s) { calls.add("finish " + s.zoomLevel); }
        public void onMapMessage() { calls.add("message"); }
        public void onPause() { calls.add("pause"); }
        public void onDestroy() { calls.add("destroy"); }
        public void onItemClick(String json) { calls.add("item " + json); }
        public boolean onItemLongClick(String json) { calls.add("itemLong"); return consumeLongPress; }
        public void onMapClick(GeoPoint p) { calls.add("click " + p); }
        public void onMapDoubleClick(GeoPoint p) { calls.add("double " + p); }
        public void onMapLongClick(GeoPoint p) { calls.add("long " + p); }
        public void onTouch(MotionEvent e) { calls.add("touch " + e.getActionMasked()); }
    };

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MapConfig config = new MapConfig();
        config.mapStatus.centerLongitude = 116400000;
        config.mapStatus.centerLatitude = 39900000;
        config.mapStatus.zoomLevel = 15;
        view = new MapTextureView(activity, config, "token", 0);
        controller = view.getMapController();
        engine = controller.baseMap;
        controller.listeners.add(listener);
        // The 400x300 size given here is what every later assertion treats as the view bounds.
        view.onSurfaceTextureAvailable(new SurfaceTexture(false), 400, 300);
        idle(); // the engine's first messages
        // Kept so the start-up sequence can still be checked after calls is cleared.
        loadedAtStart = calls.toString();
        calls.clear();
    }

    String loadedAtStart;

    @After
    public void tearDown() {
        // Some tests destroy the view themselves, after which getMapController returns null and a
        // second destroy is skipped.
        if (view.getMapController() != null) {
            view.destroy(0);
        }
    }

    void idle() {
        // Runs every task already queued on the paused main looper, so posted callbacks reach
        // calls before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void send(int what, int arg1, int arg2, long mapId) {
        // mainHandler is private and is read by reflection; the message carries the map id boxed
        // as a Long in obj, and idle delivers it at once.
        Handler handler = ReflectionHelpers.getField(view, "mainHandler");
        Message.obtain(handler, what, arg1, arg2, Long.valueOf(mapId)).sendToTarget();
        idle();
    }

    static MotionEvent at(int action, float x, float y) {
        // Down time, event time and meta state are all zero; only the action and the position
        // matter to the view methods under test.
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    @Test
    public void surfaceStartsRenderingAndSetsScreenBounds() throws Exception {
        MapStatus status = controller.getMapStatus();
        assertEquals(new Rect(0, 0, 400, 300), status.screenBounds);
        // With no custom offset configured, the controller reports -1 once the surface arrives.
        assertEquals(-1, status.offsetX);
        assertEquals(400, MapTextureView.viewWidth);
        // Frames are drawn on a separate render thread rather than the looper, so the test polls
        // for up to five seconds instead of idling.
        long end = System.currentTimeMillis() + 5000;
        while (engine.getRenderedFrames() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        assertTrue("the render thread draws through the engine", engine.getRenderedFrames() > 0);

        view.onSurfaceTextureSizeChanged(null, 200, 100);
        assertEquals(new Rect(0, 0, 200, 100), controller.getMapStatus().screenBounds);
        // After shrinking to 200x100, the view centre is (100, 50), which must map back to the
        // configured centre longitude.
        assertEquals(116400000, controller.fromScreenPoint(100, 50).getLongitudeE6());

        view.onPause();
        int frames = engine.getRenderedFrames();
        view.onResume();
        end = System.currentTimeMillis() + 5000;
        // After resume the render thread must draw again, so the frame count has to rise above the
        // value read while paused.
        while (engine.getRenderedFrames() == frames && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        assertTrue("drawing again after resume", engine.getRenderedFrames() > frames);
        long id = controller.mapId;
        view.destroy(0);
        // destroy reports pause and destroy to the listener, drops the controller and unregisters
        // the engine, so AppBaseMap.of no longer finds the id.
        assertTrue(calls.contains("pause") && calls.contains("destroy"));
        assertNull(view.getMapController());
        assertNull(AppBaseMap.of(id));
    }

    @Test
    public void customOffsetSurvivesNewSurface() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MapConfig config = new MapConfig();
        config.mapStatus.offsetX = 50;
        config.mapStatus.offsetY = 0;
        MapTextureView other = new MapTextureView(activity, config, "token", 0);
        other.onSurfaceTextureAvailable(new SurfaceTexture(false), 400, 300);
        assertEquals(50, other.getMapController().getMapStatus().offsetX);
        // An explicit offsetX of 50 survives the new surface, but an offsetY of 0 reads back as
        // -1.
        assertEquals(-1, other.getMapController().getMapStatus().offsetY);
        other.destroy(0);
        try {
            // Without an activity the constructor must throw.
            new MapTextureView(null, config, "token", 0);
            org.junit.Assert.fail();
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void centredOffsetIsCentredAgainAfterResize() {
        MapStatus status = controller.getMapStatus();
        // Offsets equal to the centre of the current size count as centred, so after the resize
        // both read back as -1 rather than keeping 200 and 150.
        status.offsetX = 200; // the middle of the 400x300 view
        status.offsetY = 150;
        controller.setMapStatus(status);
        view.onSurfaceTextureSizeChanged(null, 200, 100);
        assertEquals(-1, controller.getMapStatus().offsetX);
        assertEquals(-1, controller.getMapStatus().offsetY);
    }

    @Test
    public void engineMessagesReachListenersOnlyForThisMap() throws Exception {
        long id = controller.mapId;
        // A message tagged with another map's id must reach no listener.
        send(999, 0, 0, id + 1000);
        assertTrue(calls.isEmpty());
        send(999, 0, 0, id);
        assertEquals("[message]", calls.toString());

        calls.clear();
        assertEquals("[loaded, refreshed, high false]", loadedAtStart);
        send(39, 2, 0, id);
        send(39, 1, 0, id);
        // The second 39 message repeats refresh and the zoom flag but not loaded, so onMapLoaded
        // fires once per map.
        assertEquals("loaded only once", "[renderState, refreshed, high false, refreshed, high false]", calls.toString());
        calls.clear();
        send(39, 200, 0, id);
        send(41, 0, 0, id);
        send(50, 0, 0, id);
        // A 39 with arg1 200, then 41 and 50, yield a status-change start, a refresh and a change
        // at zoom 15, with the high-zoom flag false throughout.
        assertEquals("[start, refreshed, high false, changed 15.0, high false, high false]", calls.toString());

        engine.addItem("{\"name\":\"gate\",\"lon\":116400000,\"lat\":39903000}");
        // A 4000 message with arg2 1 produces a snapshot through onSnapshot at the full view
        // width.
        send(4000, 0, 1, id);
        assertEquals(400, snapshot.getWidth());
        int[] p = engine.geoToScreen(116400000, 39903000);
        // The item lies north of the centre, so its pixel is in the upper half; checking the
        // mirrored row shows a different colour, which proves the snapshot is not stored upside
        // down.
        assertTrue(p[1] < 150);
        assertEquals(0xFFFF0000, snapshot.getPixel(p[0], p[1]));
        assertEquals(0xFFE8E0D8, snapshot.getPixel(p[0], 300 - 1 - p[1]));
    }

    @Test
    public void gesturesReachListenersAndMoveTheMap() throws Exception {
        long id = controller.mapId;
        send(39, 0, 0, id); // loaded
        engine.addItem("{\"name\":\"gate\",\"lon\":116400000,\"lat\":39900000}");
        calls.clear();
        // (203, 150) is three pixels from the item at the view centre, close enough to hit it;
        // substring(5) strips the "item " tag, and the JSON reports the tap's px.
        assertTrue(view.onSingleTapConfirmed(at(MotionEvent.ACTION_UP, 203, 150)));
        JSONObject item = new JSONObject(calls.get(0).substring(5));
        assertEquals("gate", item.getString("name"));
        assertEquals(203, item.getInt("px"));
        calls.clear();
        // A tap away from any item falls through to onMapClick with the geo point under the
        // finger.
        view.onSingleTapConfirmed(at(MotionEvent.ACTION_UP, 300, 150));
        assertEquals("click " + controller.fromScreenPoint(300, 150), calls.get(0));

        calls.clear();
        consumeLongPress = true;
        // When the item long click is consumed, no plain long click follows.
        view.onLongPress(at(MotionEvent.ACTION_DOWN, 200, 150));
        assertEquals("[itemLong]", calls.toString());
        consumeLongPress = false;
        calls.clear();
        view.onLongPress(at(MotionEvent.ACTION_DOWN, 200, 150));
        assertEquals("itemLong", calls.get(0));
        assertTrue(calls.get(1).startsWith("long "));

        GeoPoint tapped = controller.fromScreenPoint(300, 100);
        calls.clear();
        // A double tap reports the point first; the zoom then animates from 15 to 16 towards that
        // point.
        assertTrue(view.onDoubleTap(at(MotionEvent.ACTION_UP, 300, 100)));
        assertEquals("double " + tapped, calls.get(0));
        // The zoom animation runs on the looper, and 300 ms lets it finish and fire
        // onMapStatusChangeFinish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        MapStatus status = controller.getMapStatus();
        assertEquals(16f, status.zoomLevel, 0.001);
        assertEquals(tapped.getLongitudeE6(), status.centerLongitude, 1);
        assertTrue(calls.contains("finish 16.0"));
        // With keepCenterOnDoubleTap set, a tap at (10, 10) still zooms to 17 but leaves the
        // centre where the previous double tap put it.
        controller.keepCenterOnDoubleTap = true;
        view.onDoubleTap(at(MotionEvent.ACTION_UP, 10, 10));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(17f, controller.getMapStatus().zoomLevel, 0.001);
        assertEquals(tapped.getLongitudeE6(), controller.getMapStatus().centerLongitude, 1);

        // A fling at 300x400 is refused and sends nothing to the engine; one at 600x800 is passed
        // on.
        assertFalse(view.onFling(at(0, 0, 0), at(2, 100, 50), 300, 400));
        assertNull(engine.getLastGesture());
        assertTrue(view.onFling(at(0, 0, 0), at(2, 100, 50), 600, 800));
        assertEquals(34, engine.getLastGesture()[0]);
        // The second entry is the x velocity.
        assertEquals(600, engine.getLastGesture()[1]);
        // The end point is packed as y << 16 | x: for (100, 50) that is 50 * 65536 + 100 =
        // 3276900.
        assertEquals(50 << 16 | 100, engine.getLastGesture()[2]);

        calls.clear();
        double before = controller.getMapStatus().centerLongitude;
        // A down followed by a move is a drag; onTouch reports the down first, as masked action 0.
        view.onTouchEvent(at(MotionEvent.ACTION_DOWN, 200, 150));
        view.onTouchEvent(at(MotionEvent.ACTION_MOVE, 250, 150));
        assertEquals("touch 0", calls.get(0));
        // A 50-pixel drag to the right moves the content east, so the centre longitude falls.
        assertTrue("dragging right moves the centre west", controller.getMapStatus().centerLongitude < before);
    }

    @Test
    public void updateRegionClipsToTheView() {
        view.updateRegion("mall", new Rect(10, 20, 110, 70));
        view.updateRegion("tower", new Rect(150, 100, 350, 250)); // clipped against the view, not "mall"
        Bundle region = engine.getRegion("tower");
        // Regions are sent with y counted from the bottom of the view: tower's bottom of 250 gives
        // y = 300 - 250 = 50, width 350 - 150 = 200 and height 250 - 100 = 150.
        assertEquals("[150, 50, 200, 150]", java.util.Arrays.toString(new int[] {region.getInt("x"),
                region.getInt("y"), region.getInt("width"), region.getInt("height")}));
        // mall: 300 - 70 = 230, unchanged by tower's later update.
        assertEquals(230, engine.getRegion("mall").getInt("y"));
        view.updateRegion("hall", new Rect(0, 0, 150, 400)); // taller than the view
        // The bottom of 400 is clipped to 300, giving height 300 and y = 300 - 300 = 0.
        assertEquals(0, engine.getRegion("hall").getInt("y"));
        assertEquals(300, engine.getRegion("hall").getInt("height"));
        // Regions do not shrink the snapshot, which keeps the full 400x300.
        send(4000, 0, 1, controller.mapId);
        assertEquals(400, snapshot.getWidth());
        assertEquals(300, snapshot.getHeight());
        view.updateRegion("mall", new Rect(100000, 0, 100100, 50));
        assertNull("a region off the screen is cleared", engine.getRegion("mall"));
        // A null rectangle removes the region.
        view.updateRegion("tower", null);
        assertNull(engine.getRegion("tower"));
    }
}
