/*
 * A plain item record; the constructor sets kind 0, zIndex 25, zero offsets and no point, and
 * leaves name and text null.
 */
package com.baidu.pplatform.comapi.map.base;

import com.baidu.pplatform.comapi.basestruct.GeoPoint;

public class OverlayItem  {

 	public String  	name;           ///< 名称
	public String  	text;           ///< 具体内容
	public GeoPoint 	point; 		    ///< 坐标   
	public int  	    kind;            ///< Item分类
	public int      offsetX;
	public int 	offsetY;
	public int		zIndex;         ///< item层级顺序

	public OverlayItem() {
		kind = 0;
		zIndex = 25;
		point = null;
		offsetX = 0;
		offsetY = 0;
	}
}
