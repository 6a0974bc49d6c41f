package com.baidu.pplatform.comjni.map.basemap;

import android.os.Bundle;

/**
 * Answers the map engine's requests for the data of a layer.
 */
public interface MapLayerDataInterface {
    int mapLayerDataReq(Bundle param, int nIdType, int nCity);

    /**
     * Takes the same kind of id as the nIdType of mapLayerDataReq.
     */
    boolean hasLayer(int nIdType);
}
