package com.baidu.lbsapi.panoramaview;

/**
 * 街景操作回调函数
 */
public interface PanoramaViewListener {
    /**
     * 开始加载街景地图
     */
    public void onLoadPanoramBegin();

    /**
     * 完成加载街景地图
     */
    public void onLoadPanoramaEnd();

    /**
     * 加载街景地图失败
     */
    public void onLoadPanoramaError();
    
    /**
     * 街景描述回调
     */
    public void onLoadPanoramaDesc();
}
