/*
 * Holds every marker of a PanoramaView by passing each call to MapOverlay's item list. Type 27 is
 * the value PanoramaView's overlay listener checks before giving an overlay an engine layer and
 * items, so the two must match.
 */
package com.baidu.lbsapi.panoramaview;

import com.baidu.pplatform.comapi.map.base.MapMarker;
import com.baidu.pplatform.comapi.map.base.MapOverlay;

import java.util.List;

public class MarkerOverlay extends MapOverlay {

    private static final String TAG = MarkerOverlay.class.getSimpleName();
    
    public MarkerOverlay(PanoramaView mapView) {

        super(mapView);
        type = 27;
        name = "overlay";
    }

    public void addMarker(MapMarker marker){
        // Null markers are ignored without error.
        if (marker == null) {
            return;
        }

        super.addItem(marker);
    }
    
    public List<MapMarker> getMarkers(){
    	// Unchecked cast of the base class's item list to markers.
    	return (List<MapMarker>)super.getItems();
    }

    public boolean updateMarker(MapMarker item) {

        return super.updateItem(item);
    }

    public boolean removeMarker(MapMarker item) {

        return super.removeItem(item);
    }

    public boolean clearMarkers() {

        // Returns true in every case, whatever clearItems did.
        super.clearItems();
        return true;
    }

}
