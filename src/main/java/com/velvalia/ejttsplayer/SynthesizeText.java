/*
 * Synthesizes text from an InputText callback into a PCM file through OutPut. It starts the engine
 * with the library paths and selects UTF-8 callback input. It then registers the output and input
 * callbacks, runs the synthesis and ends the engine. Each call after jtTTSInit uses the handle
 * that jtTTSInit filled.
 */
package com.velvalia.ejttsplayer;

import com.velvalia.ejtts.LongInt;
import com.velvalia.ejtts.TTSEngine;

public class SynthesizeText
{
	public void Speek()
	{
		/* 语音合成过程中需要输入的参数 */
		//引擎的句柄
		LongInt handle = new LongInt();
		//语音合成库完整路径名 用户需要根据实际情况将“/data”换成“/sdcard”
		String cnlib = "/data/data/Xiaokun_8k_Basic_Unicode_LE_CNPackage.dat";
		//语音合成库英文模块完整路径名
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
		// The sink is attached before synthesis starts.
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
