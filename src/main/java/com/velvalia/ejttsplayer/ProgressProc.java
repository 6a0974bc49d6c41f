/*
 * A progress callback that ignores the reported range and returns 0.
 */
package com.velvalia.ejttsplayer;

import com.velvalia.ejtts.ITTSProgressProc;

class ProgressProc implements ITTSProgressProc{

	public int callBackProc(long iProcBegin, long iProcLen)
	{
		return 0;
	}
	
}
