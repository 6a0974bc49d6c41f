/*
 * Declares every callback a map view can send; onItemLongClick is the only one that returns a
 * value. Within these files, MapController calls onMapStatusChangeStart and
 * onMapStatusChangeFinish for each registered listener, handing each one a freshly read MapStatus.
 */
package com.baidu.mapsdkplatform.comapi.map;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.baidu.pplatform.comapi.basestruct.GeoPoint;

/**
 * What a map view tells the caller: its engine's messages, gestures and life.
 */
public interface MapEventListener {
    void onSnapshot(Bitmap snapshot);

    void onRenderStateChanged();

    void onMapLoaded();

    void onMapRefreshed();

    void onHighZoomChanged(boolean high);

    void onMapStatusChangeStart(MapStatus status);

    void onMapStatusChanged(MapStatus status);

    void onMapStatusChangeFinish(MapStatus status);

    void onMapMessage();

    void onPause();

    void onDestroy();

    void onItemClick(String itemJson);

    boolean onItemLongClick(String itemJson);

    void onMapClick(GeoPoint point);

    void onMapDoubleClick(GeoPoint point);

    void onMapLongClick(GeoPoint point);

    void onTouch(MotionEvent event);
}
