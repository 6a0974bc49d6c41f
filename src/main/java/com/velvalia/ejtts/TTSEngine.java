package com.velvalia.ejtts;

/**
 * Java binding to the native ejTTS library: result codes, parameter ids and values, plus static
 * native calls that all take the engine handle returned by jtTTSInit.
 */
public class TTSEngine {
	
	/**
	 * 错误码
	 */
	
    // 没有任何错误发生
    public static final int jtTTS_ERR_NONE                =0;
    // 配置项值不合法
    public static final int jtTTS_ERR_TIME_EXPIRED        =1;  
    // 授权文件不合法
    public static final int jtTTS_ERR_LICENCE             =2;
    // 输入参数为空
    public static final int jtTTS_ERR_INPUT_PARAM		  =3;
    // 输入的字符串太长
    public static final int jtTTS_ERR_TOO_MORE_TEXT 	  =4;
    // 引擎未初始化
    public static final int jtTTS_ERR_NOT_INIT            =5; 
    // 配置文件没有找到
    public static final int jtTTS_ERR_OPEN_DATA     	  =6;
    // 没有可合成音频的字符（返回给回调函数的错误码）
    public static final int jtTTS_ERR_NO_INPUT      	  =7;
    // 输入的字符串溢出（返回给回调函数的错误码）
    public static final int jtTTS_ERR_MORE_TEXT     	  =8;
    // 输入的方式已被设置，不能再调用这种输入的方式
    public static final int jtTTS_ERR_INPUT_MODE    	  =9;
    // 引擎忙，只有在多线程中出现
    public static final int jtTTS_ERR_ENGINE_BUSY	      =10;
    // 无效的Session ID
    public static final int jtTTS_ERR_INVALID_SESSION     =11;
    // 重复进行了引擎的初始化
    public static final int jtTTS_ERR_ALREADY_INIT        =12;
    // 调用jtTTSSynthesize时，没有任何操作
    public static final int jtTTS_ERR_DONOTHING           =13;
    // 因为其他原因，合成引擎不能工作；异常退出状态
    public static final int jtTTS_ERR_ENGINE              =14;
    // 内存分配失败
    public static final int jtTTS_ERR_MEMORY              =15;
    // 打开文件失败
    public static final int jtTTS_ERR_OPEN_FILE           =16;
    // 音乐标签模版没有设置
    public static final int jtTTS_ERR_MUSIC_TEMPLATE      =17;
    
    /**
     * 设置属性
     */
    public static final int jtTTS_PARAM_VOLUME		= 0; // 发音人音量
    /**
     * Speed, pitch and volume accept values from jtTTS_*_MIN to jtTTS_*_MAX, that is -32768 to
     * 32767, where 0 is the normal setting.
     */
    public static final int jtTTS_PARAM_SPEED		= 1; // 发音人语速
    public static final int jtTTS_PARAM_PITCH		= 2; // 发音人音调
    public static final int jtTTS_PARAM_CODEPAGE	= 3; // 发音人的文本编码格式
    public static final int jtTTS_PARAM_DIGIT_MODE	= 4; // 数字串处理模式
    public static final int jtTTS_PARAM_PUNC_MODE	= 5; // 标点符号
    public static final int jtTTS_PARAM_TAG_MODE	= 6; // 标记处理模式
    public static final int jtTTS_PARAM_WAV_FORMAT	= 7; // 合成音频的输出格式
    public static final int jtTTS_PARAM_ENG_MODE	= 8; // 英文处理模式
    public static final int jtTTS_PARAM_INPUTTXT_MODE	= 9; // 输入文本的方式，直接内存形式或者回调函数形式
    /**
     * Example: a value of 2048 sits inside the 1024 to 4096 range, and any value outside that
     * range falls outside what this comment allows.
     */
    public static final int jtTTS_PARAM_OUTPUT_SIZE		= 10; // 内部缓冲区最大大小，取值：1K-4K（默认）min: 1024,max: 4096
    /**
     * Ids 11 to 16 are not defined here, so parameter ids are not contiguous and cannot be
     * iterated as a range.
     */
    public static final int jtTTS_PARAM_CALLBACK_USERDATA	= 17; // 用户的数据指针，供回调函数使用
    public static final int jtTTS_PARAM_SPEAK_STYLE			= 18; // 发音加强方式
    public static final int jtTTS_PARAM_BACKAUDIO_PATH		= 19; // 设置背景音乐路径，以空字符串(含结束符)表示无背景音乐
    public static final int jtTTS_PARAM_BACKAUDIO_VOLUME	= 20; // 设置背景音乐的音量（0-32767）
    public static final int jtTTS_PARAM_BACKAUDIO_REPEAT	= 21; // 设置背景音乐是否重复播放（0或非0）
    public static final int jtTTS_PARAM_BACKAUDIO_FILESIZE	= 22; // 设定循环文件的大小(0为使用eLI_DataFile文件的大小，不等0，则为该文件大小)
    public static final int jtTTS_PARAM_SOUNDEFFECT			= 23; // 设置合成音特别效果如 中心消音
    /**
     * Language values: 0 Tibetan, 1 Mandarin, 2 Mandarin with English, 3 Cantonese, 4
     * Shanghainese.
     */
    public static final int jtTTS_PARAM_LANGUAGE			= 24; // 设置合成语言，支持藏语0，汉语1，汉英2，粤语3，上海话4
    
    
    
    /**
     * 默认的合成加强方式，使用当前设置的参数值进行合成
     */
    /** 清除所有合成加强选项，合成后，不再调用该函数将不进行上述任何一种合成加强 */
    public static final int jtTTS_SPEAK_STYLE_CLEAR  = 0;
    /** 使用数字组串识别技术，会慢一些，但适合大多数 */
    public static final int jtTTS_SPEAK_STYLE_NORMAL = 1;
    /** 去掉数字组串识别技术，快些。目前暂不支持修改 */
    public static final int jtTTS_SPEAK_STYLE_PLAIN  = 2;
    /** 一种非常生动的语气，情感加强。目前暂不支持该值 */
    public static final int jtTTS_SPEAK_STYLE_VIVID  = 3;

    /**
     * 背景音乐重复播放
     */
    public static final int jtTTS_BACKAUDIO_REPEAT    = 0;
    /**
     * Repeat is 0 and no-repeat is 1, the reverse of the 0-or-nonzero reading given for
     * jtTTS_PARAM_BACKAUDIO_REPEAT.
     */
    public static final int jtTTS_BACKAUDIO_NOTREPEAT = 1;

    /**
     * 发音人文本的编码格式
     */
    /** ASCII 英文 CP 437 */
    public static final int jtTTS_CODEPAGE_ASCII	= 437;
    /** GBK 中文 CP 936 */
    public static final int jtTTS_CODEPAGE_GBK		= 936;
    /** BIG5 台港语 CP 950 */
    public static final int jtTTS_CODEPAGE_BIG5		= 950;
    /** UNICODE CP 1200 */
    public static final int jtTTS_CODEPAGE_UNICODE		= 1200;
    /** UNICODE_BE CP 1201 */
    public static final int jtTTS_CODEPAGE_UNICODE_BE	= 1201;
    /** 在Unix下使用 UTF7 CP 65000*/
    public static final int jtTTS_CODEPAGE_UTF7		= 65000;
    /** 在Unix/Linux下使用 UTF8 CP 65001*/
    public static final int jtTTS_CODEPAGE_UTF8		= 65001;
    /** 在Windows下使用 UTF16 = UTF16_LE */
    public static final int jtTTS_CODEPAGE_UTF16	= 1200;
    /** UNICODE CP 1200 */
    public static final int jtTTS_CODEPAGE_UTF16_LE	= 1200;
    /** UNICODE_BE CP 1201 */
    public static final int jtTTS_CODEPAGE_UTF16_BE	= 1201;
    /** GBK 中文 CP 936 */
    public static final int jtTTS_CODEPAGE_GB2312	= 936;
    /** GBK 中文 CP 936 */
    public static final int jtTTS_CODEPAGE_GB18030	= 936;

    /**
     * 数字信息的处理方式
     */
    /** 自动处理。根据中文音库的功能自己处理 */
    public static final int jtTTS_DIGIT_NUMBER_AUTO       = 0;
    /** 只按照电话号码的方式处理。当处理号码、编号、序列号时可用该设置 */
    public static final int jtTTS_DIGIT_TELEGRAM_AUTO     = 1;
    /** 均按照电话号码的方式处理 */
    public static final int jtTTS_DIGIT_TELEGRAM_ONLY     = 2;
    /** 均按照数字的方式处理 */
    public static final int jtTTS_DIGIT_NUMBER_ONLY       = 3;

    /**
     * 合成后音频文件的处理方式
     */
    /** 不使用压缩，取样频率为8K/16K */
    public static final int jtTTS_FORMAT_PCM_NORMAL = 0;
    /** 不使用压缩，取样频率为8K，单B */
    public static final int jtTTS_FORMAT_PCM_8K8B = 1;
    /** 不使用压缩，取样频率为8K，双B */
    public static final int jtTTS_FORMAT_PCM_8K16B = 2;
    /** 不使用压缩，取样频率为16K，单B */
    public static final int jtTTS_FORMAT_PCM_16K8B = 3;
    /** 不使用压缩，取样频率为16K，双B */
    public static final int jtTTS_FORMAT_PCM_16K16B = 4;
    /** 不使用压缩，取样频率为11.025K，单B */
    public static final int jtTTS_FORMAT_PCM_11K8B = 5;
    /** 不使用压缩，取样频率为11.025K，双B */
    public static final int jtTTS_FORMAT_PCM_11K16B = 6;
    /** 不使用压缩，取样频率为22.05K，单B */
    public static final int jtTTS_FORMAT_PCM_22K8B = 7;
    /** 不使用压缩，取样频率为22.05K，双B */
    public static final int jtTTS_FORMAT_PCM_22K16B = 8;
    /** 不使用压缩，取样频率为44.1K，单B */
    public static final int jtTTS_FORMAT_PCM_44K8B = 9;
    /** 不使用压缩，取样频率为44.1K，双B */
    public static final int jtTTS_FORMAT_PCM_44K16B = 10;
    /** ADCPM方式，压缩率接近3/8，取样频率为6K, 单B */
    public static final int jtTTS_FORMAT_VOX_6K = 11;
    /** ADCPM方式，压缩率接近2/8，取样频率为8K, 单B */
    public static final int jtTTS_FORMAT_VOX_8K = 12;
    /** ALAW压缩，取样频率为8K */
    public static final int jtTTS_FORMAT_ALAW_8K = 13;
    /** uLAW压缩，取样频率为8K */
    public static final int jtTTS_FORMAT_uLAW_8K = 14;

    /**
     * 标记处理的方式
     */
    /** 标记语言不处理，即忽略所有合法的标记语言标记。但带有内部标记的文本，仍需要处理内部的控制标记 */
    public static final int jtTTS_TAG_NONE  = 0;
    /** 标记语言 S3ML 处理。对S3ML进行完整的支持，特别是谈话人标记 */
    public static final int jtTTS_TAG_S3ML    = 1;

    /**
     * 标点符号处理方式
     */
    /** 不加重语气，不过滤标点 */
    public static final int jtTTS_PUNC_OFF          = 0;
    /** 加强语气，不过滤标点 */
    public static final int jtTTS_PUNC_ON           = 1;
    /** 不加重语气，过滤标点 */
    public static final int jtTTS_PUNC_OFF_RTN      = 2;
    /** 加强语气，过滤标点 */
    public static final int jtTTS_PUNC_ON_RTN       = 3;

    /**
     * 英文处理方式
     */
    /** 自动判断处理，如果是字母，按字母发音，如果是单词，按单词发音 */
    public static final int jtTTS_ENG_AUTO          = 0;
    /** 总是按字母发音 */
    public static final int jtTTS_ENG_LETTER        = 1;
    /** 总是按单词发音 */
    public static final int jtTTS_ENG_ENGLISH       = 2;

    /**
     * 发音人音量等
     */
    /** 最小语速值 */
    public static final int jtTTS_SPEED_MIN		 	= -32768;
    /** 默认的规范数值 */
    public static final int jtTTS_SPEED_NORMAL 	= 0;
    /** 最大语速值 */
    public static final int jtTTS_SPEED_MAX	 		= 32767;
    /** 最小音调值 */
    public static final int jtTTS_PITCH_MIN	 		= -32768;
    /** 默认的规范数值 */
    public static final int jtTTS_PITCH_NORMAL 	= 0;
    /** 最大音调值 */
    public static final int jtTTS_PITCH_MAX	 		= 32767;
    /** 最小音量值 */
    public static final int jtTTS_VOLUME_MIN		= -32768;
    /** 默认的规范数值 */
    public static final int jtTTS_VOLUME_NORMAL	= 0;
    /** 最大音量值 */
    public static final int jtTTS_VOLUME_MAX		= 32767;

    /**
     * 输入文本的方式
     */
    /** 要读入的字符调用EnginTTSSession来写入 */
    public static final int jtTTS_INPUT_TEXT_DIRECT		= 0;
    /** 要读入的字符调用回调函数来读入 */
    public static final int jtTTS_INPUT_TEXT_CALLBACK	= 1;

    /**
     * Matches the 4096 maximum of jtTTS_PARAM_OUTPUT_SIZE.
     */
    public static final int jtTTS_OUTPUT_DATA_SIZE = 4096;
    /**
     * Shared sizing constant for text input.
     */
    public static final int jtTTS_INPUT_TEXT_SIZE = 1024;

    static{
    	// Catching Exception does not catch UnsatisfiedLinkError, which is an Error, so a missing
    	// library still propagates from class initialisation.
    	try{
    		System.loadLibrary("ejTTS");
    	}catch(Exception e){
    		
    	}
    }
	
	/**
	 * 获取库版本号
	 * @param   inPtrVer 版本号的输出地址
	 * @param   inPtrDate 日期和时间的输出地址
	 * @param   outPtrError 处理完成后的错误码指针
	 * @return  返回0成功，错误失败
	 */
    public static final native int jtTTSGetVersion(StringBuffer inPtrVer, StringBuffer inPtrDate, LongInt outPtrError);

	/**
	 * 获取需要额外分配的内存大小
	 * @ param configBuf    给定的字符串，表示配置信息
	 * @ param datapath     指向语音库文件的目录，结尾没有'/'符号
	 * @ param licenceBuf   给定的字符串，表示授权文件，如果为NULL，将使用时间限制
	 * @ param outPtrSize   需要多分配的内存数量，返回值
	 * @ return  返回0成功，错误失败
	 */
	public static final native int jtTTSGetExtBufSize(String configBuf, String datapath, String licenceBuf, LongInt outPtrSize);
	
	/**
	 * 引擎初始化函数
	 * @ param configBuf    给定的字符串，表示配置信息
	 * @ param datapath     指向语音库文件的目录，结尾没有'/'符号
	 * @ param licenceBuf   给定的字符串，表示授权文件，如果为NULL，将使用时间限制
	 * @ param outPtrHandle   返回的句柄
	 * @ return  返回0成功，错误失败
	 */
	public static final native int jtTTSInit(String configBuf, String datapath, String licenceBuf, LongInt outPtrHandle);
	
	/**
	 * 结束引擎并释放所有资源
	 * @param handle 引擎句柄
	 * @return 返回0成功，其他失败
	 */
	public static final native int jtTTSEnd(long handle);

	/**
	 * 设置属性值
	 * @param handle  引擎句柄
	 * @param cmdType 要设置的属性
	 * @param nParam   具体的属性值
	 * @return 返回0成功，其他失败
	 */
	public static final native int jtTTSSetParam(long handle, int cmdType,long nParam);
	/**
	 * 设置属性值
	 * @param handle  引擎句柄
	 * @param cmdType 要设置的属性
	 * @param nParam   具体的属性值
	 * @return 返回0成功，其他失败
	 */
	public static final int jtTTSSetParam(long handle, int cmdType, int nParam){
		// Widens to long so int callers reach the native overload, because the native side takes
		// the parameter value as a long.
		return jtTTSSetParam(handle,cmdType,(long)nParam);
	}
	
	/**
	 * 获取当前的属性值
	 * @param handle  引擎句柄
	 * @param cmdType 获取属性
	 * @param outPtrParam 保存返回属性值
	 * @return 返回0成功，其他失败
	 */
	public static final native int jtTTSGetParam(long handle, int cmdType, LongInt outPtrParam);

	/**
	 * 调用回调函数,开始输入文本(异步调用)
	 * @param handle  引擎句柄
	 * @return 返回0成功，其他失败
	 */
	public static final native int jtTTSSynthStart(long handle);

	/**
	 * 终止voice输出
	 * @param handle  引擎句柄
	 * @return 返回0成功，其他失败
	 */
	public static final native int jtTTSSynthStop(long handle);

	/**
	 * 调用回调函数，合成一帧声音
	 * @param handle  引擎句柄
	 * @return 返回0成功，其他失败
	 */
	public static final native int jtTTSSynthesize(long handle);
	
	/**
	 * 合成会话，一次性输入到引擎，这是避免调用回调函数结束的快捷写法
	 * @param handle  引擎句柄
	 * @param inPtrbuffer 输入的文本
	 * @param nParam 输入文本的长度
	 * @return 返回0成功，其他失败
	 */
	public static final native int jtTTSSynthesizeText(long handle, String inPtrBuffer , long nParam);
		
	/**
	 * 开始一个合成会话
	 * @param handle  引擎句柄
	 * @param inPtrbuffer 输入的文本
	 * @param nParam 输入文本的长度
	 * @return 返回0成功，其他失败
	 */
	public static final native int jtTTSSessionStart(long handle, String inPtrBuffer , long nParam);

	/**
	 * 停止一个合成会话
	 * @param handle  引擎句柄
	 * @return 返回0成功，其他失败
	 */
	public static final native int jtTTSSessionStop(long handle);

	/**
	 * 运行进行语音合成
	 * @param handle  引擎句柄
	 * @return 返回0成功，其他失败
	 */
	public static final native int jtTTSSessionRun(long handle);
	
	/**
	 * 获得合成的语音数据
	 * @param handle  引擎句柄
	 * @param outPtrBuf    用于存储合成语音数据的buffer
	 * @param inOutPtrLen  输入时表示outPtrBuf的大小值，输出时存储读出的大小
	 * @return 返回0表示没有语音数据，返回1表示有语音数据，返回其它值表示参数错误
	 */
	public static final native int jtTTSSessionGetData(long handle, ByteBuffer outPtrBuf , LongInt inOutPtrLen);

	/* callback functions pointer */
	/**
	 * 文本输入回调
	 * @param handle  引擎句柄
	 * @param callback  要设置的回调函数,0 为取消
	 * @return 返回0成功，其他失败
	 */
	public static final native int jtTTSSetInputTextCB(long handle, ITTSInputTextProc callback);

	/**
	 * 声音输出回调
	 * @param handle  引擎句柄
	 * @param callback  要设置的回调函数,0 为取消
	 * @return 返回0成功，其他失败
	 */
	public static final native int jtTTSSetOutputVoiceCB(long handle, ITTSOutputVoiceProc callback);

	/**
	 * 参数改变回调
	 * @param handle  引擎句柄
	 * @param callback  要设置的回调函数,0 为取消
	 * @return 返回0成功，其他失败
	 */
	public static final native int jtTTSSetParamChangeCB(long handle, ITTSParamChangeProc callback);

	/**
	 * 进度回调
	 * @param handle  引擎句柄
	 * @param callback  要设置的回调函数,0 为取消
	 * @return 返回0成功，其他失败
	 */
	public static final native int jtTTSSetProgessCB(long handle, ITTSProgressProc callback);

	/**
	 * 程序运行空闲回调
	 * @param handle  引擎句柄
	 * @param callback  要设置的回调函数,0 为取消
	 * @return 返回0成功，其他失败
	 */
	public static final native int jtTTSSetSleepCB(long handle, ITTSSleepProc callback);

	/**
	 * 音节回调
	 * @param handle  引擎句柄
	 * @param callback  要设置的回调函数,0 为取消
	 * @return 返回0成功，其他失败
	 */
	public static final native int jtTTSSetSyllableCB(long handle, ITTSSyllableProc callback);
	
	
	/**
	 * The name starts with jtTSSet, not jtTTSSet, and it must stay that way to match the native
	 * symbol.
	 */
	public static final native int jtTSSetMusicTemplate(long handle, String InPtrTemplate);
	
	/**
	 * Sets the background audio path directly, the same job as jtTTS_PARAM_BACKAUDIO_PATH.
	 */
	public static final native int jtTTSSetBackAudio(long handle, String InPtrPath);

}
