/*
 * Callbacks for map events: BaseGLMapView reports taps, double taps and long presses in whole
 * pixels, and MapControllerHandler reports the start and end of moves and zooms and any status
 * change.
 */
package com.baidu.pplatform.comapi.map.base;

import java.util.List;

/**
 * 地图事件监听器
 */
public interface MapViewListener {

		public  void onItemsAdded(List<OverlayItem> list,int layerid);
	    
		public  void onItemsUpdated(List<OverlayItem> list,int layerid);
	    
		public  void onItemsRemoved(List<OverlayItem> list,int layerid);
	    
		public  void onItemsTapped(List<OverlayItem> list);
	    
		public void onMapStatusChanged();
	    
		public void onLayerChanged(int layerid);

		public void onMapScrolled(int x, int y);

		public void onSingleTap(int x, int y);
		
		public void onDoubleTap(int x, int y);

		public void onLongPress(int x, int y);
	    
	    public void onItemSelected(OverlayItem item);

	    public void onZoomStart();

	    public void onZoomEnd();

	    public void onMoveStart();
	    
	    /**
	     * Arrives 200 ms after the engine's message, and not at all if the controller is destroyed
	     * in the meantime.
	     */
	    public void onMoveEnd();	    

}
