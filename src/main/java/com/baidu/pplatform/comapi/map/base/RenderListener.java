/*
 * Implemented by BaseGLMapView to render one frame or switch the render mode.
 */
package com.baidu.pplatform.comapi.map.base;

public interface RenderListener {

	public void onRequestRender();
	
	public void onMapRenderModeChange(int RenderMode);

}
