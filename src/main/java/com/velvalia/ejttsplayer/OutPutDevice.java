/*
 * Plays synthesized speech as it arrives. The engine passes each chunk of PCM bytes to
 * callBackProc, which feeds it to an AudioTrack stream set for 8000 Hz, mono, 16-bit. Callers call
 * init and then play before synthesis, and call stop afterwards.
 */
package com.velvalia.ejttsplayer;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.velvalia.ejtts.ByteBuffer;
import com.velvalia.ejtts.ITTSOutputVoiceProc;

class OutPutDevice implements ITTSOutputVoiceProc
{
	//语音输出设备
	private AudioTrack mDevice = null;
	//初始化
	public int init()
	{
		//输入静态Buffer中的最小字节数
		int intSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
		//New一个AudioTrack的对象
		mDevice = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, intSize, AudioTrack.MODE_STREAM);
		return 0;
	}
	//开始播放
	public int play()
	{
		// Without a track, play and write do nothing and report 0.
		if(mDevice != null)
			mDevice.play();
		return 0;
	}
	//将字节数据写入到AudioTrack
	public int write(byte[] audioData, int offsetInBytes, int sizeInBytes)
	{
		int error = 0;
		if(mDevice != null)
			error = mDevice.write(audioData, offsetInBytes, sizeInBytes);
		return error;
	}
	//停止AudioTrack的播放
	// The track is released too; init makes a new one.
	public int stop()
	{
		if(mDevice != null) {
			mDevice.stop();
			mDevice.release();
			mDevice = null;
		}
		return 0;
	}
	//回调函数
	public int callBackProc(long iOutputFormat, ByteBuffer pVoiceData,
			long iVoiceSize) {
		// The chunk starts at offset 0 of the engine's array, and its size is narrowed to int.
		write(pVoiceData.arrBytes, 0, (int)iVoiceSize);
		return 0;
	}
}
