package com.velvalia.ejtts;

/**
 * Hands the engine its text: fills pText.arrBytes and sets piSize to the byte count, 0 at the end.
 */
public interface ITTSInputTextProc {
    /**
     * Both values go into the caller's holders rather than being returned.
     */
    int callBackProc(ByteBuffer pText, LongInt piSize);
}
