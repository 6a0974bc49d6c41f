/*
 * Stand-in for the panorama data server behind AppDataEngine (com.baidu.pplatform.comjni.map).
 * It answers from a small data file (stubs/panorama/panoramas.json by default, or the system
 * property baidu.panorama.data): a panorama's JSON by pid, by iid, the nearest one to a map point
 * or a longitude/latitude (within 1000 m), and an indoor panorama's recommendations. An unknown
 * id or a point with nothing near gets the no-data answer {@link #NO_DATA}.
 */
package com.baidu.pplatform.comjni.map.dataengine;

import com.baidu.lbsapi.tools.CoordinateUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps one static map of panoramas keyed by pid, shared by every instance and by the static
 * callers. load fills the map from the file's panoramas array and adds each entry's projected map
 * x and y. It clears the old entries only after the file has been read and its array found. The
 * lookups return those shared JSONObjects. json turns one into the engine-style answer, which
 * lists as Links only the linked pids present in the map, each with its rounded bearing.
 */
public class AppDataEngine {

    public static final String NO_DATA = "{\"error\":404,\"msg\":\"no panorama\"}";
    private static final double NEAR_METRES = 1000;
    private static final Map<String, JSONObject> panoramas = new LinkedHashMap<String, JSONObject>();

    /** Reads the data file; false when it can't be read. */
    public static synchronized boolean load(String path) {
        if (path == null) {
            path = System.getProperty("baidu.panorama.data", "stubs/panorama/panoramas.json");
        }
        try {
            JSONArray list = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8))
                    .getJSONArray("panoramas");
            panoramas.clear();
            for (int i = 0; i < list.length(); i++) {
                JSONObject p = list.getJSONObject(i);
                double[] xy = CoordinateUtil.toMapXY(p.getDouble("lon"), p.getDouble("lat"));
                p.put("x", (int) Math.round(xy[0]));
                p.put("y", (int) Math.round(xy[1]));
                panoramas.put(p.getString("pid"), p);
            }
            return true;
        } catch (IOException | JSONException e) {
            return false;
        }
    }

    public static synchronized void unload() {
        panoramas.clear();
    }

    public static synchronized JSONObject find(String pid) {
        return pid == null ? null : panoramas.get(pid);
    }

    public static synchronized JSONObject findByIid(String iid) {
        for (JSONObject p : panoramas.values()) {
            if (iid != null && !iid.isEmpty() && iid.equals(p.optString("iid"))) {
                return p;
            }
        }
        return null;
    }

    public static synchronized JSONObject nearest(double x, double y) {
        JSONObject best = null;
        double bestDistance = NEAR_METRES;
        for (JSONObject p : panoramas.values()) {
            double d = Math.hypot(p.optInt("x") - x, p.optInt("y") - y);
            if (d <= bestDistance) {
                best = p;
                bestDistance = d;
            }
        }
        return best;
    }

    /** Direction from one panorama to another, degrees clockwise from north. */
    public static double bearing(JSONObject from, double x, double y) {
        return (Math.toDegrees(Math.atan2(x - from.optInt("x"), y - from.optInt("y"))) + 360) % 360;
    }

    /** The JSON answer for a panorama, or the no-data answer. */
    public static synchronized String json(JSONObject p) {
        if (p == null) {
            return NO_DATA;
        }
        try {
            JSONObject out = new JSONObject();
            out.put("ID", p.getString("pid"));
            out.put("IID", p.optString("iid"));
            out.put("X", p.getInt("x"));
            out.put("Y", p.getInt("y"));
            out.put("Lon", p.getDouble("lon"));
            out.put("Lat", p.getDouble("lat"));
            out.put("Heading", p.optInt("heading"));
            out.put("Rname", p.optString("name"));
            out.put("Type", p.optBoolean("indoor") ? "inter" : "street");
            JSONArray links = new JSONArray();
            JSONArray ids = p.optJSONArray("links");
            for (int i = 0; ids != null && i < ids.length(); i++) {
                JSONObject to = panoramas.get(ids.getString(i));
                if (to != null) {
                    links.put(new JSONObject().put("PID", to.getString("pid")).put("X", to.getInt("x"))
                            .put("Y", to.getInt("y"))
                            .put("DIR", (int) Math.round(bearing(p, to.getInt("x"), to.getInt("y")))));
                }
            }
            out.put("Links", links);
            return out.toString();
        } catch (JSONException e) {
            return NO_DATA;
        }
    }

    public int Create() {
        synchronized (AppDataEngine.class) {
            return panoramas.isEmpty() && !load(null) ? 0 : 1;
        }
    }

    public String getPanoramaByPId(String pid) {
        return json(find(pid));
    }

    public String getPanoramaByIId(String iid) {
        return json(findByIid(iid));
    }

    public String getPanoramaByLocation(int x, int y) {
        return json(nearest(x, y));
    }

    public String getPanoramaByLocation(double longitude, double latitude) {
        double[] xy = CoordinateUtil.toMapXY(longitude, latitude);
        return json(nearest(xy[0], xy[1]));
    }

    public String getIndoorPanoramaRecommendInfo(String indoorPid) {
        JSONObject p = find(indoorPid);
        if (p == null || !p.optBoolean("indoor")) {
            return NO_DATA;
        }
        try {
            JSONArray recommend = new JSONArray();
            JSONArray ids = p.optJSONArray("recommend");
            for (int i = 0; ids != null && i < ids.length(); i++) {
                JSONObject r = find(ids.getString(i));
                if (r != null) {
                    recommend.put(new JSONObject().put("PID", r.getString("pid")).put("Rname", r.optString("name")));
                }
            }
            return new JSONObject().put("ID", indoorPid).put("Recommend", recommend).toString();
        } catch (JSONException e) {
            return NO_DATA;
        }
    }
}
