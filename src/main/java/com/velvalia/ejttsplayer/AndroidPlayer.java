/*
 * Plays engine-synthesized speech through an Android AudioTrack in streaming mode. init() must run
 * first: it asks the engine, through the TTSPlayer's handle, for the output wave format, picks the
 * matching sample rate and PCM encoding, sizes the read buffer from the device minimum and builds
 * the track. write() then feeds each chunk to the track, expanding A-law or u-law bytes to 16-bit
 * samples when init() chose companding. play(), pause() and stop() drive the track, and stop()
 * also releases it.
 */
package com.velvalia.ejttsplayer;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.AudioTrack.OnPlaybackPositionUpdateListener;
import android.util.Log;

import com.velvalia.ejtts.LongInt;
import com.velvalia.ejtts.TTSEngine;

public class AndroidPlayer extends TTSCommonPlayer{
	private AudioTrack mDevice;
	public AndroidPlayer(AudioBuffer audiobuffer) {
		super(audiobuffer);
		mDevice = null;
	}
	public AndroidPlayer(AudioBuffer audiobuffer, TTSPlayer ttsplayer) {
		super(audiobuffer, ttsplayer);
		mDevice = null;
	}
	
	@Override
	public int init() {
		
		LongInt strFormat = new LongInt();
		// The engine's current WAV format decides the rate and encoding below; if this query
		// fails, the else branch falls back to 16 kHz 16-bit.
		int retVal = ttsplayer.getParam(TTSEngine.jtTTS_PARAM_WAV_FORMAT, strFormat, ttsplayer.getHandle().nValue);
		int Frequency=16000;
		int channelConfiguration = AudioFormat.CHANNEL_OUT_MONO; 
		int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
		
		if (retVal == TTSEngine.jtTTS_ERR_NONE) {
			
			switch ((int) strFormat.nValue) {
			
			case TTSEngine.jtTTS_FORMAT_PCM_NORMAL:
				Frequency = 16000;
				audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
				break;
			case TTSEngine.jtTTS_FORMAT_PCM_8K8B:
				Frequency = 8000;
				audioEncoding = AudioFormat.ENCODING_PCM_8BIT;
				break;
			case TTSEngine.jtTTS_FORMAT_PCM_8K16B:
				Frequency = 8000;
				audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
				break;
			case TTSEngine.jtTTS_FORMAT_PCM_16K8B:
				Frequency = 16000;
				audioEncoding = AudioFormat.ENCODING_PCM_8BIT;
				break;
			case TTSEngine.jtTTS_FORMAT_PCM_16K16B:
				Frequency = 16000;
				audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
				break;
			case TTSEngine.jtTTS_FORMAT_PCM_11K8B:
				Frequency = 11025;
				audioEncoding = AudioFormat.ENCODING_PCM_8BIT;
				break;
			case TTSEngine.jtTTS_FORMAT_PCM_11K16B:
				Frequency = 11025;
				audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
				break;
			case TTSEngine.jtTTS_FORMAT_PCM_22K8B:
				Frequency = 22050;
				audioEncoding = AudioFormat.ENCODING_PCM_8BIT;
				break;
			case TTSEngine.jtTTS_FORMAT_PCM_22K16B:
				Frequency = 22050;
				audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
				break;
			case TTSEngine.jtTTS_FORMAT_PCM_44K8B:
				Frequency = 44100;
				audioEncoding = AudioFormat.ENCODING_PCM_8BIT;
				break;
			case TTSEngine.jtTTS_FORMAT_PCM_44K16B:
				Frequency = 44100;
				audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
				break;
			case TTSEngine.jtTTS_FORMAT_VOX_6K:
			case TTSEngine.jtTTS_FORMAT_VOX_8K:
				// VOX is no PCM encoding of the device, so this player refuses it.
				// VOX压缩需要使用自己的硬件解码技术进行处理
				return TTSPlayer.TTS_PLAYER_ERR_AUDIO_DEVICE;
			case TTSEngine.jtTTS_FORMAT_ALAW_8K:
				Frequency = 8000;
				// A-law and u-law are expanded to 16-bit PCM in write().
				audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
				companding = TTSEngine.jtTTS_FORMAT_ALAW_8K;
				break;
			case TTSEngine.jtTTS_FORMAT_uLAW_8K:
				Frequency = 8000;
				audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
				companding = TTSEngine.jtTTS_FORMAT_uLAW_8K;
				break;
			// Unknown format codes are played like PCM_NORMAL, as 16 kHz 16-bit.
			default:
				Frequency = 16000;
				audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
				break;
			}
		} else {
			Frequency = 16000;
			audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
		}
		
		Log.d("TTSCommonPlayer", "arg0 : " + AudioManager.STREAM_MUSIC);
		Log.d("TTSCommonPlayer", "arg1 : " + Frequency);
		Log.d("TTSCommonPlayer", "arg2 : " + channelConfiguration);
		Log.d("TTSCommonPlayer", "arg3 : " + audioEncoding);
		// READ_SIZE here still holds the value from before this call; it is replaced from the
		// device minimum below.
		Log.d("TTSCommonPlayer", "arg4 : " + READ_SIZE*2);
		Log.d("TTSCommonPlayer", "arg5 : " + AudioTrack.MODE_STREAM);
		
			
		// 使用AudioTrack设备
		// 获取设备需要的最小内存
		int minBufferSize = AudioTrack.getMinBufferSize(Frequency,
				AudioFormat.CHANNEL_CONFIGURATION_MONO, audioEncoding);
		// A rate or encoding that the device does not support gives an error code, not a size.
		if (minBufferSize < 0) {
			return TTSPlayer.TTS_PLAYER_ERR_AUDIO_DEVICE;
		}
		// The read buffer is exactly one device minimum and the track buffer four times that, so
		// the track holds four reads before a streaming write has to wait.
		READ_SIZE = minBufferSize;
		mReadBufferData = new byte[READ_SIZE];
		mDevice = new AudioTrack(AudioManager.STREAM_MUSIC, Frequency,
				AudioFormat.CHANNEL_CONFIGURATION_MONO, audioEncoding, READ_SIZE*4,
				AudioTrack.MODE_STREAM);
		// Starts at full gain on both channels.
		mDevice.setStereoVolume(AudioTrack.getMaxVolume(),
				AudioTrack.getMaxVolume());
		mDevice.setPlaybackPositionUpdateListener(new OnPlaybackPositionUpdateListener() {

			@Override
			public void onPeriodicNotification(AudioTrack track) {
				Log.d("TTSCommonPlayer", ">>> period read");
			}

			@Override
			public void onMarkerReached(AudioTrack track) {
				// markerCount is post-incremented, so the first marker logs 0, the second
				// READ_SIZE*4, and so on; the listener only logs and changes no playback state.
				long time = nextMarkerCount()*READ_SIZE*4;
				Log.d("TTSCommonPlayer", ">>> marker reached " + time);
			}
		});
		
		return 0;
	}
	
	/**
	 * Counter read and advanced only by the marker listener.
	 */
	private int markerCount = 0;
	private int nextMarkerCount(){
		return markerCount++;
	}

	// jtTTS_FORMAT_ALAW_8K or jtTTS_FORMAT_uLAW_8K while the engine's output is companded, else 0
	private int companding = 0;

	/** G.711 expansion of one A-law or u-law byte to a 16-bit sample. */
	private static int expand(int code, boolean aLaw) {
		// XOR with 0x55 undoes the G.711 alternate-bit inversion; bits 4-6 are the segment, the
		// low four bits the step, and segments above 1 are shifted left by segment-1. Example:
		// 0xD5 becomes 0x80, segment 0, magnitude 8, sign bit set, so +8.
		if (aLaw) {
			code ^= 0x55;
			int segment = (code >> 4) & 7;
			int magnitude = ((code & 0x0f) << 4) + (segment == 0 ? 8 : 0x108);
			if (segment > 1) {
				magnitude <<= segment - 1;
			}
			return (code & 0x80) != 0 ? magnitude : -magnitude;
		}
		// u-law bytes are stored inverted; after the flip, the step plus the 0x84 bias is shifted
		// by the segment and the bias removed. Example: 0xFF flips to 0, giving (0+0x84)<<0 - 0x84
		// = 0. Here a set sign bit means negative, the opposite of the A-law branch.
		code = ~code & 0xff;
		int magnitude = ((((code & 0x0f) << 3) + 0x84) << ((code >> 4) & 7)) - 0x84;
		return (code & 0x80) != 0 ? -magnitude : magnitude;
	}

	public void setLoop(boolean loop) {

	}
	@Override
	public int setPlayCallBack(PlayCallBack callback){
		return super.setPlayCallBack(callback);
	}

	@Override
	public int play() {
		// Plays only when the track exists and is in STATE_INITIALIZED; an IllegalStateException
		// from the track is swallowed and 0 is still returned.
		if(mDevice!=null){
			try{
				if(mDevice.getState() == AudioTrack.STATE_INITIALIZED){
					mDevice.play();
				}
				
			}catch (IllegalStateException e) {
			}
		}
		return 0;
	}
	

	@Override
	public int write(byte[] buffer, int reqOffset, int reqSize) {
		if(mDevice!=null){
			// Each companded byte becomes two PCM bytes, low byte first, so the array is twice
			// reqSize and the returned count is in expanded bytes, 2*reqSize when fully written.
			if (companding != 0) {
				byte[] pcm = new byte[reqSize * 2];
				for (int i = 0; i < reqSize; i++) {
					int sample = expand(buffer[reqOffset + i] & 0xff, companding == TTSEngine.jtTTS_FORMAT_ALAW_8K);
					pcm[2 * i] = (byte) sample;
					pcm[2 * i + 1] = (byte) (sample >> 8);
				}
				return mDevice.write(pcm, 0, pcm.length);
			}
			// Uncompanded data goes to the track unchanged; the result is AudioTrack's byte count
			// or its negative error code.
			return mDevice.write(buffer, reqOffset, reqSize);
		}
		
		// With no track, for example when init() refused a VOX format before creating one, nothing
		// is written and 0 is returned.
		return 0;
	}

	@Override
	public int stop() {
		Log.d("TTSCommonPlayer", " >>> stop start");
		int state = 0;
		
		if(mDevice!=null){
			// The track is stopped only while playing; the play state read afterwards, before
			// release, is returned, or 0 when there is no track.
			if(mDevice.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
				mDevice.stop();
			state = mDevice.getPlayState();
			mDevice.release();
		}
		return state;
	}


	public void changePlayerVolume(boolean isMax){
		if(mDevice != null){
			// Only true changes anything, restoring full gain; false leaves the current volume as
			// it is.
			if(isMax)
				mDevice.setStereoVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());
		}
	}
	public void setVolume(float volume){
		if(mDevice != null){
			mDevice.setStereoVolume(volume, volume);
		}
	}
	
	@Override
	protected int pause() {
		if(mDevice != null){
			try{
				// Same guard as play(): only an initialized track is paused, exceptions are
				// swallowed and 0 is returned.
				if(mDevice.getState() == AudioTrack.STATE_INITIALIZED){
					mDevice.pause();
				}
			}catch (IllegalStateException e) {
			}
		}
		return 0;
	}
}
