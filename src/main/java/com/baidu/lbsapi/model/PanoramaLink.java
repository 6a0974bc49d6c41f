package com.baidu.lbsapi.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A link from one panorama to the next: the linked panorama's id, direction and map point.
 */
public class PanoramaLink {

    public String id;
    public int dir;
    public int x;
    public int y;

    /**
     * id, x and y are required, and a missing one throws JSONException. A missing dir becomes 0.
     */
    public void parse(JSONObject json) throws JSONException {
        id = json.getString("id");
        dir = json.optInt("dir");
        x = json.getInt("x");
        y = json.getInt("y");
    }

    /** What the map status carries of the link. */
    public String getLinkInfo() {
        try {
            return new JSONObject().put("id", id).put("dir", dir).toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
