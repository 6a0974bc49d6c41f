/*
 * Keeps one shared controller that passes panorama queries to PanoramaDataManager and returns the
 * engine's string result unchanged. getInstance builds the controller, whose constructor stores
 * the data manager in a static field, and each query method reads that field.
 */
package com.baidu.lbsapi.controller;

import com.baidu.pplatform.comapi.panorama.PanoramaDataManager;

public class PanoramaController {
	
	private static PanoramaController instance = null;
	
	/**
	 * Static, so it is set once for the process by the first constructor call and shared by all
	 * callers.
	 */
	private static PanoramaDataManager mMapDataEngine = null;
	
	private PanoramaController(){
		mMapDataEngine = PanoramaDataManager.getInstance();
	}
	
	public static PanoramaController getInstance(){
		// A new controller is built only while mMapDataEngine is null. The constructor sets it, so
		// after the first call the same instance is returned.
		if(mMapDataEngine == null){
			instance = new PanoramaController();
		}
		return instance;
	}
	
	/**
	 * Each query below passes its arguments straight to the data manager and returns the engine's
	 * string as is.
	 */
	@Deprecated
	public String getPanoramaDataWithJson(String strPanoID){
		return mMapDataEngine.getPanoramaByPid(strPanoID);
	}
	
	@Deprecated
	public String getPanoramaDataWithJson(int nX, int nY){
		return mMapDataEngine.getPanoramaByLocation(nX, nY);
	}
	
	@Deprecated
	public String getPanoramaDataWithJson(double nX, double nY){
		return mMapDataEngine.getPanoramaByLocation(nX, nY);
	}
	
	public String getPanoramaByIIdWithJson(String strIId) {
	    return mMapDataEngine.getPanoramaByIid(strIId);
	}
	
	public String getIndoorPanoramaRecommendInfo(String strPanoId) {
	    return mMapDataEngine.getIndoorRecommendInfo(strPanoId);
	}
	
}
