/*
 * Adds the anchor and the image to the bundle that the base marker builds, so the engine receives
 * the marker's bitmap as raw pixels.
 */
package com.baidu.pplatform.comapi.map.base;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.nio.ByteBuffer;

/**
 * A marker drawn as an image, anchored at (mAnchorX, mAnchorY) of the image.
 */
public class MarkerBase extends MapMarker {
    protected float mAnchorX;
    protected float mAnchorY;
    private Bitmap mBitmap;

    protected void setBitmapBase(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    @Override
    protected Bundle toBundle(Bundle object) {
        Bundle bundle = super.toBundle(object);
        bundle.putFloat("anchor_x", mAnchorX);
        bundle.putFloat("anchor_y", mAnchorY);
        if (mBitmap != null) {
            // The buffer is sized to the bitmap's byte count and filled in the bitmap's own pixel
            // format. Width and height go along so the raw bytes can be laid out again. Without a
            // bitmap, only the anchor is sent.
            ByteBuffer pixels = ByteBuffer.allocate(mBitmap.getByteCount());
            mBitmap.copyPixelsToBuffer(pixels);
            bundle.putInt("image_width", mBitmap.getWidth());
            bundle.putInt("image_height", mBitmap.getHeight());
            bundle.putByteArray("image_data", pixels.array());
        }
        return bundle;
    }
}
