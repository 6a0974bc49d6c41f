/*
 * Initialises the engine controller, builds a panorama view, and reads the engine's AppBaseMap
 * back after each view call to confirm the call reached it. The checks cover map flags, map status
 * and window and geo bounds, zoom to a bound, overlay layers and their items, layers recycled on
 * the next rendered frame, render mode, and saving a screenshot. Two smaller tests check
 * ObservableList's add and remove notifications and the overlay data provider's answers for each
 * layer id.
 */
package com.baidu.pplatform.comapi.map.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.pplatform.comapi.EngineController;
import com.baidu.pplatform.comapi.basestruct.GeoPoint;
import com.baidu.pplatform.comapi.basestruct.MapBound;
import com.baidu.pplatform.comapi.map.overlay.CaptureMapListener;
import com.baidu.pplatform.comapi.map.overlay.OverlayLayer;
import com.baidu.pplatform.comjni.map.basemap.AppBaseMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseGLMapViewTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void mapViewCallsReachTheEngine() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new EngineController().init(activity);
        PanoramaView view = new PanoramaView(activity);
        AppBaseMap engine = view.getController().getBaseMap();
        // A 400x200 surface sets the window size that the later status, bound and zoom checks
        // depend on.
        view.surfaceChanged(view.getHolder(), 0, 400, 200);

        view.setSatellite(true);
        view.setTraffic(true);
        // Each flag must read true on both the view and the engine.
        assertTrue(view.isSatellite() && engine.isSatellite() && view.isTraffic() && engine.isTraffic());

        MapStatus status = view.getMapStatus();
        assertEquals(400, view.getWinRound().right);
        // At level 19 one zoom unit is 0.5 m. Half the 400-pixel width is 200, so the geo bound's
        // right edge lies 200 * 0.5 = 100 units right of the centre, within a tolerance of 1.
        status.level = 19;
        view.setMapStatus(status);
        assertEquals(0.5, view.getZoomUnitsInMeter(), 1e-9);
        MapStatus.GeoRound geo = view.getGeoRound();
        assertEquals(200 * 0.5, geo.right - status.centerPtX, 1);
        MapStatus.WinRound win = new MapStatus.WinRound();
        win.right = 100;
        win.bottom = 50;
        // The window bound set here replaces the one from surfaceChanged.
        view.setWinRound(win);
        assertEquals(50, view.getWinRound().bottom);

        MapBound bound = new MapBound(new GeoPoint(0, 0), new GeoPoint(200, 800));
        // The fitted zoom grows with screen size: 200x100 fits at 16, 400x200 at 17 and 800x200 at
        // 18.
        assertEquals(18f, view.getZoomToBound(bound, 800, 200), 1e-4);
        assertEquals(16f, view.getZoomToBound(bound, 200, 100), 1e-4);
        assertEquals(17f, view.getZoomToBound(bound), 1e-4); // the 400 x 200 screen, win round apart

        // addLayer returns an int handle; items name their layer by putting that handle under
        // "layer_addr".
        int layer = view.addLayer("pins");
        Bundle item = new Bundle();
        item.putInt("layer_addr", layer);
        item.putString("id", "a");
        view.addOneOverlayItem(item);
        item.putString("extra", "x");
        // The same bundle, now with "extra", is passed to update, and the engine's first item in
        // the layer then carries "x".
        view.updateOneOverlayItem(item);
        assertEquals("x", ((Bundle) engine.getLayer(layer).getParcelableArrayList("items").get(0)).getString("extra"));
        // Removing the item empties the layer's "items" list.
        view.removeOneOverlayItem(item);
        assertEquals(0, engine.getLayer(layer).getParcelableArrayList("items").size());
        view.updateLayer(layer);
        view.clearLayer(layer);
        // removeLayer returns 1 here, and the engine no longer knows the layer.
        assertEquals(1, view.removeLayer(layer));
        assertNull(engine.getLayer(layer));

        int recycled = view.addLayer("old");
        view.addRecycleLayer(recycled);
        view.addRecycleLayer(0);
        // The renderer is driven by hand with a null GL object; the queued layer is removed only
        // when a frame is drawn, not when it is queued.
        view.mRenderer.onSurfaceChanged(null, 400, 200);
        view.mRenderer.onDrawFrame(null);
        assertNull("recycled after a frame", engine.getLayer(recycled));

        view.onMapRenderModeChange(0);
        // Mode 0 selects RENDERMODE_WHEN_DIRTY.
        assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, view.getRenderMode());

        File shot = new File(tmp.getRoot(), "shot.png");
        view.saveScreenToLocal(shot.getPath());
        // With no capture listener set, saving writes nothing. After an empty listener is set, the
        // same call writes a non-empty PNG.
        assertFalse("no capture listener", shot.exists());
        view.setCaptureMapListener(new CaptureMapListener() { });
        view.saveScreenToLocal(shot.getPath());
        assertTrue(shot.length() > 0);
        view.destroy();
    }

    @Test
    public void observableListTellsItsListener() {
        final List<String> calls = new ArrayList<String>();
        ObservableList<String> list = new ObservableList<String>();
        list.setChangeListener(new ObservableList.ChangeListener() {
            public void onAdded(Object item) { calls.add("+" + item); }
            public void onRemoved(Object item) { calls.add("-" + item); }
        });
        // add rejects null, returns false, and sends no notification.
        assertFalse(list.add(null));
        list.add("a");
        list.addAll(Arrays.asList("b", "c", "d"));
        list.remove("zz");
        list.remove(0);
        list.removeAll(Arrays.asList("b"));
        list.retainAll(Arrays.asList("c"));
        list.clear();
        // Trace: +a, then +b +c +d from addAll; removing the absent "zz" still notifies -zz;
        // remove(0) gives -a; removeAll gives -b; retainAll keeps c, so -d; clear gives -c.
        assertEquals("[+a, +b, +c, +d, -zz, -a, -b, -d, -c]", calls.toString());
        assertTrue(list.isEmpty());
    }

    @Test
    public void overlayDataProviderAnswersForItsLayers() {
        // The provider is built with null and still serves addOverlay and the layer requests
        // below.
        OverlayDataProvider provider = new OverlayDataProvider(null);
        OverlayLayer layer = new OverlayLayer() {
            @Override
            public String getId() { return "pins"; }
            @Override
            public Bundle getExtraBundle() {
                Bundle b = new Bundle();
                b.putInt("z", 3);
                return b;
            }
        };
        layer.layerId = 7;
        layer.type = 27;
        provider.addOverlay(layer);
        Bundle param = new Bundle();
        // A request for layer 7 returns its type, 27, and fills the bundle with the layer's id
        // under "jsondata" and its extra bundle under "param".
        assertEquals(27, provider.mapLayerDataReq(param, 7, 0));
        assertEquals("pins", param.getString("jsondata"));
        assertEquals(3, param.getBundle("param").getInt("z"));
        assertTrue(provider.hasLayer(7));
        Bundle untouched = new Bundle();
        // An unknown layer id returns 0 and leaves the bundle empty.
        assertEquals(0, provider.mapLayerDataReq(untouched, 8, 0));
        assertTrue(untouched.isEmpty());
        provider.removeOverlay(7);
        assertFalse(provider.hasLayer(7));
    }
}
