/*
 * Prepares navigation resource files on local storage and then starts the SDK proxy, through a
 * singleton created on first use. init first runs processRes, which uses flags and paths held by
 * PackageUtil to choose a source for the resource set. That source is a newly delivered set, a
 * rebuild from the app's assets when neither the current nor the backup set is marked valid, or a
 * restore from backup. A current set is also rebuilt from assets when the bundled resource version
 * is newer. If a copy fails, init reports initFailed and stops; otherwise it registers callbacks
 * with BNaviCommonModuleController under numeric slots and calls the proxy's init with the native
 * library directory it found. initSuccess and initFailed both end in afterInitUninit, and
 * initSuccess also copies the current set into the backup directory.
 */
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.baidu.navisdk.adapter.base.BaiduNaviSDKProxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class BaiduNaviManager
{
  /**
   * Created by the first getInstance call; no shown code resets it.
   */
  private static BaiduNaviManager sInstance = null;
  private static final String TAG = BaiduNaviManager.class.getName();
  /**
   * Suffix decompressRar looks for in the storage resource directory.
   */
  private static String rarFormat = ".zip";
  /**
   * Suffixes are matched with endsWith, so "jar" without a dot matches any name ending in those
   * three letters.
   */
  private String[] pngJarfileSuffix = { ".png", "jar" };
  private String[] sofileSuffix = { ".so" };
  private String[] allFileSuffix = { ".png", ".so", "jar" };

  private NaviInitListener naviInitListener;
  /**
   * With these defaults jarName is "BaiduNaviSDK_3.0.jar" and jarNamePng is
   * "BaiduNaviSDK_Resource_3.0.png"; initAssetResourceName overwrites both with names found in
   * assets, and the change persists in these static fields.
   */
  private static String jarNamePrefix = "BaiduNaviSDK_";
  private static String jarNamePngPrefix = "BaiduNaviSDK_Resource_";
  private static String jarVersion = "3.0";
  private static String jarNameSuffixOrigin = ".png";
  private static String jarNameSuffix = ".jar";
  private static String jarName = jarNamePrefix + jarVersion + jarNameSuffix;
  private static String jarNamePng = jarNamePngPrefix + jarVersion + jarNameSuffixOrigin;
  /**
   * Set by each processRes run: the native directory when it holds a .so file, otherwise null;
   * init passes it on to the proxy.
   */
  private static String nativeSoPath = null;

  private BaiduNaviManager()
  {
  }

  public static BaiduNaviManager getInstance()
  {
    if (sInstance == null)
    {
      sInstance = new BaiduNaviManager();
    }

    return sInstance;
  }

  /**
   * Forwards to the full init with no TTS handler and no play-state listener.
   */
  @Deprecated
  public void init(Activity activity, String sdcardRootPath, String appFolderName, NaviInitListener listener, BNOuterTTSPlayerCallback ttsCallback)
  {
    init(activity, sdcardRootPath, appFolderName, listener, ttsCallback, null, null);
  }

  /**
   * PackageUtil.init must come first because processRes reads every flag and path from it. The
   * listener is stored before processRes so that initFailed can notify it.
   */
  public void init(Activity outerActivity, String sdcardRootPath, String appFolderName, NaviInitListener listener, BNOuterTTSPlayerCallback ttsPlayerCallback, Handler ttsHandler, TTSPlayStateListener ttsPlayStateListener)
  {
    PackageUtil.init(outerActivity);

    this.naviInitListener = listener;
    boolean ret = processRes(outerActivity);

    if (!ret)
    {
      initFailed();
      BNOuterLogUtil.d(TAG, "initFailed:lack png, jar or so");
      return;
    }

    BNOuterLogUtil.d(TAG, "initBaseEngine()");

    // Slot 3 holds the init listener, 1 the TTS player and 2 the play-state listener;
    // afterInitUninit and uninit release these same slots.
    BNaviCommonModuleController.getInstance().registerCallbackInterface(3, listener);
    if (ttsPlayerCallback != null) {
      BNaviCommonModuleController.getInstance().mBNOuterTTSPlayerCallback = ttsPlayerCallback;
      BNaviCommonModuleController.getInstance().registerCallbackInterface(1, ttsPlayerCallback);
    }
    if (ttsPlayStateListener != null) {
      BNaviCommonModuleController.getInstance().registerCallbackInterface(2, ttsPlayStateListener);
    }

    BaiduNaviSDKProxy.init(outerActivity, sdcardRootPath, appFolderName, nativeSoPath, PackageUtil.getCurrentCPUType(), ttsPlayerCallback, ttsHandler);
  }

  /**
   * Returns false when a copy step fails. A current set that is already marked valid skips all
   * three branches, and is then only checked for a newer asset version.
   */
  private boolean processRes(Activity mActivity)
  {
    boolean ret = true;
    boolean isCurSame = false;

    String strAssetsPng = null;
    String strCurResPng = null;

    if (PackageUtil.getNewResFlag())
    {
      // The current set is marked invalid before it is overwritten, so a copy that stops halfway
      // does not leave it marked valid.
      PackageUtil.setCurResFlag(false);
      renamePngSuffixToJarSuffix(PackageUtil.getNewResPath());
      ret = resCopyProcess(PackageUtil.getNewResPath(), PackageUtil.getCurResPath(), true);
      // The new-resource flag is cleared whatever the copy result, so the new set is applied once.
      PackageUtil.setNewResFlag(false);
    }
    else if ((!PackageUtil.getCurResFlag()) && (!PackageUtil.getBakResFlag()))
    {
      deleteAllFiles(PackageUtil.getCurResPath(), pngJarfileSuffix);

      deleteAllFiles(PackageUtil.getNativeSoPath(), sofileSuffix);

      initAssetResourceName(mActivity);
      ret = renamePngAndCopy(mActivity, jarName, PackageUtil.getCurResPath());
      // Bitwise & makes both copies run even when the first has already failed.
      ret = (copyJarToSD(mActivity, null, jarNamePng, PackageUtil.getCurResPath())) & (ret);
    }
    else if ((!PackageUtil.getCurResFlag()) && (PackageUtil.getBakResFlag()))
    {
      ret = resCopyProcess(PackageUtil.getBakResPath(), PackageUtil.getCurResPath(), true);
      // The backup flag is cleared after the restore; initSuccess later copies a fresh backup.
      PackageUtil.setBakResFlag(false);
    }
    if (PackageUtil.getCurResFlag())
    {
      strAssetsPng = getAssetsPngName(mActivity);
      strCurResPng = getCurResPngName(PackageUtil.getCurResPath());
      // Despite its name, isCurSame is true when the asset version is newer (see compareVersion),
      // and only then are the files rebuilt from assets.
      isCurSame = compareVersion(strAssetsPng, strCurResPng);
      if (isCurSame) {
        versionReplace(mActivity);
      }
    }
    if (hasNativeSoFile(PackageUtil.getNativeSoPath()))
    {
      nativeSoPath = PackageUtil.getNativeSoPath();
    }
    else {
      nativeSoPath = null;
    }

    return ret;
  }

  /**
   * Performs the same rebuild as the assets branch of processRes: it deletes png/jar files from
   * the current directory and .so files from the native directory, then copies from assets. The
   * result is true only if both copies succeed.
   */
  public boolean versionReplace(Activity mActivity)
  {
    boolean ret = true;

    deleteAllFiles(PackageUtil.getCurResPath(), pngJarfileSuffix);

    deleteAllFiles(PackageUtil.getNativeSoPath(), sofileSuffix);

    initAssetResourceName(mActivity);
    ret = renamePngAndCopy(mActivity, jarName, PackageUtil.getCurResPath());
    ret = (copyJarToSD(mActivity, null, jarNamePng, PackageUtil.getCurResPath())) & (ret);

    return ret;
  }

  /**
   * Returns the first asset-root name with the resource prefix and ".png" suffix, in listing
   * order, or null when none matches or listing fails.
   */
  private String getAssetsPngName(Activity mActivity)
  {
    String[] fileResourceArr = null;
    try {
      fileResourceArr = mActivity.getResources().getAssets().list("");

      for (String resourceName : fileResourceArr)
        if ((resourceName.startsWith(jarNamePngPrefix)) && (resourceName.endsWith(jarNameSuffixOrigin))) {
          return resourceName;
        }
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Same match as getAssetsPngName, run against the installed resource directory; null when the
   * directory is missing or holds no match.
   */
  private String getCurResPngName(String curResPath)
  {
    File fileDirec = new File(curResPath);
    if ((fileDirec.exists()) && (fileDirec.isDirectory())) {
      String[] fileArr = fileDirec.list();
      for (String string : fileArr) {
        if ((string.startsWith(jarNamePngPrefix)) && (string.endsWith(jarNameSuffixOrigin))) {
          return string;
        }
      }
    }
    return null;
  }

  // Returns true when the assets resource version is newer than the installed one.
  private boolean compareVersion(String assetsPng, String curResPng)
  {
    try
    {
      // A missing name on either side means no replacement is made.
      if ((assetsPng == null) || (curResPng == null)) {
        return false;
      }
      if ((!assetsPng.startsWith(jarNamePngPrefix)) || (!curResPng.startsWith(jarNamePngPrefix))) {
        return false;
      }

      Log.e("compareVersion:", "assetPng" + assetsPng + ";curResPng" + curResPng);

      // For example, "BaiduNaviSDK_Resource_3.1.png" becomes "3.1.png", then "3.1", then the parts
      // ["3","1"].
      assetsPng = assetsPng.replace(jarNamePngPrefix, "");
      curResPng = curResPng.replace(jarNamePngPrefix, "");

      String[] assetsParts = assetsPng.replace(jarNameSuffixOrigin, "").split("\\.");
      String[] curResParts = curResPng.replace(jarNameSuffixOrigin, "").split("\\.");

      // The versions are compared number by number, a missing one counting as 0, so "3.0.1" is
      // newer than "3.0" and "3.10" newer than "3.9". Equal versions never trigger a replace.
      int len = Math.max(assetsParts.length, curResParts.length);

      String tmpStrAssets = null;
      String tmpStrCurRes = null;
      for (int i = 0; i < len; i++) {
        tmpStrAssets = i < assetsParts.length ? assetsParts[i] : "0";
        tmpStrCurRes = i < curResParts.length ? curResParts[i] : "0";

        // A part that is not a number makes parseInt throw; the catch below turns that into false.
        if (Integer.parseInt(tmpStrAssets) > Integer.parseInt(tmpStrCurRes)) {
          return true;
        }
        if (Integer.parseInt(tmpStrAssets) < Integer.parseInt(tmpStrCurRes)) {
          return false;
        }
      }

      return false;
    } catch (Exception e) {
      e.printStackTrace();
    }return false;
  }

  /**
   * Renames code archives delivered with a ".png" suffix, so "BaiduNaviSDK_3.0.png" becomes
   * "BaiduNaviSDK_3.0.jar"; the resource png is excluded by the second prefix test and keeps its
   * name.
   */
  private void renamePngSuffixToJarSuffix(String newResPath)
  {
    File fileDirec = new File(newResPath);
    if ((fileDirec.exists()) && (fileDirec.isDirectory())) {
      String[] fileArr = fileDirec.list();
      for (String string : fileArr) {
        if ((string.startsWith(jarNamePrefix)) && (!string.startsWith(jarNamePngPrefix)) && (string.endsWith(jarNameSuffixOrigin)))
        {
          String newString = string.substring(0, string.indexOf(jarNameSuffixOrigin)) + jarNameSuffix;
          File oldFile = new File(fileDirec.getAbsolutePath() + "/" + string);
          if (oldFile.exists())
            oldFile.renameTo(new File(fileDirec.getAbsolutePath() + "/" + newString));
        }
      }
    }
  }

  /**
   * True as soon as one name ends in ".so"; a missing path or a path that is not a directory gives
   * false.
   */
  private boolean hasNativeSoFile(String nativePath) {
    File nativeSoFile = new File(nativePath);
    if ((nativeSoFile.exists()) && (nativeSoFile.isDirectory())) {
      String[] fileArr = nativeSoFile.list();
      for (String string : fileArr) {
        if (string.endsWith(".so"))
        {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Copies an asset into outputPath under the same name with ".png" replaced by ".jar". processRes
   * passes jarName, which initAssetResourceName has just set.
   */
  private boolean renamePngAndCopy(Activity mActivity, String strfileName, String outputPath)
  {
    int len = 0;
    boolean isSuccess = false;

    InputStream is = null; OutputStream os = null;
    try
    {
      if ((strfileName == null) || (outputPath == null))
        return false;
      // A name without ".png" gives index -1, so substring throws and the catch returns false.
      int index = strfileName.indexOf(".png");
      String newFileName = strfileName.substring(0, index) + ".jar";
      File outFile = new File(outputPath + "/" + newFileName);

      is = mActivity.getResources().getAssets().open(strfileName);
      os = new FileOutputStream(outFile);
      byte[] buf = new byte[1024];
      while ((len = is.read(buf)) > 0)
        os.write(buf, 0, len);
      is.close();
      os.close();

      isSuccess = true;
    }
    catch (Exception e)
    {
      Log.e("copyJarToSD()", e.toString());
      return isSuccess;
    } finally {
      try {
        if (is != null)
          is.close();
        if (os != null)
          os.close();
      }
      catch (IOException e) {
        e.printStackTrace();
      }
    }
    return true;
  }

  /**
   * Scans the asset root: a code archive (base prefix, ".png" suffix, not the resource prefix)
   * sets jarName, and the resource png sets jarNamePng. If several names match, the last one
   * listed wins.
   */
  private void initAssetResourceName(Activity mActivity)
  {
    String[] fileResourceArr = null;
    try {
      fileResourceArr = mActivity.getResources().getAssets().list("");

      for (String resourceName : fileResourceArr)
        if ((resourceName.startsWith(jarNamePrefix)) && (resourceName.endsWith(jarNameSuffixOrigin)) && (!resourceName.startsWith(jarNamePngPrefix)))
        {
          jarName = resourceName;
        } else { if ((!resourceName.startsWith(jarNamePngPrefix)) || (!resourceName.endsWith(jarNameSuffixOrigin)))
          continue;
          jarNamePng = resourceName;
        } 
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * mode names an asset subfolder; returns true when any entry there ends in "so", and false for
   * null, an empty folder or a listing error.
   */
  private boolean allSoExist(Activity mActivity, String mode)
  {
    if (mode == null) return false;

    String[] fileSoArr = null;
    try {
      fileSoArr = mActivity.getResources().getAssets().list(mode);

      if ((fileSoArr != null) && (fileSoArr.length > 0)) {
        for (String fileSoName : fileSoArr)
          if (fileSoName.endsWith("so"))
          {
            return true;
          }
      }
      return false;
    } catch (IOException e) {
      e.printStackTrace();
    }return false;
  }

  /**
   * Copies every entry of the asset folder mode into the native directory, stopping at the first
   * failed copy.
   */
  private boolean copySoToSD(Activity mActvity, String mode, String tempCurPath)
  {
    boolean ret = true;
    String[] fileSoArr = null;
    try {
      fileSoArr = mActvity.getResources().getAssets().list(mode);

      if (fileSoArr == null) return false;
      for (String fileSoName : fileSoArr) {
        ret = (copyJarToSD(mActvity, mode, fileSoName, PackageUtil.getNativeSoPath())) & (ret);
        if (!ret) {
          return false;
        }
      }
      return true;
    } catch (IOException e) {
      e.printStackTrace();
    }return false;
  }

  /**
   * The output file uses the bare name while the asset is opened under sdDirName, so ("dir",
   * "a.so") reads "dir/a.so" and writes "a.so" into outputPath.
   */
  private boolean copyJarToSD(Activity mActivity, String sdDirName, String strfileName, String outputPath)
  {
    int len = 0;
    boolean isSuccess = false;
    InputStream is = null; OutputStream os = null;
    try
    {
      if ((strfileName == null) || (outputPath == null)) {
        return false;
      }
      File outFile = new File(outputPath + "/" + strfileName);
      if (sdDirName != null) {
        strfileName = sdDirName + "/" + strfileName;
      }

      is = mActivity.getResources().getAssets().open(strfileName);
      os = new FileOutputStream(outFile);
      byte[] buf = new byte[1024];
      while ((len = is.read(buf)) > 0)
        os.write(buf, 0, len);
      is.close();
      os.close();

      isSuccess = true;
    }
    catch (Exception e)
    {
      Log.e("copyJarToSD()", e.toString());
      return isSuccess;
    } finally {
      try {
        if (is != null)
          is.close();
        if (os != null)
          os.close();
      }
      catch (IOException e) {
        e.printStackTrace();
      }
    }
    return true;
  }

  /**
   * Unpacks only the first ".zip" found; returns false when the directory is missing or holds no
   * zip.
   */
  private boolean decompressRar()
  {
    File rarPath = new File(PackageUtil.getSDCardResPath());
    if (!rarPath.exists())
    {
      return false;
    }

    File[] fileArr = rarPath.listFiles();
    for (int i = 0; i < fileArr.length; i++) {
      if (fileArr[i].getName().endsWith(rarFormat)) {
        return unZipFiles(fileArr[i], PackageUtil.getCurResPath(), PackageUtil.getNativeSoPath());
      }
    }

    return false;
  }

  /**
   * With isNewToCurRes, png/jar files go to desPath and .so files go to the native directory, each
   * after old files of those types are deleted; otherwise all three types go to desPath. & makes
   * every copy run.
   */
  private boolean resCopyProcess(String resourPath, String desPath, boolean isNewToCurRes) {
    boolean isSuccess = true;

    if (isNewToCurRes) {
      deleteAllFiles(desPath, pngJarfileSuffix);

      deleteAllFiles(PackageUtil.getNativeSoPath(), sofileSuffix);

      isSuccess = (realResCopy(resourPath, desPath, pngJarfileSuffix)) & (isSuccess);

      isSuccess = realResCopy(resourPath, PackageUtil.getNativeSoPath(), sofileSuffix) & isSuccess;
    } else {
      deleteAllFiles(desPath, allFileSuffix);

      isSuccess = (realResCopy(resourPath, desPath, allFileSuffix)) & (isSuccess);
    }

    return isSuccess;
  }

  /**
   * Both paths must already be directories. Each matching file overwrites its namesake; the first
   * IOException returns false and leaves earlier copies in place.
   */
  private boolean realResCopy(String sourPath, String desPath, String[] fileSuffix) {
    File fileSour = new File(sourPath);
    File fileDes = new File(desPath);
    if ((!fileSour.isDirectory()) || (!fileDes.isDirectory())) {
      return false;
    }

    File[] fileArr = fileSour.listFiles();
    for (int i = 0; i < fileArr.length; i++) {
      for (int j = 0; j < fileSuffix.length; j++) {
        if (!fileArr[i].getName().endsWith(fileSuffix[j]))
        {
          continue;
        }
        File outFile = new File(desPath + "/" + fileArr[i].getName());
        File inFile = fileArr[i];
        try (OutputStream os = new FileOutputStream(outFile);
            InputStream is = new FileInputStream(inFile)) {
          byte[] buf = new byte[1024];
          int len = 0;
          while ((len = is.read(buf)) > 0)
            os.write(buf, 0, len);
        }
        catch (IOException e)
        {
          e.printStackTrace();
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Deletes only regular files whose name ends in one of the suffixes; a missing path or a path
   * that is not a directory does nothing.
   */
  private void deleteAllFiles(String path, String[] fileSuffix) {
    File file = new File(path);
    if ((!file.exists()) || (!file.isDirectory()))
    {
      return;
    }

    File[] fileArr = file.listFiles();
    for (int i = 0; i < fileArr.length; i++) {
      for (int j = 0; j < fileSuffix.length; j++) {
        if ((!fileArr[i].getName().endsWith(fileSuffix[j])) || (!fileArr[i].isFile()))
          continue;
        fileArr[i].delete();

        // Stops checking suffixes once the file is deleted, so each file is handled once.
        break;
      }

    }

  }

  /**
   * Entries ending in .png or .jar go to desPngJarDir and .so entries go to desSoDir; any other
   * entry is skipped. Any IOException returns false and keeps the files already written.
   */
  private boolean unZipFiles(File zipFile, String desPngJarDir, String desSoDir)
  {
    File pathPngJarFile = new File(desPngJarDir);
    File pathSoFile = new File(desSoDir);
    if (!pathPngJarFile.exists())
    {
      pathPngJarFile.mkdirs();
    }

    if (!pathSoFile.exists())
    {
      pathSoFile.mkdirs();
    }
    try (ZipFile zip = new ZipFile(zipFile))
    {
      Enumeration<? extends ZipEntry> entries = zip.entries();

      while (entries.hasMoreElements()) {
        ZipEntry entry = entries.nextElement();
        String zipEntryName = entry.getName();
        String desTempDir = null;

        if ((zipEntryName.endsWith(".png")) || (zipEntryName.endsWith(".jar")))
        {
          desTempDir = desPngJarDir;
        }
        else if (zipEntryName.endsWith(".so")) {
          desTempDir = desSoDir;
        }

        if (desTempDir == null) continue;
        String outPath = desTempDir + "/" + zipEntryName;
        String baseDir = new File(desTempDir).getCanonicalPath();
        // The trailing separator stops a sibling such as "/a/resX" from passing the prefix test
        // for "/a/res".
        if (!baseDir.endsWith(File.separator)) {
          baseDir = baseDir + File.separator;
        }
        // An entry such as "../x.so" whose canonical path falls outside the target directory is
        // skipped.
        if (!new File(outPath).getCanonicalPath().startsWith(baseDir)) continue;

        // The entry's parent directory, created when it does not exist.
        File file = new File(outPath.substring(0, outPath.lastIndexOf('/')));

        if (!file.exists())
        {
          file.mkdirs();
        }

        // An existing directory at the entry path is left alone instead of being opened for
        // writing.
        if (new File(outPath).isDirectory())
        {
          continue;
        }

        try (InputStream in = zip.getInputStream(entry);
            OutputStream out = new FileOutputStream(outPath)) {
          byte[] buf1 = new byte[1024];
          int len = 0;
          while ((len = in.read(buf1)) > 0) {
            out.write(buf1, 0, len);
          }
        }
      }

      return true;
    } catch (IOException e) {
      e.printStackTrace();
    }return false;
  }

  public static boolean isNaviInited()
  {
    return BaiduNaviSDKProxy.isNaviInited();
  }

  public static boolean isNaviSoLoadSuccess()
  {
    return BaiduNaviSDKProxy.isNaviSoLoadSuccess();
  }

  public boolean launchNavigator(Activity activity, List<BNRoutePlanNode> list, int routeMode, boolean gpsMode, RoutePlanListener listener)
  {
    return launchNavigator(activity, list, routeMode, gpsMode, listener, null);
  }

  /**
   * The route listener takes slot 4 and the event listener slot 6; the event listener is also
   * passed straight to the proxy.
   */
  public boolean launchNavigator(Activity activity, List<BNRoutePlanNode> list, int routeMode, boolean gpsMode, RoutePlanListener listener, NavEventListener eventListener)
  {
    BNaviCommonModuleController.getInstance().registerCallbackInterface(4, listener);
    if (eventListener != null) {
      BNaviCommonModuleController.getInstance().registerCallbackInterface(6, eventListener);
    }
    return BaiduNaviSDKProxy.launchNavigator(activity, list, routeMode, gpsMode, eventListener);
  }

  /**
   * Releases only the TTS player slot 1; slots 3, 2 and the route slots are handled elsewhere or
   * kept.
   */
  public void uninit()
  {
    BNaviCommonModuleController.getInstance().unregisterCallbackInterface(1);
    BaiduNaviSDKProxy.uninit();
  }

  /**
   * The current-set flag is cleared only when a listener was given; the cleanup runs in every
   * case.
   */
  private void initFailed() {
    if (this.naviInitListener != null) {
      this.naviInitListener.initFailed();
      PackageUtil.setCurResFlag(false);
    }
    afterInitUninit(false);
  }

  /**
   * Marks the current set valid. When no valid backup exists, it empties the backup directory and
   * copies the png/jar files and the .so files into it. The backup flag is set only when both
   * copies succeed, and && skips the .so copy if the first copy fails.
   */
  protected void initSuccess() {
    if (this.naviInitListener != null) {
      PackageUtil.setCurResFlag(true);
      if (!PackageUtil.getBakResFlag()) {
        deleteAllFiles(PackageUtil.getBakResPath(), allFileSuffix);
        if ((realResCopy(PackageUtil.getCurResPath(), PackageUtil.getBakResPath(), pngJarfileSuffix)) && (realResCopy(PackageUtil.getNativeSoPath(), PackageUtil.getBakResPath(), sofileSuffix)))
          PackageUtil.setBakResFlag(true);
      }
    }
    afterInitUninit(true);
  }

  /**
   * Releases PackageUtil and the init slot 3; the play-state slot 2 is released only after
   * success.
   */
  private void afterInitUninit(boolean isSuccess) {
    PackageUtil.unInit();
    BNaviCommonModuleController.getInstance().unregisterCallbackInterface(3);
    if (isSuccess)
    {
      BNaviCommonModuleController.getInstance().unregisterCallbackInterface(2);
    }
  }

  /**
   * The listener registered in slot 3 during init and notified by initFailed.
   */
  public static abstract interface NaviInitListener extends BNaviBaseCallback
  {
    public abstract void onAuthResult(int status, String msg);

    public abstract void initStart();

    public abstract void initSuccess();

    public abstract void initFailed();
  }

  public static abstract interface TTSPlayStateListener extends BNaviBaseCallback
  {
    public abstract void playStart();

    public abstract void playEnd();
  }

  public static abstract interface TTSPlayMsgType
  {
    public static final int PLAY_START_MSG = 1;
    public static final int PLAY_END_MSG = 2;
  }

  public static abstract interface RoutePlanPreference
  {
    public static final int ROUTE_PLAN_MOD_RECOMMEND = 1;
    public static final int ROUTE_PLAN_MOD_MIN_TIME = 2;
    public static final int ROUTE_PLAN_MOD_MIN_DIST = 4;
    public static final int ROUTE_PLAN_MOD_MIN_TOLL = 8;
    public static final int ROUTE_PLAN_MOD_AVOID_TAFFICJAM = 16;
  }

  public static abstract interface RoutePlanListener extends BNaviBaseCallback
  {
    public abstract void onJumpToNavigator();

    public abstract void onRoutePlanFailed();
  }

  /**
   * Registered in slot 6 by launchNavigator when one is given.
   */
  public static abstract interface NavEventListener extends BNaviBaseCallback
  {
    public abstract void onCommonEventCall(int what, int arg1, int arg2, Bundle bundle);
  }
}
