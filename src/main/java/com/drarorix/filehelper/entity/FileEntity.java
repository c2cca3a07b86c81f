/*
 * Plain mutable holder for an uploaded file's name, absolute path, formatted time, formatted size
 * and type, with one getter and one setter per field.
 */
package com.drarorix.filehelper.entity;

/**
 * 上传文件的信息
 */
public class FileEntity {
	/**
	 * 文件类型。顺序不能改：序号存入数据库的 filetype 列，也作为广播的 type 传递
	 */
	public enum FileType {
		/**
		 * Ordinal 0. Adding a new type anywhere but the end shifts every later ordinal.
		 */
		apk,
		img,
		video,
		mp3,
		none,
		txt,
		wps_word,
		wps_excel,
		wps_ppt,
		wps_pdf
	}

	private String name;		//文件名
	private String filePath;	//绝对路径
	private String time;		//yyyy/MM/dd HH:mm:ss
	private String size;		//如 1.50KB
	private FileType fType;

	public FileEntity() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public FileType getfType() {
		return fType;
	}

	public void setfType(FileType fType) {
		this.fType = fType;
	}
}
