package com.velvalia.ejtts;

/**
 * Takes each chunk of synthesized voice: the first iVoiceSize bytes of pVoiceData.arrBytes.
 */
public interface ITTSOutputVoiceProc {
    /**
     * Both implementations in AndroidSynthesizer ignore iOutputFormat and always return 0.
     */
    int callBackProc(long iOutputFormat, ByteBuffer pVoiceData, long iVoiceSize);
}
