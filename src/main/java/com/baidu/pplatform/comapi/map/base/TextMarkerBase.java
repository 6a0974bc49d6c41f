/*
 * Adds the text marker's look to the marker bundle: anchor, text, font colour and size, background
 * colour and padding, each under its own key.
 */
package com.baidu.pplatform.comapi.map.base;

import android.os.Bundle;

/**
 * A marker drawn as text on a background, with padding, anchored at (mAnchorX, mAnchorY).
 */
public class TextMarkerBase extends MapMarker {
    protected float mAnchorX;
    protected float mAnchorY;
    protected String mText;
    /**
     * Colours are ARGB ints. By default the text is opaque black on an opaque white background,
     * with font size 12.
     */
    protected int mFontColor = 0xFF000000;
    protected int mFontSize = 12;
    protected int mBgColor = 0xFFFFFFFF;
    protected int mPaddingLeft;
    protected int mPaddingTop;
    protected int mPaddingRight;
    protected int mPaddingBottom;

    @Override
    protected Bundle toBundle(Bundle object) {
        Bundle bundle = super.toBundle(object);
        bundle.putFloat("anchor_x", mAnchorX);
        bundle.putFloat("anchor_y", mAnchorY);
        bundle.putString("text", mText);
        bundle.putInt("font_color", mFontColor);
        bundle.putInt("font_size", mFontSize);
        bundle.putInt("bg_color", mBgColor);
        // The padding goes as a single int array in the order left, top, right, bottom.
        bundle.putIntArray("padding", new int[] {mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom});
        return bundle;
    }
}
