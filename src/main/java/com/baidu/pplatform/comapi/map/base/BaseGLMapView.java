/*
 * A GLSurfaceView that hosts the native map engine through a MapController. The constructor
 * creates the controller and the native base map, builds the OverlayDataProvider, sets up gesture
 * and key handling and a continuously rendering MapRenderer, then starts the engine with default
 * parameters. Touch input enters only through onTouchInternal, which feeds both the controller and
 * a GestureDetector; the gesture callbacks notify the MapViewListener unless the map is locked.
 * Surface resizes update the controller's window rectangle and screen size. Layer calls pass
 * straight to the controller, and layers queued with addRecycleLayer are released later in
 * onRecycle under the view's own lock.
 */
package com.baidu.pplatform.comapi.map.base;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.baidu.pplatform.comapi.map.Projection;
import com.baidu.pplatform.comapi.map.overlay.CaptureMapListener;
import com.baidu.pplatform.comapi.map.overlay.OverlayLayer;
import com.baidu.pplatform.comapi.map.overlay.TimerCallbackListener;
import com.baidu.pplatform.comapi.util.EngineConfig;
import com.baidu.pplatform.comjni.map.basemap.AppBaseMap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 百度地图的基类。所有地图相关的全局属性设置，GestureDetector的回调监听注册。
 */
public abstract class BaseGLMapView extends GLSurfaceView implements
        GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener,
         View.OnKeyListener, MapRenderer.RecycleListener,
        LayerOperator, RenderListener {

    private static final String LTAG = BaseGLMapView.class.getSimpleName();
    /**
     * GestureDetector 类。制图开始需定义此类。
     */
    GestureDetector mGestureDetector;
    float x1;
    float x2;
    float y1;
    float y2;
    boolean bDoubledown = false;
    /**
     * Receives tap, double-tap and long-press coordinates from the gesture callbacks here, and
     * move, zoom and status events from MapControllerHandler, which reads this field directly;
     * while it is null those events are dropped.
     */
    MapViewListener mMapViewListener = null;

    protected Context mContext = null;

    protected MapController mMapController = null;
    protected OverlayDataProvider overlayMapCallBack = null;
    CaptureMapListener mCapMapListener = null;
    TimerCallbackListener mTimerCallbackListener = null;
    /**
     * The satellite and traffic flags keep the last requested state, even when there was no base
     * map to apply it to.
     */
    private boolean mIsTrafficOn = false;
    private boolean mIsSatelliteOn = false;
    /**
     * Holds the size from the last surfaceChanged and stays 0 until then; scrollByPixel measures
     * its offsets from half of this size.
     */
    private int mWidth = 0;
    private int mHeight = 0;
    //所有的图层存放在这，线程安全
    private List<OverlayBase> mOverLayList = null;
    /**
     * Holds layer ids waiting for onRecycle and is guarded by this view's monitor; it stays null
     * until initLayers, and until then ids are neither queued nor released.
     */
    private List<Integer> mLayerRecycleList = null;
    /**
     * MapRenderer类 制图开始需定义此类
     */
    public MapRenderer mRenderer;
    public int state;

    public BaseGLMapView(Context context) {
        this(context, null);
    }

    /**
     * The init steps depend on this order: the controller must exist to create the base map, the
     * overlay provider is built only once the base map exists, the renderer takes the base map id,
     * and the default parameters come last so that initEngine receives the provider.
     */
    public BaseGLMapView(Context context, AttributeSet attr) {
        super(context, attr);
        mContext = context;
        com.baidu.lbsapi.tools.EnvironmentConfig.getInstance().init(context);
        initMapController(context);
        initBaseMap();
        initOverlayCallback();
        initTouchListener();
        initRender();
        initMapDefaultParam();
    }

    private void initBaseMap() {
        mMapController.createBaseMap();
    }

    /**
     * 初始化一些引擎默认参数(地图中心点、路径)
     */
    protected void initMapDefaultParam() {
        Bundle defaultParam = new Bundle();
        defaultParam.remove("overlooking");
        defaultParam.remove("rotation");
        defaultParam.putDouble("centerptx", 1.2958162E07);
        defaultParam.putDouble("centerpty", 4.825907E06);
        // The storage locations and numeric settings come from EngineConfig and EnvironmentConfig;
        // the constructor initialised EnvironmentConfig with the context before this runs.
        defaultParam.putString("modulePath", EngineConfig.getModulePath());

        defaultParam.putString("appSdcardPath",
                com.baidu.lbsapi.tools.EnvironmentConfig.getSdcardPath());
        defaultParam.putString("appCachePath",
                com.baidu.lbsapi.tools.EnvironmentConfig.getCachePath());
        defaultParam.putString("appSecondCachePath",
                com.baidu.lbsapi.tools.EnvironmentConfig.getSecondCachePath());
        defaultParam.putInt("mapTmpMax",
                com.baidu.lbsapi.tools.EnvironmentConfig.getMapTmpMax());
        defaultParam.putInt("domTmpMax",
                com.baidu.lbsapi.tools.EnvironmentConfig.getDomTmpMax());
        defaultParam.putInt("itsTmpMax",
                com.baidu.lbsapi.tools.EnvironmentConfig.getItsTmpMax());

        // The same bundle both starts the engine and becomes the first map status.
        initMapEingine(defaultParam);

    }


    private void initTouchListener() {
        // The view is both the gesture listener and the double-tap listener; GestureDetector
        // registers it for double taps because it implements OnDoubleTapListener.
        mGestureDetector = new GestureDetector(this);
        setOnKeyListener(this);
        setLongClickable(false);
        setFocusable(false);
    }

    private void initRender() {
        // The renderer holds the view only through a WeakReference, so it does not keep the view
        // alive.
        mRenderer = new MapRenderer(new WeakReference<BaseGLMapView>(this), this);
        // The base map id is handed over before setRenderer, which starts the GL thread.
        mRenderer.setBaseMapId(mMapController.getBaseMapId());
        setRenderer(mRenderer);
        // Rendering stays continuous until the engine asks for on-demand rendering through
        // onMapRenderModeChange(0).
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    private void initOverlayCallback() {
        // The provider is built at most once, and only if createBaseMap produced a base map;
        // otherwise it stays null and setOverlayCallBack and removeOverlayCallBack cannot be used.
        if (overlayMapCallBack == null && mMapController.getBaseMap() != null) {
            overlayMapCallBack = new OverlayDataProvider(mMapController.getBaseMap());
        }
    }

    private void initMapController(Context context) {
        if (mMapController == null) {
            mMapController = new MapController(context);
        }
    }

    /**
     * 初始化地图引擎
     *
     * @param initParam 初始化参数
     */
    public void initMapEingine(Bundle initParam) {
        if (mMapController != null) {
            // The provider lets the engine pull overlay data through mapLayerDataReq and hasLayer.
            mMapController.initEngine(initParam, overlayMapCallBack);
        }
        // Registering the view and the render listener lets MapControllerHandler reach
        // mMapViewListener and send render-mode changes back to this view.
        mMapController.setMapView(this);
        mMapController.setRenderListener(this);
        AppBaseMap baseMap = mMapController.getBaseMap();
        if (baseMap != null) {
            baseMap.SetMapStatus(initParam);
        }
    }

    public void setOverlayCallBack(final OverlayLayer callback) {
        overlayMapCallBack.addOverlay(callback);
    }

    public void removeOverlayCallBack(final int layerID) {
        overlayMapCallBack.removeOverlay(layerID);
    }

    protected void initLayers(ObservableList.ChangeListener listener) {
        ObservableList overlayList = new ObservableList();
        overlayList.setChangeListener(listener);
        // The synchronized wrapper forwards to the ObservableList, so its change listener runs
        // while the wrapper's lock is held.
        mOverLayList = Collections.synchronizedList(overlayList);
        mLayerRecycleList = new ArrayList<Integer>();
    }

    public List<OverlayBase> getOverlays() {
        return mOverLayList;
    }

    public void destroy() {
        // The native controller is released before the references are dropped; after that
        // getController returns null and the null-checked handlers do nothing.
        mMapController.release();
        mMapController = null;
        overlayMapCallBack = null;
        mRenderer = null;
    }

    /**
     * 获取MapController
     */
    public MapController getController() {
        return mMapController;
    }

    public boolean enable3D() {
        return true;
    }

    /* (non-Javadoc)
   * @see android.view.SurfaceView#surfaceCreated(android.view.SurfaceHolder)
   */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
        // When the new surface is not valid, it is torn down at once through surfaceDestroyed.
        if (holder != null) {
            if (!holder.getSurface().isValid()) {
                surfaceDestroyed(holder);

            }
        }
    }

    /* (non-Javadoc)
     * @see android.view.SurfaceView#surfaceChanged(android.view.SurfaceHolder, int, int, int)
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // 大小改动触发
        mRenderer.w_old = width;
        // The renderer receives the new size and its resize_tries counter restarts at 0 before
        // GLSurfaceView handles the change.
        mRenderer.h_old = height;
        mWidth = width;
        mHeight = height;
        mRenderer.resize_tries = 0;
        super.surfaceChanged(holder, format, width, height);
        // The window rectangle is reset to cover the whole surface, so a 1080x1920 surface gives
        // left 0, top 0, right 1080 and bottom 1920; the screen size is then sent separately.
        MapStatus status = mMapController.getMapStatus();
        status.winRound.left = 0;
        status.winRound.top = 0;
        status.winRound.bottom = height;
        status.winRound.right = width;
        mMapController.setMapStatus(status);
        mMapController.setScreenSize(mWidth, mHeight);

    }

    public void onResume() {
        // The native map is resumed and its image resources are reset, and continuous rendering is
        // restored, all before super.onResume restarts the GL thread.
        if (mMapController != null) {
            mMapController.setMapView(this);
            mMapController.getBaseMap().ResetImageRes();
            mMapController.getBaseMap().OnResume();
            mMapController.getBaseMap().PostStatInfo();
        }
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        super.onResume();
    }

    public void onPause() {
        // Here the order is reversed: the GL thread pauses before the native map does.
        super.onPause();
        if (mMapController != null) {
            mMapController.getBaseMap().OnPause();
        }
    }

    /**
     * Touches delivered by Android are ignored; input reaches the map only when a caller passes
     * events to onTouchInternal.
     */
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }


    /**
     * This view supplies no projection; subclasses provide one.
     */
    protected Projection getProjection(){
        return null;
    }

    /**
     * Both handlers run before their results are combined, so the gesture detector sees every
     * event of a sequence even when the controller has already consumed it; with no controller,
     * the event is reported unhandled after the default View handling.
     */
    public boolean onTouchInternal(MotionEvent event) {
        super.onTouchEvent(event);
        if (mMapController != null) {
            boolean handled = mMapController.handleTouchEvent(event);
            boolean gesture = mGestureDetector.onTouchEvent(event);
            return (handled || gesture);
        }
        return (false);
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return (false);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2,
                           float velocityX, float velocityY) {
        if (mMapController != null) {
            // A fling moves the map only when scrolling is enabled and the map is not locked;
            // otherwise it is left unhandled.
            if (mMapController.isScrollEnabled() == true && mMapController.isMapLocked() == false) {
                return (mMapController.handleFling(e1, e2, velocityX, velocityY));
            }
        }
        return (false);
    }

    @Override
    public void onLongPress(MotionEvent event) {
        if (mMapViewListener != null && mMapController != null) {
            if (!mMapController.isMapLocked()) {
                // The coordinates are truncated to whole pixels before they reach the listener.
                int x = (int) event.getX();
                int y = (int) event.getY();
                mMapViewListener.onLongPress(x, y);
            }
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return (false);
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return (false);
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        if (mMapViewListener != null && mMapController != null) {
            if (!mMapController.isMapLocked()) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                mMapViewListener.onDoubleTap(x, y);
            }
        }
        // The listener is told about the double tap, but the event is still reported as unhandled.
        return (false);
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {

        return (false);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        // A confirmed tap is a single tap that no second tap followed; when the map is locked,
        // nothing is notified.
        if (mMapController != null && !mMapController.isMapLocked()) {
            // 地图自身已处理该点击时不再通知监听器
            if (mMapController.handleSingleTap(event)) {
                return true;
            }
            if (mMapViewListener != null) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                mMapViewListener.onSingleTap(x, y);
            }
            return false;
        }
        return false;
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {

        // Only key-down events for this view are handled: the four D-pad keys shift the view's own
        // scroll offset by 50 pixels and are consumed, and any other key is not.
        if (this == v) {
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    scrollBy(0, -50);
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    scrollBy(0, 50);
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    scrollBy(-50, 0);
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    scrollBy(50, 0);
                    break;
                default:
                    return false;

            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        // W, S, D and A act like the D-pad up, down, right and left keys, and each pair is sent to
        // the controller with its own key code; a result of 1 means the engine consumed the key,
        // and anything else falls through to false.
        switch (keyCode) {
            case KeyEvent.KEYCODE_W:
            case KeyEvent.KEYCODE_DPAD_UP: {
                if (mMapController.handleKeyAction(1, 19, 0) == 1) {
                    return true;
                }
            }
            break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_S: {
                if (mMapController.handleKeyAction(1, 17, 0) == 1) {
                    return true;
                }
            }
            break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_D: {
                if (mMapController.handleKeyAction(1, 16, 0) == 1) {
                    return true;
                }
            }
            break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_A: {
                if (mMapController.handleKeyAction(1, 18, 0) == 1) {
                    return true;
                }
            }
            break;
        }
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent msg) {
        return false;
    }


    /**
     * 设置地图状态
     *
     * @param isSatellite 是否设置卫星地图
     */
    public void setSatellite(boolean isSatellite) {
        mIsSatelliteOn = isSatellite;
        AppBaseMap baseMap = mMapController.getBaseMap();
        if (baseMap != null) {
            baseMap.ShowSatelliteMap(mIsSatelliteOn);
        }
    }

    /**
     * 是否是卫星地图
     *
     * @return true：卫星图、false:非卫星图
     */
    public boolean isSatellite() {
        return mIsSatelliteOn;
    }

    /**
     * 显示交通流量图
     *
     * @param isTraffic 是否显示交通流量图
     */
    public void setTraffic(boolean isTraffic) {
        mIsTrafficOn = isTraffic;
        AppBaseMap baseMap = mMapController.getBaseMap();
        if (baseMap != null) {
            baseMap.ShowTrafficMap(mIsTrafficOn);
        }
    }

    /**
     * 是否显示路况图，正在路况图展示阶段返回true; 否则返回false
     *
     * @return
     */
    public boolean isTraffic() {
        return mIsTrafficOn;
    }


    /**
     * 设置sdk回调
     *
     * @param listener
     */
    public void setMapViewListener(MapViewListener listener) {
        this.mMapViewListener = listener;
    }

    /**
     * 地图滑动，移动屏幕偏移的像素个数
     *
     * @param x 横向偏移的像素
     * @param y 竖向偏移的像素
     */
    void scrollByPixel(int x, int y) {
        // Offsets are measured from the centre of the surface: on a 1080x1920 surface,
        // scrollByPixel(100, -50) scrolls to pixel (640, 910).
        x = mWidth / 2 + x;
        y = mHeight / 2 + y;
        mMapController.scrollToPixel(x, y);
    }

    /**
     * 获取当前屏幕下比例尺所代表的实际距离
     *
     * @return
     */
    public double getZoomUnitsInMeter() {
        return getMapStatus().zoomUnits;
    }

    /**
     * 设置窗口在像素坐标下的有效绘制区域
     *
     * @param winRound 绘图有效区域
     */
    public void setWinRound(MapStatus.WinRound winRound) {
        // The full status is read, its window rectangle replaced, and the whole status written
        // back.
        MapStatus ms = mMapController.getMapStatus();
        ms.winRound = winRound;
        mMapController.setMapStatus(ms);
    }

    /**
     * 获取mapView窗口在绘图平面坐标系中的有效显示区域
     *
     * @return
     */
    public MapStatus.WinRound getWinRound() {
        MapStatus ms = mMapController.getMapStatus();
        return ms.winRound;
    }

    /**
     * 获取绘图平面窗口在实际地理坐标系中的范围
     *
     * @return
     */
    public MapStatus.GeoRound getGeoRound() {
        MapStatus mapStatus = mMapController.getMapStatus();
        return mapStatus.geoRound;
    }

    /**
     * 设置地图状态
     *
     * @param status
     */
    public void setMapStatus(MapStatus status) {
        mMapController.setMapStatus(status);

    }

    public MapStatus getMapStatus() {
        return mMapController.getMapStatus();
    }

    public void saveScreenToLocal(String path) {
        // The capture is requested only once a CaptureMapListener is set; otherwise the call does
        // nothing.
        if (mCapMapListener != null) {
            mMapController.saveScreenToLocal(path);
        }
    }

    public void setCaptureMapListener(CaptureMapListener listener) {
        mCapMapListener = listener;

    }

    public void setTimerCallbackListener(TimerCallbackListener listener) {
        mTimerCallbackListener = listener;

    }

    public float getZoomToBound(com.baidu.pplatform.comapi.basestruct.MapBound bound) {

        if (mMapController != null) {
            AppBaseMap baseMap = mMapController.getBaseMap();
            if (baseMap != null) {
                Bundle bundle = new Bundle();
                // The bound becomes integer edges taken from its left-bottom and right-top
                // corners, and hasHW 0 sends no explicit width or height; 3 is returned when there
                // is no controller or no base map.
                bundle.putInt("left", bound.getLeftBottom().getIntX());
                bundle.putInt("right", bound.getRightTop().getIntX());
                bundle.putInt("bottom", bound.getLeftBottom().getIntY());
                bundle.putInt("top", bound.getRightTop().getIntY());
                bundle.putInt("hasHW", 0);

                return baseMap.GetZoomToBound(bundle);
            }
        }

        return 3.f;
    }

    public float getZoomToBound(com.baidu.pplatform.comapi.basestruct.MapBound bound, int width, int height) {

        if (mMapController != null) {
            AppBaseMap baseMap = mMapController.getBaseMap();
            if (baseMap != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("left", bound.getLeftBottom().getIntX());
                bundle.putInt("right", bound.getRightTop().getIntX());
                bundle.putInt("bottom", bound.getLeftBottom().getIntY());
                bundle.putInt("top", bound.getRightTop().getIntY());
                // This overload differs from the other only in that hasHW 1 adds the given width
                // and height to the request.
                bundle.putInt("hasHW", 1);
                bundle.putInt("width", width);
                bundle.putInt("height", height);

                return baseMap.GetZoomToBound(bundle);
            }
        }
        return 3.f;
    }

    public void addRecycleLayer(int layerId) {
        synchronized (this) {
            // Id 0 is never queued, and nothing is queued before initLayers.
            if (mLayerRecycleList != null && layerId != 0) {
                mLayerRecycleList.add(layerId);
            }
        }
    }

    @Override
    public void onRecycle() {
        // Each queued layer has its image resources released and is then removed from the map and
        // from the queue; an id of 0 is dropped and ends the pass, leaving any later ids for the
        // next call.
        if (mMapController != null && mMapController.getBaseMap() != null && mLayerRecycleList != null) {
            synchronized (this) {
                for (Iterator<Integer> it = mLayerRecycleList.iterator(); it.hasNext(); ) {
                    int id = it.next();
                    if (id == 0) {
                        it.remove();
                        break;
                    }
                    mMapController.getBaseMap().ReleaseImageRes(id);
                    mMapController.getBaseMap().removeLayer(id);
                    //删除列表里的数据
                    it.remove();
                }
            }
        }
    }

    /**
     * MapControllerHandler passes in the arg1 of each what-39 message whose arg1 is not 100.
     */
    public void onMapRenderModeChange(int state) {
        // 1 asks for one frame, and 0 switches to RENDERMODE_WHEN_DIRTY unless that mode is already
        // set. Other values are ignored.
        if (state == 1) {
            requestRender();
        } else if (state == 0 && getRenderMode() != RENDERMODE_WHEN_DIRTY) {
            setRenderMode(RENDERMODE_WHEN_DIRTY);
        }
    }

    @Override
    public void onRequestRender() {
        // Asks the GL thread for one frame, which matters once rendering is on demand.
        requestRender();
    }

    /**
     * 添加图层的接口
     */
    @Override
    public int addLayer(String layerId) {
        // This and the layer and overlay-item operations below pass straight through to
        // MapController.
        return mMapController.addLayer(layerId);
    }

    /**
     * 更新图层的接口
     */
    public void updateLayer(int layerId) {
        mMapController.updateLayer(layerId);
    }

    /**
     * 删除图层的接口
     */
    public int removeLayer(int layerId) {
        return mMapController.removeLayer(layerId);
    }

    /**
     * 清空图层的接口
     */
    @Override
    public void clearLayer(int layerId) {
        mMapController.clearLayer(layerId);
    }

    @Override
    public void addOneOverlayItem(Bundle item) {
        mMapController.addOneOverlayItem(item);

    }

    @Override
    public void updateOneOverlayItem(Bundle item) {
        mMapController.updateOneOverlayItem(item);

    }

    @Override
    public void removeOneOverlayItem(Bundle item) {
        mMapController.removeOneOverlayItem(item);
    }

}
