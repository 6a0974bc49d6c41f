package com.baidu.pplatform.comapi.map.base;

import android.os.Bundle;

import com.baidu.pplatform.comapi.map.overlay.OverlayLayer;

import java.util.ArrayList;
import java.util.List;

/**
 * An overlay of markers on a map view. Its layer is made when the view's overlay list takes it
 * (initLayer), and its markers reach the engine as MapMarker bundles.
 */
public class MapOverlay extends OverlayLayer {

    protected String name;
    private final BaseGLMapView mapView;
    private final List<MapMarker> items = new ArrayList<MapMarker>();
    /**
     * Counter for generated ids, giving name_0, name_1 and so on.
     */
    private int nextId;

    public MapOverlay(BaseGLMapView mapView) {
        this.mapView = mapView;
    }

    @Override
    public String getId() {
        return name;
    }

    /** Makes the overlay's layer in the engine and hands the overlay to the view's data provider. */
    public void initLayer() {
        // While layerId is 0, add, update, remove and clear change only the local list.
        layerId = mapView.addLayer(name);
        mapView.setOverlayCallBack(this);
    }

    /** Sends every marker held to the engine's layer. */
    public void setupItems() {
        for (MapMarker item : items) {
            mapView.addOneOverlayItem(bundle(item));
        }
        // The layer is updated once after all items, not once per item.
        mapView.updateLayer(layerId);
    }

    private Bundle bundle(MapMarker item) {
        Bundle bundle = item.toBundle(new Bundle());
        // Every item bundle carries the layer it belongs to.
        bundle.putInt("layer_addr", layerId);
        return bundle;
    }

    protected void addItem(MapMarker item) {
        // Only unset ids are generated; an overlay named "pins" gives pins_0, then pins_1.
        if (item.mId == null) {
            item.mId = name + "_" + (nextId++);
        }
        items.add(item);
        if (layerId != 0) {
            mapView.addOneOverlayItem(bundle(item));
        }
    }

    protected List<? extends MapMarker> getItems() {
        return items;
    }

    protected boolean updateItem(MapMarker item) {
        // Only items already held are sent; an unknown item returns false.
        if (!items.contains(item)) {
            return false;
        }
        if (layerId != 0) {
            mapView.updateOneOverlayItem(bundle(item));
        }
        return true;
    }

    protected boolean removeItem(MapMarker item) {
        // Removal uses equals; a marker that is not held returns false and sends nothing.
        if (!items.remove(item)) {
            return false;
        }
        if (layerId != 0) {
            Bundle bundle = item.toRemoveBundle(new Bundle());
            bundle.putInt("layer_addr", layerId);
            mapView.removeOneOverlayItem(bundle);
        }
        return true;
    }

    protected void clearItems() {
        items.clear();
        if (layerId != 0) {
            // One clearLayer call empties the whole layer, rather than one removal per item.
            mapView.clearLayer(layerId);
        }
    }
}
