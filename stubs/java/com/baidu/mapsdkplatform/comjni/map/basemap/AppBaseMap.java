/*
 * Stand-in for the native map engine behind com.baidu.mapsdkplatform.comjni.map.basemap. The
 * native engine and its renderer can't be had: this plain class keeps each map's status (centre in
 * E6 units, zoom level, screen size and offsets), converts screen pixels to geo points from them
 * (a plain equirectangular view: 360e6 / (256 * 2^level) E6 units a pixel), keeps the items and
 * regions it is handed, answers getItemAt and captureScreen from them, and posts its messages to
 * the controller's handlers with obj the map id as a Long: 39 (render and status), 41 (status
 * changing while animating).
 */
package com.baidu.mapsdkplatform.comjni.map.basemap;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class AppBaseMap {

    private static final AtomicLong NEXT_ID = new AtomicLong(1);
    private static final Map<Long, AppBaseMap> MAPS = new ConcurrentHashMap<Long, AppBaseMap>();
    /** ABGR words, as the renderer reads pixels back */
    private static final int GROUND = 0xFFD8E0E8, ITEM = 0xFF0000FF;

    private long id;
    private final List<Handler> handlers = new CopyOnWriteArrayList<Handler>();
    private final Handler animator = new Handler(Looper.getMainLooper());
    private double centerX, centerY;
    private float level = 12f;
    private int xOffset = -1, yOffset = -1;
    private int left, top, right, bottom;
    private int width, height;
    private boolean paused, background;
    private int frames;
    private final List<JSONObject> items = new ArrayList<JSONObject>();
    private final Map<String, Bundle> regions = new HashMap<String, Bundle>();
    private int[] lastGesture;

    public static AppBaseMap of(long mapId) {
        return MAPS.get(mapId);
    }

    public long create(int instanceId, int type, String token) {
        id = NEXT_ID.getAndIncrement();
        MAPS.put(id, this);
        return id;
    }

    public void release() {
        MAPS.remove(id);
        animator.removeCallbacksAndMessages(null);
        handlers.clear();
    }

    public void addHandler(Handler handler) {
        handlers.add(handler);
    }

    public void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    private void post(int what, int arg1) {
        for (Handler handler : handlers) {
            handler.obtainMessage(what, arg1, 0, Long.valueOf(id)).sendToTarget();
        }
    }

    public synchronized Bundle getMapStatus() {
        Bundle b = new Bundle();
        b.putDouble("centerx", centerX);
        b.putDouble("centery", centerY);
        b.putFloat("level", level);
        b.putInt("xoffset", xOffset);
        b.putInt("yoffset", yOffset);
        b.putInt("left", left);
        b.putInt("top", top);
        b.putInt("right", right);
        b.putInt("bottom", bottom);
        return b;
    }

    public void setMapStatus(Bundle b) {
        synchronized (this) {
            centerX = b.getDouble("centerx");
            centerY = b.getDouble("centery");
            level = Math.max(3f, Math.min(21f, b.getFloat("level")));
            xOffset = b.getInt("xoffset");
            yOffset = b.getInt("yoffset");
            left = b.getInt("left");
            top = b.getInt("top");
            right = b.getInt("right");
            bottom = b.getInt("bottom");
        }
        post(41, 0);
        post(39, 0);
    }

    public synchronized void setScreenSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    private double unitsPerPixel() {
        return 360e6 / (256 * Math.pow(2, level));
    }

    private double centerPixelX() {
        return xOffset < 0 ? width / 2.0 : xOffset;
    }

    private double centerPixelY() {
        return yOffset < 0 ? height / 2.0 : yOffset;
    }

    /** {longitude E6, latitude E6} under a pixel; null without a screen size. */
    public synchronized double[] screenToGeo(int x, int y) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        return new double[] {centerX + (x - centerPixelX()) * unitsPerPixel(),
                centerY + (centerPixelY() - y) * unitsPerPixel()};
    }

    public synchronized int[] geoToScreen(double longitudeE6, double latitudeE6) {
        return new int[] {(int) Math.round(centerPixelX() + (longitudeE6 - centerX) / unitsPerPixel()),
                (int) Math.round(centerPixelY() - (latitudeE6 - centerY) / unitsPerPixel())};
    }

    /** Holds an item: a JSON object with its position under "lon" and "lat" (E6). */
    public synchronized void addItem(String json) throws JSONException {
        items.add(new JSONObject(json));
    }

    /** The JSON of the item nearest to the pixel within the tolerance, or "". */
    public synchronized String getItemAt(int layer, int x, int y, int tolerance) {
        JSONObject best = null;
        double bestDistance = tolerance;
        for (JSONObject item : items) {
            int[] p = geoToScreen(item.optDouble("lon"), item.optDouble("lat"));
            double d = Math.hypot(p[0] - x, p[1] - y);
            if (d <= bestDistance) {
                best = item;
                bestDistance = d;
            }
        }
        return best == null ? "" : best.toString();
    }

    /** The map as ABGR words, bottom row first: the ground with a 5-pixel square at each item. */
    public synchronized int[] captureScreen(int[] buffer, int w, int h) {
        java.util.Arrays.fill(buffer, GROUND);
        for (JSONObject item : items) {
            int[] p = geoToScreen(item.optDouble("lon"), item.optDouble("lat"));
            for (int y = p[1] - 2; y <= p[1] + 2; y++) {
                for (int x = p[0] - 2; x <= p[0] + 2; x++) {
                    if (x >= 0 && x < w && y >= 0 && y < h) {
                        buffer[(h - 1 - y) * w + x] = ITEM;
                    }
                }
            }
        }
        return buffer;
    }

    public synchronized int render() {
        if (paused || background) {
            return 0;
        }
        frames++;
        return 1;
    }

    public synchronized int getRenderedFrames() {
        return frames;
    }

    public synchronized void onBackground() {
        background = true;
    }

    public synchronized void onForeground() {
        background = false;
    }

    public synchronized void onPause() {
        paused = true;
    }

    public synchronized void onResume() {
        paused = false;
    }

    public void releaseCache() {
    }

    public synchronized void updateRegion(String name, Bundle region) {
        if (region == null) {
            regions.remove(name);
        } else {
            regions.put(name, region);
        }
    }

    public synchronized Bundle getRegion(String name) {
        return regions.get(name);
    }

    /** Moves to the target status in steps over the duration: 39 arg1 200, 41s, then 39 arg1 100. */
    public void animateMapStatus(final Bundle target, int durationMs) {
        animator.removeCallbacksAndMessages(null);
        final Bundle start = getMapStatus();
        final int steps = Math.max(1, durationMs / 50);
        post(39, 200);
        for (int i = 1; i <= steps; i++) {
            final float t = (float) i / steps;
            animator.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Bundle b = new Bundle(target);
                    b.putDouble("centerx", start.getDouble("centerx") + (target.getDouble("centerx") - start.getDouble("centerx")) * t);
                    b.putDouble("centery", start.getDouble("centery") + (target.getDouble("centery") - start.getDouble("centery")) * t);
                    b.putFloat("level", start.getFloat("level") + (target.getFloat("level") - start.getFloat("level")) * t);
                    setMapStatus(b);
                    if (t >= 1f) {
                        post(39, 100);
                    }
                }
            }, (long) (durationMs * t));
        }
    }

    public void stopAnimation() {
        animator.removeCallbacksAndMessages(null);
    }

    /** A gesture the view sends (34 is a fling: speed, then the end point as y << 16 | x). */
    public void gestureEvent(int event, int arg1, int arg2) {
        synchronized (this) {
            lastGesture = new int[] {event, arg1, arg2};
        }
        post(39, 200);
        post(39, 100);
    }

    public synchronized int[] getLastGesture() {
        return lastGesture;
    }
}
