package com.velvalia.ejttsplayer;

import com.velvalia.ejtts.ByteBuffer;
import com.velvalia.ejtts.ITTSOutputVoiceProc;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class OutPut implements ITTSOutputVoiceProc
{
	public int callBackProc(long iOutputFormat, ByteBuffer pVoiceData,
			long iVoiceSize) {
		//将语音写入到文件中
		File f = new File("/sdcard/TTSDemo.pcm");
		//创建文件
		try {
			f.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		//写入文件
		// The file is opened in append mode, so each callback adds its chunk after the previous
		// ones, and output from earlier runs is never cleared.
		try (FileOutputStream fps = new FileOutputStream(f, true)) {
			// Only the first iVoiceSize bytes of the engine buffer hold voice data for this call.
			fps.write(pVoiceData.arrBytes, 0, (int) iVoiceSize);
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
		return 0;
	}
}
