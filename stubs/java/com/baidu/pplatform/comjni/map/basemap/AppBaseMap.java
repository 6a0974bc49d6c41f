/*
 * Stand-in for the native panorama/map engine and renderer behind
 * com.baidu.pplatform.comjni.map.basemap.AppBaseMap. The native engine can't be had: this plain
 * class keeps the map status, the layers and the overlay items it is handed, moves between the
 * panoramas of AppDataEngine's data file, answers what lies at a screen point from what it holds
 * (the shown panorama's topology links on the "street" layer, the markers of the other layers),
 * and posts the engine's messages through MessageProxy with obj the map id as an Integer:
 * 39 (arg1 100 ready, 1 render a frame) and 65289 (arg1 69 begin, 70 end, 66 or 64 (indoor) with
 * arg2 1 for a panorama shown and arg2 0 for none found).
 */
package com.baidu.pplatform.comjni.map.basemap;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.baidu.lbsapi.tools.CoordinateUtil;
import com.baidu.pplatform.comjni.engine.MessageProxy;
import com.baidu.pplatform.comjni.map.dataengine.AppDataEngine;
import com.baidu.pvi.VMsg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppBaseMap {

    private static int nextId = 1;
    /** Degrees of view across the screen at level 18; each level up halves it. */
    private static final float FOV_AT_18 = 90f;
    private static final int HIT_PIXELS = 40;

    private static class Layer {
        final String name;
        boolean visible = true;
        boolean navigable = true;
        int updates;
        boolean imagesReleased;
        String data;
        final Map<String, Bundle> items = new LinkedHashMap<String, Bundle>();

        Layer(String name) {
            this.name = name;
        }
    }

    private int id;
    private MapLayerDataInterface provider;
    private final Bundle status = new Bundle();
    private final Map<Integer, Layer> layers = new LinkedHashMap<Integer, Layer>();
    private int nextLayer = 1;
    private int width;
    private int height;
    private boolean paused;
    private boolean satellite;
    private boolean traffic;
    private int mapType;
    private int imageLevel;
    private JSONObject current;

    public synchronized int Create() {
        id = nextId++;
        status.putFloat("level", 18f);
        return id;
    }

    private void post(int what, int arg1, int arg2) {
        if (VMsg.isRunning()) {
            MessageProxy.dispatchMessage(what, arg1, arg2, Integer.valueOf(id));
        }
    }

    public void init(Bundle params, MapLayerDataInterface provider) {
        this.provider = provider;
        SetMapStatus(params);
        post(39, 100, 0);
    }

    public synchronized void Start() {
        post(39, 1, 0);
    }

    public synchronized void Release() {
        layers.clear();
    }

    public synchronized void SetMapType(int type) {
        mapType = type;
    }

    public synchronized Bundle GetMapStatus() {
        Bundle b = new Bundle(status);
        float level = b.getFloat("level");
        double units = Math.pow(2, 18 - level);
        double x = b.getDouble("centerptx");
        double y = b.getDouble("centerpty");
        int w = b.getInt("right") - b.getInt("left");
        int h = b.getInt("bottom") - b.getInt("top");
        b.putDouble("zoomunit", units);
        b.putInt("gleft", (int) Math.round(x - w / 2.0 * units));
        b.putInt("gright", (int) Math.round(x + w / 2.0 * units));
        b.putInt("gtop", (int) Math.round(y + h / 2.0 * units));
        b.putInt("gbottom", (int) Math.round(y - h / 2.0 * units));
        return b;
    }

    public void SetMapStatus(Bundle b) {
        synchronized (this) {
            status.putAll(b);
        }
        post(39, 1, 0);
    }

    /** Moves to the linked panorama when the status carries a link to another one. */
    public void SetMapStatusWithAnimation(Bundle b, int durationMs) {
        String link = b.getString("linkinfo");
        String pid = null;
        if (link != null) {
            try {
                pid = new JSONObject(link).optString("id", null);
            } catch (JSONException e) {
                pid = null;
            }
        }
        SetMapStatus(b);
        if (pid != null && (current == null || !pid.equals(current.optString("pid")))) {
            show(AppDataEngine.find(pid));
        }
    }

    public synchronized void Resize(int w, int h) {
        width = w;
        height = h;
    }

    /** No GL renderer here: a frame draws nothing. */
    public void Draw(int mapId) {
    }

    public synchronized void ShowSatelliteMap(boolean on) {
        satellite = on;
    }

    public synchronized void ShowTrafficMap(boolean on) {
        traffic = on;
    }

    public synchronized boolean isSatellite() {
        return satellite;
    }

    public synchronized boolean isTraffic() {
        return traffic;
    }

    public void ResetImageRes() {
    }

    public synchronized void OnResume() {
        paused = false;
    }

    public synchronized void OnPause() {
        paused = true;
    }

    public synchronized boolean isPaused() {
        return paused;
    }

    public void PostStatInfo() {
    }

    /** The level at which the bound fits the given size (hasHW 1) or the screen. */
    public synchronized float GetZoomToBound(Bundle b) {
        double bw = Math.abs(b.getInt("right") - b.getInt("left"));
        double bh = Math.abs(b.getInt("top") - b.getInt("bottom"));
        int w = b.getInt("hasHW") == 1 ? b.getInt("width") : width;
        int h = b.getInt("hasHW") == 1 ? b.getInt("height") : height;
        if (w <= 0 || h <= 0 || (bw == 0 && bh == 0)) {
            return 18f;
        }
        double units = Math.max(bw / w, bh / h);
        return (float) (18 - Math.log(units) / Math.log(2));
    }

    public synchronized int AddLayer(String name) {
        int addr = nextLayer++;
        layers.put(addr, new Layer(name));
        return addr;
    }

    /** Redraws a layer, taking its data from the layer data provider when it has the layer. */
    public synchronized void updateLayer(int addr) {
        Layer layer = layers.get(addr);
        if (layer == null) {
            return;
        }
        layer.updates++;
        if (provider != null && provider.hasLayer(addr)) {
            Bundle param = new Bundle();
            provider.mapLayerDataReq(param, addr, 0);
            layer.data = param.getString("jsondata");
        }
    }

    public synchronized int removeLayer(int addr) {
        return layers.remove(addr) == null ? 0 : 1;
    }

    public synchronized void clearLayer(int addr) {
        Layer layer = layers.get(addr);
        if (layer != null) {
            layer.items.clear();
        }
    }

    public synchronized void ShowLayers(int addr, boolean show) {
        Layer layer = layers.get(addr);
        if (layer != null) {
            layer.visible = show;
        }
    }

    public synchronized void SetLayerNavigable(int addr, boolean navigable) {
        Layer layer = layers.get(addr);
        if (layer != null) {
            layer.navigable = navigable;
        }
    }

    public synchronized void ReleaseImageRes(int addr) {
        Layer layer = layers.get(addr);
        if (layer != null) {
            layer.imagesReleased = true;
        }
    }

    /** What a layer holds: name, visible, updates, data and its items' bundles. */
    public synchronized Bundle getLayer(int addr) {
        Layer layer = layers.get(addr);
        if (layer == null) {
            return null;
        }
        Bundle b = new Bundle();
        b.putString("name", layer.name);
        b.putBoolean("visible", layer.visible);
        b.putInt("updates", layer.updates);
        b.putString("data", layer.data);
        b.putBoolean("imagesReleased", layer.imagesReleased);
        b.putParcelableArrayList("items", new ArrayList<Bundle>(layer.items.values()));
        return b;
    }

    public synchronized void addOneOverlayItem(Bundle item) {
        Layer layer = layers.get(item.getInt("layer_addr"));
        if (layer != null) {
            layer.items.put(item.getString("id"), item);
        }
    }

    public synchronized void updateOneOverlayItem(Bundle item) {
        Layer layer = layers.get(item.getInt("layer_addr"));
        if (layer != null && layer.items.containsKey(item.getString("id"))) {
            layer.items.put(item.getString("id"), item);
        }
    }

    public synchronized void removeOneOverlayItem(Bundle item) {
        Layer layer = layers.get(item.getInt("layer_addr"));
        if (layer != null) {
            layer.items.remove(item.getString("id"));
        }
    }

    public synchronized void SetImageLevel(int level) {
        imageLevel = level;
    }

    public synchronized int getImageLevel() {
        return imageLevel;
    }

    public void SetPanoramaByPid(String pid) {
        show(AppDataEngine.find(pid));
    }

    public void SetPanoramaByLocation(double longitude, double latitude) {
        double[] xy = CoordinateUtil.toMapXY(longitude, latitude);
        show(AppDataEngine.nearest(xy[0], xy[1]));
    }

    public void SetPanoramaByPoint(int x, int y) {
        show(AppDataEngine.nearest(x, y));
    }

    /** Moves to the panorama, or reports that none was found. */
    private void show(JSONObject panorama) {
        post(65289, 69, 0);
        if (panorama == null) {
            post(65289, 66, 0);
            return;
        }
        synchronized (this) {
            current = panorama;
            status.putDouble("centerptx", panorama.optInt("x"));
            status.putDouble("centerpty", panorama.optInt("y"));
            status.putFloat("rotation", panorama.optInt("heading"));
            status.remove("linkinfo");
        }
        post(65289, 70, 0);
        post(65289, panorama.optBoolean("indoor") ? 64 : 66, 1);
    }

    public synchronized String GetCurrentPanoramaData() {
        return current == null ? "" : AppDataEngine.json(current);
    }

    public String getPanoramaByPId(String pid) {
        return AppDataEngine.json(AppDataEngine.find(pid));
    }

    public String getPanoramaByIId(String iid) {
        return AppDataEngine.json(AppDataEngine.findByIid(iid));
    }

    /** The screen x of a direction (degrees from north), or -1 when it is out of view. */
    private int screenX(double bearing) {
        float fov = FOV_AT_18 / (float) Math.pow(2, status.getFloat("level") - 18);
        double relative = ((bearing - status.getFloat("rotation")) % 360 + 540) % 360 - 180;
        if (Math.abs(relative) > fov / 2) {
            return -1;
        }
        return (int) Math.round(width / 2.0 + relative * width / fov);
    }

    /**
     * What lies at a screen point: {"type":"link", pid, dir, x, y} for a topology link (drawn at
     * 80% of the height), {"type":"marker", "index"} for a marker (at mid height), or "".
     */
    public synchronized String GetItemAt(int x, int y) {
        if (current == null || width == 0) {
            return "";
        }
        try {
            for (Layer layer : layers.values()) {
                if (!layer.visible) {
                    continue;
                }
                if ("street".equals(layer.name)) {
                    if (!layer.navigable) {
                        continue;
                    }
                    JSONArray links = new JSONObject(AppDataEngine.json(current)).getJSONArray("Links");
                    for (int i = 0; i < links.length(); i++) {
                        JSONObject link = links.getJSONObject(i);
                        int sx = screenX(link.getInt("DIR"));
                        if (sx >= 0 && Math.abs(sx - x) <= HIT_PIXELS && Math.abs(height * 0.8 - y) <= HIT_PIXELS) {
                            return new JSONObject().put("type", "link").put("pid", link.getString("PID"))
                                    .put("dir", link.getInt("DIR")).put("x", link.getInt("X"))
                                    .put("y", link.getInt("Y")).toString();
                        }
                    }
                } else {
                    int index = 0;
                    for (Bundle item : layer.items.values()) {
                        int sx = screenX(AppDataEngine.bearing(current, item.getInt("location_x"), item.getInt("location_y")));
                        if (sx >= 0 && Math.abs(sx - x) <= HIT_PIXELS && Math.abs(height / 2 - y) <= HIT_PIXELS) {
                            return new JSONObject().put("type", "marker").put("index", index).toString();
                        }
                        index++;
                    }
                }
            }
        } catch (JSONException e) {
            return "";
        }
        return "";
    }

    /** Writes what the screen shows as a PNG: one colour for the panorama shown. */
    public synchronized void SaveScreenToLocal(String path) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        int hash = current == null ? 0 : current.optString("pid").hashCode();
        bitmap.eraseColor(Color.rgb(hash & 0xFF, (hash >> 8) & 0xFF, (hash >> 16) & 0xFF));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // nothing written
        }
    }

    public synchronized List<String> getLayerNames() {
        List<String> names = new ArrayList<String>();
        for (Layer layer : layers.values()) {
            names.add(layer.name);
        }
        return names;
    }
}
