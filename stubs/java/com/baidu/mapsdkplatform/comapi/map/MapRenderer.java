/*
 * Stand-in for the native renderer calls of the map engine (MapRenderer's nativeResize and
 * nativeRender). The native renderer can't be had: these hand the call to the stand-in map engine
 * AppBaseMap of that map id, which counts the frames it renders.
 */
package com.baidu.mapsdkplatform.comapi.map;

import com.baidu.mapsdkplatform.comjni.map.basemap.AppBaseMap;

public class MapRenderer {

    public static void nativeResize(long mapId, int width, int height) {
        AppBaseMap map = AppBaseMap.of(mapId);
        if (map != null) {
            map.setScreenSize(width, height);
        }
    }

    /** @return 1 when a frame was rendered, 0 for an unknown or paused map */
    public static int nativeRender(long mapId) {
        AppBaseMap map = AppBaseMap.of(mapId);
        return map == null ? 0 : map.render();
    }
}
