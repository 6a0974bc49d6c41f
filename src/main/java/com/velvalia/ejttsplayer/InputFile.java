package com.velvalia.ejttsplayer;

import com.velvalia.ejtts.ByteBuffer;
import com.velvalia.ejtts.ITTSInputTextProc;
import com.velvalia.ejtts.LongInt;
import com.velvalia.ejtts.TTSEngine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

class InputFile implements ITTSInputTextProc
{	
	public static int nCount = 0;
	private FileInputStream fps = null;
	
	/**
	 * Creates the file when absent so the stream can open. Returns jtTTS_ERR_OPEN_FILE when it
	 * cannot be opened, else 0.
	 */
	public int open(String file){
		File f = new File(file);
		try {
			f.createNewFile();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fps = new FileInputStream(f);
		}
		catch (FileNotFoundException e) {
			return TTSEngine.jtTTS_ERR_OPEN_FILE;
		}
		catch (IOException e) {}
		
		return 0;
	}
	
	public int close(){
		try {
			fps.close();
		}
		catch (IOException e) {}
		
		return 0;
	}
	
	/**
	 * Hands the engine up to jtTTS_INPUT_TEXT_SIZE bytes per call in a fresh array. A size of 0 at
	 * end of stream ends the input, and on IOException piSize is left unchanged.
	 */
	public int callBackProc(ByteBuffer pText, LongInt piSize) {
		// 在libjttsengine.so用到该函数,请不要删除整个函数

		byte[] buffer = new byte[TTSEngine.jtTTS_INPUT_TEXT_SIZE];
		int len;
		try {
			len = fps.read(buffer);
			if(len > 0){
				pText.arrBytes = buffer;
				piSize.nValue = len;
			}
			else{
				piSize.nValue = 0;
			}
		}
		catch (IOException e) {
		}
		
		return 0;
	}

}
