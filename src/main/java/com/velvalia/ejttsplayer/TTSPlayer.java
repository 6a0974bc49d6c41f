package com.velvalia.ejttsplayer;

import android.content.Context;
import android.content.Intent;
import android.media.AudioTrack;
import android.util.Log;

import com.velvalia.ejtts.ITTSProgressProc;
import com.velvalia.ejtts.LongInt;
import com.velvalia.ejtts.TTSEngine;

public class TTSPlayer {
	private final String TAG = "TTSPlayer";
	
	private static final String EVENT_TTS_COMPLETE_ACTION = "com.velvalia.action.OnTTSCompleteBroadcast";
	/**
	 * the return value of this class
	 */
	public static final int  TTS_PLAYER_ERR_ALREADYINIT = 50;
	public static final int  TTS_PLAYER_ERR_MEMORY = 51;
	public static final int  TTS_PLAYER_ERR_DONOTHING = 52;
	public static final int  TTS_PLAYER_ERR_PLAYING = 53;
	public static final int  TTS_PLAYER_ERR_AUDIO_DEVICE = 54;
	/**
	 * the playing mode used by TTSPlayer class
	 */
	public static final int  TTS_PLAYER_PLAY_ASYNC   = 0;
	public static final int  TTS_PLAYER_PLAY_SYNC   = 1;
	/**
	 * the stopping mode used by TTSPlayer class for stop function
	 */
	public final int TTS_PLAYER_STOP_ASYNC = 0;
	public static final int TTS_PLAYER_STOP_BLOCK = 1;
	/**
	 * the synthesizing status identification
	 */
	public final int TTS_PLAYER_NOT_INIT = 0;
	public final int TTS_PLAYER_IDLE = 1;
	public final int TTS_PLAYER_SYNTHESIZING = 2;
	public final int TTS_PLAYER_PLAYING = 3;
	public final int TTS_PLAYER_PAUSE = 4;
	public final int TTS_PLAYER_STOPPING = 5;
	
	private LongInt handle;
	AudioBuffer mAudioBuffer = null;
	AndroidSynthesizer synthesizer = null;
	AndroidPlayer player = null;
	
	private int mPlayMode;
	private Context mContext;

	public TTSPlayer() {
		
	}
	
	public TTSPlayer(Context context) {
		mContext = context;
	}
	
	/**
	 *  Get Synthesize Object
	 * @return Synthesize Object
	 */
	public AndroidSynthesizer getSynthesizer()
	{
		return this.synthesizer;
	}

    public AndroidPlayer getPlayer()
	{
		return this.player;
	}
	/**
	 *  Get Handle
	 * @return Handle
	 */
	public LongInt getHandle()
	{
		return this.handle;
	}
    
	public AudioBuffer getAudioBuffer(){
		return this.mAudioBuffer;
	}
	/**
	 * initialize the TTS core SDK
	 * @param cnLib    	Path of CN library file
	 * @param enLib  	Path of EN library file 
	 * @param dmLib  	Path of Domain library file
	 * @param handle  	Handle of TTS object
	 * @return          Return error code, zero means successfully
	 */
	public int init(String cnLib, String enLib, String dmLib, LongInt handle) {
		// init() resets the volume to its maximum each time it runs.
		currentVolume = MAX_VOLUME;

		synthesizer = new AndroidSynthesizer();
		int error = synthesizer.init(cnLib, enLib, dmLib, handle);
		if(error != 0)
			return error;
		this.handle = handle;
		return error;
	}
	/**
     * Set process callback function.
     * 
     * @param callback Pointer to call back function, pass NULL if not use this callback function.
     * @param handle  Handle of TTS object
     * @return         Return error code, zero means successfully.
     */
	public int setProgressCB(ITTSProgressProc callBack, long handle) 
	{
    	int error = 0;
    	
    	if(synthesizer == null) {
			return TTSEngine.jtTTS_ERR_NOT_INIT;
		}
    	
		synthesizer.setProgress(callBack, handle);
		
    	return error;
    }
	/**
	 * Uninitialize TTS core SDK
	 * @param handle      The handle of TTS object. return error code zero means success.
	 * @return 			  Return error code, it's not that useful actually
	 */
	public int end(long handle) {
		if(synthesizer == null) {
			return TTSEngine.jtTTS_ERR_NOT_INIT;
		}
		
		// end() is refused while playing; stop() has to be called first.
		if (synthesizer.getStatus()== TTS_PLAYER_PLAYING) {
			// using player.stop() , please! 
			return TTS_PLAYER_ERR_PLAYING;
		}
		int error = synthesizer.end(handle);
		
		synthesizer = null;
		player = null;
		this.handle = null;
		return error;
	}
	
	/** Volume range of the player: MIN_VOLUME is mute, MAX_VOLUME is the AudioTrack maximum */
	private static final float MIN_VOLUME = 0.00001f;
	private static final float MAX_VOLUME = AudioTrack.getMaxVolume();
	private float currentVolume = MAX_VOLUME;
	/**
	 * synthesize the text and play sound
	 * @param speech    Text
	 * @param pcb 		the callback function when play complete
	 * @param handle  	the handle of TTS object
	 * @return          Return error code, zero means successfully
	 */
	public int play(String speech, PlayCallBack pcb, long handle) {
		Log.d(TAG, "speech = " + speech);
		//if the there is a pause 
		LongInt status = new LongInt();
		this.getStatus(status, handle);
		// A play() call made while paused resumes the old speech and ignores the new text.
		if(status.nValue==TTS_PLAYER_PAUSE){
			this.resume(handle);
		}else if(status.nValue==TTS_PLAYER_PLAYING){
			return TTS_PLAYER_ERR_PLAYING;
		}else if(status.nValue==TTS_PLAYER_STOPPING){
	    	return TTS_PLAYER_ERR_PLAYING;
		}else{
			// Each new play gets a fresh 16384-byte buffer that the synthesizer and the player
			// share.
			mAudioBuffer = new AudioBuffer();
			mAudioBuffer.create(16384);
			mAudioBuffer.open();
	    	
	    	// Without a synthesizer the buffer is freed and 0 is returned, so the caller cannot
	    	// tell that nothing played.
	    	if(synthesizer == null)
	    	{
	    		mAudioBuffer.close();
				mAudioBuffer.destroy();
				mAudioBuffer = null;
	    		return 0;
	    	}
			synthesizer.setAudioBuffer(mAudioBuffer);
			synthesizer.setTextCB(new TextInputCB());
			player = new AndroidPlayer(mAudioBuffer, this);
			
			// A device that cannot play the engine's format ends the play with its error.
			int error = player.init();
			if (error != 0) {
				mAudioBuffer.close();
				mAudioBuffer.destroy();
				mAudioBuffer = null;
				return error;
			}
			player.setVolume(currentVolume);
			
			player.setPlayCallBack(pcb);


            if (mPlayMode == TTS_PLAYER_PLAY_SYNC) {

                synthesizer.setText(speech);

                Thread synthThread = new Thread(synthesizer);
                // The status is set to PLAYING before the threads start, so a second play() in the
                // meantime gets TTS_PLAYER_ERR_PLAYING.
                synthesizer.setStatus(TTS_PLAYER_PLAYING, handle);
                Thread playThread = new Thread(player);
                player.setActive(true);

                synthThread.start();
                playThread.start();

                try {
                    synthThread.join();
                } catch (InterruptedException e) {
                }
                // The synthesizer thread finishing only means all data is written; wait for the
                // player to read it all before clearing active, or the tail of the speech is lost.
                mAudioBuffer.waitForReadComplete();

                player.setActive(false);
                try {
                    playThread.join();
                } catch (InterruptedException e) {

                }

                player.stop();
                mAudioBuffer.close();
                if (mContext != null) {
                    sendOnCompleteBroadcast();
                }
            } else if (mPlayMode == TTS_PLAYER_PLAY_ASYNC) {
                synthesizer.setText(speech);
                // Async mode runs the same synthesize-and-play sequence on TTSPlayerThread, and
                // play() returns right away.
                TTSPlayerThread tts = new TTSPlayerThread(this, mContext);
                synthesizer.setStatus(TTS_PLAYER_PLAYING, handle);
                tts.start();
            }
		}
		return 0;
	}
	/**
	 * synthesize the text to file
	 * @param speech   Text
	 * @param file     the download path of voice data file
	 * @param handle   the handle of TTS object
	 * @return         Return error code, zero means successfully
	 */
	public int playToFile(String speech, String file, long handle) {
		int error = 0;
		if(speech == null) {
			return TTSEngine.jtTTS_ERR_INPUT_PARAM;
		}

		if(synthesizer == null)
    	{
    		return 0;
    	}
		error = synthesizer.playToFile(speech, file, handle);

		return error;
	}
	/**
	 * stop playing the voice data
	 * @param stopMode  the stopping mode include async mode, blocked mode
	 * @param handle    the handle of TTS object
	 * @return          Return error code, zero means successfully
	 */
	public int stop(int stopMode, long handle) {
		int error = 0;
		if(synthesizer == null)
    	{
    		return 0;
    	}
		error = synthesizer.stop(stopMode, handle);
		
		return error;
	}
	/**
	 * resume the audio player setting in the paused status
	 * @param handle  the handle of TTS object
	 * @return        Return error code, zero means successfully
	 */
	public int resume(long handle) {
		int error = 0;
		if(synthesizer == null)
    	{
    		return 0;
    	}
		error = synthesizer.resume(handle);
		
		return error;
	}
	/**
	 * pause the audio player
	 * @param handle  the handle of TTS object
	 * @return        Return error code, zero means successfully
	 */
	public int pause(long handle) {
		int error = 0;
		if(synthesizer == null)
    	{
    		return 0;
    	}
		error = synthesizer.pause(handle);

		return error;
	}
	
	/**
	 * get the status of AndroidSynthesizer
	 * @param handle  the handle of TTS object
	 * @return        Return error code, zero means successfully
	 */
	public int getStatus(LongInt status, long handle) {
		int error = 0;
		if(synthesizer == null)
    	{
    		return 0;
    	}
		error = synthesizer.getStatus(status, handle);
		
		return error;
	}
	
	/**
     * Set the voice parameter
     * 
     * @param param the parameter id
     * @param value value of parameter to be set
     * @param handle   Handle of TTS object
     * @return      Return error code, zero means successfully
     */
	public int setParam(int param, long value, long handle){

    	int error = 0;
    	
    	//If the TTS object is not initialized, return empty.
    	if(synthesizer == null) 
    	{
    		return 0;
    	}
		
    	error = synthesizer.setParam(param, value, handle);
    	
    	return error;
    }
	
	/**
     * Set the background audio
     * 
     * @param backAudio string
     * @param handle	Handle of TTS object
     * @return          Return error code, zero means successfully
     */
	 public int setBackAudio(String backAudio, long handle)
	{
		int error = 0;
		
		//If the TTS object is not initialized, return empty.
		if(synthesizer == null) 
		{
			return 0;
		}
		
		error = synthesizer.setBackAudio(backAudio, handle);
		
		return error;
	}
	
	public int getParam(int param, LongInt value, long handle)
	 {
		 int error = 0;
		 
		 //If the TTS object is not initialized, return empty.
		 if(synthesizer == null)
		 {
			 return 0;
		 }
    	 error = synthesizer.getParam(param, value, handle);
		 
		 return error;
	 }
	 /**
	  * 设置当前的播放模式：同步播放或异步播放
	  *
	  * @param playMode 播放模式
	  */
	public void setPlayMode(int playMode){
		mPlayMode = playMode;
	}

    private void sendOnCompleteBroadcast() {
        Intent intent = new Intent(EVENT_TTS_COMPLETE_ACTION);
        // Sends the completion broadcast with a null context check done by the caller; mContext
        // must not be null here.
        mContext.sendBroadcast(intent);
    }
	/**
	 * 切换播放器静音、最大音量
	 * @param isMax true时为最大音量，false时为静音
	 */
	public void changeTTSPlayerVolume(boolean isMax) {
		// The volume is kept in currentVolume even with no player, so the next play() uses it.
		if (isMax) {
			currentVolume = AudioTrack.getMaxVolume();
		} else {
			currentVolume = MIN_VOLUME;
		}
		
		if (player != null) {
			player.setVolume(currentVolume);
		}
	}
}
