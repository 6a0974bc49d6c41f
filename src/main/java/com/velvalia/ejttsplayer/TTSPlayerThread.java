/*
 * Carries out an asynchronous play on its own thread. It takes the synthesizer, player and audio
 * buffer that TTSPlayer prepared and runs synthesis and playback on two threads that share that
 * buffer. When synthesis ends and the buffer has been read out, it stops the player, joins its
 * thread and broadcasts completion if a Context was given.
 */
package com.velvalia.ejttsplayer;

import android.content.Context;
import android.content.Intent;

class TTSPlayerThread extends Thread {
	
	private final String TAG = "TTSPlayerThread";
	private static final String EVENT_TTS_COMPLETE_ACTION = "com.velvalia.action.OnTTSCompleteBroadcast";
	
    private TTSPlayer parent;
    private Context mContext;
    
    public TTSPlayerThread(){
    	
    }
    public TTSPlayerThread(TTSPlayer tp){
    	parent = tp;
    }
    
    public TTSPlayerThread(TTSPlayer tp, Context context){
    	parent = tp;
    	mContext = context;
    }
    
    @Override
	public void run(){
		
    	super.run();
		AndroidSynthesizer synthesizer = parent.getSynthesizer();
		AndroidPlayer player = parent.getPlayer();
		
		AudioBuffer mAudioBuffer = parent.getAudioBuffer();
		Thread synthThread = new Thread(synthesizer);
		Thread playThread = new Thread(player);
		// Marked active before the thread starts, so the player's loop runs from the start.
		player.setActive(true);
		
		synthThread.start();
		playThread.start();
		try {
			synthThread.join();
		} catch (InterruptedException e) {
		}
		// Waiting for the reader to drain the buffer keeps setActive(false) from cutting off audio
		// that has not been played yet.
		mAudioBuffer.waitForReadComplete();
		player.setActive(false);
		try {
			playThread.join();
		} catch (InterruptedException e) {
			
		}
		
		if (mContext != null) {
		    sendOnCompleteBroadcast();
		}
    
	}
	
	private void sendOnCompleteBroadcast() {
        Intent intent = new Intent(EVENT_TTS_COMPLETE_ACTION);
        mContext.sendBroadcast(intent);
    }
}
