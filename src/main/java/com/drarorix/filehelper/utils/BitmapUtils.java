/*
 * Decodes an image stream into a Bitmap scaled down by a power-of-two sample size, through a
 * lazily created shared instance.
 */
package com.drarorix.filehelper.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
	private static BitmapUtils instance = null;

	public static BitmapUtils getInstance() {
		synchronized (BitmapUtils.class) {
			if (instance == null) {
				instance = new BitmapUtils();
			}
			return instance;
		}
	}

	/**
	 * 按接近 width x height 的采样率解码图片，失败返回null。流读完后关闭
	 */
	public Bitmap loadSceledBitmap(InputStream is, int width, int height) {
		if (is == null) {
			return null;
		}
		try {
			// 流只能读一次，先读入内存再解码两遍（先取尺寸，再按采样率解码）
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int len;
			while ((len = is.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			byte[] data = bos.toByteArray();

			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			// Zero or negative bounds mean the data is not a decodable image.
			if (opts.outWidth <= 0 || opts.outHeight <= 0) {
				return null;
			}
			int sample = 1;
			// Doubles the sample while halving again still meets both targets; for a 1920x1080
			// image and a 400x300 target, 2 passes (960x540) but 4 fails (270 < 300), so it
			// decodes at 960x540.
			while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = sample;
			return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		} catch (Throwable e) {
			// 包括 OutOfMemoryError
			return null;
		} finally {
			try {
				// The stream is closed on every path, including the early null for non-images.
				is.close();
			} catch (IOException e) {
			}
		}
	}
}
