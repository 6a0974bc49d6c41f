/*
 * Works out where engine resources and native libraries live on disk, and keeps three stored flags
 * that say which resource directory holds usable data. init must run first: it sets three private
 * app directories, an optional external-storage path and a CPU-specific library directory, creates
 * any that are missing, then loads or seeds the flags from the "NaviPreferences" store. All state
 * is static, so the getters return null or false until init has run with a context. The setters
 * write through a shared editor; after unInit only setNewResFlag can recreate that editor, from
 * the saved context.
 */
package com.baidu.navisdk.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 供SDK引擎使用，适配合作方 包内资源
 */
public class PackageUtil {

	/**
	 * 存放当前版本的目录
	 */
	private static String curResPath;
	/**
	 * 存放升级后的版本的目录
	 */
	private static String newResPath;
	/**
	 * 存放上一个版本的目录
	 */
	private static String bakResPath;
	/**
	 * 当前版本目录标记
	 */
	private static boolean curResFlag = false;
	/**
	 * 回退版本目录标记
	 */
	private static boolean bakResFlag = false;
	/**
	 * 新版本目录标记
	 */
	private static boolean newResFlag = false;
	/**
	 * SD卡资源路径
	 */
	private static String SDCardResPath;

	private static SharedPreferences sPreferences;
	private static SharedPreferences.Editor editor;

	private static List<String> supportCPUType = null;
	private static String currentCPUType = null;
	private static String currentCPUTypeBak = null;
	
	private static Context mContext = null;
	private static String nativeSoPath = null;
	private static String nativeSoPathBak = null;

	/**
	 * A null context returns at once and leaves every field as it was. The order of steps matters:
	 * paths must exist before initAllDirectory creates them, and curResPath must be set before
	 * getDataFromPreferences, because hasDataAtCurSource lists that directory.
	 */
	public static void init(Context context) {
		if(context == null){
			return;
		}
		mContext = context;
		/******************** 初始化三个目录 ************************/
		curResPath = context.getDir("curRes", Context.MODE_PRIVATE)
				.getAbsolutePath();
		newResPath = context.getDir("newRes", Context.MODE_PRIVATE)
				.getAbsolutePath();
		bakResPath = context.getDir("bakRes", Context.MODE_PRIVATE)
				.getAbsolutePath();
		// Without a mounted card there is no card resource path.
		String sdcardDir = getSdcardDir();
		SDCardResPath = sdcardDir == null ? null : sdcardDir + "/baidunavisdk/rar";

		/******************** 初始化 真机 so 资源存放路径 ************************/
		initSoPath(context);
		/******************** 将初始化的目录均做文件检查 ************************/
		initAllDirectory();
		/******************** 判断是否可以获取Preference数据 ************************/
		getDataFromPreferences(context);
	}

	/**
	 * 初始化应用所需的目录，均需做是否存在判断处理
	 */
	private static void initAllDirectory() {
		createFileDirectory(curResPath);
		createFileDirectory(newResPath);
		createFileDirectory(bakResPath);
		createFileDirectory(SDCardResPath);
		createFileDirectory(nativeSoPath);
	}
	
	/**
	 * 创建目录，处理是否存在检查
	 * 
	 * @param filePath
	 */
	private static void createFileDirectory(String filePath) {
		// Null paths are skipped, which covers SDCardResPath with no mounted card and a null
		// nativeSoPath; the result of mkdirs is ignored.
		if(filePath == null){
			return;
		}
		File fileTmp = new File(filePath);
		if (fileTmp != null && !fileTmp.exists()) {
			fileTmp.mkdirs();	
		}	
	}

	/**
	 * 初始化真机版本的 so 库路径 以Build.CPU_ABI为准
	 */
	private static void initSoPath(Context context) {
		// The supported list is built only once and reused by later init calls.
		if (supportCPUType == null) {
			supportCPUType = new ArrayList<String>();
			supportCPUType.add("arm64-v8a");
			supportCPUType.add("armeabi");
			supportCPUType.add("armeabi-v7a");
			supportCPUType.add("x86");
			supportCPUType.add("x86_64");
		}
		
		// Examples: "arm64-v8a" or "armeabi-v7a" select that subdirectory of the private "libs"
		// directory with "armeabi" as backup, "x86" selects its own subdirectory with no backup,
		// and any unlisted value falls back to "armeabi" with no backup.
		String mCPUType = Build.CPU_ABI;
		if(!supportCPUType.contains(mCPUType)){
			nativeSoPath = context.getDir("libs", Context.MODE_PRIVATE).getAbsolutePath() + "/" + "armeabi";
			currentCPUType = "armeabi";
			currentCPUTypeBak = null;
			nativeSoPathBak = null;
		} else {
			nativeSoPath = context.getDir("libs", Context.MODE_PRIVATE).getAbsolutePath() + "/" + mCPUType;
			currentCPUType = mCPUType;
			
			if(mCPUType.equals("arm64-v8a") || mCPUType.equals("armeabi-v7a")){
				currentCPUTypeBak = "armeabi";
				nativeSoPathBak = context.getDir("libs", Context.MODE_PRIVATE).getAbsolutePath() + "/" + "armeabi";
			} else {
				currentCPUTypeBak = null;
				nativeSoPathBak = null;
			}
		}
	}

	/**
	 * 备份的类型
	 * @return 备份的类型
	 */
	public static String getCurrentCPUTypeBak(){
		return currentCPUTypeBak;
	}
	
	/**
	 * 备份的so库
	 * @return 备份的 so库路径
	 */
	public static String getNativeSoPathBak() {
		return nativeSoPathBak;
	}
	
	/**
	 * 获取sdcard的目录，无sdcard返回null
	 * 
	 * @return
	 */
	public static String getSdcardDir() {
		// Returns null unless the storage state equals MEDIA_MOUNTED, ignoring case; init turns
		// that null into a null SDCardResPath.
		if (Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}


	/**
	 * 从Preference读取三个资源目录标记，缺失时按当前资源目录初始化
	 */
	private static void getDataFromPreferences(Context context) {

		if(context == null){
			return;
		}

		sPreferences = context.getSharedPreferences(
				"NaviPreferences",
				Context.MODE_PRIVATE);
		editor = sPreferences.edit();
		// Seeding happens only when at least one key is missing, and then all three are
		// overwritten, so a stored true bak or new flag is reset to false; if all three keys
		// exist, their values are kept.
		if (!sPreferences.contains("curResFlag")
				|| !sPreferences.contains("bakResFlag")
				|| !sPreferences.contains("newResFlag")) {
			if (hasDataAtCurSource()) {
				editor.putBoolean("curResFlag", true);
			} else {
				editor.putBoolean("curResFlag", false);
			}
			editor.putBoolean("bakResFlag", false);
			editor.putBoolean("newResFlag", false);
		}
		// commit is synchronous and runs even when nothing was written.
		editor.commit();
		// 本次启动的标志
		curResFlag = sPreferences.getBoolean("curResFlag", false);
		bakResFlag = sPreferences.getBoolean("bakResFlag", false);
		newResFlag = sPreferences.getBoolean("newResFlag", false);
	}

	/**
	 * 检查当前资源目录是否有用完整的资源包，如果有就true，没有为false 如果当前目录里只有一个jar或者只有一个png图片都可以判定为false
	 * 
	 * @return true: 资源status之一，有引擎扩展资源和引擎资源 false: 空目录
	 */
	private static boolean hasDataAtCurSource() {
		boolean retJar = false;
		boolean retPng = false;
		// True needs at least one regular file ending in ".png" and one ending in ".jar" directly
		// in curResPath. Subdirectories are not scanned, and a missing or unreadable directory
		// (listFiles returns null) gives false.
		File file = new File(curResPath);
		File[] tempList = file.listFiles();
		if (tempList == null) {
			return false;
		}
		for (int i = 0; i < tempList.length; i++) {
			if (tempList[i].isFile()) {
				if (tempList[i].getName().endsWith(".png")) {
					retPng = true;
				} else if (tempList[i].getName().endsWith(".jar")) {
					retJar = true;
				}
			}
		}
		if (retJar && retPng) {
			return true;
		}
		return false;
	}

	public static String getCurResPath() {
		return curResPath;
	}

	public static String getNewResPath() {
		return newResPath;
	}

	public static String getBakResPath() {
		return bakResPath;
	}

	public static boolean getCurResFlag() {
		return curResFlag;
	}

	public static boolean getBakResFlag() {
		return bakResFlag;
	}

	public static boolean getNewResFlag() {
		return newResFlag;
	}
	
	public static String getNativeSoPath() {
		return nativeSoPath;
	}
	
	public static String getSDCardResPath() {
		return SDCardResPath;
	}

	/**
	 * 设置新版本目录标记并同步写入Preference
	 *
	 * @param flag
	 */
	public static void setNewResFlag(boolean flag) {
		// If the editor is null, for example after unInit, it is rebuilt from mContext; without a
		// saved context the method returns and the in-memory flag stays unchanged.
		if (editor == null) {
			if(mContext != null){
				editor = mContext.getSharedPreferences(
						"NaviPreferences", Context.MODE_PRIVATE).edit();
			}
			if(editor == null){
				return;
			}
		}
		newResFlag = flag;
		editor.putBoolean("newResFlag", flag);
		editor.commit();
	}

	/**
	 * 设置回退版本目录标记并同步写入Preference
	 *
	 * @param flag
	 */
	public static void setBakResFlag(boolean flag) {
		// Unlike setNewResFlag, this never rebuilds the editor, so after unInit neither the field
		// nor the store changes.
		if (editor == null) {
			return;
		}
		bakResFlag = flag;
		editor.putBoolean("bakResFlag", flag);
		editor.commit();
	}

	public static void setCurResFlag(boolean flag) {
		if (editor == null) {
			return;
		}
		curResFlag = flag;
		editor.putBoolean("curResFlag", flag);
		editor.commit();
	}

	/**
	 * 引擎要加载的真机so的CPU类型
	 */
	public static String getCurrentCPUType() {
		return currentCPUType;
	}

	/**
	 * Only the store handles are dropped; paths, flags and mContext keep their values until init
	 * runs again.
	 */
	public static void unInit() {
		sPreferences = null;
		editor = null;
	}
}
