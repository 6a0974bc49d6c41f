/*
 * Street-view GL view built on BaseGLMapView. The constructor adds a street layer, ties overlay
 * add and remove to the map engine, forwards gesture and item events, and registers a handler for
 * engine message 65289. Panorama requests go through setPanorama, which blocks further requests
 * until that handler sees one of three status codes. Heading, pitch and level are read from the
 * controller's MapStatus, changed and written back. All markers live in one overlay created on
 * first use, and each marker change is followed by refresh; destroy must run to unregister the
 * handler.
 */
package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.baidu.lbsapi.model.PanoramaLink;
import com.baidu.pplatform.comapi.map.base.BaseGLMapView;
import com.baidu.pplatform.comapi.map.base.MapController;
import com.baidu.pplatform.comapi.map.base.MapMarker;
import com.baidu.pplatform.comapi.map.base.MapOverlay;
import com.baidu.pplatform.comapi.map.base.MapStatus;
import com.baidu.pplatform.comapi.map.base.MapViewListener;
import com.baidu.pplatform.comapi.map.base.ObservableList;
import com.baidu.pplatform.comapi.map.base.OverlayBase;
import com.baidu.pplatform.comapi.map.base.OverlayItem;
import com.baidu.pplatform.comapi.util.LogUtil;
import com.baidu.pplatform.comjni.engine.MessageProxy;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看街景的View
 *
 */
public class PanoramaView extends BaseGLMapView {

    /**
     * Receives the four load callbacks mapped from zoom and move events; while null, those events
     * are dropped.
     */
    private PanoramaViewListener mListener; // 外部回调listener
    /**
     * Engine address of the street layer from initLayers; it is never zero after construction and
     * is used to show the topology links and toggle navigate gestures.
     */
    private int mLayerAddr;

    /**
     * Registered for message 65289 in the constructor and unregistered in destroy.
     */
    private Handler mHandler;
	/**
	 * Created by the first addMarker and kept afterward; while null, the remove, update, clear and
	 * refresh methods do nothing.
	 */
	private MarkerOverlay mOverlay;
	/**
	 * True from a setPanorama call until the handler sees a status code that ends the request.
	 * While true, new setPanorama calls are dropped, not queued.
	 */
	private boolean mRequesting;

    /**
     * 构造函数
     * 
     * @param context
     */
    public PanoramaView(Context context) {
        this(context, null);
    }

    /**
     * 构造函数
     * 
     * @param context
     * @param attrs
     */
    public PanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initLayers(new ObservableList.ChangeListener() {

            @Override
            public void onAdded(Object item) {
                OverlayBase layerBase = (OverlayBase) item;
                // A nonzero layerId means the overlay is already attached, since onRemoved resets
                // it to 0, so adding it twice throws.
                if (layerBase.layerId != 0) {
                    throw new RuntimeException(
                            "can not add overlay, overlay already exists in mapview");
                }
                // Only type 27 overlays, the value MarkerOverlay sets, get an engine layer and
                // their items, and their layer id becomes the controller's overlayLayerId.
                if (layerBase.type == 27) {
                    MapOverlay addOverlay = (MapOverlay) layerBase;
                    addOverlay.initLayer();
                    addOverlay.setupItems();
                    mMapController.overlayLayerId = layerBase.layerId;
                }

            }

            @Override
            public void onRemoved(Object item) {

                OverlayBase layerBase = (OverlayBase) item;
                // Order of teardown: drop the callback, clear and update the engine layer, then
                // reset layerId to 0 so the overlay can pass the check in onAdded again.
                removeOverlayCallBack(layerBase.layerId);
                mMapController.getMapEngine().clearLayer(layerBase.layerId);
                mMapController.getMapEngine().updateLayer(layerBase.layerId);
                layerBase.layerId = 0;
            }
        });

        setMapViewListener(new MapViewListener() {

            @Override
            public void onSingleTap(int x, int y) {

            }

            @Override
            public void onMapStatusChanged() {

            }

            @Override
            public void onLongPress(int x, int y) {

            }

            @Override
            public void onLayerChanged(int layerid) {
            }

            @Override
            public void onItemsTapped(List<OverlayItem> items) {
            }

            @Override
            public void onItemsRemoved(List<OverlayItem> items, int layerId) {
            }

            @Override
            public void onItemsAdded(List<OverlayItem> items, int layerId) {

            }

            @Override
            public void onItemsUpdated(List<OverlayItem> items, int layerId) {

            }

            @Override
            public void onDoubleTap(int x, int y) {
            }

            @Override
            public void onMapScrolled(int index, int y) {
	            // index is used as a position in the marker list. The marker there gets its own
	            // OnTabMarkListener called with that index, and a null or empty list returns
	            // early.
	            List<MapMarker> mapMarkers = mOverlay.getMarkers();
	            if(mapMarkers == null || mapMarkers.size() == 0){
		            return ;
	            }
	            MapMarker mapMarker = mapMarkers.get(index);
	            OnTabMarkListener mapMarkerListener = mapMarker.mListener;
	            if(mapMarkerListener != null){
		            mapMarkerListener.onTab(index);
	            }
            }

            @Override
            public void onItemSelected(OverlayItem item) {
                // The tapped item's name, offsetY and E6 coordinates go into JSON as id, dir, x
                // and y, which is parsed into a PanoramaLink, written into the current MapStatus
                // and animated with duration 300. If the JSON step throws, the trace is printed
                // and the view does not move.
                final PanoramaLink link = new PanoramaLink();
                final JSONObject json = new JSONObject();
                try {
                    json.put("id", item.name);
                    json.put("dir", item.offsetY);
                    json.put("x", item.point.getLongitudeE6());
                    json.put("y", item.point.getLatitudeE6());
                    link.parse(json);
                    final MapStatus status = mMapController.getMapStatus();
                    putPanoramaLinkIntoMapStatus(link, status);
                    mMapController.animateMapStatus(status, 300);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onZoomStart() {

                // Zoom and move events reach the listener under the load callback names: zoom
                // start as begin, zoom end as end, move start as error and move end as desc.
                if (mListener != null && mMapController != null) {
                    mListener.onLoadPanoramBegin();
                }
            }

            @Override
            public void onZoomEnd() {

                if (mListener != null && mMapController != null) {
                    mListener.onLoadPanoramaEnd();
                }
            }

            @Override
            public void onMoveStart() {

                if (mListener != null && mMapController != null) {
                    mListener.onLoadPanoramaError();
                }
            }

            @Override
            public void onMoveEnd() {

                if (mListener != null && mMapController != null) {
                    mListener.onLoadPanoramaDesc();
                }
            }
        });
        mMapController.setMapType(MapController.Type.STREET);
        mMapController.setOptionEnabled(false);
        
        mHandler = new Handler() {
        	@Override
        	public void handleMessage(Message msg) {
        		super.handleMessage(msg);
        		
        		// Logged for every message, before the what filter.
        		LogUtil.log("arg1:" + msg.arg1);
        		
        		// Only messages with what 65289 go further; any other message, including the empty
        		// one posted below, returns here.
        		if (msg.what != 65289)
        			return;
        		
        		// These three codes end a request and clear mRequesting; any other arg1 leaves it
        		// set, so setPanorama stays blocked.
        		final int status = 0x0042;
        		final int statusIndoor = 0x0040;
        		final int statusNoData = 0x0050;
        		
        		if (msg.arg1 == status || msg.arg1 == statusIndoor || msg.arg1 == statusNoData) {
        			mRequesting = false;
        		} 

        		// With arg2 zero and an ending code, an empty Message with what 0 is posted to
        		// this same handler, where the what check above drops it.
        		if (msg.arg2 == 0 && (msg.arg1 == status || msg.arg1 == statusIndoor || msg.arg1 == statusNoData)) {
        			if (null != mHandler) {
        				Message sendMsg = new Message();
        				mHandler.sendMessage(sendMsg);
        			}
        		}
        	}
        };
        
        // Registered only after mHandler is assigned, so the engine is never given a null handler.
        MessageProxy.registerMessageHandler(65289, mHandler);
    }

    /**
     * Runs the base layer setup with the overlay change listener, then adds the street layer. A
     * zero address throws, so every constructed view has a usable mLayerAddr.
     */
    @Override
    protected void initLayers(final ObservableList.ChangeListener changeListener) {
        super.initLayers(changeListener);
        mLayerAddr = mMapController.addLayer("street");
        if (mLayerAddr == 0) {
            throw new RuntimeException("add street layer failed");
        }
    }

    /**
     * 设置PanoramaView监听
     * 
     * @param listener
     *            设置街景监听
     */
    public void setPanoramaViewListener(PanoramaViewListener listener) {
        mListener = listener;
    }

    /**
     * 根据PanoID设置街景
     * 
     * @param strID
     */
    public void setPanorama(String strID) {
    	// In-flight guard: a call made before the handler sees an ending status is lost, not
    	// queued.
    	if(mRequesting){
    		return ;
    	}
    	mRequesting = true;
        mMapController.setPanoramaByPid(strID);
    }

    /**
     * 根据经纬度设置街景
     * 
     * @param lon
     * @param lat
     */
    public void setPanorama(double lon, double lat) {
		// Same in-flight guard as setPanorama(String).
		if(mRequesting){
			return ;
		}
		mRequesting = true;
        mMapController.setPanoramaByLocation(lon, lat);
    }

    /**
     * 根据坐标设置街景
     * 
     * @param x
     * @param y
     */
    public void setPanorama(int x, int y) {
		// Same in-flight guard as setPanorama(String).
		if(mRequesting){
			return ;
		}
		mRequesting = true;
        mMapController.setPanoramaByPoint(x, y);
    }

    /**
     * 获取当前街景数据
     */
    public String getPanoramaData() {
	    // Passes null instead of an id to the controller's getPanoramaData.
	    return mMapController.getPanoramaData(null);
    }

    /**
     * 删除使用
     * 
     * @param strID
     */
    @Deprecated
    public String getPanoramaData(String strID) {
        // Queries the map engine directly, without the request guard, so mRequesting is not
        // touched.
        return mMapController.getMapEngine().getPanoramaByPId(strID);
    }

    /**
     * 删除使用
     * 
     * @param strID
     */
    @Deprecated
    public String getPanoramaDataByIID(String strID) {
        return mMapController.getMapEngine().getPanoramaByIId(strID);
    }

    /**
     * 设置街景的偏航角，先换算到0-360度
     * 
     * @param dir
     */
    public void setPanoramaHeading(float dir) {
        // Adds 360 until the value is non-negative, then the modulo keeps it below 360, and the
        // int cast truncates: -30 becomes 330, 725 becomes 5, and 359.7 becomes 359.
        while (dir < 0) {
            dir += 360;
        }
        dir = dir % 360;
		// Only heading is changed in the status read back from the controller, so other fields
		// keep their values.
		final MapStatus status = mMapController.getMapStatus();
        status.heading = (int) dir;
        mMapController.setMapStatus(status);
    }

    /**
     * 获取街景偏航角
     */
    public float getPanoramaheading() {
        return mMapController.getMapStatus().heading;
    }

    /**
     * 设置街景的视角
     * 
     * @param Pitch
     */
    public void setPanoramaPitch(float Pitch) {
        // Stored as overlooking = -(pitch + 90), so pitch 0 gives -90 and pitch -90 gives 0. The
        // int cast truncates toward zero: 10.6 becomes -100.6, stored as -100, and is read back as
        // 10.
        Pitch = -(Pitch + 90);
		final MapStatus status = mMapController.getMapStatus();
        status.overlooking = (int) Pitch;
        mMapController.setMapStatus(status);
    }

    /**
     * 获取街景视角
     */
    public float getPanoramapitch() {
        // Inverse of the mapping in setPanoramaPitch; an overlooking of -90 reads as pitch 0.
        return -(mMapController.getMapStatus().overlooking + 90);
    }

    /**
     * 设置街景的缩放级别，限制在18到20之间
 
     * @param level
     */
    public void setPanoramaLevel(float level) {
        // Clamped to 18 to 20 inclusive: 17 becomes 18, 25 becomes 20, and 19.5 is kept as a
        // float.
        if (level < 18) {
            level = 18;
        }
        if (level > 20) {
            level = 20;
        }

		final MapStatus status = mMapController.getMapStatus();
        status.level = level;
        mMapController.setMapStatus(status);
    }

    /**
     * 获取街景的缩放级别
     */
    public float getPanoramaLevel() {
        return mMapController.getMapStatus().level;
    }

    /**
     * 是否显示交叉口引导图层
     * 
     * @param arrow
     */
    public void setShowTopoLink(boolean arrow) {
        // Shows or hides the street layer created in initLayers.
        mMapController.showLayer(mLayerAddr, arrow);
    }

    /**
     * 刷新marker
     */
    public void refresh() {
        // Nothing to redraw before the first addMarker creates the overlay.
        if (mOverlay == null) {
            return;
        }
        mMapController.updateLayer(mOverlay.layerId);
    }

    /**
     * 添加覆盖物
     * 
     * @param marker
     */
    public void addMarker(MapMarker marker) {
        // The first call creates the overlay and adds it to getOverlays() before any marker goes
        // in; later calls reuse it.
        if(mOverlay == null){
	        mOverlay = new MarkerOverlay(this);
	        getOverlays().add(mOverlay);
        }
	    // A null marker is ignored by MarkerOverlay.addMarker, but refresh still runs.
	    mOverlay.addMarker(marker);
	    refresh();
    }

    /**
     * 删除覆盖物
     * 
     * @param marker
     */
    public void removeMarker(MapMarker marker) {
        if (mOverlay != null) {
	        mOverlay.removeMarker(marker);
	        refresh();
        }
    }

    /**
     * 更新覆盖物
     * 
     * @param marker
     */
    public void updateMarker(MapMarker marker) {
        if(mOverlay != null){
	        mOverlay.updateMarker(marker);
	        refresh();
        }
    }

    /**
     * 清除所有覆盖物
     */
    public void clearAllMarker() {
        if(mOverlay != null){
	        mOverlay.clearMarkers();
	        refresh();
        }
    }


    /**
     * 设置街景全景图的图像层级
     * 
     * @param level
     */
    public void setPanoramaImageLevel(int level) {
        // Level is passed on without range checks.
        mMapController.setImageLevel(level);
    }

    /**
     * 控制缩放手势
     * 
     * @param enable
     */
    public void setZoomGestureEnabled(boolean enable) {
        // Both zoom switches are set together; getZoomGestureEnabled reports true only when both
        // are on.
        mMapController.setZoomGestureEnabled(enable);
        mMapController.setSecondaryZoomEnabled(enable);
    }

    /**
     * 控制引导手势
     * 
     * @param enable
     */
    private void setNavigateGestureEnabled(boolean enable) {
    	// Cached because getNavigateGestureEnabled reads this field, not the controller.
    	isNavigateGesture = enable;
        mMapController.setNavigateGestureEnabled(mLayerAddr, enable);
    }

    /**
     * 控制旋转手势
     * 
     * @param enable
     */
    public void setRotateGestureEnabled(boolean enable) {
    	mMapController.setRotateGestureEnabled(enable);
    }

    /**
     * 获取缩放手势是否可用
     * 
     * @return true：可用 false：不可用
     */
    private boolean getZoomGestureEnabled() {
        return (mMapController.isZoomGestureEnabled() && mMapController.isSecondaryZoomEnabled());
    }

    /**
     * 获取引导手势是否可用
     * 
     * @return enable true：可用 false：不可用
     */
    private boolean isNavigateGesture = true;
    /**
     * Returns the flag last set by setNavigateGestureEnabled, or true if it has never been called.
     */
    private boolean getNavigateGestureEnabled() {
        return isNavigateGesture;
    }

    /**
     * 获取旋转手势是否可用
     * 
     * @return true：可用 false：不可用
     */
    private boolean getRotateGestureEnabled() {
        return (mMapController.isRotateGestureEnabled());
    }

    /**
     * 将街景连接信息写入地图状态
     * 
     * @param link
     * @param status
     */
    private void putPanoramaLinkIntoMapStatus(PanoramaLink link, MapStatus status) {
        // Fills the status that onItemSelected then animates to, with the link info and the link's
        // x and y.
        status.linkInfo = link.getLinkInfo();
        status.linkX = link.x;
        status.linkY = link.y;
    }

    @Override
    public void destroy() {
    	
    	super.destroy();
    	
        // Runs after the base destroy so the engine stops delivering 65289 messages to this view's
        // handler.
        MessageProxy.unRegisterMessageHandler(65289, mHandler);
    }

    @Override
    public void onResume() {
        
        super.onResume();
        
    }

    @Override
    public void onPause() {
        
        super.onPause();
        
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // All touch events go to the base class's onTouchInternal.
        return super.onTouchInternal(event);
    }

    @Override
    public List<OverlayBase> getOverlays() {

        return super.getOverlays();
    }
}
