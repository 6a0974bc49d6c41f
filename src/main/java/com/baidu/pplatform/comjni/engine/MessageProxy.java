package com.baidu.pplatform.comjni.engine;

import android.os.Handler;
import android.util.SparseArray;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the engine's messages to the Handlers registered for their message id, several for one id.
 */
public class MessageProxy {

    private static final SparseArray<List<Handler>> handlers = new SparseArray<List<Handler>>();

    public static synchronized void registerMessageHandler(int what, Handler handler) {
        List<Handler> list = handlers.get(what);
        if (list == null) {
            // Copy-on-write, so dispatchMessage can iterate outside the lock while handlers are
            // added or removed.
            list = new CopyOnWriteArrayList<Handler>();
            handlers.put(what, list);
        }
        // A null or repeated handler is skipped, though the list for the id is created anyway.
        if (handler != null && !list.contains(handler)) {
            list.add(handler);
        }
    }

    public static synchronized void unRegisterMessageHandler(int what, Handler handler) {
        List<Handler> list = handlers.get(what);
        if (list != null) {
            // An unknown id, or a handler not in the list, changes nothing.
            list.remove(handler);
        }
    }

    /** The engine posts each message through here, to every handler of its id. */
    public static void dispatchMessage(int what, int arg1, int arg2, Object obj) {
        List<Handler> list;
        // Only the lookup holds the lock; sending runs unlocked and each handler gets its own
        // Message.
        synchronized (MessageProxy.class) {
            list = handlers.get(what);
        }
        if (list != null) {
            for (Handler handler : list) {
                handler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
            }
        }
    }

    /**
     * Drops every id; handlers must register again.
     */
    public static synchronized void destory() {
        handlers.clear();
    }
}
