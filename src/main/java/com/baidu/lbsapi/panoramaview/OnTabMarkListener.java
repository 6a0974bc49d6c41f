/*
 * Callback that PanoramaView's onMapScrolled calls with the index of the marker.
 */
package com.baidu.lbsapi.panoramaview;

public interface OnTabMarkListener {
	public void onTab(int position);
}
