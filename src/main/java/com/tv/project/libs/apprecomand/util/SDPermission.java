/*
 * Tests whether external storage accepts writes by creating and removing a marker file in its
 * root.
 */
package com.tv.project.libs.apprecomand.util;

import android.os.Environment;

import java.io.File;

public class SDPermission {
	/**
	 * 检查sd卡是否可写：在根目录建一个文件再删掉
	 */
	public static boolean checkFsWritable() {
		File f = new File(Environment.getExternalStorageDirectory(), ".apprecomand_test");
		try {
			// A file left over from an earlier run is removed first; otherwise createNewFile would
			// return false and report storage as unwritable.
			if (f.exists())
				f.delete();
			if (!f.createNewFile())
				return false;
			// The result of the final delete is not checked.
			f.delete();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
