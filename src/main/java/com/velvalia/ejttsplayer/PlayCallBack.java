package com.velvalia.ejttsplayer;

/**
 * Run by the player when a play ends.
 */
public interface PlayCallBack {
    /**
     * Called on the player thread after the status is back to IDLE.
     */
    void run();
}
