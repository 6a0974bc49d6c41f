package com.baidu.navisdk.adapter;

import com.baidu.navisdk.adapter.base.BaiduNaviSDKProxy;

/**
 * Static pass-through setters; values are forwarded to the SDK proxy without range checks, so
 * callers should use the constants below.
 */
public class BNaviSettingManager {
	
	/**
	 * "简易"模式：人性化调整简化指令，缩短信息量明显减少，适合于自车愿意接收更多电子眼注入提示
	 * 
	 * "老手"模式：降低信息量，降低冗余信息份量，提升效率，即电子眼总报次数显著降低，适合于熟悉路
	 * 况需要接受更少的电子眼注入的提示的用户 
	 * 
	 * "静音"模式
	 */
	public interface VoiceMode {
		/**
		 * Novice, Veteran and Quite are numbered 0 to 2 and are passed through unchanged as the
		 * voice mode value.
		 */
		int Novice = 0;
		int Veteran = 1;
		int Quite = 2;
	}
	
	/**
	 * 省电模式
	 */
	public interface PowerSaveMode {
		int AUTO_MODE 		= 0; 	//自动
		int ENABLE_MODE 	= 1; 	//开启
		int DISABLE_MODE 	= 2; 	//关闭
	}
	
	/**
	 * 路况条显示模式接口类
	 */
	public interface PreViewRoadCondition {
		int ROAD_CONDITION_BAR_SHOW_OFF = 0;
		int ROAD_CONDITION_BAR_SHOW_ON = 1;		
	}
	
	/**
	 * 昼夜模式
	 */
	public interface DayNightMode {
		/**
		 * The day/night values start at 1, not 0, unlike the other mode groups here.
		 */
		int DAY_NIGHT_MODE_AUTO 		= 1; 	//AUTO模式
		int DAY_NIGHT_MODE_DAY 		= 2; 	//强制日间模式
		int DAY_NIGHT_MODE_NIGHT 	= 3; 	//强制夜间模式
	}
	
	/**
	 * 实时路况接口类
	 * 
	 */
	public interface RealRoadCondition {
		int NAVI_ITS_OFF = 0;
		int NAVI_ITS_ON = 1;
	}
	
	
	/**
	 * 导航语音播报模式
	 * 
	 * @param mVoiceMode
	 * @see VoiceMode
	 */
	public static void setVoiceMode(int mVoiceMode){
		BaiduNaviSDKProxy.setVoiceMode(mVoiceMode);
	}

	/**
	 * 导航全览时设置路况条的显示
	 * 
	 * @param mRoadCondition
	 * @see PreViewRoadCondition
	 */
	public static void setShowTotalRoadConditionBar(int mRoadCondition) {
		BaiduNaviSDKProxy.setShowTotalRoadConditionBar(mRoadCondition);
	}
	
	
	/**
	 * 昼夜模式设置
	 *
	 * @deprecated 
	 * 
	 * @param mDayNightMode 昼夜模式
	 */
	@Deprecated
	public static void setDayNightMode(int mDayNightMode){
		BaiduNaviSDKProxy.setDayNightMode(mDayNightMode);
	}
	
	 
	/**
	 * @see PowerSaveMode
	 * @param mPowerSaveMode
	 * 
	 * @deprecated
	 */
	@Deprecated
	public static void setPowerSaveMode(int mPowerSaveMode) {
		BaiduNaviSDKProxy.setPowerSaveMode(mPowerSaveMode);
	}

	/**
	 * @see RealRoadCondition
	 * @param mRealRoadCondition
	 */
	public static void setRealRoadCondition(int mRealRoadCondition) {
		BaiduNaviSDKProxy.setRealRoadCondition(mRealRoadCondition);
	}

}
