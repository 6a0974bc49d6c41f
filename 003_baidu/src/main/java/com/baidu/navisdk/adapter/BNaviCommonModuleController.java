package com.baidu.navisdk.adapter;

import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide registry that routes native-side messages to the callback registered for each
 * callback type; at most one callback is kept per type.
 */
public class BNaviCommonModuleController {
	private static BNaviCommonModuleController instance;
	
	private BNaviCommonModuleController(){
		callbackMap = new HashMap<Integer, BNaviBaseCallback>();		
		mBNaviBaseCallbackModel = new BNaviBaseCallbackModel();
		mBNaviBaseCallbackModel.initModel();
	}

	/**
	 * Lazy creation with no locking, so two threads calling this first at the same time could each
	 * build an instance.
	 */
	public static BNaviCommonModuleController getInstance() {
		if (instance == null) {
			instance = new BNaviCommonModuleController();
		}
		return instance;
	}	
	
	private Map<Integer, BNaviBaseCallback> callbackMap = null;  

	private BNaviBaseCallbackModel mBNaviBaseCallbackModel = null;
	
	public void registerCallbackInterface(int callbackType,BNaviBaseCallback mBNaviBaseCallback){
		if(mBNaviBaseCallback==null){
			return;
		}
		// A later registration for the same type replaces the earlier callback; a null callback is
		// ignored and leaves any existing one in place.
		callbackMap.put(callbackType,mBNaviBaseCallback);
	}
	
	/**
	 * @deprecated use {@link #unregisterCallbackInterface(int)} instead
	 */
	@Deprecated
	public void unregisterCallbackInterface(int callbackType,BNaviBaseCallback mBNaviBaseCallback){
		// The callback argument is not compared, so this removes whatever is registered for the
		// type, even a different object.
		if(callbackMap.containsKey(callbackType)){
			callbackMap.remove(callbackType);
		}		
	}
	/**
	 * 取消注册，释放对应类型的回调对象
	 * 
	 * @param callbackType
	 */
	public void unregisterCallbackInterface(int callbackType){
		if(callbackMap.containsKey(callbackType)){
			callbackMap.remove(callbackType);
		}
	}
	
	
	public class SDKListenerMatchingException extends Exception {
		SDKListenerMatchingException(String message) {
			super(message);
		}

	}

	/**
	 * Types 1 to 5 must be registered with the class the model maps to that type; any other type
	 * must be registered with a BNaviCommonModuleCallback and is forwarded unchanged.
	 */
	protected BNaviCommonModuleCallback mBNaviCommonModuleCallback = new BNaviCommonModuleCallback() {

		@Override
		public Object onCommonMessageBack(int callbackType, int what, int arg1,
				int arg2, Bundle mDataBundle) throws SDKListenerMatchingException {
			Object objRet=null;
			BNaviBaseCallback mCallbackHandler = callbackMap.get(callbackType);
			
			// An unregistered type is not an error: the message is dropped and the caller gets
			// null.
			if(mCallbackHandler==null){
				return null;
			}
			
			switch (callbackType) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				// Checked before the casts in the helper methods, so a mismatched callback raises
				// SDKListenerMatchingException instead of a ClassCastException.
				if(mBNaviBaseCallbackModel.getCallbackClassByType(callbackType).isAssignableFrom(
						mCallbackHandler.getClass())){
					switch (callbackType) {
					case 1:
						objRet = ttsPlayerCallback(mCallbackHandler, what, arg1, arg2, mDataBundle);
						break;
					case 2:
						// Only TTS callback type 1 produces a return value; types 2 to 5 always
						// leave the result null.
						innerTTSPlayerCallback(mCallbackHandler, what, arg1, arg2, mDataBundle);
						break;
					case 3:
						NaviInitCallback(mCallbackHandler, what, arg1, arg2, mDataBundle);
						break;
					case 4:
						RoutePlanCallback(mCallbackHandler, what, arg1, arg2, mDataBundle);
						break;						
					case 5:
						NavigationCallback(mCallbackHandler, what, arg1, arg2, mDataBundle);
						break;					
					default:
						break;
					}
				}else{
					
					// A null mapping for the type is logged and returns null instead of throwing.
					if (mBNaviBaseCallbackModel.getCallbackClassByType(callbackType) == null) {
						Log.e("BNaviCommonModuleController",
								"Command mapping definition in BNaviBaseCallbackConstants is error:"
										+ callbackType);
						return null;
					}
					// The message names the TTS player class for every type from 1 to 5, not the
					// class that was actually expected.
					throw new SDKListenerMatchingException("the callback type request"
									+ mCallbackHandler.getClass().getName()
									+ " is instanceof "
									+ BNOuterTTSPlayerCallback.class.getName());
				}
				break;
			default:
				// For types outside 1 to 5 the forwarded call's return value is discarded, so the
				// caller always gets null.
				if(BNaviCommonModuleCallback.class.isAssignableFrom(
						mCallbackHandler.getClass())){
					((BNaviCommonModuleCallback)mCallbackHandler).onCommonMessageBack(callbackType, 
								what, arg1, arg2, mDataBundle);
				}else{
					throw new SDKListenerMatchingException("the callback type request"
									+ mCallbackHandler.getClass().getName()
									+ " is instanceof "
									+ BNaviCommonModuleCallback.class.getName());
				}
				break;
			}			
			
			return objRet;
		}

	};

	private Object ttsPlayerCallback(BNaviBaseCallback mCallbackHandler,
			int what, int arg1, int arg2, Bundle mDataBundle) {
		Object objRet = null;
		BNOuterTTSPlayerCallback mBNOuterTTSPlayerCallback = ((BNOuterTTSPlayerCallback)mCallbackHandler);
		switch(what){
		case 1:
			// State query: the value is returned straight to the native caller.
			return mBNOuterTTSPlayerCallback.getTTSState();
		case 2:
			mBNOuterTTSPlayerCallback.initTTSPlayer();
			break;
		case 3:
			mBNOuterTTSPlayerCallback.pauseTTS();
			break;
		case 4:
			mBNOuterTTSPlayerCallback.phoneCalling();
			break;
		case 5:
			mBNOuterTTSPlayerCallback.phoneHangUp();
			break;
		case 6:
			// Reads the text from the "tts.speech" key; arg1 is passed through with it and the
			// play result is returned. A null bundle would throw here.
			String speech = mDataBundle.getString("tts.speech");
			objRet = mBNOuterTTSPlayerCallback.playTTSText(speech,arg1);
			break;
		// Codes 7 and 8 both release the player.
		case 7:
			mBNOuterTTSPlayerCallback.releaseTTSPlayer();
			break;
		case 8:
			mBNOuterTTSPlayerCallback.releaseTTSPlayer();
			break;
		case 9:
			mBNOuterTTSPlayerCallback.stopTTS();
			break;
		default:
			break;
		}
		return objRet;
	}
	
	private void innerTTSPlayerCallback(
			BNaviBaseCallback mCallbackHandler, int what, int arg1, int arg2,
			Bundle mDataBundle) {
		BaiduNaviManager.TTSPlayStateListener mTTSPlayStateListener = ((BaiduNaviManager.TTSPlayStateListener)mCallbackHandler);
		switch(what){
		case 2:
			mTTSPlayStateListener.playEnd();
			break;
		case 1:
			mTTSPlayStateListener.playStart();
			break;
		default:
			break;
		}
		
	}	
	
	private void NaviInitCallback( BNaviBaseCallback mCallbackHandler, int what, int arg1,
			int arg2, Bundle mDataBundle) {
		BaiduNaviManager.NaviInitListener mNaviInitListener = ((BaiduNaviManager.NaviInitListener)mCallbackHandler);
		switch(what){
		case 1:
			mNaviInitListener.initFailed();
			break;
		case 2:
			mNaviInitListener.initStart();
			break;
		case 3:
			mNaviInitListener.initSuccess();
			break;
		case 4:			
			// The auth code comes in arg1 and the message in the "auth.msg" key; the bundle must
			// not be null.
			String msg = mDataBundle.getString("auth.msg");
			mNaviInitListener.onAuthResult(arg1, msg);
			break;
		default:
			break;
		}
		
	}

	private void RoutePlanCallback( BNaviBaseCallback mCallbackHandler, int what, int arg1,
			int arg2, Bundle mDataBundle) throws SDKListenerMatchingException {
		BaiduNaviManager.RoutePlanListener mNaviInitListener = ((BaiduNaviManager.RoutePlanListener)mCallbackHandler);
		switch(what){
		case 1:
			mNaviInitListener.onJumpToNavigator();
			break;
		case 2:
			mNaviInitListener.onRoutePlanFailed();
			break;
		default:
			break;
		}
		
	}
	
	private void NavigationCallback(
			BNaviBaseCallback mCallbackHandler, int what, int arg1, int arg2,
			Bundle mDataBundle)  throws SDKListenerMatchingException {
		BNRouteGuideManager.OnNavigationListener mNNavigationListener = ((BNRouteGuideManager.OnNavigationListener)mCallbackHandler);		
		switch(what){
		case 1:
			// An action message without "action.type" is dropped; "navigation.obj" is optional and
			// passed on as null when absent.
			if(!mDataBundle.containsKey("action.type")){
				return ;
			}
			Object obj = null;
			int actionType = mDataBundle.getInt("action.type");
			if(mDataBundle.containsKey("navigation.obj")){
				obj = mDataBundle.get("navigation.obj");
			}
			
			mNNavigationListener.notifyOtherAction(actionType, arg1, arg2, obj);
			break;
		case 2:
			mNNavigationListener.onNaviGuideEnd();
			break;
		default:
			break;
		}
		
	}	
	
	/**
	 * Entry point for incoming messages; it delegates to the shared dispatcher above.
	 */
	public  Object onCommonMessageBack(int type, int what, int arg1,
			int arg2, Bundle mDataBundle) throws SDKListenerMatchingException{
		return mBNaviCommonModuleCallback.onCommonMessageBack(type, what,
					arg1, arg2, mDataBundle);
	}
	

}
