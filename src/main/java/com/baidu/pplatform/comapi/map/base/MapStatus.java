package com.baidu.pplatform.comapi.map.base;

/**
 * What a map or panorama view shows: level, heading and overlooking, its centre in map
 * coordinates, the window it draws into and the map area that window covers, and the panorama
 * link it is moving to.
 */
public class MapStatus {

    public static class WinRound {
        public int left;
        public int top;
        public int right;
        public int bottom;
    }

    public static class GeoRound {
        public int left;
        public int top;
        public int right;
        public int bottom;
    }

    /**
     * Starts at 18, the lower bound a pinch clamps to in MapController.
     */
    public float level = 18f;
    /**
     * MapController's turns keep this in [0, 360).
     */
    public float heading;
    /**
     * MapController's turns keep this in [-180, 0].
     */
    public int overlooking;
    public double centerPtX;
    public double centerPtY;
    public WinRound winRound = new WinRound();
    public GeoRound geoRound = new GeoRound();
    /** Map units (metres) a pixel stands for. */
    public double zoomUnits;
    public String linkInfo;
    public int linkX;
    public int linkY;
}
