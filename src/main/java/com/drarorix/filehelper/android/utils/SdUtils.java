/*
 * Picks a base directory for app files (external storage when it is mounted and writable,
 * otherwise the context's cache directory) and creates a named subfolder under "filehelper" there.
 * A single shared instance also records whether the external branch was taken.
 */
package com.drarorix.filehelper.android.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class SdUtils {
	private static SdUtils instance;
	private boolean isSdExitAndWriteable;
	private String appDirName="filehelper";

	/**
	 * Lazily creates the shared instance under a class lock, so concurrent first calls get one
	 * object.
	 */
	public static SdUtils getInstance() {
		synchronized (SdUtils.class) {
			if (instance == null) {
				instance = new SdUtils();
			}
		}
		return instance;
	}

	private boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			// have sdcard
			return true;
		} else {
			return false;
		}

	}

	private boolean isSdcardCanWriteable() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			return false;
		}
		return true;
	}

	public File getSdFileDir(Context context, String fileDir) {
		File mBaseDir = null;
		if (this.hasSdcard() && this.isSdcardCanWriteable()) {
			mBaseDir = Environment.getExternalStorageDirectory();
			// Once set, this stays true; no shown code sets it back to false.
			isSdExitAndWriteable = true;
		} else {
			mBaseDir = context.getCacheDir();
		}

		if (mBaseDir != null) {

			// For example, fileDir "thumbnails" gives <base>/filehelper/thumbnails, and an empty
			// fileDir gives <base>/filehelper.
			File file = new File(mBaseDir.getAbsolutePath() + File.separator
					+ appDirName + File.separator + fileDir);
			if (!file.exists()) {
				file.mkdirs();
			}
			return file;
		}
		return null;

	}

	public boolean isSdExitAndWriteable() {
		return isSdExitAndWriteable;
	}

}
