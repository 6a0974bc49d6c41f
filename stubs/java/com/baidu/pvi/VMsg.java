/*
 * Stand-in for the native panorama engine's message system (com.baidu.pvi). While it runs, the
 * engine's messages are posted through MessageProxy; after destroy they are dropped.
 */
package com.baidu.pvi;

public class VMsg {

    private static volatile boolean running;

    public static void init() {
        running = true;
    }

    public static void destroy() {
        running = false;
    }

    public static boolean isRunning() {
        return running;
    }
}
