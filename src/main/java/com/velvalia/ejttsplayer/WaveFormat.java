package com.velvalia.ejttsplayer;

/**
 * The sample rate and size of the engine's output.
 */
class WaveFormat {
    /**
     * Package-private and set directly; both fields read 0 until assigned.
     */
    int nSamplesPerSec;
    short nBitsPerSample;
}
