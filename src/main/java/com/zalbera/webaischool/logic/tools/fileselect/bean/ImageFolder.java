/*
 * Describes one entry in the file picker's folder list: a path or label, a cover image path, a
 * file count and the files under it. equals and hashCode both look only at dir and ignore every
 * other field. A list or set therefore treats two objects with the same dir as one folder, even if
 * their counts or file lists differ.
 */
package com.zalbera.webaischool.logic.tools.fileselect.bean;

import java.io.File;
import java.util.List;

/**
 * One folder of selectable files: a directory of images, or the "all videos" / "all music"
 * collection, whose dir is then the localized label. Two folders are the same folder when their
 * dir is the same, so a probe with only dir set finds a folder in a list.
 */
public class ImageFolder {

	/**
	 * 文件夹路径（或全部视频、全部音乐的名称）
	 */
	private String dir;

	/**
	 * 第一张图片的路径
	 */
	private String firstImagePath;

	/**
	 * Flag marking a folder as the default one. It is only stored here and never read inside this
	 * class.
	 */
	private boolean defaultDir;

	/**
	 * FileType value of the files held.
	 */
	private Integer fileType;

	/**
	 * Stored as set. It is not derived from childFileList, so the two can differ.
	 */
	private int count;

	/**
	 * Null until setChildFileList is called.
	 */
	private List<File> childFileList;

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	public String getFirstImagePath() {
		return firstImagePath;
	}

	public void setFirstImagePath(String firstImagePath) {
		this.firstImagePath = firstImagePath;
	}

	/**
	 * Display name: the last part of dir, e.g. "Camera" for "/sdcard/DCIM/Camera". A dir without
	 * '/' (the video and music labels) is shown whole.
	 */
	public String getName() {
		// dir must be set first, or this throws a NullPointerException. A dir ending in '/' gives
		// an empty name, for example "/sdcard/" yields "".
		return dir.substring(dir.lastIndexOf('/') + 1);
	}

	public boolean isDefaultDir() {
		return defaultDir;
	}

	public void setDefaultDir(boolean defaultDir) {
		this.defaultDir = defaultDir;
	}

	public void setFileType(Integer fileType) {
		this.fileType = fileType;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Returns the list itself, not a copy, so callers may add to it.
	 */
	public List<File> getChildFileList() {
		return childFileList;
	}

	public void setChildFileList(List<File> childFileList) {
		this.childFileList = childFileList;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ImageFolder)) {
			return false;
		}
		String otherDir = ((ImageFolder) o).dir;
		return dir == null ? otherDir == null : dir.equals(otherDir);
	}

	@Override
	public int hashCode() {
		// Hashes only dir, in step with equals, so folders can serve as HashSet or HashMap keys.
		// Changing dir while a folder is in such a set makes it unfindable.
		return dir == null ? 0 : dir.hashCode();
	}
}
