/*
 * Wraps one AppBaseMap and holds the state its callers share: the engine map, the view and render
 * listener, the lifecycle flags, the screen size and the gesture positions. The engine map is null
 * until createBaseMap succeeds, and null again after release. The expected order is construct,
 * createBaseMap, initEngine, then start and resume, and finally release. Most methods forward
 * straight to the engine, and those without a null check need a live map. Gestures, keys and
 * scrollToPixel all read the current status, change heading, overlooking or level, and write the
 * status back through setMapStatus.
 */
package com.baidu.pplatform.comapi.map.base;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;

import com.baidu.pplatform.comjni.engine.MessageProxy;
import com.baidu.pplatform.comjni.map.basemap.AppBaseMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives one map of the panorama engine for a view: its status, layers, panorama requests and
 * gestures. The engine's messages 39 and 65289 come back through MapControllerHandler.
 */
public class MapController {

    /**
     * setMapType sends STREET to the engine as 1 and MAP as 0.
     */
    public enum Type {
        MAP, STREET
    }

    /** Degrees of heading or pitch one pixel of a drag turns. */
    private static final float DEGREES_PER_PIXEL = 0.2f;

    /**
     * Serves both message ids registered in the constructor. It is final, so release unregisters
     * the same instance that was registered.
     */
    final MapControllerHandler handler;
    BaseGLMapView mapView;
    RenderListener renderListener;
    /**
     * Lifecycle flags: release sets destroyed. initEngine sets pendingStart and start clears it.
     * resume clears pendingResume.
     */
    boolean destroyed;
    boolean pendingStart;
    boolean pendingResume;
    int mapId;
    public int overlayLayerId;

    private AppBaseMap baseMap;
    private boolean optionEnabled = true;
    private boolean zoomGestureEnabled = true;
    private boolean secondaryZoomEnabled = true;
    private boolean rotateGestureEnabled = true;
    private boolean scrollEnabled = true;
    private boolean mapLocked = false;
    private int screenWidth;
    private int screenHeight;
    /**
     * Last pointer position and last two-finger span between touch events. A lastSpan of 0 means
     * there is no previous span, so the next pinch event only records one.
     */
    private float lastX;
    private float lastY;
    private double lastSpan;

    public MapController(Context context) {
        handler = new MapControllerHandler(this);
        // Registration happens at construction, before createBaseMap; release undoes both
        // registrations.
        MessageProxy.registerMessageHandler(39, handler);
        MessageProxy.registerMessageHandler(65289, handler);
    }

    public void createBaseMap() {
        baseMap = new AppBaseMap();
        mapId = baseMap.Create();
        // Create returns 0 on failure. The map is then dropped, so every null-checked method
        // becomes a no-op, and mapId stays 0.
        if (mapId == 0) {
            baseMap = null;
        }
    }

    public int getBaseMapId() {
        return mapId;
    }

    public AppBaseMap getBaseMap() {
        return baseMap;
    }

    public AppBaseMap getMapEngine() {
        return baseMap;
    }

    /** Starts the engine's map; it reports ready with message 39, arg1 100. */
    public void initEngine(Bundle initParam, OverlayDataProvider provider) {
        // Without an engine map nothing is started, and pendingStart keeps its old value.
        if (baseMap == null) {
            return;
        }
        pendingStart = true;
        baseMap.init(initParam, provider);
    }

    public void setMapView(BaseGLMapView mapView) {
        this.mapView = mapView;
    }

    public void setRenderListener(RenderListener listener) {
        renderListener = listener;
    }

    public void start() {
        pendingStart = false;
        if (baseMap != null) {
            baseMap.Start();
        }
    }

    public void resume() {
        pendingResume = false;
        if (baseMap != null) {
            baseMap.OnResume();
        }
    }

    public void release() {
        // The controller is marked destroyed and unhooked from MessageProxy before the engine map
        // is freed. After this, the null-checked methods do nothing and the others throw
        // NullPointerException.
        destroyed = true;
        MessageProxy.unRegisterMessageHandler(39, handler);
        MessageProxy.unRegisterMessageHandler(65289, handler);
        if (baseMap != null) {
            baseMap.Release();
            baseMap = null;
        }
    }

    public void setMapType(Type type) {
        // Needs a created, unreleased map, since there is no null check here.
        baseMap.SetMapType(type == Type.STREET ? 1 : 0);
    }

    public void setOptionEnabled(boolean enabled) {
        optionEnabled = enabled;
    }

    public MapStatus getMapStatus() {
        // Each field is read from the engine's bundle by key. A missing key gives Bundle's
        // default: 0, 0.0 or null.
        Bundle b = baseMap.GetMapStatus();
        MapStatus status = new MapStatus();
        status.level = b.getFloat("level");
        status.heading = b.getFloat("rotation");
        status.overlooking = b.getInt("overlooking");
        status.centerPtX = b.getDouble("centerptx");
        status.centerPtY = b.getDouble("centerpty");
        status.winRound.left = b.getInt("left");
        status.winRound.top = b.getInt("top");
        status.winRound.right = b.getInt("right");
        status.winRound.bottom = b.getInt("bottom");
        status.geoRound.left = b.getInt("gleft");
        status.geoRound.top = b.getInt("gtop");
        status.geoRound.right = b.getInt("gright");
        status.geoRound.bottom = b.getInt("gbottom");
        status.zoomUnits = b.getDouble("zoomunit");
        status.linkInfo = b.getString("linkinfo");
        status.linkX = b.getInt("linkx");
        status.linkY = b.getInt("linky");
        return status;
    }

    /**
     * The write-side counterpart of getMapStatus, but geoRound and zoomUnits are not sent.
     * Changing them has no effect through setMapStatus or animateMapStatus.
     */
    private static Bundle toBundle(MapStatus status) {
        Bundle b = new Bundle();
        b.putFloat("level", status.level);
        b.putFloat("rotation", status.heading);
        b.putInt("overlooking", status.overlooking);
        b.putDouble("centerptx", status.centerPtX);
        b.putDouble("centerpty", status.centerPtY);
        b.putInt("left", status.winRound.left);
        b.putInt("top", status.winRound.top);
        b.putInt("right", status.winRound.right);
        b.putInt("bottom", status.winRound.bottom);
        b.putString("linkinfo", status.linkInfo);
        b.putInt("linkx", status.linkX);
        b.putInt("linky", status.linkY);
        return b;
    }

    public void setMapStatus(MapStatus status) {
        if (baseMap != null) {
            baseMap.SetMapStatus(toBundle(status));
        }
    }

    /** Moves to the status over the duration; a status with a link moves to the linked panorama. */
    public void animateMapStatus(MapStatus status, int durationMs) {
        if (baseMap != null) {
            baseMap.SetMapStatusWithAnimation(toBundle(status), durationMs);
        }
    }

    public void setScreenSize(int width, int height) {
        // Keeps the size for scrollToPixel, which does nothing while the width is 0.
        screenWidth = width;
        screenHeight = height;
        baseMap.Resize(width, height);
    }

    public int addLayer(String layerName) {
        // 0 stands for no layer; MapOverlay sends items to the engine only once its layerId is
        // non-zero.
        return baseMap == null ? 0 : baseMap.AddLayer(layerName);
    }

    public void updateLayer(int layerAddr) {
        baseMap.updateLayer(layerAddr);
    }

    public int removeLayer(int layerAddr) {
        return baseMap.removeLayer(layerAddr);
    }

    public void clearLayer(int layerAddr) {
        baseMap.clearLayer(layerAddr);
    }

    public void showLayer(int layerAddr, boolean show) {
        baseMap.ShowLayers(layerAddr, show);
    }

    public void addOneOverlayItem(Bundle item) {
        baseMap.addOneOverlayItem(item);
    }

    public void updateOneOverlayItem(Bundle item) {
        baseMap.updateOneOverlayItem(item);
    }

    public void removeOneOverlayItem(Bundle item) {
        baseMap.removeOneOverlayItem(item);
    }

    public void setPanoramaByPid(String pid) {
        baseMap.SetPanoramaByPid(pid);
    }

    public void setPanoramaByLocation(double longitude, double latitude) {
        baseMap.SetPanoramaByLocation(longitude, latitude);
    }

    public void setPanoramaByPoint(int x, int y) {
        baseMap.SetPanoramaByPoint(x, y);
    }

    /** The JSON of the panorama shown, or "" when none is. */
    public String getPanoramaData(Bundle param) {
        return baseMap.GetCurrentPanoramaData();
    }

    public void setImageLevel(int level) {
        baseMap.SetImageLevel(level);
    }

    public void setZoomGestureEnabled(boolean enabled) {
        zoomGestureEnabled = enabled;
    }

    public boolean isZoomGestureEnabled() {
        return zoomGestureEnabled;
    }

    public void setSecondaryZoomEnabled(boolean enabled) {
        secondaryZoomEnabled = enabled;
    }

    public boolean isSecondaryZoomEnabled() {
        return secondaryZoomEnabled;
    }

    public void setRotateGestureEnabled(boolean enabled) {
        rotateGestureEnabled = enabled;
    }

    public boolean isRotateGestureEnabled() {
        return rotateGestureEnabled;
    }

    public void setNavigateGestureEnabled(int layerAddr, boolean enabled) {
        baseMap.SetLayerNavigable(layerAddr, enabled);
    }

    public boolean isScrollEnabled() {
        return scrollEnabled;
    }

    public boolean isMapLocked() {
        return mapLocked;
    }

    /** Turns the view by the heading and pitch changes, in degrees. */
    private void turn(float headingDelta, float pitchDelta) {
        MapStatus status = getMapStatus();
        // The double modulo keeps heading within [0, 360). For example, 350 + 20 gives 370 % 360 =
        // 10, and 5 - 10 gives (-5 % 360 + 360) % 360 = 355.
        status.heading = ((status.heading + headingDelta) % 360 + 360) % 360;
        // Overlooking is rounded and held within [-180, 0]. For example, -170 with a change of -20
        // gives -190, which is clamped to -180; any positive result is clamped to 0.
        status.overlooking = Math.max(-180, Math.min(0, Math.round(status.overlooking + pitchDelta)));
        setMapStatus(status);
    }

    /** A drag turns the view while rotation is on; two spreading fingers zoom while zoom is on. */
    public boolean handleTouchEvent(MotionEvent event) {
        if (baseMap == null) {
            return false;
        }
        // Any event with two or more pointers is treated as a pinch and consumed, even when zoom
        // is off.
        if (event.getPointerCount() >= 2) {
            double span = Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE && lastSpan > 0
                    && zoomGestureEnabled && secondaryZoomEnabled) {
                MapStatus status = getMapStatus();
                // Each doubling of the span raises the level by one. From level 18.5, a span going
                // from 100 to 200 pixels gives 18.5 + log2(2) = 19.5. The level stays within 18 to
                // 20.
                status.level = (float) Math.max(18, Math.min(20, status.level + Math.log(span / lastSpan) / Math.log(2)));
                setMapStatus(status);
            }
            // Recorded on every multi-pointer event, so the next move is compared against it.
            lastSpan = span;
            return true;
        }
        // Reset on single-pointer events, so a new pinch starts from its own first span.
        lastSpan = 0;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (rotateGestureEnabled) {
                    // Dragging 50 pixels left gives lastX - x = 50, which turns the heading by 10
                    // degrees. Dragging down raises overlooking and dragging up lowers it.
                    turn((lastX - event.getX()) * DEGREES_PER_PIXEL, (event.getY() - lastY) * DEGREES_PER_PIXEL);
                }
                // Updated even while rotation is off, so a later move with rotation on turns only
                // by its own step.
                lastX = event.getX();
                lastY = event.getY();
                return true;
            // Up, cancel and all other actions are left to the caller.
            default:
                return false;
        }
    }

    public boolean handleFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (!rotateGestureEnabled) {
            return false;
        }
        // Only horizontal velocity counts, at a tenth of the drag rate. For example, 1000 pixels
        // per second to the right gives -1000 * 0.2 / 10 = -20 degrees of heading.
        turn(-velocityX * DEGREES_PER_PIXEL / 10, 0);
        return true;
    }

    /**
     * A tap on a topology link selects it (onItemSelected); a tap on a marker is told as
     * onMapScrolled with the marker's index.
     */
    public boolean handleSingleTap(MotionEvent event) {
        // Needs a map, a view and the view's listener; if any is missing, the tap is not consumed.
        if (baseMap == null || mapView == null || mapView.mMapViewListener == null) {
            return false;
        }
        // The engine describes what lies at the pixel as JSON, which is parsed below. A null or
        // empty string means nothing is there.
        String hit = baseMap.GetItemAt((int) event.getX(), (int) event.getY());
        if (hit == null || hit.isEmpty()) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(hit);
            // Anything whose type is not "link" is treated as a marker and must carry an index. A
            // missing key throws JSONException, and the tap is then reported as not handled.
            if ("link".equals(json.getString("type"))) {
                OverlayItem item = new OverlayItem();
                item.name = json.getString("pid");
                // The link's dir travels in offsetY.
                item.offsetY = json.getInt("dir");
                // The point is built as (y, x), so y fills the latitude slot and x the longitude
                // slot.
                item.point = new com.baidu.pplatform.comapi.basestruct.GeoPoint(json.getInt("y"), json.getInt("x"));
                mapView.mMapViewListener.onItemSelected(item);
            } else {
                mapView.mMapViewListener.onMapScrolled(json.getInt("index"), 0);
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /** Arrow keys (19 up, 17 down, 16 right, 18 left) turn the view; 1 when handled. */
    public int handleKeyAction(int action, int key, int arg) {
        // Only action 1 is handled; any other action, or having no map, returns 0.
        if (action != 1 || baseMap == null) {
            return 0;
        }
        switch (key) {
            case 19:
                // Up and down change overlooking by 5 degrees, and left and right change heading
                // by 10 degrees.
                turn(0, 5);
                return 1;
            case 17:
                turn(0, -5);
                return 1;
            case 16:
                turn(10, 0);
                return 1;
            case 18:
                turn(-10, 0);
                return 1;
            default:
                return 0;
        }
    }

    /** Turns so that the pixel comes to the centre of the view. */
    public void scrollToPixel(int x, int y) {
        // A zero width means setScreenSize has not been called, and then nothing turns.
        if (screenWidth > 0) {
            // The pixel's offset from the centre becomes degrees. On a 1080-pixel-wide screen, x =
            // 1080 gives (1080 - 540) * 0.2 = 108 degrees of heading; y works the same way for
            // overlooking.
            turn((x - screenWidth / 2f) * DEGREES_PER_PIXEL, (y - screenHeight / 2f) * DEGREES_PER_PIXEL);
        }
    }

    public void saveScreenToLocal(String path) {
        baseMap.SaveScreenToLocal(path);
    }
}
