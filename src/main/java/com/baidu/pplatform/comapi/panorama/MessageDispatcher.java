/*
 * Forwards engine messages whose what is 0xFF09 to every registered PanoramaListener, passing arg1
 * as the action and arg2 as the state.
 */
package com.baidu.pplatform.comapi.panorama;

import android.os.Message;

import java.util.ArrayList;

/**
 * 消息分发器
 * 
 * 将消息按类型来进行消息的分发，并转发给相应的listener。
 */
class MessageDispatcher {
    private ArrayList<PanoramaListener> listeners = new ArrayList<PanoramaListener>();

    /**
     * 消息分发
     * 
     * @param msg
     *            要分发的消息
     */
    public void dispatch(Message msg) {

        if (msg.what != 0xFF09) {
            return;
        }
        if (listeners == null || listeners.size() == 0) {
            return;
        }
        // Only the listed arg1 values reach listeners; any other action, like any other what
        // value, is dropped silently.
        switch (msg.arg1) {
            case 61:
            case 62:
            case 66:
            case 69:
            case 70:
            case 90:
            case 91:
            case 92:
            case 93:
            case 94:
                for (PanoramaListener listener : listeners)
                    listener.onPanoramaEvent(msg.arg1, msg.arg2);
                break;
            default:
                break;
        }
    }

    /**
     * Duplicates are kept, so a listener added twice is called twice for each event.
     */
    public void addListener(PanoramaListener listener) {
        listeners.add(listener);
    }
}
