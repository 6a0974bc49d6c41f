package com.baidu.mapsdkplatform.comjni.map.basemap;

import android.os.Bundle;

/**
 * Gives the map engine the data of the layers it accepts.
 */
public interface LayerDataProvider {
    /**
     * Asked first; requestLayerData is called for the layer only when this returns true.
     */
    boolean acceptsLayer(long layerId);

    /**
     * The result is what ReqLayerData returns.
     */
    int requestLayerData(Bundle param, long layerId, int reason, Bundle bundle);
}
