package com.velvalia.ejttsplayer;

import com.velvalia.ejtts.ByteBuffer;
import com.velvalia.ejtts.ITTSOutputVoiceProc;
import com.velvalia.ejtts.ITTSProgressProc;
import com.velvalia.ejtts.LongInt;
import com.velvalia.ejtts.TTSEngine;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Drives one engine handle. init configures it, and run() synthesizes into mAudioBuffer on
 * whatever thread starts it. pause, resume and stop only change status, which the output callback
 * checks each time the engine hands it a chunk.
 */
public class AndroidSynthesizer implements Runnable {
    final String TAG = "AndroidSynthesizer";
    
    /**
     * Engine output callback for live playback. It copies each chunk into the shared AudioBuffer,
     * whose write blocks while the buffer is full until a reader drains it.
     */
    class OutputBuffer implements ITTSOutputVoiceProc {
        AudioBuffer mAudioBuffer = null;
        VoiceCount mVoiceLen = null;
        AndroidSynthesizer mSynth = null;
        
        OutputBuffer() {
        }
        
        public int setBuffer(AudioBuffer ab) {
            mAudioBuffer = ab;
            return 0;
        } 
        
        /**
         * Called on the synthesis thread once per chunk. While paused it sleeps in 300 ms steps,
         * so a resume takes effect up to 300 ms late and the engine is held meanwhile. In STOPPING
         * the chunk is dropped and the engine is told to stop. Returns 0 in every case.
         */
        public int callBackProc(long iOutputFormat, ByteBuffer pVoiceData, long iVoiceSize) {
            // 暂停时等待恢复
            while (status == TTS_PLAYER_PAUSE) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                }
            }
            // 正在停止时停止合成，不再写入数据
            if (status == TTS_PLAYER_STOPPING) {
                TTSEngine.jtTTSSynthStop(handle.nValue);
                return 0;
            }
            // Only the first iVoiceSize bytes of arrBytes are audio. The cast assumes the size
            // fits in an int.
            mAudioBuffer.write(pVoiceData.arrBytes, (int) iVoiceSize);
            return 0;
        }
    }
    
    /**
     * Engine output callback that builds a mono PCM WAV file. The header is written first with a
     * data length of 0, raw chunks are appended, and close() rewrites the header with the total
     * length.
     */
    class OutPutWavFile implements ITTSOutputVoiceProc {
        private String mFilePath = null;
        File mFile = null;
        int mSamplesPerSec = 16;
        short mBitsPerSample = 16;
        int mDataLen = 0;
        boolean mWriteFailed = false;
        WaveHeader wavHeader = null;

        /**
         * Any existing file at the path is deleted. The format is read once here, so a later
         * change to the engine output leaves the header describing the old format. An IOException
         * here is ignored and the constructor still returns.
         */
        public OutPutWavFile(String strFilePath, LongInt handle) {
            mFilePath = strFilePath;
            WaveFormat wavf = new WaveFormat();
            getWaveFormat(handle, wavf);
            mSamplesPerSec = wavf.nSamplesPerSec;
            mBitsPerSample = wavf.nBitsPerSample;

            wavHeader = new WaveHeader();

            mFile = new File(mFilePath);
            if (mFile.exists())
                mFile.delete();
            try {
                mFile.createNewFile();
                wavHeader.WriteWaveHeader(mFile, mSamplesPerSec, mBitsPerSample, mDataLen);
            }
            catch (IOException e) {
            }
        }

        /**
         * Call this only after synthesis ends. It overwrites the 44-byte header in place with the
         * final mDataLen and leaves the samples untouched. Returns false when the header or a
         * chunk could not be written.
         */
        public boolean close() {
            return wavHeader.WriteWaveHeader(mFile, mSamplesPerSec, mBitsPerSample, mDataLen) && !mWriteFailed;
        }

        // get the format of the current synthesizer output wave.
        private void getWaveFormat(LongInt handle, WaveFormat wavf) {
            LongInt value = new LongInt();
            int iRet = TTSEngine.jtTTSGetParam(handle.nValue, TTSEngine.jtTTS_PARAM_WAV_FORMAT, value);
            if (iRet == 0) {
                switch ((int) value.nValue) {
                case TTSEngine.jtTTS_FORMAT_PCM_NORMAL:
                case TTSEngine.jtTTS_FORMAT_PCM_16K16B:
                    wavf.nSamplesPerSec = 16000;
                    wavf.nBitsPerSample = 16;
                    break;
                case TTSEngine.jtTTS_FORMAT_PCM_8K8B:
                case TTSEngine.jtTTS_FORMAT_ALAW_8K:
                case TTSEngine.jtTTS_FORMAT_uLAW_8K:
                    wavf.nSamplesPerSec = 8000;
                    wavf.nBitsPerSample = 8;
                    break;
                case TTSEngine.jtTTS_FORMAT_PCM_8K16B:
                    wavf.nSamplesPerSec = 8000;
                    wavf.nBitsPerSample = 16;
                    break;
                case TTSEngine.jtTTS_FORMAT_PCM_16K8B:
                    wavf.nSamplesPerSec = 16000;
                    wavf.nBitsPerSample = 8;
                    break;
                case TTSEngine.jtTTS_FORMAT_PCM_11K8B:
                    wavf.nSamplesPerSec = 11025;
                    wavf.nBitsPerSample = 8;
                    break;
                case TTSEngine.jtTTS_FORMAT_PCM_11K16B:
                    wavf.nSamplesPerSec = 11025;
                    wavf.nBitsPerSample = 16;
                    break;
                case TTSEngine.jtTTS_FORMAT_PCM_22K8B:
                    wavf.nSamplesPerSec = 22050;
                    wavf.nBitsPerSample = 8;
                    break;
                case TTSEngine.jtTTS_FORMAT_PCM_22K16B:
                    wavf.nSamplesPerSec = 22050;
                    wavf.nBitsPerSample = 16;
                    break;
                case TTSEngine.jtTTS_FORMAT_PCM_44K8B:
                    wavf.nSamplesPerSec = 44100;
                    wavf.nBitsPerSample = 8;
                    break;
                case TTSEngine.jtTTS_FORMAT_PCM_44K16B:
                    wavf.nSamplesPerSec = 44100;
                    wavf.nBitsPerSample = 16;
                    break;
                case TTSEngine.jtTTS_FORMAT_VOX_6K:
                    wavf.nSamplesPerSec = 6000;
                    wavf.nBitsPerSample = 4;
                    break;
                case TTSEngine.jtTTS_FORMAT_VOX_8K:
                    wavf.nSamplesPerSec = 8000;
                    wavf.nBitsPerSample = 4;
                    break;
                default:
                    wavf.nSamplesPerSec = 16000;
                    wavf.nBitsPerSample = 16;
                }
            }
            else {
                wavf.nSamplesPerSec = 16000;
                wavf.nBitsPerSample = 16;
            }
        }

        /**
         * Each chunk opens the file in append mode, so the header at offset 0 stays in place.
         * mDataLen grows only after a write succeeds, and close() uses it for the RIFF and data
         * sizes. A failed write is kept for close() to report, and 0 is always returned.
         */
        public int callBackProc(long iOutputFormat, ByteBuffer pVoiceData, long iVoiceSize) {
            try (FileOutputStream fps = new FileOutputStream(mFile, true)) {
                fps.write(pVoiceData.arrBytes, 0, (int) iVoiceSize);
                mDataLen += iVoiceSize;
            }
            catch (IOException e) {
                mWriteFailed = true;
            }
            return 0;
        }



        // header of wave file
        class WaveHeader {
            private String strRIFF = "RIFF"; // wave, RIFF static input.
            private String strWAVE = "WAVE"; // wave, WAVE static input
            private String strFMT = "fmt "; // wave,FMT static input
            private String strDATA = "data";

            public WaveHeader() {
            }

            /**
             * Writes the 44-byte header at offset 0. RandomAccessFile writes big-endian, so every
             * field goes through a ReversEndian helper to come out little-endian. Example: 16000
             * Hz, 16 bit and 32000 data bytes give a RIFF size of 32036, a byte rate of 32000 and
             * a block align of 2. Returns false if the file cannot be opened or written.
             */
            public boolean WriteWaveHeader(File file, int nSamplesPerSec, final short nBitsPerSample,
                    int nDataLen) {
                RandomAccessFile randomFile;
                try {
                    randomFile = new RandomAccessFile(file, "rw");
                }
                catch (FileNotFoundException ex) {
                    return false;
                }
                try (randomFile) {
                    randomFile.seek(0);
                    randomFile.writeBytes(strRIFF);
                    // The RIFF size counts everything after this field: 36 header bytes plus the
                    // sample data.
                    randomFile.writeInt(ReversEndian(36 + nDataLen));
                    randomFile.writeBytes(strWAVE);
                    randomFile.writeBytes(strFMT);
                    // 16 for PCM
                    randomFile.writeInt(ReversEndian(16));
                    // format tag, 1 for PCM
                    randomFile.writeShort(ReversEndian_short((short) 1));
                    // you can dont care ,it is number of the channel.
                    randomFile.writeShort(ReversEndian_short((short) 1));
                    randomFile.writeInt(ReversEndian(nSamplesPerSec));
                    // byte of speed
                    randomFile.writeInt(ReversEndian(nSamplesPerSec * nBitsPerSample / 8));
                    randomFile.writeShort(ReversEndian_short((short) (nBitsPerSample / 8)));
                    randomFile.writeShort(ReversEndian_short(nBitsPerSample));
                    randomFile.writeBytes(strDATA);
                    randomFile.writeInt(ReversEndian(nDataLen));
                }
                catch (IOException ex) {
                    return false;
                }
                return true;
            }

            /**
             * Swaps the two bytes so the big-endian writeShort puts the low byte first. For
             * example, 0x0001 becomes 0x0100.
             */
            public short ReversEndian_short(short data) {
                return (short) ((data >> 8 & 0xff) + (data << 8 & 0xff00));
            }

            /**
             * Full 32-bit byte swap, for the same reason. For example, 16 (0x00000010) becomes
             * 0x10000000 and is written as 10 00 00 00. The mask after >> 24 keeps the top byte's
             * sign bit from spreading.
             */
            public int ReversEndian(int data) {
                return ((data & 0x000000ff) << 24) + // 低位字节放到高位
                        ((data & 0x0000ff00) << 8) +  // 次低位放到高位前面
                        ((data & 0x00ff0000) >> 8) +  // 次高位放到次低位位置
                        ((data >> 24) & 0x000000ff);  // 高位放到低位
            }
        }
    }

    public final int READ_SIZE = 4096;
    // 错误码
    int err = 0;
    OutputBuffer op = null;
    OutPutWavFile opWavFile = null;
    ITTSProgressProc mProgress;

    public final int TTS_PLAYER_PLAY_ASYNC = 0; // 播放函数异步
    public final int TTS_PLAYER_PLAY_SYNC = 1; // 播放函数同步

    public final int TTS_PLAYER_STOP_ASYNC = 0; // 停止函数异步
    public final int TTS_PLAYER_STOP_BLOCK = 1; // 停止函数阻塞

    public final int TTS_PLAYER_NOT_INIT = 0; // 未初始化
    public final int TTS_PLAYER_IDLE = 1; // 初始化完毕，空闲
    public final int TTS_PLAYER_SYNTHESIZING = 2; // 合成
    public final int TTS_PLAYER_PLAYING = 3; // 播放
    public final int TTS_PLAYER_PAUSE = 4; // 暂停
    public final int TTS_PLAYER_STOPPING = 5; // 正在停止

    private LongInt handle;
    // 播放状态
    private volatile int status = TTS_PLAYER_NOT_INIT;
    AudioBuffer mAudioBuffer = null;
    TextInputCB itText = null;

    /**
     * The engine handle lands in the caller's LongInt, and a copy is kept for run(). On a failed
     * jtTTSInit or SetParam the engine code is returned, and jtTTS_ERR_ENGINE when jtTTSInit
     * throws.
     */
    public int init(String cnLib, String enLib, String dmLib, LongInt engine) {
        try {
            err = TTSEngine.jtTTSInit(cnLib, enLib, dmLib, engine);
        }
        catch (Exception ex) {
            err = TTSEngine.jtTTS_ERR_ENGINE;
        }
        if (err != 0) {
            return err;
        }
        handle = new LongInt();
        handle.nValue = engine.nValue;

        // 设置输入文本内容的编码（UTF8）
        err = TTSEngine.jtTTSSetParam(engine.nValue, TTSEngine.jtTTS_PARAM_CODEPAGE, TTSEngine.jtTTS_CODEPAGE_UTF8);
        if (err != 0) {
            return err;
        }
        // 参数初始化
        status = TTS_PLAYER_IDLE;
        // 设置输出格式
        err = TTSEngine.jtTTSSetParam(engine.nValue,
                TTSEngine.jtTTS_PARAM_INPUTTXT_MODE, TTSEngine.jtTTS_INPUT_TEXT_CALLBACK);
        if (err != 0) {
            return err;  
        }
        // Keeps a buffer supplied through the constructor or setAudioBuffer. Otherwise it creates
        // a 16384-byte buffer, which holds four READ_SIZE reads.
        if (mAudioBuffer == null) {
            mAudioBuffer = new AudioBuffer();
            mAudioBuffer.create(16384);
            mAudioBuffer.open();
        }
        return err;
    }


    // 结束合成引擎
    public int end(long handle) {
        // status returns to NOT_INIT even when jtTTSEnd reports an error.
        int error = TTSEngine.jtTTSEnd(handle);
        status = TTS_PLAYER_NOT_INIT;
        return error;
    }

    // 设置朗读文本
    public int setText(String text) {
        // After run() returns, itText is null until setTextCB supplies a new one.
        itText.setText(text);
        return 0;
    }

    public String getText() {
        return itText.getText();
    }

    /**
     * Synthesizes text synchronously into a WAV file. It uses the handle hd rather than the one
     * from init. close() runs after jtTTSSynthesize returns so that the header gets the final
     * lengths. Returns 0, or jtTTS_ERR_OPEN_FILE when the file could not be written.
     */
    public int playToFile(String text, String file, long hd) {
        LongInt handle = new LongInt();
        handle.nValue = hd;
        opWavFile = new OutPutWavFile(file, handle);
        err = TTSEngine.jtTTSSetOutputVoiceCB(handle.nValue, opWavFile);
        setTextCB(new TextInputCB());
        setText(text);
        err = TTSEngine.jtTTSSetInputTextCB(handle.nValue, itText);
        err = TTSEngine.jtTTSSynthesize(handle.nValue);
        return opWavFile.close() ? 0 : TTSEngine.jtTTS_ERR_OPEN_FILE;
    }

    // 功能说明：播放停止接口
    // 参数说明：
    // 		stopMode: 	停止方式，阻塞或者非阻塞
    //
    // 返回值：错误码
    public int stop(int stopMode, long handle)
    {
        // Only PAUSE and PLAYING can be stopped. Any other state returns TTS_PLAYER_ERR_DONOTHING
        // without touching the engine, and blocking mode applies only to the PLAYING case.
        int nErrCode = 0;
        // STOPPING must be set before the engine stop, because the paused callback leaves its
        // sleep loop only when status changes. It then sees STOPPING and drops its chunk instead
        // of writing it.
        if(getStatus() == TTS_PLAYER_PAUSE){
        	// 如果暂停状态,先置为正在停止状态,再停止合成引擎
            setStatus(TTS_PLAYER_STOPPING, handle);
            nErrCode = TTSEngine.jtTTSSynthStop(handle);
        }
        else if(getStatus() == TTS_PLAYER_PLAYING ){
        	// 如果正在播放,先停止合成引擎,再置为正在停止状态
            TTSEngine.jtTTSSynthStop(handle);
            setStatus(TTS_PLAYER_STOPPING, handle);
            if(stopMode == TTS_PLAYER_STOP_BLOCK){	
            	// 阻塞，等待状态变为空闲
                while(getStatus() != TTS_PLAYER_IDLE){
                    // Checks every 2 ms with no timeout, so this returns only after some caller
                    // sets IDLE through setStatus.
                    Thread.yield();
                    try {
						Thread.sleep(2);
					} catch (InterruptedException e) {}
                }
            }
        }
        else{
        	// 非开始播放状态，返回错误码
            nErrCode = TTSPlayer.TTS_PLAYER_ERR_DONOTHING;
        }
        return nErrCode;
    }

    // 功能说明：播放恢复接口
    // 返回值：错误码
    public int resume(long handle)
    {
        // Valid only from PAUSE, and the paused callback notices within one 300 ms sleep. Any
        // other state returns TTS_PLAYER_ERR_DONOTHING.
        int nErrCode = 0;
        if (getStatus() != TTS_PLAYER_PAUSE) {
            nErrCode = TTSPlayer.TTS_PLAYER_ERR_DONOTHING;
        } else {
            // 将播放状态设置为播放
            setStatus(TTS_PLAYER_PLAYING, handle);
        }
        return nErrCode;
    }

    // 功能说明：播放暂停接口
    // 返回值：错误码
    public int pause(long handle)
    {
        // Valid only from PLAYING; any other state returns TTS_PLAYER_ERR_DONOTHING. The pause takes
        // hold when the engine next delivers a chunk, so audio already in mAudioBuffer can still be
        // read.
        int nErrCode = 0;
        if (getStatus() != TTS_PLAYER_PLAYING) {
            nErrCode = TTSPlayer.TTS_PLAYER_ERR_DONOTHING;
        } else {
            // 将播放状态设置为暂停
            setStatus(TTS_PLAYER_PAUSE, handle);
        }
        return nErrCode;
    }
	
    /**
     * handle is ignored, because status belongs to this instance.
     */
    public synchronized int getStatus(LongInt liStatus, long handle) {
        liStatus.nValue = this.status;
        return 0;
    }

    public synchronized int getStatus() {
        return this.status;
    }

    /**
     * handle is ignored, and st is truncated to int, so only the TTS_PLAYER_* values make sense
     * here.
     */
    public synchronized int setStatus(long st, long handle) {
        this.status = (int) st;
        return 0;
    }
	
    // 功能说明：设置朗读属性
    // 参数说明：
    // 		param	参数类型
    //		value	参数值
    // 返回值：错误码
    public int setParam(int param, long value, long handle)
    {
        int nErrCode = 0;
        nErrCode = TTSEngine.jtTTSSetParam(handle, param, value);
        return nErrCode;
    }
	
    // 功能说明：获取朗读属性
    // 参数说明：
    // 		param	参数类型
    //		liValue	返回值
    // 返回值：错误码
    public int getParam(int param, LongInt liValue, long handle)
    {
        int nErrCode = 0;
        nErrCode = TTSEngine.jtTTSGetParam(handle, param, liValue);
        return nErrCode;
    }
	
    // 功能说明：设置背景音
    // 参数说明：
    // 		backAudio	背景音文件名
    // 返回值：错误码
    public int setBackAudio(String backAudio, long handle)
    {
        int nErrCode = 0;
        nErrCode = TTSEngine.jtTTSSetBackAudio(handle, backAudio);
        return nErrCode;
    }
	
    public AndroidSynthesizer() {
        itText = new TextInputCB();
    }

    public AndroidSynthesizer(AudioBuffer ab) {
        mAudioBuffer = ab;
        itText = new TextInputCB();
    }
    
    public void setAudioBuffer(AudioBuffer ab) {
        mAudioBuffer = ab;
    }
         
    public void setTextCB(TextInputCB cb) {
        itText = cb;
    }
         
    // 设置朗读事件回调函数
    public void setProgress(ITTSProgressProc callBack, long handle) {
        // The callback is only stored and handle is ignored. It takes effect when run() registers
        // it, so set it before starting run().
        mProgress = callBack;
    }
 
    /**
     * Blocks in jtTTSSynthesize until the text is finished or stopped. All callbacks must be
     * registered before that call.
     */
    public void run() {
        op = new OutputBuffer();
        op.setBuffer(mAudioBuffer);
        // 设置合成输出语音回调函数
        err = TTSEngine.jtTTSSetOutputVoiceCB(handle.nValue, op);
        // 设置事件回调函数
        err = TTSEngine.jtTTSSetProgessCB(handle.nValue, mProgress);
        // 设置待合成文字回调函数
        err = TTSEngine.jtTTSSetInputTextCB(handle.nValue, itText);
        // 获取音量
        LongInt volume=new LongInt();
        err = TTSEngine.jtTTSGetParam(handle.nValue, TTSEngine.jtTTS_PARAM_VOLUME, volume);
        // 开始合成
        err = TTSEngine.jtTTSSynthesize(handle.nValue);
        // 清除回调对象
        op = null;
        itText = null;
    }
}
