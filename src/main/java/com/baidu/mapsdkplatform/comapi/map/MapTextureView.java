/*
 * Hosts a native map on a TextureView: the constructor creates and configures a MapController, and
 * once a surface texture is available a RenderThread draws frames by calling back into
 * onDrawFrame, which passes the map id to MapRenderer's native resize and render. A Handler
 * registered with the controller turns the controller's messages into MapEventListener callbacks
 * for snapshots, render state, loading, refreshes, status changes and high-zoom changes. Touch
 * input goes first to the listeners, then to a GestureDetector whose tap, double-tap, long-press
 * and fling callbacks become listener events or animations, and otherwise to the controller. View
 * size lives in static fields shared by every instance, and the owner must forward onPause,
 * onResume and destroy.
 */
package com.baidu.mapsdkplatform.comapi.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.TextureView;

import com.baidu.mapapi.common.EnvironmentUtilities;
import com.baidu.mapapi.common.SysOSUtil;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.pplatform.comapi.basestruct.GeoPoint;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MapTextureView extends TextureView implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener, TextureView.SurfaceTextureListener, RenderThread.RenderCallback {
	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * constructs the view; destroy unregisters it from the controller and drops its pending
	 * messages.
	 */
	private Handler mainHandler;
	/**
	 * Set by onPause only when the controller asks to keep rendering while paused, and cleared by
	 * onResume; while it is true, every texture update requests another frame.
	 */
	private boolean renderPending = false;
	private GestureDetector gestureDetector;
	/**
	 * Holds the first texture delivered, so later availability callbacks reattach it instead of
	 * starting a second render thread; destroy releases it.
	 */
	private SurfaceTexture surfaceTexture;
	private RenderThread renderThread = null;
    private MapController mapController;
    /**
     * Static, so all instances share one width, height and resize counter; resizeCount at 0 or 1
     * makes the next onDrawFrame call nativeResize.
     */
    public static int viewWidth, viewHeight, resizeCount;

	public MapTextureView(Context context, MapConfig config, String token, int type) {
		super(context);
		initView(context,config, token,type);
	}
	
	/**
	 * 获取MapController对象
	 * @return
	 */
	public MapController getMapController() {
		return mapController;
	}

    /**
     * Sets the surface listener before it checks the context, then creates and initialises the
     * controller, applies the config, and registers the handler before calling onCreate.
     */
    private void initView(Context context,MapConfig config, String token, int type) {
		this.setSurfaceTextureListener(this);
		if (context == null) {
			throw new RuntimeException("BDMapSDKException: when you create an mapview, the context can not be null");
		}

		gestureDetector = new GestureDetector(context, this);	
		EnvironmentUtilities.initAppDirectory(context);
        if(mapController == null){
            mapController = new MapController(context, token ,type);
        }
        // The controller's instance id is the context's hash code, so views built with the same
        // context get the same id.
        mapController.setInstanceId(context.hashCode());
        mapController.init();
        mapController.setConfig(config);
		initHandler();
        mapController.addHandler(mainHandler);
        mapController.onCreate();
	}
	
	private void initHandler() {
		mainHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
                // A destroyed view or a controller without a base map ignores every message.
                if (mapController == null || mapController.baseMap == null) {
                    return;
                }
                // Messages carry their map id in obj, and messages meant for any other map id are
                // dropped.
                if ((Long) msg.obj != mapController.mapId) {
                    return;
                }

                // Each listener gets its own onSnapshot call; when arg2 is not 1, no capture is
                // made and null is passed.
                if (msg.what == 4000) {// 截屏
                    if (null == mapController.listeners) {
                        return;
                    }
                    for (MapEventListener listener : mapController.listeners) {
                        Bitmap snapshot = null;
                        if (msg.arg2 == 1) {
                            // res receives the native capture and tempRes the converted copy, both
                            // sized from the static view dimensions.
                            int res[] = new int[viewWidth * viewHeight];
                            int tempRes[] = new int[viewWidth * viewHeight];
                            if (mapController.baseMap == null) {
                                return;
                            }
                            int[] pixels = mapController.baseMap.captureScreen(res, viewWidth, viewHeight);
                            for (int i = 0; i < viewHeight; i++) {
                                for (int j = 0; j < viewWidth; j++) {
                                    // The masks swap the first and third bytes of each pixel and
                                    // keep the other two, so 0xFF112233 becomes 0xFF332211.
                                    int color = pixels[i * viewWidth + j];
                                    int red = (color << 16) & 0x00FF0000;
                                    int blue = (color >> 16) & 0x000000FF;
                                    color = (color & 0xFF00FF00) | red | blue;
                                    // Rows are written in reverse order, so with a height of 4,
                                    // source row 0 lands in row 3 and row 3 in row 0.
                                    tempRes[(viewHeight - i - 1) * viewWidth + j] = color;
                                }
                            }
                            snapshot = Bitmap.createBitmap(tempRes, viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
                        }
                        if (null != listener) {
                            listener.onSnapshot(snapshot);
                        }
                    }
                }

                else if (msg.what == 39) {
                    if (mapController == null) {
                        return;
                    }
                    // arg1 chooses the action: 100 ends and 200 starts a status change, 0 and 1
                    // request a frame, and 2 tells listeners the render state changed.
                    if (msg.arg1 == 100) {
                        mapController.onMapStatusFinished();
                    } else if (msg.arg1 == 200) {
                        mapController.onMapStatusStarted();
                    } else if (msg.arg1 == 1) {
                        if(renderThread != null){
                            renderThread.requestRender();
                        }
                    }else if(msg.arg1 == 0){
                        if(renderThread != null){
                            renderThread.requestRender();
                        }
                    }else if(msg.arg1 == 2){
                        if (null == mapController.listeners) {
                            return;
                        }
                        for (MapEventListener listener : mapController.listeners) {
                            if (null != listener) {
                                listener.onRenderStateChanged();
                            }
                        }
                    }

                    // The first message of this kind that arrives after the view has a positive
                    // size and screen point (0, 0) maps to a geo point marks the map loaded, and
                    // onMapLoaded is sent only that one time.
                    if (!mapController.mapLoaded && viewHeight > 0 && viewWidth > 0 && mapController.fromScreenPoint(0, 0) != null) {
                        mapController.mapLoaded = true;
                        if (null == mapController.listeners) {
                            return;
                        }
                        for (MapEventListener listener : mapController.listeners) {
                            if (null != listener) {
                                listener.onMapLoaded();
                            }
                        }
                    }

                    // Every message of this kind, whatever its arg1, ends with onMapRefreshed and,
                    // when zoom notification is enabled, an onHighZoomChanged call.
                    if (null == mapController.listeners) {
                        return;
                    }
                    for (MapEventListener listener : mapController.listeners) {
                        if (null != listener) {
                            listener.onMapRefreshed();
                        }
                    }

                    if (mapController.isZoomNotifyEnabled()) {
                        if (null == mapController.listeners) {
                            return;
                        }
                        for (MapEventListener listener : mapController.listeners) {
                            if (null == listener) {
                                continue;
                            }
                            // The flag is true at zoom 18.0 or above and false below it.
                            if (mapController.getMapStatus().zoomLevel >= 18.0f) {
                                listener.onHighZoomChanged(true);
                            } else {
                                listener.onHighZoomChanged(false);
                            }
                        }
                    }
                } else if (msg.what == 41) {
                    if (mapController == null) {
                        return;
                    }
                    // Status-change callbacks are sent only while the controller reports moving or
                    // animating; otherwise the message does nothing.
                    if (mapController.moving || mapController.animating) {
                        if (null == mapController.listeners) {
                            return;
                        }
                        for (MapEventListener listener : mapController.listeners) {
                            if (null == listener) {
                                continue;
                            }
                            listener.onMapStatusChanged(mapController.getMapStatus());
                            if (mapController.isZoomNotifyEnabled()) {
                                if (mapController.getMapStatus().zoomLevel >= 18.0f) {
                                    listener.onHighZoomChanged(true);
                                } else {
                                    listener.onHighZoomChanged(false);
                                }
                            }
                        }
                    }
                } else if (msg.what == 999) {
                    if (null == mapController.listeners) {
                        return;
                    }
                    for (MapEventListener listener : mapController.listeners) {
                        if (null != listener) {
                            listener.onMapMessage();
                        }
                    }
                } else if (msg.what == 50) {
                    if (null == mapController.listeners) {
                        return;
                    }
                    for (MapEventListener listener : mapController.listeners) {
                        if (null == listener) {
                            continue;
                        }
                        // arg1 0 forces false, arg1 1 reports whether zoom is at least 18.0, and
                        // any other arg1 sends nothing.
                        if (msg.arg1 == 0) {
                            listener.onHighZoomChanged(false);
                        } else if (msg.arg1 == 1) {
                            if (mapController.getMapStatus().zoomLevel >= 18.0f) {
                                listener.onHighZoomChanged(true);
                            } else {
                                listener.onHighZoomChanged(false);
                            }
                        }
                    }
                }
            }
		};
	}

	
	@Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
		if (mapController == null) {
			return;		
		}
		// Only the first texture starts a render thread; after that, the stored texture is put
		// back on the view.
		if(this.surfaceTexture == null){
            this.surfaceTexture = surfaceTexture;
            renderThread = new RenderThread(this.surfaceTexture,
					this, new AtomicBoolean(true),this);
			renderThread.start();
			// The static size is set before the status is read, so even a null status leaves the
			// new size for onDrawFrame's resize.
			MapTextureView.viewWidth = width;
			MapTextureView.viewHeight = height;
			MapStatus mapStatus = mapController.getMapStatus();
			// With no status, the thread is already running, but the screen bounds and size are
			// not pushed to the controller.
			if (mapStatus == null) {
				return;
			}

			// An offset of 0, -1 or exactly half the old bounds width is treated as centered and
			// stored as -1. Any other custom offset is kept across the new bounds.
			if (mapStatus.offsetX == 0 || mapStatus.offsetX == -1
			        || mapStatus.offsetX == (mapStatus.screenBounds.right - mapStatus.screenBounds.left) / 2) {
				mapStatus.offsetX = -1;
			}

			if (mapStatus.offsetY == 0 || mapStatus.offsetY == -1
			        || mapStatus.offsetY == (mapStatus.screenBounds.bottom - mapStatus.screenBounds.top) / 2) {
				mapStatus.offsetY = -1;
			}
			// The bounds are rebuilt from the origin to match the new texture size before the
			// status and size are written back.
			mapStatus.screenBounds.left = 0;
			mapStatus.screenBounds.top = 0;
			mapStatus.screenBounds.bottom = height;
			mapStatus.screenBounds.right = width;
			mapController.setMapStatus(mapStatus);
			mapController.setScreenSize(viewWidth, viewHeight);
		}else{
			// A TextureView that is reattached gets a new texture; putting back the stored one
			// keeps the running render thread on its original surface.
			this.setSurfaceTexture(this.surfaceTexture);
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		if(mapController == null){
			return;
		}
		viewWidth = width;
		viewHeight = height;
		// Resetting the counter to 1 makes the next onDrawFrame call nativeResize once more, in
		// addition to the direct call below.
		resizeCount = 1;
		MapStatus mapStatus = mapController.getMapStatus();
		if (mapStatus.offsetX == 0 || mapStatus.offsetX == -1
		        || mapStatus.offsetX == (mapStatus.screenBounds.right - mapStatus.screenBounds.left) / 2) {
			mapStatus.offsetX = -1;
		}

		if (mapStatus.offsetY == 0 || mapStatus.offsetY == -1
		        || mapStatus.offsetY == (mapStatus.screenBounds.bottom - mapStatus.screenBounds.top) / 2) {
			mapStatus.offsetY = -1;
		}
		mapStatus.screenBounds.left = 0;
		mapStatus.screenBounds.top = 0;
		mapStatus.screenBounds.bottom = height;
		mapStatus.screenBounds.right = width;

		mapController.setMapStatus(mapStatus);
		mapController.setScreenSize(viewWidth, viewHeight);	
		
		// Resizes the native map at once with the new size, without waiting for the render thread.
		MapRenderer.nativeResize(mapController.mapId, width,height);
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {		
		// Returning false tells TextureView not to release the texture itself; destroy releases it
		// instead.
		return false;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		// While paused with renderPending set, each frame shown on the texture requests the next
		// one, so rendering keeps going.
		if(renderPending && null != renderThread){
			renderThread.requestRender();
		}
	}

	@Override
	public int onDrawFrame() {
		if(mapController == null){
			return 0;
		}
		// The counter starts at 0, so the first two frames both resize: 0 passes and becomes 1, 1
		// passes and becomes 2; after a size change sets it to 1, one more frame resizes.
		if(resizeCount <= 1){
			MapRenderer.nativeResize(mapController.mapId, viewWidth, viewHeight);
			resizeCount++;
		}
		// The native render result is returned to the render thread; with no controller, 0 is
		// returned.
		return MapRenderer.nativeRender(mapController.mapId);
	}
		
	/**
	 * 与MapTextureView生命周期保持一致
     *
     */	
	public void onPause() {
		if (mapController == null || mapController.baseMap == null) {
			return;
		}
        // Listeners hear about the pause before the base map goes to the background, pauses and
        // releases its cache.
        if (null != mapController.listeners) {
            for (MapEventListener listener : mapController.listeners) {
                if (null != listener) {
                    listener.onPause();
                }
            }
        }
        mapController.baseMap.onBackground();
		mapController.baseMap.onPause();
		mapController.baseMap.releaseCache();
        // One more frame is requested after the pause calls.
        if(renderThread != null){
            renderThread.requestRender();
        }
		if(mapController.shouldRenderWhenPaused()){
			renderPending = true;
		}
    }
	
	/**
	 * 与MapTextureView生命周期保持一致
     *
     */	
	public void onResume() {
		if (mapController == null || mapController.baseMap == null) {
			return;
		}

		// Clears the flag first, so texture updates stop asking for frames.
		renderPending = false;
		// The base map comes back from the background that onPause sent it to, then resumes.
		mapController.baseMap.onForeground();
        // Holds the same lock as destroy, so a resume and a teardown can't interleave on the base
        // map and the render thread.
        synchronized(this){
            mapController.baseMap.onResume();
            if(renderThread != null){
                renderThread.resumeRendering();
            }
        }
    }
	
	/**
	 * 与MapTextureView生命周期保持一致
     *
     */
	public void destroy(int id) {
        synchronized(this){
            // Listeners get onDestroy while the controller still exists; the controller is then
            // unregistered from the handler, destroyed and cleared.
            if (mapController != null && null != mapController.listeners) {
                for (MapEventListener listener : mapController.listeners) {
                    if (null != listener) {
                        listener.onDestroy();
                    }
                }
            }
            if (mapController != null) {
                mapController.removeHandler(mainHandler);
                mapController.destroy(id);
                mapController = null;
            }
            // Drops messages already queued, so none are handled after teardown.
            mainHandler.removeCallbacksAndMessages(null);
            if(renderThread != null){
                renderThread.shutdown();
                renderThread = null;
            }
            if(surfaceTexture != null){
                // The texture is released only on KitKat and later; on older versions the
                // reference is only cleared.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    surfaceTexture.release();
                }
                surfaceTexture = null;
            }
        }
    }
	

	/**
	 * 更新地图兴趣点区域
	 * 
	 * @param buildingName : 楼宇名称
	 * @param rect : 楼宇区域
	 */

    public void updateRegion(String buildingName, Rect rect) {
        if (mapController == null || mapController.baseMap == null) {
            return;
        }
        // The rectangle is converted to a bottom-left origin: with a view height of 1000 and
        // rect.bottom 800, y is 200; a bottom below the view clamps y to 0.
        if (rect != null) {
            int x = rect.left;
            int y;
            if (viewHeight < rect.bottom) {
                y = 0;
            } else {
                y = viewHeight - rect.bottom;
            }
            int width = rect.width();
            int height = rect.height();
            // A negative left edge or an empty rectangle sends nothing, and no frame is requested.
            if (x < 0 || y < 0 || width <= 0 || height <= 0) {
                return;
            }
            // The size is clipped to the part inside the view: with viewWidth 1080, left 100 and
            // right 1300, the width of 1200 becomes 1200 - 220 = 980.
            if (width > viewWidth) {
                width = Math.abs(rect.width()) - (rect.right - viewWidth);
            }
            if (height > viewHeight) {
                height = Math.abs(rect.height()) - (rect.bottom - viewHeight);
            }

            // An origin beyond the device screen size clears the region by passing null, the same
            // as a null rectangle.
            if (x > SysOSUtil.getScreenSizeX() || y > SysOSUtil.getScreenSizeY()) {
                mapController.baseMap.updateRegion(buildingName, null);
                if (renderThread != null) {
                    renderThread.requestRender();
                }
                return;
            }

            Bundle regionBundle = new Bundle();
            regionBundle.putInt("x", x);
            regionBundle.putInt("y", y);
            regionBundle.putInt("width", width);
            regionBundle.putInt("height", height);

            mapController.baseMap.updateRegion(buildingName, regionBundle);
            if (renderThread != null) {
                renderThread.requestRender();
            }
        } else {
            mapController.baseMap.updateRegion(buildingName, null);
            if (renderThread != null) {
                renderThread.requestRender();
            }
        }
    }

	/**
	 * 对MapView点击消息进行处理
	 * 
	 * @param event
	 */

    public boolean onSingleTapConfirmed(MotionEvent event) {
        if (mapController == null || mapController.baseMap == null) {
            return true;
        }
        // Taps before the map has loaded are consumed but reach no listener.
        if (mapController.mapLoaded) {
            if (null == mapController.listeners) {
                return true;
            }

            String itemJson;
            JSONObject eventJson = null;
            itemJson =
                    mapController.baseMap.getItemAt(-1, (int) event.getX(),
                            (int) event.getY(), mapController.touchTolerance);

            // A non-empty item string is parsed as JSON and the tap pixel is added as px and py;
            // an empty or null string means the tap hit no item and becomes a map click.
            if (itemJson != null && !itemJson.equals("")) {
                try {
                    eventJson = new JSONObject(itemJson);
                    eventJson.put("px", (int) event.getX());
                    eventJson.put("py", (int) event.getY());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                for (MapEventListener listener : mapController.listeners) {
                    if (eventJson != null && listener != null) {
                        listener.onItemClick(eventJson.toString());
                    }
                }
            } else {
                for (MapEventListener listener : mapController.listeners) {
                    if (null != listener) {
                        listener.onMapClick(mapController.fromScreenPoint((int) event.getX(), (int) event.getY()));
                    }
                }
            }
        }
        // The tap is reported as handled in every case.
        return true;
    }

	@Override
	public boolean onDoubleTap(MotionEvent event) {
		if (mapController == null || mapController.baseMap == null) {
			return true;
		}
		if(mapController.mapLoaded){
		GeoPoint geoCenter = mapController.fromScreenPoint((int) event.getX(), (int) event.getY());
		// A tap point that maps to no geo point returns false before any listener is told.
		if (geoCenter == null) {
			return false;
		}
		
		if (null != mapController.listeners) {
			for (MapEventListener listener : mapController.listeners) {
				if (null != listener) {
					listener.onMapDoubleClick(geoCenter);
				}
			}
		}
		// Listeners hear of the double click even when double-tap zoom is turned off.
		if (mapController.doubleTapZoomEnabled == false) {
			return false;
		}
		MapStatus status = mapController.getMapStatus();
		// Zooms in by one level; unless the center is kept, the map also recenters on the tapped
		// point.
		status.zoomLevel = status.zoomLevel + 1.0f;
		if (false == mapController.keepCenterOnDoubleTap) {
			status.centerLongitude = geoCenter.getLongitudeE6();
			status.centerLatitude = geoCenter.getLatitudeE6();
		}

		// Sets the lowest bit of the shared status-reason flag before the 300 ms animation starts.
		BaiduMap.mapStatusReason |= 1;
		mapController.animateMapStatus(status, 300);
		// Records the time of this double-tap zoom in a static controller field.
		MapController.lastDoubleTapTime = System.currentTimeMillis();	
		return true;
		}
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent event) {
		// Returning false means the detector does not claim down events for this listener, so they
		// can reach the controller's own handling.
		return false;
	}

	@Override
    public void onShowPress(MotionEvent event) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		return false;
	}

	@Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Scroll gestures are left to the controller's handleTouchEvent.
        return false;
    }

    public void onLongPress(MotionEvent event) {
        if (mapController == null || mapController.baseMap == null) {
            return;
        }
        if (mapController.mapLoaded) {
            String itemJson;

            // The item lookup at the press point uses the controller's touch tolerance, as single
            // taps do.
            itemJson =
                    mapController.baseMap.getItemAt(-1, (int) event.getX(),
                            (int) event.getY(), mapController.touchTolerance);
            if (null == mapController.listeners) {
                return;
            }

            if (itemJson != null && !itemJson.equals("")) {
                boolean ret;
                for (MapEventListener listener : mapController.listeners) {
                    // A listener that takes the item long click marks the press consumed; one that
                    // declines gets onMapLongClick with the pressed geo point.
                    ret = listener.onItemLongClick(itemJson);
                    if (ret) {
                        mapController.longPressConsumed = true;
                    } else {
                        listener.onMapLongClick(mapController.fromScreenPoint((int) event.getX(), (int) event.getY()));
                    }
                }
            } else {
                for (MapEventListener listener : mapController.listeners) {
                    GeoPoint geoPoint = mapController.fromScreenPoint((int) event.getX(), (int) event.getY());
                    if (null != listener) {
                        listener.onMapLongClick(geoPoint);
                    }
                }
            }
        } else {
            return;
        }
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (mapController == null || mapController.baseMap == null) {
            return true;
        }
        if (mapController.mapLoaded) {
            if (mapController.flingEnabled) {
                // The speed is the vector length, so velocities (600, 800) give 1000; at 500 or
                // below the fling is ignored and false returned.
                float value = (float) Math.sqrt(velocityX * velocityX + velocityY * velocityY);
                if (value <= 500) {
                    return false;
                }
                BaiduMap.mapStatusReason |= 1;
                // Any running animation is stopped before the gesture is sent, and the speed
                // passed is 60% of the length, so 1000 becomes 600.
                mapController.stopAnimation();
                float xSpeed = value * 0.6f;
                // packs the end point as y in the high bits and x in the low bits
                mapController.sendGestureEvent(34, (int) xSpeed, (int) e2.getY() << 16
                        | (int) e2.getX());
                // The controller is told a fling started after the gesture event has been sent.
                mapController.onFlingStarted();
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mapController == null || mapController.baseMap == null) {
            return true;
        }
        // The base view sees the event first, then every listener gets the raw event before
        // gesture detection.
        super.onTouchEvent(event);
        if (null != mapController.listeners) {
            for (MapEventListener listener : mapController.listeners) {
                if (null != listener) {
                    listener.onTouch(event);
                }
            }
        }
        // Events the detector does not consume go to the controller, whose result is returned.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        return mapController.handleTouchEvent(event);
    }


}
