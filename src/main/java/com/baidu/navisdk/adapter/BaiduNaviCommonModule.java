/*
 * Wraps one navigation guidance module so an Activity can drive it. initModule stores the module
 * type, activity, callback type and callback, and onCreate uses them to build the module's view
 * through BaiduNaviSDKProxy and register the callback with a controller. Each lifecycle,
 * configuration and back-key method then forwards to the proxy, keyed by the stored module type.
 * initModule must therefore run before onCreate and every other call.
 */
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.baidu.navisdk.adapter.base.BaiduNaviSDKProxy;

/**
 * 诱导模块对象
 */

public class BaiduNaviCommonModule {
	/**
	 * 设置诱导模块中的参数
	 * 
	 * @param methodType
	 *            参数命令
	 * @param dataBundle
	 *            参数值
	 */
	public void setModuleParams(int methodType, Bundle dataBundle) {
		// Until initModule runs, moduleType holds the int default 0, which equals RouteGuideType,
		// so early calls target that module type.
		BaiduNaviSDKProxy.setModuleParams(moduleType, methodType, dataBundle);
	}
	
	/**
	 * 初始化诱导模块
	 * 
	 * @param moduleType 模块类型
	 * @param activity 所在界面
	 * @param callbackType 回调类型
	 * @param callback 回调对象
	 */
	public void initModule(int moduleType, Activity activity, int callbackType, BNaviBaseCallback callback) {
		this.moduleType = moduleType;
		this.mActivity = activity;
		this.mBNaviBaseCallback = callback;
		this.callbackType = callbackType;
		// Clears any view from an earlier init so getView returns null until onCreate builds a new
		// one.
		mShowView = null;
	}

	/**
	 * 创建诱导视图并注册回调
	 */
	public void onCreate() {
		// Both calls read the fields set in initModule, so that call must come first.
		mShowView = BaiduNaviSDKProxy.onCreate(mActivity, moduleType);
		mBNaviCommonModuleController.registerCallbackInterface(callbackType, mBNaviBaseCallback);
	}

	/**
	 * 诱导界面onResume方法，需要在对应的界面onResume方法中执行该接口
	 */
	public void onResume() {
		BaiduNaviSDKProxy.onResume(moduleType);
	}
	
	/**
	 * 诱导界面onStart方法，需要在对应的界面onStart方法中执行该接口
	 */
	public void onStart() {
		BaiduNaviSDKProxy.onStart(moduleType);
	}

	/**
	 * 诱导界面onPause方法，需要在对应的界面onPause方法中执行该接口
	 */
	public void onPause() {
		BaiduNaviSDKProxy.onPause(moduleType);
	}
	
	/**
	 * 诱导界面onStop方法，需要在对应的界面onStop方法中执行该接口
	 */
	public void onStop() {
		BaiduNaviSDKProxy.onStop(moduleType);
	}
	
	/**
	 * @return 诱导视图，未创建时为null
	 */
	public View getView() {
		return mShowView;
	}

	/**
	 * 
	 * @param newConfig 
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		BaiduNaviSDKProxy.onConfigurationChanged(moduleType, newConfig);
	}
	
	/**
	 * 在当前诱导模块要销毁和返回的时候执行该接口，进行相关数据清理和资源释放
	 */
	public void onDestroy() {
		BaiduNaviSDKProxy.onDestroy(moduleType);
	}
	
	/**
     * 如果当前诱导模块处于最前端，按下返回键会出现2种逻辑，<br/>
     * 1、如果没有开启巡航模式，会出现弹框，弹框逻辑为是否继续网导导航。点击确定，会返回主页面。<br/>
     * 2、如果开启巡航模式，会直接返回主页面。
     *
     */
	public void onBackPressed() {
		BaiduNaviSDKProxy.onBackPressed(moduleType);
	}

	/**
	 * 获取诱导模块相关的信息
	 * 
	 * @param methodType
	 * @param dataBundle
	 */
	public Object getModuleInfo(int methodType, Bundle dataBundle) {
		return BaiduNaviSDKProxy.getModuleInfo(moduleType, methodType, dataBundle);
		
	}
	
	/**
	 * 如果当前诱导模块处于最前端，按下返回键会出现2种逻辑，<br/>
     * 1.如果没有开启巡航模式，会出现弹框，弹框逻辑为是否继续网导导航。点击确定，会返回主页面。<br/>
     * 2.如果开启巡航模式，会直接返回主页面。
     *
	 * @param showDialog 是否将dialog事件交由SDK自行处理
	 *      true:SDK将根据策略处理是否弹框，即根据上面描述的情况逻辑处理。<br/>
	 *      false:不管什么情况，都不弹框，也就是按返回键就直接结束了导航页面
	 */
	public void onBackPressed(boolean showDialog) {
		BaiduNaviSDKProxy.onBackPressed(moduleType, showDialog);
	}

	public interface BaiduNaviCommonViewConstans {
		/**
		 * The value 0 here matches the default of the moduleType field.
		 */
		int RouteGuideType = 0;
	}

	private Activity mActivity = null;
	
	private int moduleType;
	
	private int callbackType;
	
	private View mShowView = null; // 获取对应的view视图，若没有返回null
	
	private BNaviBaseCallback mBNaviBaseCallback = null;
	
	/**
	 * Static, so every instance of this class registers with and dispatches through this one
	 * controller.
	 */
	private static BNaviCommonModuleController mBNaviCommonModuleController = BNaviCommonModuleController
			.getInstance();
	/**
	 * Passes messages to the shared controller and returns its result;
	 * SDKListenerMatchingException from the controller propagates to the caller unchanged.
	 */
	public static Object onCommonMessageBack(int type, int what, int arg1,
			int arg2, Bundle dataBundle) throws BNaviCommonModuleController.SDKListenerMatchingException {
		return mBNaviCommonModuleController.onCommonMessageBack(type, what, arg1, arg2,
				dataBundle);

	}
}
