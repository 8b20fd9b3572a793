/*
 * Loads a native xdelta library once, when the class is loaded, and uses it to rebuild a new
 * package file from an old one plus a delta. The static initializer first copies the library out
 * of the app's assets when it is missing from both known locations. It then loads the library and
 * records in a shared flag whether patching is possible. patchUpdateInit then checks the installed
 * package's size, free memory and MD5, and it can clear the flag. When all checks pass it builds
 * the query-string fragment that getPatchParams returns. doXdeltaPatch refuses to run the native
 * call unless the flag is still set.
 */
package com.lenovo.lps.sus;

import android.content.Context;

import com.lenovo.lps.sus.protocol.CommonUtils;
import com.lenovo.lps.sus.protocol.Md5Util;
import com.lenovo.lps.sus.protocol.SusLog;
import com.lenovo.lps.sus.task.SusController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class SUSPatchUtil {

	/**
	 * The full file name is used for the asset, the copied file and both lookup paths; the short
	 * name below is the form System.loadLibrary expects.
	 */
	private static final String SUS_XDELTA_LIB_NAME = "libsus-xdelta.so";
	private static final String SUS_XDELTA_LIB_NAME2 = "sus-xdelta";
	/**
	 * Only the static initializer ever sets this to true; once a check clears it, every later
	 * patchUpdateInit and doXdeltaPatch call fails at once.
	 */
	private static boolean bAllowPatchUpdateFlag = false;
	/**
	 * Stays null until a patchUpdateInit call passes all checks; after that it keeps the last
	 * value built.
	 */
	private static String patchParams = null;
	private static String FileMd5Str = null;
	private static String fileSize = null;
	private static long apkSize = 0;
	private static boolean isInitFlag = false;

	private SUSPatchUtil() {

	}

	static {
		// Any exception in this block, including a null application context, is caught at the
		// bottom and only logged, which leaves patching disabled.
		SusLog.debug("SUSPatchUtil init begin,isInitFlag=" + isInitFlag);
		if (false == isInitFlag) {
			try {
				Context context = SusController.getAppContext();
				String packageName = context.getPackageName();
				SusLog.debug("SUSPatchUtil context=" + context + "; packageName" + packageName);
				// f is the app's native library directory and f2 the private files directory, both
				// under the app data path.
				File f = new File("/data/data/" + packageName + "/lib/" + SUS_XDELTA_LIB_NAME);
				File f2 = new File("/data/data/" + packageName + "/files/" + SUS_XDELTA_LIB_NAME);
				if (f != null) {
					SusLog.debug("SUSPatchUtil f=" + f.getAbsolutePath());
				}
				if (f2 != null) {
					SusLog.debug("SUSPatchUtil f2=" + f2.getAbsolutePath());
				}
				SusLog.debug("SUSPatchUtil f=" + f + "; f2" + f2);

				// copy the library from the assets when it is not installed yet
				if ((f != null && !f.exists()) && (f2 != null && !f2.exists())) {
					InputStream is = null;
					FileOutputStream fos = null;
					try {
						long filesize = 0;
						is = context.getResources().getAssets().open(SUS_XDELTA_LIB_NAME);
						// Writes the asset into the app's private files directory under the same
						// name, the location that f2 is built to point at, in 4096-byte chunks.
						fos = context.openFileOutput(SUS_XDELTA_LIB_NAME, Context.MODE_PRIVATE);
						byte[] buffer = new byte[4096];
						int len = 0;
						while ((len = is.read(buffer)) != -1) {
							fos.write(buffer, 0, len);
							filesize += len;
						}
						fos.flush();
						SusLog.debug("write lib file to buffer, filesize=" + filesize);
					} catch (IOException e) {
						// On a read or write failure the streams are closed here; because they are
						// nulled, the finally block does not close them a second time.
						if (fos != null) {
							fos.close();
							fos = null;
						}
						if (is != null) {
							is.close();
							is = null;
						}
					} finally {
						if (fos != null) {
							fos.close();
							fos = null;
						}
						if (is != null) {
							is.close();
							is = null;
						}
					}
				}

				// The do-while(false) lets each branch break out, so only the first matching case
				// runs: neither file, then the library directory, then the copied file.
				do {
					if ((f == null || false == f.exists()) && (f2 == null || false == f2.exists())) {
						SusLog.debug("!f.exists() && !f2.exists");
						bAllowPatchUpdateFlag = false;
						break;
					}

					// The library directory copy is preferred and loaded by short name; the copied
					// file is tried only when the library directory has none.
					if (f != null && true == f.exists()) {
						try {
							System.loadLibrary(SUS_XDELTA_LIB_NAME2);
							bAllowPatchUpdateFlag = true;
						} catch (UnsatisfiedLinkError e) {
							bAllowPatchUpdateFlag = false;
							SusLog.error("loadLibrary fail! bAllowPatchUpdateFlag=" + bAllowPatchUpdateFlag);
						} catch (Exception e) {
							bAllowPatchUpdateFlag = false;
							SusLog.error("loadLibrary fail! bAllowPatchUpdateFlag=" + bAllowPatchUpdateFlag + "; e=" + e.getMessage());
						}
						SusLog.debug("f.exists");
						break;
					}

					if (f2 != null && true == f2.exists()) {
						try {
							// The copied file is not on the library search path, so it is loaded
							// by absolute path.
							System.load(f2.getAbsolutePath());
							bAllowPatchUpdateFlag = true;
						} catch (UnsatisfiedLinkError e) {
							bAllowPatchUpdateFlag = false;
							SusLog.error("System.load fail! bAllowPatchUpdateFlag=" + bAllowPatchUpdateFlag);
						} catch (Exception e) {
							bAllowPatchUpdateFlag = false;
							SusLog.error("System.load fail! bAllowPatchUpdateFlag=" + bAllowPatchUpdateFlag + "; e=" + e.getMessage());
						}
						SusLog.debug("f2.exists");
						break;
					}
				} while (false);
			} catch (Exception e) {
				SusLog.debug(e.getMessage());
			}
			isInitFlag = true;
			SusLog.debug("SUSPatchUtil init end,bAllowPatchUpdateFlag=" + bAllowPatchUpdateFlag);
		}
	}

	/**
	 * Runs its checks in a fixed order: package size, then memory, then MD5. Each check runs only
	 * if all earlier ones left the flag set, and the method returns the flag as it stands at the
	 * end.
	 */
	public static boolean patchUpdateInit(Context context, String pName, String channelKey, String versionCode) {
		SusLog.debug("patchUpdateInit entry,bAllowPatchUpdateFlag=" + bAllowPatchUpdateFlag);
		long freeMemSize = 0;

		if (false == bAllowPatchUpdateFlag) {
			return false;
		}
		//get apkSize
		if (true == bAllowPatchUpdateFlag) {
			File apkFile = CommonUtils.getApkFile(context, pName);
			if (apkFile == null) {
				bAllowPatchUpdateFlag = false;
				SusLog.debug("getApkFile fail! pName=" + pName + " flag=" + bAllowPatchUpdateFlag);
			} else {
				apkSize = apkFile.length();
				fileSize = String.valueOf(apkSize);
			}
			SusLog.debug("getApkFile Size=" + fileSize);
		}

		// checkMem
		if (true == bAllowPatchUpdateFlag && apkSize > 0) {
			// Requires four times the package size in free memory; for example, a 10,000,000-byte
			// package needs 40,000,000 bytes.
			freeMemSize = apkSize * 4;
			boolean bHasEnoughMem = CommonUtils.hasEnoughMemory(freeMemSize);
			if (false == bHasEnoughMem) {
				bAllowPatchUpdateFlag = false;
				SusLog.debug("checkSize fail! freeMemSize <" + freeMemSize + " flag=" + bAllowPatchUpdateFlag);
			}
		}
		//get Md5
		if (true == bAllowPatchUpdateFlag) {
			FileMd5Str = CommonUtils.getStoredFileMd5(context, pName, channelKey, versionCode);
			// A stored MD5 for this package, channel and version is reused; otherwise the package
			// file is hashed and the result is stored only when it is longer than 20 characters.
			if (FileMd5Str == null || FileMd5Str.length() <= 0) {
				File apkFile = CommonUtils.getApkFile(context, pName);
				if (null != apkFile && apkFile.exists()) {
					FileMd5Str = Md5Util.getFileMd5(apkFile.getAbsolutePath());
					if (FileMd5Str != null && FileMd5Str.length() > 20) {
						CommonUtils.storeFileMd5(context, pName, channelKey, versionCode, FileMd5Str);
					}
					SusLog.debug("md5sum Md5Str=" + FileMd5Str);
				}
			}

			// A package file that cannot be found or hashed leaves the MD5 null and disables
			// patching.
			if (null == FileMd5Str) {
				bAllowPatchUpdateFlag = false; // not allow
			}
			SusLog.debug("old fileMD5! vCode=" + versionCode + "; fileSizeStr=" + fileSize + "; FileMd5Str=" + FileMd5Str + " flag=" + bAllowPatchUpdateFlag);
		}

		if (true == bAllowPatchUpdateFlag) {
			if (FileMd5Str != null) {
				// Produces, for example, "&PUIF=Y&SPMD5=<md5>&SPFS=10000000&SPVC=12", where the
				// size and version parts are appended only when present.
				patchParams = "&PUIF=Y&SPMD5=" + FileMd5Str;
			}

			if (patchParams != null && fileSize != null) {
				patchParams = patchParams + "&SPFS=" + fileSize;
			}

			if (patchParams != null && versionCode != null) {
				patchParams = patchParams + "&SPVC=" + versionCode;
			}
		}

		SusLog.debug("patchUpdateInfo=" + patchParams);
		return bAllowPatchUpdateFlag;
	}

	public static int doXdeltaPatch(String oldpath, String deltapath, String newpath) {
		// Returns -1 without touching native code when loading or any init check failed; otherwise
		// it returns the native call's result unchanged.
		if (bAllowPatchUpdateFlag) {
			return xdeltaPatch(oldpath, deltapath, newpath);
		} else {
			return -1;
		}
	}

	public static String getPatchParams() {
		return patchParams;
	}

	// native method
	public static native int xdeltaPatch(String src, String delta, String outfile);

}
