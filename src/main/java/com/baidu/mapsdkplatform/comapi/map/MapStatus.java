package com.baidu.mapsdkplatform.comapi.map;

import android.graphics.Rect;

/**
 * Where a map looks: its centre (E6 units), zoom level, the screen bounds it draws into and the
 * offset of its centre on them (-1 for the middle).
 */
public class MapStatus {
    public double centerLongitude;
    public double centerLatitude;
    /**
     * Starts at zoom level 12. The view treats 18 or above as high zoom.
     */
    public float zoomLevel = 12f;
    public int offsetX = -1;
    public int offsetY = -1;
    public Rect screenBounds = new Rect();
}
