package com.baidu.pplatform.comapi.basestruct;

/**
 * A rectangle of map points: its left-bottom and right-top corners.
 */
public class MapBound {

    private final GeoPoint leftBottom;
    private final GeoPoint rightTop;

    /**
     * Corners are stored as given; nothing checks that leftBottom lies below and left of rightTop.
     */
    public MapBound(GeoPoint leftBottom, GeoPoint rightTop) {
        this.leftBottom = leftBottom;
        this.rightTop = rightTop;
    }

    public GeoPoint getLeftBottom() {
        return leftBottom;
    }

    public GeoPoint getRightTop() {
        return rightTop;
    }
}
