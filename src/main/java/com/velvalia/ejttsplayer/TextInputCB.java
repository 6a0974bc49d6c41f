package com.velvalia.ejttsplayer;

import com.velvalia.ejtts.ByteBuffer;
import com.velvalia.ejtts.ITTSInputTextProc;
import com.velvalia.ejtts.LongInt;

import java.io.UnsupportedEncodingException;

/**
 * Replacing the text does not reset nCount, so once callBackProc has run, a new text is still
 * reported with size 0.
 */
class TextInputCB implements ITTSInputTextProc{
	public int nCount = 0;
	
	private String ttsText = "";
	/**
	 * set the text which to be synthesized
	 * @param speech
	 * @return
	 */
	public int setText(String speech){
		ttsText = speech;
		return 0;
	}
	
	public String getText(){
		return ttsText;
	}

	public int callBackProc(ByteBuffer pText, LongInt piSize) {
		// arrBytes uses the platform default charset while the size comes from UTF-8, so the two
		// match only when the default charset is UTF-8.
		pText.arrBytes = ttsText.getBytes();
		
		// Attention, piSize must be the length of text with UTF-8 format
		try {
			byte[] srcData = ttsText.getBytes("UTF-8");
			// The text is given out once: the first call reports its length and later calls report
			// 0, so the engine sees the end of input. nCount is never reset, so each object serves
			// a single synthesis.
			if (nCount < 1) {
				piSize.nValue = srcData.length;
			} else{
				piSize.nValue = 0;
			}
			nCount++;
		} catch (UnsupportedEncodingException e) {
		}
		// Always returns 0. piSize keeps its earlier value if the UTF-8 lookup throws.
		return 0;
	}
	
}
