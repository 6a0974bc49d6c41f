package com.baidu.navisdk.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide holder for resource directories, native library paths and resource flags. Every
 * getter returns null or false until init runs with a non-null context.
 */
public class PackageUtil {
    private static String curResPath;
    private static String newResPath;
    private static String bakResPath;
    private static String SDCardResPath;
    private static boolean curResFlag = false;
    private static boolean bakResFlag = false;
    private static boolean newResFlag = false;
    private static SharedPreferences sPreferences;
    private static SharedPreferences.Editor editor;
    
    private static List<String> supportCPUType = null;
    private static String currentCPUType = null;            //当前cpu type
    private static String currentCPUTypeBak = null;        //备份so type，暂时只cover armeabi
    private static String nativeSoPath = null;
    private static String nativeSoPathBak = null;        //备份so路径

    /**
     * The order of steps matters. The library path is resolved before directories are created so
     * that its folder is made too. Preferences are read last because the first-run check lists
     * files in curResPath.
     */
    public static void init(Context context) {        	
        if (context == null) {
            return;
        }
        curResPath = context.getDir("curRes", Context.MODE_PRIVATE)
                            .getAbsolutePath();

        newResPath = context.getDir("newRes", Context.MODE_PRIVATE)
                            .getAbsolutePath();
        bakResPath = context.getDir("bakRes", Context.MODE_PRIVATE)
                            .getAbsolutePath();
        SDCardResPath = PackageUtil.getSdcardDir() + "/baidunavisdk/rar"; 
        
        initSoPath(context);
        
        initAllDirectory();
        getDataFromPreferences(context);
    }
    
    private static void initAllDirectory()
    {		
        createFileDirectory(curResPath);
        createFileDirectory(newResPath);
        createFileDirectory(bakResPath);
        createFileDirectory(SDCardResPath);
        createFileDirectory(nativeSoPath);
    }
    
    /**
     * A null path is ignored. An existing directory is left untouched.
     */
    private static void createFileDirectory(String filePath)
    {
        if (filePath == null) {
            return;
        }
        File fileTmp = new File(filePath);
        if(fileTmp != null)
        {
            if (!fileTmp.exists()) {
                fileTmp.mkdirs();
            }
        }
    }
    
    /**
     * An ABI missing from supportCPUType falls back to armeabi with no backup. arm64-v8a and
     * armeabi-v7a get armeabi as a backup. For example, "arm64-v8a" gives ".../app_libs/arm64-v8a"
     * with backup ".../app_libs/armeabi". x86 and x86_64 get no backup.
     */
    private static void initSoPath(Context context)
    {
        // Built only once per process. Later init calls reuse the list.
        if (supportCPUType == null) {
            supportCPUType = new ArrayList<String>();
            supportCPUType.add("arm64-v8a");
            supportCPUType.add("armeabi");
            supportCPUType.add("armeabi-v7a");
            supportCPUType.add("x86");
            supportCPUType.add("x86_64");
        }
        
        String mCPUType = Build.CPU_ABI;
        
        if (!supportCPUType.contains(mCPUType)) {
            nativeSoPath = context.getDir("libs", Context.MODE_PRIVATE).getAbsolutePath() + "/" + "armeabi";
            currentCPUType = "armeabi";
            currentCPUTypeBak = null;
            nativeSoPathBak = null;
        } else {
            nativeSoPath = context.getDir("libs", Context.MODE_PRIVATE).getAbsolutePath() + "/" + mCPUType;
            currentCPUType = mCPUType;
            if ((mCPUType.equals("arm64-v8a")) || (mCPUType.equals("armeabi-v7a"))
                    ) {
                currentCPUTypeBak = "armeabi";
                nativeSoPathBak = context.getDir("libs", Context.MODE_PRIVATE).getAbsolutePath() + "/" + "armeabi";
            } else {
                currentCPUTypeBak = null;
                nativeSoPathBak = null;
            }
        }    
    }

    public static String getCurrentCPUTypeBak() {
        return currentCPUTypeBak;
    }

    public static String getNativeSoPathBak() {
        return nativeSoPathBak;
    }
    

    /**
     * Returns null unless external storage is mounted.
     */
    public static String getSdcardDir() {
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }

    /**
     * If any of the three keys is absent, all three are written again. curResFlag is then derived
     * from the files on disk, and bakResFlag and newResFlag are set to false.
     */
    private static void getDataFromPreferences(Context mContext) {
        
        if (mContext == null) {
            return;
        }
        
        sPreferences = mContext.getSharedPreferences("NaviPreferences",  Context.MODE_PRIVATE);
        editor = mContext.getSharedPreferences("NaviPreferences",  Context.MODE_PRIVATE).edit();
        if (!sPreferences.contains("curResFlag") || !sPreferences.contains("bakResFlag") || !sPreferences.contains("newResFlag")) {
            if (hasDataAtCurSource()) {
                editor.putBoolean("curResFlag", true);
            }else {
                editor.putBoolean("curResFlag", false);
            }
            editor.putBoolean("bakResFlag", false);
            editor.putBoolean("newResFlag", false);
        }
        curResFlag = sPreferences.getBoolean("curResFlag", false);
        bakResFlag = sPreferences.getBoolean("bakResFlag", false);
        newResFlag = sPreferences.getBoolean("newResFlag", false);
        editor.commit(); 
    }
    
    /**
     * True only when curResPath directly holds at least one .png file and one .jar file.
     * Subdirectories are ignored. A missing or unreadable directory yields false.
     */
    private static boolean hasDataAtCurSource() {
        
        boolean retJar = false;
        boolean retPng = false;
        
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
        
        return (retJar && retPng) ? true : false;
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
     * Does nothing before init or after unInit. Otherwise it updates the cached flag and commits
     * it synchronously.
     */
    public static void setNewResFlag(boolean flag){

        if (editor == null) {
            return;
        }
        newResFlag = flag;
        editor.putBoolean("newResFlag", flag);
        editor.commit(); 
    }
    
    public static void setBakResFlag(boolean flag){

        if (editor == null) {
            return;
        }
        bakResFlag = flag;
        editor.putBoolean("bakResFlag", flag);
        editor.commit(); 
    }

    public static void setCurResFlag(boolean flag){
        
        if (editor == null) {
            return;
        }

        curResFlag = flag;
        editor.putBoolean("curResFlag", flag);
        editor.commit(); 
    }

    public static String getCurrentCPUType() {
        return currentCPUType;
    }
    
    /**
     * Only drops the preference handles. Paths and cached flags keep their values, and the flag
     * setters become no-ops until init runs again.
     */
    public static void unInit() {
        sPreferences = null;
        editor = null;
    }
}
