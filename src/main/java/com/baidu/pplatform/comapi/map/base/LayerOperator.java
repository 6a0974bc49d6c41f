package com.baidu.pplatform.comapi.map.base;

import android.os.Bundle;

/**
 * The layer and overlay item calls of a map view.
 */
public interface LayerOperator {
    /**
     * The returned int is the layer address that clearLayer takes back.
     */
    int addLayer(String layerName);

    void clearLayer(int layerAddr);

    void addOneOverlayItem(Bundle item);

    void updateOneOverlayItem(Bundle item);

    void removeOneOverlayItem(Bundle item);
}
