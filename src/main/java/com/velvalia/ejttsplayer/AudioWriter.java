package com.velvalia.ejttsplayer;

import com.velvalia.ejtts.LongInt;
import com.velvalia.ejtts.TTSEngine;

/**
 * 音频写入类，继承Runnable接口，在独立线程中进行语音合成。
 * 由于其耗时短，因此，直接将很小块的音频写入到AudioBuffer对象，该对象的写操作采用同步锁机制。
 */
public class AudioWriter implements Runnable
{
	public final int READ_SIZE = 4096;
	private AudioBuffer ab;
	LongInt handle = null;
	int err = 0;
	OutputBuffer op = null;
	
	/**
	 * 带参构造函数。
	 * 由于此类不仅要完成合成，还要往缓冲区中写，因此，把缓冲区类的对象作为参数传入。
	 * @param ab 音频缓冲区类的对象。
	 */
	public AudioWriter(AudioBuffer ab) {
		this.ab = ab;
	}
	
	/**
	 * 创建语音合成引擎。
	 */
	public void create() {
        // Uses fixed library paths and the same two SetParam calls as AndroidSynthesizer.init.
        // Each call overwrites err, so only the last result is kept.
        handle = new LongInt();
		String cnlib = "/data/data/Xiaokun_8k_Basic_Unicode_LE_CNPackage.dat";
		String enlib = "ENLIB";
		String dmlib = "EMLIB";
		err = TTSEngine.jtTTSInit(cnlib, enlib, dmlib, handle);
		err = TTSEngine.jtTTSSetParam(handle.nValue, TTSEngine.jtTTS_PARAM_CODEPAGE, TTSEngine.jtTTS_CODEPAGE_UTF8);
		err = TTSEngine.jtTTSSetParam(handle.nValue, TTSEngine.jtTTS_PARAM_INPUTTXT_MODE, TTSEngine.jtTTS_INPUT_TEXT_CALLBACK);
	}
	
	/**
	 * 销毁语音合成引擎。
	 */
	public void destroy(){
		TTSEngine.jtTTSEnd(handle.nValue);		
	}


	/**
	 * 方法源于接口Runnable，作为运行体，实例化回调类，读入并写入缓冲区类的对象，
	 * 实现接口ITTSOutputVoiceProc对象设置到合成语音输出回调setOutputVoiceCB。
	 * 实例化回调类InputFile，用于读入文本资源。
	 * 之后调用合成语音函数synthesize开始合成并往缓冲区输出音频数据。
	 */
	public void run()
	{
		//*****************************************************************
		// 设置合成语音输出回调
		op = new OutputBuffer(); // 实例化回调类
		// Callbacks must be registered before jtTTSSynthesize, which blocks until the whole file
		// is synthesized.
		op.setBuffer(ab);
		// 设置合成输出语音回调函数
		err = TTSEngine.jtTTSSetOutputVoiceCB(handle.nValue, op);
		
		//*****************************************************************
    	// 用InputFile作为输入文本资源
		InputFile ifText = new InputFile();
    	// open() creates the file if it is absent, so a missing file gives empty input rather than
    	// an error; a file that cannot be opened ends the run with that error.
    	err = ifText.open("/data/TTSDemo.txt");
    	if (err != 0) {
    		return;
    	}
    	err = TTSEngine.jtTTSSetInputTextCB(handle.nValue, ifText); 
		
    	//*****************************************************************
		// 调用synthesize开始合成
		err = TTSEngine.jtTTSSynthesize(handle.nValue); // 开始合成
		ifText.close();
	}
}
