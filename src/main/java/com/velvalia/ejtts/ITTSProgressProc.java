package com.velvalia.ejtts;

/**
 * Told where in the text the engine is: the start and length of the part being spoken.
 */
public interface ITTSProgressProc {
    /**
     * Set through AndroidSynthesizer.setProgress and registered when run() starts.
     */
    int callBackProc(long iProcBegin, long iProcLen);
}
