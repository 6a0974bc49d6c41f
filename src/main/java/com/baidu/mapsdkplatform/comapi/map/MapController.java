/*
 * Wraps one engine map: init creates it from the instance id, type and token, and destroy releases
 * it. Status goes to and from the engine as Bundles whose keys toBundle and getMapStatus share.
 * The status, fling and drag methods set moving and animating. onMapStatusStarted and
 * onMapStatusFinished give every listener a fresh status. Most methods dereference baseMap
 * unchecked, so they need to be called between init and destroy.
 */
package com.baidu.mapsdkplatform.comapi.map;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;

import com.baidu.mapsdkplatform.comjni.map.basemap.AppBaseMap;
import com.baidu.pplatform.comapi.basestruct.GeoPoint;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Drives one map of the map engine for a map view: its status, its gestures and the listeners
 * (register MapEventListeners in {@link #listeners}).
 */
public class MapController {

    /**
     * Static, so one value is shared by all controllers; this class never writes it.
     */
    public static long lastDoubleTapTime;

    /**
     * Null before init and after destroy; only removeHandler, getMapStatus, fromScreenPoint and
     * destroy check for that.
     */
    public AppBaseMap baseMap;
    public long mapId;
    /**
     * Copy-on-write, so a listener may be added or removed while a notification loop is running.
     */
    public final List<MapEventListener> listeners = new CopyOnWriteArrayList<MapEventListener>();
    public boolean mapLoaded;
    /**
     * Set true by onMapStatusStarted, onFlingStarted and drag moves; cleared by
     * onMapStatusFinished and ACTION_UP.
     */
    public boolean moving;
    public boolean animating;
    public boolean longPressConsumed;
    public boolean doubleTapZoomEnabled = true;
    public boolean keepCenterOnDoubleTap = false;
    public boolean flingEnabled = true;
    /** How far from a tap, in pixels, an item still counts as tapped. */
    public int touchTolerance = 20;

    private final String token;
    private final int type;
    private int instanceId;
    private MapConfig config = new MapConfig();
    private float lastTouchX;
    private float lastTouchY;

    public MapController(Context context, String token, int type) {
        this.token = token;
        this.type = type;
    }

    /**
     * Call this before init, because init passes instanceId to create.
     */
    public void setInstanceId(int instanceId) {
        this.instanceId = instanceId;
    }

    public void init() {
        baseMap = new AppBaseMap();
        mapId = baseMap.create(instanceId, type, token);
    }

    /**
     * A null config is ignored. Otherwise the status is pushed to the engine at once, so baseMap
     * must already exist.
     */
    public void setConfig(MapConfig config) {
        if (config == null) {
            return;
        }
        this.config = config;
        doubleTapZoomEnabled = config.doubleTapZoomEnabled;
        flingEnabled = config.flingEnabled;
        setMapStatus(config.mapStatus);
    }

    public void addHandler(Handler handler) {
        baseMap.addHandler(handler);
    }

    public void removeHandler(Handler handler) {
        if (baseMap != null) {
            baseMap.removeHandler(handler);
        }
    }

    public void onCreate() {
        baseMap.onResume();
    }

    /**
     * Repeat calls are harmless, since baseMap becomes null and clearing an empty list does
     * nothing.
     */
    public void destroy(int id) {
        if (baseMap != null) {
            baseMap.release();
            baseMap = null;
        }
        listeners.clear();
    }

    public void onMapStatusStarted() {
        moving = true;
        for (MapEventListener listener : listeners) {
            // getMapStatus runs once per listener, so each listener gets its own object.
            listener.onMapStatusChangeStart(getMapStatus());
        }
    }

    public void onMapStatusFinished() {
        moving = false;
        animating = false;
        for (MapEventListener listener : listeners) {
            listener.onMapStatusChangeFinish(getMapStatus());
        }
    }

    public void onFlingStarted() {
        moving = true;
    }

    /** The geo point (E6) under a screen pixel, or null while the map has no screen size. */
    public GeoPoint fromScreenPoint(int x, int y) {
        if (baseMap == null) {
            return null;
        }
        double[] geo = baseMap.screenToGeo(x, y);
        // The engine returns longitude at index 0 and latitude at index 1; GeoPoint takes latitude
        // first, and both are rounded to whole E6 units.
        return geo == null ? null : new GeoPoint((int) Math.round(geo[1]), (int) Math.round(geo[0]));
    }

    public boolean isZoomNotifyEnabled() {
        return config.zoomNotifyEnabled;
    }

    public boolean shouldRenderWhenPaused() {
        return config.renderWhenPaused;
    }

    public MapStatus getMapStatus() {
        if (baseMap == null) {
            return null;
        }
        Bundle b = baseMap.getMapStatus();
        MapStatus status = new MapStatus();
        status.centerLongitude = b.getDouble("centerx");
        status.centerLatitude = b.getDouble("centery");
        status.zoomLevel = b.getFloat("level");
        status.offsetX = b.getInt("xoffset");
        status.offsetY = b.getInt("yoffset");
        status.screenBounds.set(b.getInt("left"), b.getInt("top"), b.getInt("right"), b.getInt("bottom"));
        return status;
    }

    public void setMapStatus(MapStatus status) {
        baseMap.setMapStatus(toBundle(status));
    }

    /**
     * animating stays true until stopAnimation or onMapStatusFinished clears it.
     */
    public void animateMapStatus(MapStatus status, int durationMs) {
        animating = true;
        baseMap.animateMapStatus(toBundle(status), durationMs);
    }

    public void stopAnimation() {
        baseMap.stopAnimation();
        animating = false;
    }

    public void setScreenSize(int width, int height) {
        baseMap.setScreenSize(width, height);
    }

    public void sendGestureEvent(int event, int arg1, int arg2) {
        baseMap.gestureEvent(event, arg1, arg2);
    }

    /** Drags the map with one finger: the map follows the finger's moves. */
    public boolean handleTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                longPressConsumed = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the centre against the finger's geo delta keeps the point under the
                // finger: if that point goes from longitude E6 116400000 to 116401000, the centre
                // drops by 1000.
                GeoPoint from = fromScreenPoint((int) lastTouchX, (int) lastTouchY);
                GeoPoint to = fromScreenPoint((int) event.getX(), (int) event.getY());
                if (from != null && to != null) {
                    // Not null here, because non-null points mean baseMap was present.
                    MapStatus status = getMapStatus();
                    status.centerLongitude -= to.getLongitudeE6() - from.getLongitudeE6();
                    status.centerLatitude -= to.getLatitudeE6() - from.getLatitudeE6();
                    moving = true;
                    setMapStatus(status);
                }
                // Updated even when a conversion failed, so the next move is measured from the
                // current finger position.
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                moving = false;
                return true;
            // Other actions, such as a second finger, are not consumed.
            default:
                return false;
        }
    }

    /**
     * Uses the same keys that getMapStatus reads, so a status survives the round trip through the
     * engine.
     */
    private static Bundle toBundle(MapStatus status) {
        Bundle b = new Bundle();
        b.putDouble("centerx", status.centerLongitude);
        b.putDouble("centery", status.centerLatitude);
        b.putFloat("level", status.zoomLevel);
        b.putInt("xoffset", status.offsetX);
        b.putInt("yoffset", status.offsetY);
        b.putInt("left", status.screenBounds.left);
        b.putInt("top", status.screenBounds.top);
        b.putInt("right", status.screenBounds.right);
        b.putInt("bottom", status.screenBounds.bottom);
        return b;
    }
}
