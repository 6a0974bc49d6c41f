/*
 * Base for overlays, holding a type code and the id of the layer it was loaded into.
 */
package com.baidu.pplatform.comapi.map.base;

public  abstract  class OverlayBase {
	public int type;		// 图层类型
	public int layerId;	// 加载的图层id
	
}
