/*
 * Turns engine messages posted to the controller into MapViewListener callbacks and controller
 * actions, and drops every message once the controller is destroyed. Move and zoom events are
 * decoded from arg1 and arg2 before the map-id check, so they apply to any message with that what
 * value. Every message after that needs a non-null Integer in obj that equals controller.mapId.
 * For the current map, an arg1 of 100 runs any pending start and resume, other values go to the
 * render listener as a render mode, and the listener then hears of the status change.
 */
package com.baidu.pplatform.comapi.map.base;

import android.os.Handler;
import android.os.Message;

import com.baidu.pplatform.comapi.util.LogUtil;

class MapControllerHandler extends Handler {

	final MapController controller;

	MapControllerHandler(MapController controller) {
		this.controller = controller;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// 如果mpController已经销毁，则不进行回调
		if (controller.destroyed) {
			return;
		}
		LogUtil.log("msg.what:" + msg.what);
		LogUtil.log("msg arg1:" + msg.arg1 + " dddd    msg arg2:" + msg.arg2);
		if (msg.what == 65289) {
			// The branches are tried in order, so arg1 70 with a negative arg2 counts as a move
			// start; it reaches the zoom-end branch only when arg2 is zero or positive.
			if (msg.arg2 == 0 && (msg.arg1 == 64 || msg.arg1 == 66)) {
				if ( null!=controller.mapView && null != controller.mapView.mMapViewListener) {
					controller.mapView.mMapViewListener.onMoveStart();
				}
			} else if (msg.arg2 < 0 && msg.arg1 == 70) {
				if ( null!=controller.mapView && null != controller.mapView.mMapViewListener) {
					controller.mapView.mMapViewListener.onMoveStart();
				}
			} else if (msg.arg1 == 69) {
				if ( null!=controller.mapView && null != controller.mapView.mMapViewListener) {
					controller.mapView.mMapViewListener.onZoomStart();
				}
			} else if (msg.arg1 == 70) {
				if ( null!=controller.mapView && null != controller.mapView.mMapViewListener) {
					controller.mapView.mMapViewListener.onZoomEnd();
				}
			} else if (msg.arg1 == 64 || msg.arg1 == 66) {
				if ( null!=controller.mapView && null != controller.mapView.mMapViewListener) {
					// Move end is reported 200 ms later on the same thread's looper, unless the
					// controller is destroyed by then.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!controller.destroyed) {
								controller.mapView.mMapViewListener.onMoveEnd();
							}
						}
					}, 200);
				}
			}
		}

		if (((Integer) msg.obj).intValue() != controller.mapId) { // 只处理当前地图实例的消息
			return;
		}

		if (msg.what == 39) {
			if ( null!=controller.mapView ) {
				if (msg.arg1 == 100)
				{
					if (controller.pendingStart)
					{
						controller.start();
					}
					if (controller.pendingResume)
					{
						controller.resume();
					}
				}
				else
				{
					if (null!=controller.renderListener)
					{
						controller.renderListener.onMapRenderModeChange(msg.arg1);
					}
				}
				if (null != controller.mapView.mMapViewListener) {
					controller.mapView.mMapViewListener.onMapStatusChanged();
				}

			}
		}

	}
}
