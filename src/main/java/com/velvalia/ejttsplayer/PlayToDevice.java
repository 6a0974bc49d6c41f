package com.velvalia.ejttsplayer;

import com.velvalia.ejtts.LongInt;
import com.velvalia.ejtts.TTSEngine;

public class PlayToDevice
{
	/**
     * Play speech
     */
	public void speak()
	{
		//引擎的句柄
		LongInt handle = new LongInt();
		//合成库路径，需要根据实际情况填写
		String cnlib = "/data/data/Xiaokun_8k_Basic_Unicode_LE_CNPackage.dat";
		//英文库路径
		String enlib = "ENLIB";
		// 2M路径
		String dmlib = "EMLIB";
		
		int err = 0;
		//初始化引擎
		err =  TTSEngine.jtTTSInit(cnlib, enlib, dmlib, handle);
		// An engine that did not start has no handle to speak with.
		if (err != 0)
			return;
		
		//设置输入文本编码类型
		err = TTSEngine.jtTTSSetParam(handle.nValue, TTSEngine.jtTTS_PARAM_CODEPAGE, TTSEngine.jtTTS_CODEPAGE_UTF8);
	    //设置输出sample
		err = TTSEngine.jtTTSSetParam(handle.nValue, TTSEngine.jtTTS_PARAM_INPUTTXT_MODE, TTSEngine.jtTTS_INPUT_TEXT_CALLBACK);
		
		//开始合成，将合成的声音直接输出到指定到设备中
		OutPutDevice op = new OutPutDevice();
		//初始化
		op.init();
		//开始播放
		op.play();
		//设置输出回调函数
		err = TTSEngine.jtTTSSetOutputVoiceCB(handle.nValue, op);
		//设置输入文本回调函数
		InputFile ifText = new InputFile();
		//打开输入文本文件，需要根据实际情况填写文件路径
		int opened = ifText.open("/data/TTSDemo.txt");
	    //设置引擎回调函数
		err = TTSEngine.jtTTSSetInputTextCB(handle.nValue, ifText);
		// 开始合成语音
		// A text file that did not open gives nothing to speak.
		if (opened == 0) {
			err = TTSEngine.jtTTSSynthesize(handle.nValue);
			ifText.close();
		}
		//停止AudioTrack
		op.stop();
		//结束合成引擎
		TTSEngine.jtTTSEnd(handle.nValue);
	}
}
