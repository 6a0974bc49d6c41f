/*
 * Runs one complete synthesis. It starts the engine and sets UTF-8 text supplied through a
 * callback. It then attaches an InputText source and an OutPut sink, which appends the PCM to a
 * file. Finally it synthesizes and ends the engine. Every later call uses the handle that
 * jtTTSInit fills.
 */
package com.velvalia.ejttsplayer;

import com.velvalia.ejtts.LongInt;
import com.velvalia.ejtts.TTSEngine;

public class Synthesize {
	public void Speak()
	{
		/* 语音合成过程中需要输入的参数 */
		//引擎的句柄
		LongInt handle = new LongInt();
		//合成库路径
		String cnlib = "/data/data/Xiaokun_8k_Basic_Unicode_LE_CNPackage.dat";
		//英文库路径
		String enlib = "ENLIB";
		String dmlib = "EMLIB";
		
		int err = 0;
		//初始化引擎
		err =  TTSEngine.jtTTSInit(cnlib, enlib, dmlib, handle);
		
		//设置输入文本编码类型
		err = TTSEngine.jtTTSSetParam(handle.nValue, TTSEngine.jtTTS_PARAM_CODEPAGE, TTSEngine.jtTTS_CODEPAGE_UTF8);
	    //设置输出sample
		err = TTSEngine.jtTTSSetParam(handle.nValue, TTSEngine.jtTTS_PARAM_INPUTTXT_MODE, TTSEngine.jtTTS_INPUT_TEXT_CALLBACK);
		
		//设置输出回调函数
		OutPut op = new OutPut();
		// Both callbacks are registered before jtTTSSynthesize is called.
		err = TTSEngine.jtTTSSetOutputVoiceCB(handle.nValue, op);
		//设置输入文本回调函数
		InputText it = new InputText();
	    //设置引擎回调函数
		err = TTSEngine.jtTTSSetInputTextCB(handle.nValue, it);
		//开始合成，将声音写到Java层定义的类中
		err = TTSEngine.jtTTSSynthesize(handle.nValue);
		
		//结束合成引擎
		TTSEngine.jtTTSEnd(handle.nValue);		
	}
}
