/*
 * Routes numbered callback messages from the navigation engine to listeners that the app registers
 * per message type. A single lazily created instance owns a map from type to handler, plus a
 * callback model that gives the expected handler class for the built-in types 1 to 6. A message
 * enters through onCommonMessageBack. The handler registered for its type is looked up, and its
 * class is checked against the model, or against BNaviCommonModuleCallback for any other type. It
 * is then cast and called according to the message's what code. Handlers must be registered before
 * messages of their type arrive, or those messages are dropped with a null result.
 */
package com.baidu.navisdk.adapter;

import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class BNaviCommonModuleController 
{
    
    private static BNaviCommonModuleController instance;
    
    private BNaviCommonModuleController(){
    	
    	// Field initializers such as the null assignments below run before this body, so these
    	// assignments are the values the fields keep.
    	callbackMap = new HashMap<Integer, BNaviBaseCallback>();
   	 	mBNaviBaseCallbackModel = new BNaviBaseCallbackModel();
   	 	mBNaviBaseCallbackModel.initModel();
    }
    
    private Map<Integer, BNaviBaseCallback> callbackMap = null;
    private BNaviBaseCallbackModel mBNaviBaseCallbackModel = null;

    /**
     * The instance is created on the first call and reused by every later call.
     */
    public static BNaviCommonModuleController getInstance() {

        if (instance == null) {
            instance = new BNaviCommonModuleController();
        }

        return instance;
    }

    public void registerCallbackInterface(int callbackType, BNaviBaseCallback mBNaviBaseCallback) {
    	// A null handler is ignored rather than stored, so dispatch never finds a null entry in
    	// the map.
    	if(mBNaviBaseCallback == null){
    		return;
    	}
    	// A second registration for the same type replaces the earlier handler.
    	callbackMap.put(callbackType, mBNaviBaseCallback);
    }
    
    @Deprecated
    public void unregisterCallbackInterface(int callbackType, BNaviBaseCallback mBNaviBaseCallback) {
    	// The handler argument is not used; whatever is registered for the type is removed.
    	if(callbackMap.containsKey(callbackType)){
    		callbackMap.remove(callbackType);
    	}
    }
    
    public void unregisterCallbackInterface(int callbackType) {
    	if(callbackMap.containsKey(callbackType)){
    		callbackMap.remove(callbackType);
    	}
    }

    /**
     * Returns null when no handler is registered for the type. Of the built-in types, only type 1
     * (the TTS player) can yield a non-null result. Types 1 to 6 must match the model's class for
     * the type. Any other type needs a handler that is itself a BNaviCommonModuleCallback, and
     * this code drops that handler's return value, so such types also return null.
     */
    protected BNaviCommonModuleCallback mBNaviCommonModuleCallback = new BNaviCommonModuleCallback()
    {

    	public Object onCommonMessageBack(int type, int what, int arg1, int arg2, Bundle mDataBundle) 
    		throws SDKListenerMatchingException{
    		
    		Object objRet = null;
    		BNaviBaseCallback mCallbackHandler = callbackMap.get(type);
    		if(mCallbackHandler == null){
    			return null;
    		}

    		switch (type) {
    			// built-in types: the handler must match the class registered for the type in the callback model
    			case 1:
    			case 2:
    			case 3:
    			case 4:
    			case 5:
    			case 6:
    				
    				// isAssignableFrom passes when the handler's runtime class is the class
    				// registered for the type or a subtype of it. For example, a
    				// TTSPlayStateListener registered under type 1 fails this check and raises
    				// SDKListenerMatchingException.
    				if(!mBNaviBaseCallbackModel.getCallbackClassByType(type)
        					.isAssignableFrom(mCallbackHandler.getClass()))
    		    	{
    		    		
    		    		if(mBNaviBaseCallbackModel.getCallbackClassByType(type) == null){
    		    			Log.e("BNaviCommonModuleController", "Command mapping definition in BNaviBaseCallbackConstants is error:" + type);
    		    			return null;
    		    		} else {
    		    			throw new SDKListenerMatchingException(
    		    					"the callback type request"
    		    							+ mCallbackHandler.getClass().getName()
    		    							+ " is instanceof "
    		    							+ BNOuterTTSPlayerCallback.class.getName());	
    		    		}
    		    	}
    				
    				switch (type) {
    					case 1:
    						objRet = ttsPlayerCallback(mCallbackHandler, what, arg1, arg2, mDataBundle);
    						break;
    					case 2:
    						innerTTSPlayerCallback(mCallbackHandler, what, arg1, arg2, mDataBundle);
    						break;
    					case 3:
    						naviInitCallback(mCallbackHandler, what, arg1, arg2, mDataBundle);
    						break;
    					case 4:
    						routePlanCallback(mCallbackHandler, what, arg1, arg2, mDataBundle);
    						break;
    					case 5:
    						navigationCallback(mCallbackHandler, what, arg1, arg2, mDataBundle);
    						break;
    					case 6:
    						routeGuideMsgCallback(mCallbackHandler, what, arg1, arg2, mDataBundle);
    						break;
    				}
    				break;
    			default:
    				// Types 7 and up, and negative types, take this branch.
    				if(BNaviCommonModuleCallback.class
        					.isAssignableFrom(mCallbackHandler.getClass()))
    		    	{
    					BNaviCommonModuleCallback mModuleCallback = (BNaviCommonModuleCallback) mCallbackHandler;
    					mModuleCallback.onCommonMessageBack(type, what, arg1, arg2, mDataBundle);
    		    	} 
    				else 
    				{
    		    		throw new SDKListenerMatchingException(
    		    				"the callback type request"
    		    						+ mCallbackHandler.getClass().getName()
    		    						+ " is instanceof "
    		    						+ BNaviCommonModuleCallback.class.getName());	
    		    	}
    				
    				break;
    		}

    		return objRet;
    		
    	};
    	
    };

    /**
     * This is an inner class with a package-private constructor, so only code in this package
     * builds it, tied to a controller instance.
     */
    public class SDKListenerMatchingException extends Exception
    {
        SDKListenerMatchingException(String msg)
        {
            super(msg);
        }
    }
    
	/**
	 * This is the public entry point; it hands all its arguments unchanged to the dispatching
	 * callback above.
	 */
	public Object onCommonMessageBack(int type, int what, int arg1, int arg2,
			Bundle mDataBundle) throws SDKListenerMatchingException {
		return mBNaviCommonModuleCallback.onCommonMessageBack(type, what, arg1, arg2, mDataBundle);
	}
	
	/**
	 * Set on every type-1 dispatch, so this holds the handler that received the latest TTS
	 * message.
	 */
	public BNOuterTTSPlayerCallback mBNOuterTTSPlayerCallback;
	
	private void routeGuideMsgCallback(BNaviBaseCallback mCallbackHandler, int what, int arg1,
			int arg2, Bundle mDataBundle){
		
		BaiduNaviManager.NavEventListener msgListener = (BaiduNaviManager.NavEventListener) mCallbackHandler;
		
		if(msgListener != null){
			msgListener.onCommonEventCall(what, arg1, arg2, mDataBundle);
		}
	}
	
	private Object ttsPlayerCallback(BNaviBaseCallback mCallbackHandler, int what, int arg1,
			int arg2, Bundle mDataBundle){
		
		Object objRet = null;
		
		// The dispatch check has already confirmed that the handler is a BNOuterTTSPlayerCallback,
		// so this cast does not fail.
		mBNOuterTTSPlayerCallback = (BNOuterTTSPlayerCallback) mCallbackHandler;
    	
    	if(mBNOuterTTSPlayerCallback == null){
    		return null;
    	}
    	
    	switch (what) {
	    	case 1:
	    		objRet = mBNOuterTTSPlayerCallback.getTTSState();
	    	break;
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
	    		// what 6 expects a non-null bundle whose "tts.speech" entry holds the text; arg1
	    		// is passed as playTTSText's second argument, and its result is returned.
	    		String speech = mDataBundle.getString("tts.speech");
	    		objRet = mBNOuterTTSPlayerCallback.playTTSText(speech, arg1);
	    	break;
	    	case 7:
	    		mBNOuterTTSPlayerCallback.releaseTTSPlayer();
	    	break;
	    	// what 8 and what 7 both release the player.
	    	case 8:
	    		mBNOuterTTSPlayerCallback.releaseTTSPlayer();
	    	break;
	    	case 9:
	    		mBNOuterTTSPlayerCallback.stopTTS();
	    	break;
    	}
    	
    	return objRet;
	}
	
	private void innerTTSPlayerCallback(BNaviBaseCallback mCallbackHandler, int what, int arg1,
			int arg2, Bundle mDataBundle){
		
		BaiduNaviManager.TTSPlayStateListener mTTSPlayStateListener = (BaiduNaviManager.TTSPlayStateListener) mCallbackHandler;
    	// Only start and end messages are acted on; any other what code is ignored.
    	switch (what) {
	    	case BaiduNaviManager.TTSPlayMsgType.PLAY_START_MSG:
	    		mTTSPlayStateListener.playStart();
	    	break;
	    	case BaiduNaviManager.TTSPlayMsgType.PLAY_END_MSG:
	    		mTTSPlayStateListener.playEnd();
	    	break;
    	}
	}

	private void naviInitCallback(BNaviBaseCallback mCallbackHandler, int what, int arg1,
			int arg2, Bundle mDataBundle){
		
		BaiduNaviManager.NaviInitListener mNaviInitListener = (BaiduNaviManager.NaviInitListener) mCallbackHandler;
		switch (what) {
    	case 1:
    		mNaviInitListener.initFailed();
    	break;
    	case 2:
    		mNaviInitListener.initStart();
    	break;
    	case 3:
    		// The listener is told first, then the BaiduNaviManager singleton is marked
    		// initialised.
    		mNaviInitListener.initSuccess();
    		BaiduNaviManager.getInstance().initSuccess();
    	break;
    	case 4:
        	String msg = null;
        	// For what 4, arg1 carries the auth result code and the bundle's "auth.msg" carries
        	// the text.
        	msg = mDataBundle.getString("auth.msg");
        	mNaviInitListener.onAuthResult(arg1, msg);
    	break;
    	}
	}
	
	private void routePlanCallback(BNaviBaseCallback mCallbackHandler, int what, int arg1,
			int arg2, Bundle mDataBundle) throws SDKListenerMatchingException{
		
		BaiduNaviManager.RoutePlanListener routePlanListener = (BaiduNaviManager.RoutePlanListener) mCallbackHandler;
		// Codes other than 1 and 2 do nothing.
		switch (what) {
    	case 1:
    		routePlanListener.onJumpToNavigator();
    	break;
    	case 2:
    		routePlanListener.onRoutePlanFailed();
    	break;
    	}
	}
	
	private void navigationCallback(BNaviBaseCallback mCallbackHandler, int what, int arg1,
			int arg2, Bundle mDataBundle) throws SDKListenerMatchingException{
		
		BNRouteGuideManager.OnNavigationListener navigationListener = (BNRouteGuideManager.OnNavigationListener) mCallbackHandler;
    	switch (what) {
	    	case 1:
	    		// Without an "action.type" entry the message is dropped; "navigation.obj" is
	    		// optional, and null is passed when it is absent.
	    		if(!mDataBundle.containsKey("action.type")){
	    			return;
	    		}
	    		int actionType = mDataBundle.getInt("action.type");
	    		Object obj = null;
	    		if (mDataBundle.containsKey("navigation.obj")) {
					obj = mDataBundle.get("navigation.obj");
			    }
	    		navigationListener.notifyOtherAction(actionType, arg1, arg2, obj);
	    	break;
	    	case 2:
	    		navigationListener.onNaviGuideEnd();
	    	break;
    	}
	}
}
