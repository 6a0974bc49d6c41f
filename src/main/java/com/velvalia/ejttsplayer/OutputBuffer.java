package com.velvalia.ejttsplayer;

import com.velvalia.ejtts.ByteBuffer;
import com.velvalia.ejtts.ITTSOutputVoiceProc;

/**
 * Hands engine output to the shared AudioBuffer, where the player thread reads it.
 */
class OutputBuffer implements ITTSOutputVoiceProc{
	AudioBuffer mAudioBuffer = null;
	VoiceCount mVoiceLen = null;
	AndroidSynthesizer mSynth = null;
	/**
	 * When setting ITTSOutputVoiceProc object into TTS engine as an parameter, need to set the new object of AudioBuffer class into it 
	 * @param ab
	 * @return
	 */
	public int setBuffer(AudioBuffer ab){
		mAudioBuffer = ab;
		return 0;
	}

	public int callBackProc(long iOutputFormat, ByteBuffer pVoiceData,
			long iVoiceSize) {
		// mAudioBuffer must be set through setBuffer() before synthesis starts, or this line
		// throws a NullPointerException.
		mAudioBuffer.write(pVoiceData.arrBytes, (int)iVoiceSize);
		return 0;
	}
}
