package com.pridatra.arone_pockethouse.entity;

/**
 * Public fields with no accessors, so any caller can change them directly.
 */
public class VideoEntity {
	public String title;//视频名称
	/**
	 * Location of the file on the SD card.
	 */
	public String filePath;//sdcard下存放地址
	public int duration;//视频时长
	public int size;//文件大小
	public int ID;//视频ID
}
