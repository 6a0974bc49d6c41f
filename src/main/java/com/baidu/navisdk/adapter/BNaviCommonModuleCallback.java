package com.baidu.navisdk.adapter;

import android.os.Bundle;

/**
 * Takes the engine's messages for a callback type outside the built-in ones.
 */
public interface BNaviCommonModuleCallback extends BNaviBaseCallback {
    /**
     * Called only for types outside 1 to 6; the controller discards the returned value.
     */
    Object onCommonMessageBack(int type, int what, int arg1, int arg2, Bundle dataBundle)
            throws BNaviCommonModuleController.SDKListenerMatchingException;
}
