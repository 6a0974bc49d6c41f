/*
 * A registry of OverlayLayer objects keyed by layerId, which the engine queries through
 * MapLayerDataInterface; BaseGLMapView hands it to initEngine and adds and removes layers through
 * it.
 */
package com.baidu.pplatform.comapi.map.base;

import android.os.Bundle;
import android.util.SparseArray;

import com.baidu.pplatform.comapi.map.overlay.OverlayLayer;
import com.baidu.pplatform.comjni.map.basemap.AppBaseMap;
import com.baidu.pplatform.comjni.map.basemap.MapLayerDataInterface;

public class OverlayDataProvider implements MapLayerDataInterface {

	public OverlayDataProvider(AppBaseMap baseMap) {
		this.baseMap = baseMap;
	}

	SparseArray<OverlayLayer> overlays = new SparseArray<OverlayLayer>();
	AppBaseMap baseMap = null;

	@Override
	public int mapLayerDataReq(Bundle param, int nIdType, int nCity) {
		int nType = 0;

		// Puts the layer's id under jsondata and any extra bundle under param, then returns the
		// layer's type; an unknown id leaves param untouched and returns 0.
		final OverlayLayer layer = overlays.get(nIdType);

		if (layer != null) {
			final String id = layer.getId();
			param.putString("jsondata", id);

			Bundle extParam = layer.getExtraBundle();
			if (extParam != null) {

				param.putBundle("param", extParam);
			}

			nType = layer.getType();

		}

		return nType;

	}

	@Override
	public boolean hasLayer(int nIdType) {
		return (overlays.indexOfKey(nIdType) >= 0);
	}

	public  void addOverlay(OverlayLayer layer) {
		overlays.put(layer.layerId, layer);

	}

	public  void removeOverlay(int layerID) {
		overlays.remove(layerID);
	}

}
