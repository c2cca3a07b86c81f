/*
 * Maps file names to a FileType category and to a MIME type for opening files, both by extension,
 * through a lazily created shared instance. The three extension arrays feed both getFileType and
 * the wildcard image, video and audio entries of mimeMap, so adding an extension to an array
 * updates both.
 */
package com.drarorix.filehelper.utils;

import com.drarorix.filehelper.entity.FileEntity.FileType;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

public class FileTypeUtils {
	private static FileTypeUtils instance = null;

	private static final String[] IMG = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};
	private static final String[] VIDEO = {"mp4", "avi", "mkv", "rmvb", "rm", "flv", "wmv", "mov",
			"3gp", "mpg", "mpeg", "ts", "m4v", "vob", "webm", "f4v"};
	private static final String[] AUDIO = {"mp3", "wav", "wma", "aac", "flac", "ogg", "m4a", "ape",
			"amr", "mid", "midi"};

	//后缀名对应的MIME类型，打开文件时使用
	private HashMap<String, String> mimeMap = new HashMap<String, String>();

	public static FileTypeUtils getInstance() {
		synchronized (FileTypeUtils.class) {
			if (instance == null) {
				instance = new FileTypeUtils();
			}
			return instance;
		}
	}

	private FileTypeUtils() {
		mimeMap.put("doc", "application/msword");
		mimeMap.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
		mimeMap.put("xls", "application/vnd.ms-excel");
		mimeMap.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		mimeMap.put("ppt", "application/vnd.ms-powerpoint");
		mimeMap.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
		mimeMap.put("pdf", "application/pdf");
		mimeMap.put("txt", "text/plain");
		mimeMap.put("htm", "text/html");
		mimeMap.put("html", "text/html");
		mimeMap.put("xml", "text/xml");
		mimeMap.put("zip", "application/zip");
		mimeMap.put("rar", "application/x-rar-compressed");
		mimeMap.put("apk", "application/vnd.android.package-archive");
		for (String ext : IMG) {
			mimeMap.put(ext, "image/*");
		}
		for (String ext : VIDEO) {
			mimeMap.put(ext, "video/*");
		}
		for (String ext : AUDIO) {
			mimeMap.put(ext, "audio/*");
		}
	}

	/**
	 * 去掉后缀名的文件名
	 */
	public String getFileNameNoEx(String fileName) {
		if (fileName != null) {
			int dot = fileName.lastIndexOf('.');
			// The last dot counts, so "a.tar.gz" gives "a.tar"; a name starting with a dot, such
			// as ".nomedia", gives an empty string.
			if (dot > -1) {
				return fileName.substring(0, dot);
			}
		}
		return fileName;
	}

	/**
	 * 后缀名（不含点），没有后缀时返回null
	 */
	public String getExtensionName(String fileName) {
		if (fileName != null) {
			int dot = fileName.lastIndexOf('.');
			// A trailing dot gives null rather than an empty extension, so "file." has none, while
			// ".nomedia" gives "nomedia".
			if (dot > -1 && dot < fileName.length() - 1) {
				return fileName.substring(dot + 1);
			}
		}
		return null;
	}

	/**
	 * 根据后缀名判断文件类型
	 */
	public FileType getFileType(File file) {
		String ext = getExtensionName(file.getName());
		if (ext == null) {
			return FileType.none;
		}
		// Lower-casing with a fixed locale lets "PHOTO.JPG" match and keeps the result independent
		// of the device language.
		ext = ext.toLowerCase(Locale.US);
		// apk is tested first, then the image, video and audio lists in that order; every audio
		// extension maps to FileType.mp3.
		if (ext.equals("apk")) {
			return FileType.apk;
		} else if (contains(IMG, ext)) {
			return FileType.img;
		} else if (contains(VIDEO, ext)) {
			return FileType.video;
		} else if (contains(AUDIO, ext)) {
			return FileType.mp3;
		} else if (ext.equals("txt")) {
			return FileType.txt;
		} else if (ext.equals("doc") || ext.equals("docx")) {
			return FileType.wps_word;
		} else if (ext.equals("xls") || ext.equals("xlsx")) {
			return FileType.wps_excel;
		} else if (ext.equals("ppt") || ext.equals("pptx")) {
			return FileType.wps_ppt;
		} else if (ext.equals("pdf")) {
			return FileType.wps_pdf;
		}
		return FileType.none;
	}

	/**
	 * 打开文件用的MIME类型，未知类型返回通配类型
	 */
	public String getNoneTypeMime(String fileName) {
		String ext = getExtensionName(fileName);
		String mime = ext == null ? null : mimeMap.get(ext.toLowerCase(Locale.US));
		return mime == null ? "*/*" : mime;
	}

	/**
	 * 是否是office文档（word、excel、ppt、pdf）
	 */
	public boolean isOffice(String fileName) {
		// Wrapping the name in a File makes getFileType read only the last path segment, so a dot
		// in a directory name does not count.
		switch (getFileType(new File(fileName))) {
			case wps_word:
			case wps_excel:
			case wps_ppt:
			case wps_pdf:
				return true;
			default:
				return false;
		}
	}

	private boolean contains(String[] exts, String ext) {
		for (String e : exts) {
			if (e.equals(ext)) {
				return true;
			}
		}
		return false;
	}
}
