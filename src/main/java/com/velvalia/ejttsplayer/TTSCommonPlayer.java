package com.velvalia.ejttsplayer;

import java.util.Arrays;

/**
 * processing playing module, created for calling particular playing module when running this thread
 *
 */
public abstract class TTSCommonPlayer implements Runnable{
	
	final String TAG = "TTSCommonPlayer";
	public int READ_SIZE = 1024;
	protected boolean active;
	protected AudioBuffer mAudioBuffer;
	protected byte[] mReadBufferData;
	protected TTSPlayer ttsplayer;
	
	protected PlayCallBack mPlayCallBack;
	
	/**
	 * This constructor leaves mReadBufferData and ttsplayer null, and run() needs both.
	 */
	public TTSCommonPlayer(AudioBuffer ab){
		mAudioBuffer = ab;
		active = true;
	}
	
	public TTSCommonPlayer(AudioBuffer ab, TTSPlayer tts)
	{
		mAudioBuffer = ab;
		active = true;
		this.ttsplayer = tts;
		mReadBufferData = new byte[READ_SIZE];
	}
	
	public synchronized boolean getActive () {
		return active;
	}
	
	public synchronized int setActive (boolean b) {
		active = b;
		return 0;
	}
	
	public int setPlayCallBack(PlayCallBack cb){
		mPlayCallBack = cb;
		return 0;
	}
	
	public int init(){
		int error = 0;
		return error;
	}
	
	abstract protected int play();
	
	abstract protected int pause();
	
	abstract protected int write(byte[] data, int offset, int size);
	
	abstract protected int stop();
	/**
	 * process the voice data and call particular playing module by calling method of this class
	 */
	public void run() {
		boolean hasPause = false;
		// A read of AB_NOT_OPEN ends the loop, AB_BUSY or AB_EMPTY means try again, and any other
		// value is the number of bytes to write.
		ttsplayer.getSynthesizer().setStatus(ttsplayer.TTS_PLAYER_PLAYING,0);
		play();
		
		while(getActive()) {
			hasPause = false;
			//if the player is under pause status and active is still true
			while(ttsplayer.getSynthesizer().getStatus() == ttsplayer.TTS_PLAYER_PAUSE) {
				pause();
				if(getActive()) {
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					hasPause = true;
				}
				else
					break;
			}
			//if the process has ever paused
			if(hasPause)
				play();
			
			//gradually get the data in the buffer
            Arrays.fill(mReadBufferData, 0, mReadBufferData.length, (byte)0);
			if(ttsplayer.getSynthesizer().getStatus() != ttsplayer.TTS_PLAYER_STOPPING) {
				int readState = mAudioBuffer.read(mReadBufferData, mReadBufferData.length);
				if(readState == AudioBuffer.AB_NOT_OPEN) {
					break;
				} else if (readState == AudioBuffer.AB_BUSY || readState == AudioBuffer.AB_EMPTY) {
					continue;
				} else {
					write(mReadBufferData, 0 ,readState);
				}
			} else {
				//stop the process immediately
				mAudioBuffer.setComplete();
		    	int readLen = 0;
		        while(true) {  
		        	readLen = mAudioBuffer.read(mReadBufferData, mReadBufferData.length);
		        	if(readLen == AudioBuffer.AB_EMPTY || readLen == AudioBuffer.AB_NOT_OPEN)	// There is no data any more, or the buffer is closed
		        		break;
		        	try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
		        }
				setActive(false);
				break;
			} // end of if(status != stopping)
        } // end of while(active)
		
		//when stopping process, write 0 data to audiotrack to finish the process immediately
		Arrays.fill(mReadBufferData, 0, mReadBufferData.length, (byte)0);
		// Four buffers of silence, 4096 bytes in total, flush the audio already queued before
		// stop(); this is skipped if the last pass came out of a pause.
		if(hasPause == false) {
			for(int i = 0; i < 4; i++)
				write(mReadBufferData, 0, mReadBufferData.length);
		}
		stop();
		// The status goes back to IDLE before the completion callback runs, so the callback can
		// start a new play().
		ttsplayer.getSynthesizer().setStatus(ttsplayer.TTS_PLAYER_IDLE,0);
		if(mPlayCallBack != null){
			mPlayCallBack.run();
		}
	}
}
