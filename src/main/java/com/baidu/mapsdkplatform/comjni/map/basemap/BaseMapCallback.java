/*
 * Keeps a static registry of layer data providers keyed by layer id, and sends each layer data
 * request to the first registered provider that accepts that layer.
 */
package com.baidu.mapsdkplatform.comjni.map.basemap;

import android.os.Bundle;
import android.util.LongSparseArray;

public class BaseMapCallback {

	private static LongSparseArray<LayerDataProvider> layerDataInterfaces =
			new LongSparseArray<>();

	/**
	 * 添加LayerDataProvider接口回调对象
	 *
 * @param layerId 图层objid
	 */
	public static void addLayerDataInterface(long layerId,
                                             LayerDataProvider layerDataProvider) {
		// A second registration under the same id replaces the earlier provider.
		layerDataInterfaces.put(layerId, layerDataProvider);
	}

	/**
	 * 移除参数指定的LayerDataProvider接口回调对象
	 */
	public static void removeLayerDataInterface(long layerId) {
		layerDataInterfaces.remove(layerId);
	}

	/**
	 * 请求图层数据接口，交给第一个接受该图层的LayerDataProvider处理
	 *
	 * @param layerId 图层id
	 * @return 处理者的返回值，没有处理者时返回0
	 */
	public static int ReqLayerData(Bundle param, long layerId, int reason,
                                   Bundle bundle) {
        int size = layerDataInterfaces.size();


        // LongSparseArray keeps its keys sorted, so providers are tried in ascending key order. A
        // provider may accept layer ids other than the one it was registered under.
        for (int i = 0; i < size; i++) {
            LayerDataProvider iLayerDataProvider = null;
            try {
                iLayerDataProvider =
                        layerDataInterfaces.valueAt(i);
            } catch (ClassCastException e) {
				continue;
            }
            // Null entries are skipped. The first provider that accepts the layer ends the scan.
            if (iLayerDataProvider != null && iLayerDataProvider.acceptsLayer(layerId)) {
                return iLayerDataProvider.requestLayerData(param, layerId, reason, bundle);
            }
        }
        // 0 when the map is empty or no provider accepts the layer.
        return 0;
    }
}
