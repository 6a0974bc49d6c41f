/*
 * Text marker placed at a GeoPoint on the panorama. The constructor requires a point and sets the
 * same anchor as ImageMarker, with type text. The setters store font color, size, text, background
 * and padding in TextMarkerBase fields, and setGeoPoint keeps mLocation equal to the point.
 */
package com.baidu.lbsapi.panoramaview;

import com.baidu.pplatform.comapi.basestruct.GeoPoint;
import com.baidu.pplatform.comapi.map.base.MapMarker;
import com.baidu.pplatform.comapi.map.base.TextMarkerBase;

/**
 * 添加到全景图上的文字图层
 */
public class TextMarker extends TextMarkerBase {

    private GeoPoint mPoint;

    public TextMarker(GeoPoint point) {

        if (point == null) {
            throw new IllegalArgumentException("point can not be null");
        }

        mPoint = point;

        mAnchorX = 0.5f;
        mAnchorY = 1.0f;
        mLocation = mPoint;
        mType = MapMarker.MarkerType.text;
    }

    /**
     * 为文字内容设置字体颜色
     * 
     */
    public void setFontColor(int color) {
        mFontColor = color;
    }

    /**
     * 为文字内容设置字体大小
     * 
     */
    public void setFontSize(int size) {
        // A negative size is stored as 0, so -4 becomes 0; there is no upper bound.
        if (size < 0) {
            size = 0;
        }
        mFontSize = size;
    }

    /**
     * 设定文字内容
     * 
     * @param txtContent 文字内容
     */
    public void setText(String txtContent) {
        mText = txtContent;
    }

    /**
     * 设定背景色
     * 
     * @param color
     *            背景色
     */
    public void setBgColor(int color) {
        mBgColor = color;
    }

    /**
     * 设定填充物距顶、底、左、右的距离
     * 
     * @param left
     *            左距离
     * @param top
     *            上距离
     * @param right
     *            右距离
     * @param bottom
     *            下距离
     */
    public void setPadding(int left, int top, int right, int bottom) {

        // Padding values are stored as given; negatives are not checked.
        mPaddingLeft = left;
        mPaddingTop = top;
        mPaddingRight = right;
        mPaddingBottom = bottom;
    }

    public void setGeoPoint(GeoPoint p) {
        // A null point is ignored, and the marker stays where it was.
        if (p == null) {
            return;
        }

        mPoint = p;

        // Kept equal to mPoint, as the constructor set it.
        mLocation = mPoint;
    }

}
