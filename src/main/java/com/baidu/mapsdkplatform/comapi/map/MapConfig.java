package com.baidu.mapsdkplatform.comapi.map;

/**
 * How a map view starts: its first status and which gestures and notices it has.
 */
public class MapConfig {
    /**
     * Defaults when no config is set: both gestures on, zoom notices on, no rendering while
     * paused.
     */
    public MapStatus mapStatus = new MapStatus();
    public boolean doubleTapZoomEnabled = true;
    public boolean flingEnabled = true;
    public boolean zoomNotifyEnabled = true;
    public boolean renderWhenPaused = false;
}
