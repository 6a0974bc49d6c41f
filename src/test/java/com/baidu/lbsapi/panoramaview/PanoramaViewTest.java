/*
 * Robolectric tests that drive PanoramaView against the engine started by EngineController, with
 * the main looper advanced by idle so the engine's posted messages reach the listener. Each test
 * starts with a view sized 800x600 whose listener records events as strings in order; shown()
 * reads the ID of the panorama on display from its JSON. The tests cover engine start and failure,
 * loading one panorama request at a time, destroy while messages are pending, heading, pitch and
 * level limits and gestures, markers written into the engine's overlay layer, and the
 * PanoramaController JSON queries and panorama event listeners.
 */
package com.baidu.lbsapi.panoramaview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.baidu.lbsapi.controller.PanoramaController;
import com.baidu.pplatform.comapi.EngineController;
import com.baidu.pplatform.comapi.basestruct.GeoPoint;
import com.baidu.pplatform.comapi.map.base.OverlayBase;
import com.baidu.pplatform.comapi.panorama.PanoramaDataManager;
import com.baidu.pplatform.comapi.panorama.PanoramaListener;
import com.baidu.pplatform.comapi.util.EngineConfig;
import com.baidu.pplatform.comjni.engine.AppEngine;
import com.baidu.pplatform.comjni.map.basemap.AppBaseMap;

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

@RunWith(RobolectricTestRunner.class)
public class PanoramaViewTest {

    /**
     * Panorama IDs found in the engine's data; the tests compare shown() and JSON "ID" fields
     * against them.
     */
    static final String EAST = "0100220000130817164838355J5";
    static final String CENTRE = "0100220000130817164840211J5";
    static final String INDOOR = "09002200121902131124543865E";

    Activity activity;
    PanoramaView view;
    AppBaseMap engine;
    /**
     * Callbacks land here as "begin", "end", "error" and "desc", so a whole sequence is checked
     * with one toString comparison.
     */
    final List<String> events = new ArrayList<String>();

    final PanoramaViewListener listener = new PanoramaViewListener() {
        public void onLoadPanoramBegin() { events.add("begin"); }
        public void onLoadPanoramaEnd() { events.add("end"); }
        public void onLoadPanoramaError() { events.add("error"); }
        public void onLoadPanoramaDesc() { events.add("desc"); }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The engine must be running before the view is built, because the view's controller
        // supplies the base map read two lines below.
        assertTrue(new EngineController().init(activity));
        view = new PanoramaView(activity, Robolectric.buildAttributeSet().build());
        view.setPanoramaViewListener(listener);
        engine = view.getController().getBaseMap();
        // Gives the view an 800x600 surface, so (400, 300) is its centre and taps and drags below
        // are measured from there.
        view.surfaceChanged(view.getHolder(), 0, 800, 600);
        // With no time passed, this runs only the messages that are already due.
        idle(0);
    }

    @After
    public void tearDown() {
        // A test that destroyed the view leaves getController() null, and this check stops a
        // second destroy.
        if (view.getController() != null) {
            view.destroy();
        }
    }

    /**
     * Moves the paused main looper's clock forward by ms and runs every message due by then; for
     * example, idle(200) after a load lets "desc" arrive after "begin" and "end".
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    String shown() throws Exception {
        String data = view.getPanoramaData();
        // An empty string means nothing is shown, so it is returned as "" rather than parsed as
        // JSON.
        return data.isEmpty() ? "" : new JSONObject(data).getString("ID");
    }

    static MotionEvent at(int action, float x, float y) {
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    /**
     * Builds a two-finger move centred on x = 400, with the fingers span apart; for example,
     * pinch(200) puts them at x 300 and 500.
     */
    static MotionEvent pinch(float span) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // The second pointer needs its own id; both PointerProperties would otherwise carry the
        // default id.
        props[1].id = 1;
        coords[0].x = 400 - span / 2;
        coords[1].x = 400 + span / 2;
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void engineControllerStartsAndFailsWithoutData() {
        assertTrue(AppEngine.isInitialized());
        new EngineController().uninit();
        assertFalse(AppEngine.isInitialized());
        System.setProperty(EngineConfig.DATA_PROPERTY, "stubs/panorama/missing.json");
        try {
            assertFalse(new EngineController().init(activity));
            assertFalse(AppEngine.isInitialized());
        } finally {
            // Cleared in finally so that the missing-data path cannot reach later init calls or
            // other tests, even if an assertion fails.
            System.clearProperty(EngineConfig.DATA_PROPERTY);
        }
        // Starts the engine again with the default data for the rest of this test and for
        // tearDown.
        assertTrue(new EngineController().init(activity));
    }

    @Test
    public void viewLifeAndOneRequestAtATime() throws Exception {
        assertTrue(engine.getLayerNames().contains("street"));
        view.onResume();
        // onResume and onPause reach the engine, which reports the matching pause state.
        assertFalse(engine.isPaused());
        view.onPause();
        assertTrue(engine.isPaused());

        view.setPanorama(EAST);
        view.setPanorama(INDOOR); // ignored: a request is under way
        // With no time passed, only "begin" and "end" have arrived; "desc" comes about 200 ms
        // later.
        idle(0);
        assertEquals("[begin, end]", events.toString());
        idle(200);
        assertEquals("[begin, end, desc]", events.toString());
        assertEquals(EAST, shown());
        // getPanoramaData(id) looks up any panorama by ID without changing the one on display,
        // which is still EAST.
        assertEquals(CENTRE, new JSONObject(view.getPanoramaData(CENTRE)).getString("ID"));
        assertEquals(INDOOR, new JSONObject(view.getPanoramaDataByIID("c6d3a8b1f0e2d1c4b7a6e5f4")).getString("ID"));
        // An unknown IID and an empty IID give the same answer.
        assertEquals("an empty iid names no panorama", view.getPanoramaDataByIID("unknown"), view.getPanoramaDataByIID(""));

        view.setPanorama(116.4105, 39.9134); // the answer let the next request in
        idle(200);
        assertEquals(INDOOR, shown());
        // The integer form of setPanorama takes these two values and lands on CENTRE.
        int[] xy = {12958130, 4853615};
        view.setPanorama(xy[0], xy[1]);
        idle(200);
        assertEquals(CENTRE, shown());
        events.clear();
        // An ID the engine does not know gives "begin" then "error", with no "end" or "desc".
        view.setPanorama("unknown");
        idle(200);
        assertEquals("[begin, error]", events.toString());
        // After an error the view accepts a new request.
        view.setPanorama(EAST);
        idle(200);
        assertEquals(EAST, shown());

        view.destroy();
        // destroy releases the controller, so getController() returns null afterwards.
        assertNull(view.getController());
    }

    @Test
    public void destroyRightAfterAPanoramaShows() {
        // "end" has arrived, but a move-end message from the loaded panorama is still queued when
        // destroy runs.
        view.setPanorama(EAST);
        idle(0);
        assertEquals("[begin, end]", events.toString());
        view.destroy();
        idle(200); // the move end posted by the loaded panorama
        // The queued message reaches no listener after destroy: no "desc" is added.
        assertEquals("[begin, end]", events.toString());
    }

    @Test
    public void headingPitchLevelAndGestures() throws Exception {
        // The heading wraps into 0 to 360: -90 becomes 270, and 450 becomes 90.
        view.setPanoramaHeading(-90);
        assertEquals(270f, view.getPanoramaheading(), 0);
        view.setPanoramaHeading(450);
        assertEquals(90f, view.getPanoramaheading(), 0);
        view.setPanoramaPitch(10);
        assertEquals(10f, view.getPanoramapitch(), 0);
        // The level is clamped to the limits these two checks show: 25 gives 20, and 5 gives 18.
        view.setPanoramaLevel(25);
        assertEquals(20f, view.getPanoramaLevel(), 0);
        view.setPanoramaLevel(5);
        assertEquals(18f, view.getPanoramaLevel(), 0);
        view.setPanoramaImageLevel(3);
        // The image level is passed to the engine unchanged.
        assertEquals(3, engine.getImageLevel());

        view.onTouchEvent(at(MotionEvent.ACTION_DOWN, 400, 300));
        // A drag 50 px to the left, from x 400 to 350, turns the heading from 90 to 100, which is
        // 10 degrees for 50 px.
        view.onTouchEvent(at(MotionEvent.ACTION_MOVE, 350, 300));
        assertEquals(100f, view.getPanoramaheading(), 0.01);
        view.setRotateGestureEnabled(false);
        // With rotation turned off, a further 50 px drag leaves the heading at 100.
        view.onTouchEvent(at(MotionEvent.ACTION_MOVE, 300, 300));
        assertEquals(100f, view.getPanoramaheading(), 0.01);
        view.setRotateGestureEnabled(true);
        // Actions 0 and 2 are DOWN and MOVE; a fling with x velocity -500 turns the heading
        // another 10 degrees, from 100 to 110, and is consumed.
        assertTrue(view.onFling(at(0, 0, 0), at(2, 0, 0), -500, 0));
        assertEquals(110f, view.getPanoramaheading(), 0.01);
        // The left d-pad key turns the heading back 10 degrees, from 110 to 100; a null KeyEvent
        // is accepted.
        assertTrue(view.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null));
        assertEquals(100f, view.getPanoramaheading(), 0.01);

        view.onTouchEvent(pinch(100));
        view.onTouchEvent(pinch(200)); // fingers twice as far apart: one level in
        // The level starts at 18 from the clamp above; doubling the span from 100 to 200 raises it
        // by one, to 19.
        assertEquals(19f, view.getPanoramaLevel(), 0.01);
        view.setZoomGestureEnabled(false);
        view.onTouchEvent(pinch(400));
        // With zoom turned off, doubling the span again leaves the level at 19.
        assertEquals(19f, view.getPanoramaLevel(), 0.01);

        // a tap on the topology link ahead moves to the linked panorama
        view.setPanorama(EAST);
        // Waiting for "desc" finishes this request, so the tap's request further down is not
        // ignored.
        idle(200);
        events.clear();
        view.setShowTopoLink(false);
        // The tap at (400, 480), below the centre, is not consumed while topology links are
        // hidden.
        assertFalse(view.onSingleTapConfirmed(at(MotionEvent.ACTION_UP, 400, 480)));
        view.setShowTopoLink(true);
        assertTrue(view.onSingleTapConfirmed(at(MotionEvent.ACTION_UP, 400, 480)));
        idle(200);
        assertEquals(CENTRE, shown());
        // Following the link is a full load of its own: "begin", "end" and "desc" again.
        assertEquals("[begin, end, desc]", events.toString());
    }

    @Test
    public void markersReachTheEngineAndTheirListeners() throws Exception {
        view.setPanorama(CENTRE); // heading 90: looking east
        idle(200);
        final List<Integer> tabs = new ArrayList<Integer>();
        OnTabMarkListener tab = new OnTabMarkListener() {
            public void onTab(int position) { tabs.add(position); }
        };
        // A text marker with a font size of -4, colours, padding and a tab listener, all read back
        // from the engine's layer further down.
        TextMarker text = new TextMarker(new GeoPoint(39915119, 116407000));
        text.setText("Gate");
        text.setFontColor(0xFFFF0000);
        text.setFontSize(-4);
        text.setBgColor(0xFF000000);
        text.setPadding(1, 2, 3, 4);
        text.setOnTabMarkListener(tab);
        ImageMarker image = new ImageMarker(new GeoPoint(39918000, 116404863)); // north
        // A 4x2 bitmap; its width appears as image_width in the layer item.
        image.setMarker(new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888)));
        image.setOnTabMarkListener(tab);

        view.addMarker(text);
        view.addMarker(image);
        // Both markers go into the engine layer whose id the controller keeps in overlayLayerId.
        int layer = view.getController().overlayLayerId;
        Bundle held = engine.getLayer(layer);
        assertEquals("overlay", held.getString("name"));
        ArrayList<Bundle> items = held.getParcelableArrayList("items");
        assertEquals(2, items.size());
        Bundle t = items.get(0);
        // Items keep the order in which they were added: the text marker is type 1 at index 0, and
        // the image marker is type 2 at index 1.
        assertEquals(1, t.getInt("type"));
        assertEquals("Gate", t.getString("text"));
        // The font size of -4 reaches the engine as 0.
        assertEquals(0, t.getInt("font_size"));
        assertEquals(0xFF000000, t.getInt("bg_color"));
        assertEquals(4, t.getIntArray("padding")[3]);
        assertEquals(2, items.get(1).getInt("type"));
        assertEquals(4, items.get(1).getInt("image_width"));

        // A tap at the view centre hits the text marker, whose listener gets its position 0; the
        // image marker placed north is not reported.
        assertTrue(view.onSingleTapConfirmed(at(MotionEvent.ACTION_UP, 400, 300)));
        assertEquals("[0]", tabs.toString());

        text.setText("Gate 2");
        view.updateMarker(text);
        // updateMarker rewrites the existing item in place rather than adding a second one.
        assertEquals("Gate 2", ((Bundle) engine.getLayer(layer).getParcelableArrayList("items").get(0)).getString("text"));
        view.removeMarker(text);
        assertEquals(1, engine.getLayer(layer).getParcelableArrayList("items").size());
        int updates = engine.getLayer(layer).getInt("updates");
        view.refresh();
        // refresh raises the layer's "updates" count by exactly one.
        assertEquals(updates + 1, engine.getLayer(layer).getInt("updates"));
        view.clearAllMarker();
        // clearAllMarker empties the items but keeps the layer.
        assertEquals(0, engine.getLayer(layer).getParcelableArrayList("items").size());

        // the overlay's layer: removed, then added again with a new layer
        OverlayBase overlay = view.getOverlays().get(0);
        view.getOverlays().remove(overlay);
        // Taking the overlay out of the view's list resets its layerId to 0.
        assertEquals(0, overlay.layerId);
        // The marker is added while the overlay is detached; it shows up in the new layer once the
        // overlay is attached again.
        view.addMarker(image);
        view.getOverlays().add(overlay);
        // Attaching the overlay again gives it a new, nonzero layer id that differs from the old
        // one.
        assertTrue(overlay.layerId != 0 && overlay.layerId != layer);
        assertEquals(1, engine.getLayer(overlay.layerId).getParcelableArrayList("items").size());
        // A GradientDrawable sized 6x3 is not a bitmap, yet its width, 6, still reaches the engine
        // as image_width.
        GradientDrawable dot = new GradientDrawable(); // a shape, not a bitmap
        dot.setSize(6, 3);
        image.setMarker(dot);
        view.updateMarker(image);
        assertEquals(6, ((Bundle) engine.getLayer(overlay.layerId).getParcelableArrayList("items").get(0)).getInt("image_width"));
        try {
            // Adding an overlay that is already in the list throws a RuntimeException; fail() runs
            // only if no exception is thrown.
            view.getOverlays().add(overlay);
            org.junit.Assert.fail();
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void panoramaControllerAnswersAndListenersHearEvents() throws Exception {
        // The controller singleton answers with JSON strings without any view or display step.
        PanoramaController controller = PanoramaController.getInstance();
        assertEquals(EAST, new JSONObject(controller.getPanoramaDataWithJson(EAST)).getString("ID"));
        JSONObject centre = new JSONObject(controller.getPanoramaDataWithJson(CENTRE));
        // CENTRE has two links, at directions 270 and 0.
        assertEquals(270, centre.getJSONArray("Links").getJSONObject(0).getInt("DIR"));
        assertEquals(0, centre.getJSONArray("Links").getJSONObject(1).getInt("DIR"));
        // Lookups by integer coordinates and by longitude and latitude as doubles each return the
        // panorama nearest the given point.
        assertEquals(CENTRE, new JSONObject(controller.getPanoramaDataWithJson(12958160, 4853595)).getString("ID"));
        assertEquals(EAST, new JSONObject(controller.getPanoramaDataWithJson(116.40396, 39.91512)).getString("ID"));
        assertEquals(INDOOR, new JSONObject(controller.getPanoramaByIIdWithJson("c6d3a8b1f0e2d1c4b7a6e5f4")).getString("ID"));
        assertEquals(2, new JSONObject(controller.getIndoorPanoramaRecommendInfo(INDOOR)).getJSONArray("Recommend").length());
        // An unknown ID or a point with no panorama returns JSON carrying error 404 rather than
        // throwing.
        assertEquals(404, new JSONObject(controller.getPanoramaDataWithJson("nope")).getInt("error"));
        assertEquals(404, new JSONObject(controller.getPanoramaDataWithJson(0.0, 0.0)).getInt("error"));

        final List<String> heard = new ArrayList<String>();
        // A listener on the PanoramaDataManager singleton receives action and state pairs,
        // recorded as "action/state".
        PanoramaDataManager.getInstance().addPanoramaListener(new PanoramaListener() {
            public void onPanoramaEvent(int action, int state) { heard.add(action + "/" + state); }
        });
        view.setPanorama(INDOOR);
        idle(0);
        assertEquals("[69/0, 70/0]", heard.toString()); // 64 is not a panorama event
    }
}
