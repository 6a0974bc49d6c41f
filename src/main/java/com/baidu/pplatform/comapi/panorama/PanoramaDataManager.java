/*
 * Lazily creates one shared manager that owns a native data engine. Its 0xFF09 messages go through
 * a Handler registered with MessageProxy to a MessageDispatcher and on to panorama listeners. The
 * query methods pass their arguments straight to the data engine and return its string result.
 */
package com.baidu.pplatform.comapi.panorama;

import android.os.Handler;
import android.os.Message;

import com.baidu.pplatform.comjni.engine.MessageProxy;
import com.baidu.pplatform.comjni.map.dataengine.AppDataEngine;

public class PanoramaDataManager {
    // 底层接口类
    private AppDataEngine dataEngine = null;
    // 单例对象
    private static PanoramaDataManager instance = null;
    // 消息分发器
    private MessageDispatcher dispatcher = null;
    private Handler handler = null;

    public static PanoramaDataManager getInstance() {
        if (instance == null) {
            instance = new PanoramaDataManager();
            // When engine creation fails, instance is reset, so getInstance returns null and the
            // next call tries again.
            if (!instance.init()) {
                instance = null;
            }
        }
        return instance;
    }

    private PanoramaDataManager() {
    }

    boolean init() {
        // The guard makes repeated init calls return true without creating a second engine or
        // registering another handler.
        if (dataEngine == null) {
            dataEngine = new AppDataEngine();
            if (dataEngine.Create() == 0) {
                dataEngine = null;
                return false;
            }
            dispatcher = new MessageDispatcher();

            // Built without a Looper argument, the handler binds to the thread that first calls
            // getInstance, so that thread needs a Looper.
            handler = new Handler() {

                public void handleMessage(Message message) {
                    if (dispatcher != null) {
                        dispatcher.dispatch(message);
                        super.handleMessage(message);
                    }
                }
            };
            MessageProxy.registerMessageHandler(0xFF09, handler);
        }
        return true;
    }

    /**
     * 根据地图坐标获取街景
     *
     * @param x geo x
     * @param y geo y
     */
    public String getPanoramaByLocation(int x, int y) {
        return dataEngine.getPanoramaByLocation(x, y);
    }

    /**
     * 根据地图坐标获取街景
     */
    public String getPanoramaByLocation(double longitude, double latitude) {
        return dataEngine.getPanoramaByLocation(longitude, latitude);
    }

    /**
     * 根据pid获取街景
     */
    public String getPanoramaByPid(String pid) {
        return dataEngine.getPanoramaByPId(pid);
    }

    /**
     * 根据iid获取街景
     */
    public String getPanoramaByIid(String iid) {
        return dataEngine.getPanoramaByIId(iid);
    }

    /**
     * 获取室内街景推荐信息
     */
    public String getIndoorRecommendInfo(String indoorPid) {
        return dataEngine.getIndoorPanoramaRecommendInfo(indoorPid);
    }

    /**
     * Registers a listener for the engine's panorama events.
     */
    public void addPanoramaListener(PanoramaListener listener) {
        // dispatcher exists only after a successful init, which getInstance guarantees for any
        // instance it returns.
        dispatcher.addListener(listener);
    }
}
