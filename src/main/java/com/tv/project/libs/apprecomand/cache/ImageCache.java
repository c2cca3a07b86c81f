/*
 * A static, synchronized in-memory cache of bitmaps looked up by file name, where bundled images
 * under the asset folder are preferred and other names are read from Config.SD_PATH.
 */
package com.tv.project.libs.apprecomand.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tv.project.libs.apprecomand.config.Config;
import com.tv.project.libs.apprecomand.util.AppManager;

import java.io.File;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

/**
 * 图片缓存：打包的图片在 assets/apprecomand/ 下按文件名取，下载的图标在 Config.SD_PATH 下。
 */
public class ImageCache {
	private static final String ASSET_DIR = "apprecomand";
	private static HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
	/** 清理 SD_PATH 时保留的文件名 */
	private static final HashSet<String> noRemove = new HashSet<String>();
	private static HashSet<String> assets;

	/** 读出打包图片的文件名 */
	public static synchronized void init() {
		assets = new HashSet<String>();
		try {
			// If listing fails, the set stays empty and every name is looked up in SD_PATH.
			Collections.addAll(assets, AppManager.getContext().getAssets().list(ASSET_DIR));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 没有这张图时返回null */
	public static synchronized Bitmap load(String name) {
		if (name == null)
			return null;
		Bitmap bm = cache.get(name);
		if (bm != null)
			return bm;
		// The asset list is read on first use if init() was not called.
		if (assets == null)
			init();
		try {
			// An asset wins over an SD file with the same name.
			if (assets.contains(name)) {
				InputStream in = AppManager.getContext().getAssets().open(ASSET_DIR + "/" + name);
				bm = BitmapFactory.decodeStream(in);
				in.close();
			} else {
				File f = new File(Config.SD_PATH, name);
				if (f.isFile())
					bm = BitmapFactory.decodeFile(f.getAbsolutePath());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A failed decode is not cached, so the next call retries.
		if (bm != null)
			cache.put(name, bm);
		return bm;
	}

	public static synchronized void remove(String name) {
		// Only drops the map entry; the bitmap itself is not recycled here.
		cache.remove(name);
	}

	public static HashSet<String> getNoRemove() {
		return noRemove;
	}
}
