package com.baidu.pplatform.comapi.map.overlay;

/**
 * 自定义截屏接口
 */
public interface CaptureMapListener {


		
}
