/*
 * Marker that shows an icon at a fixed GeoPoint on the panorama. The constructor requires a point
 * and fixes the anchor and the item type. setMarker turns any Drawable into a bitmap and hands it
 * to MarkerBase. setGeoPoint moves the marker by updating both its own point and the base class's
 * mLocation.
 */
package com.baidu.lbsapi.panoramaview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.baidu.pplatform.comapi.basestruct.GeoPoint;
import com.baidu.pplatform.comapi.map.base.MapMarker;
import com.baidu.pplatform.comapi.map.base.MarkerBase;

/**
 * 给全景图添加的图标图层
 *
 */
public class ImageMarker extends MarkerBase {

    /**
     * The Drawable as passed in; the bitmap handed to the base class is a separate value kept
     * there.
     */
    private Drawable mMarker;
    private GeoPoint mPoint;
    
    public ImageMarker(GeoPoint point) {

        if (point == null) {
            throw new IllegalArgumentException("point can not be null");
        }
        
        mPoint = point;
        mMarker = null;
        // Same anchor values as TextMarker uses, but with type item instead of text.
        mAnchorX = 0.5f;
        mAnchorY = 1.0f;
        mLocation = mPoint;
        mType = MapMarker.MarkerType.item;
    }

    /**
     * 获取Drawable类型的图标
     * 
     * @return mMarker 图标
     */
    public final Drawable getMarker() {
        return mMarker;
    }
    
    public GeoPoint getPoint() {
        return mPoint;
    }

    /**
     * 设置Drawable类型的图标
     * 
     * @param marker 图标
     */
    public void setMarker(Drawable marker) {

        mMarker = marker;

        // A BitmapDrawable's own bitmap is passed on. A null marker updates mMarker only and
        // leaves any bitmap set earlier in the base class.
        if (marker instanceof BitmapDrawable) {
            // 将图标位图交给父类保存
            super.setBitmapBase(((BitmapDrawable) mMarker).getBitmap());
        } else if (marker != null) {
            // Any other drawable, such as a shape or vector, is drawn into a bitmap of its size.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, marker.getIntrinsicWidth()),
                    Math.max(1, marker.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
            // Drawable.draw paints only within its bounds, so they are set to the full bitmap
            // before drawing.
            marker.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            marker.draw(new Canvas(bitmap));
            super.setBitmapBase(bitmap);
        }
    }
    
    public void setGeoPoint(GeoPoint p) {
        // A null point is ignored, and the marker stays where it was.
        if (p == null) {
            return;
        }
        
        mPoint = p;

        // Set along with mPoint so that mLocation equals mPoint, as the constructor left it.
        mLocation = mPoint;
    
    }
}
