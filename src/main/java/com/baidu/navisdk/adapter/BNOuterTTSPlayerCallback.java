package com.baidu.navisdk.adapter;

/**
 * The app's own speech player, which the engine speaks through when one is given to init.
 */
public interface BNOuterTTSPlayerCallback extends BNaviBaseCallback {
    /**
     * Asked on message 1; the state is returned to the controller's caller.
     */
    int getTTSState();

    void initTTSPlayer();

    void pauseTTS();

    void phoneCalling();

    void phoneHangUp();

    /**
     * Called on message 6; bPreempt is that message's arg1.
     */
    int playTTSText(String speech, int bPreempt);

    void releaseTTSPlayer();

    void stopTTS();
}
