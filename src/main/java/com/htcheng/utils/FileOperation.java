/*
 * Maps root-relative paths onto java.io.File to check, create or empty files and dirs.
 */
package com.htcheng.utils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Files under the external storage root. Every dir, such as DictConstants.SOUND_CACHE_DIR, is
 * relative to that root and ends with '/'.
 */
public class FileOperation {

	/**
	 * Joined with no separator, so path must start with '/': "/jremember/sound/" gives the root
	 * path followed by it.
	 */
	public String getRealPath(String path) {
		return Environment.getExternalStorageDirectory().getPath() + path;
	}

	public boolean isFileExist(String dir, String fileName) {
		return new File(getRealPath(dir + fileName)).isFile();
	}

	public boolean isDirExist(String dir) {
		return new File(getRealPath(dir)).isDirectory();
	}

	public File createFileDirToSDCard(String dir) {
		File fileDir = new File(getRealPath(dir));
		fileDir.mkdirs();
		return fileDir;
	}

	public File createFileToSDCard(String dir, String fileName) throws IOException {
		File file = new File(getRealPath(dir + fileName));
		file.createNewFile();
		return file;
	}

	/**
	 * Deletes the files directly in dir; the dir itself stays.
	 */
	public void clearFileFromDir(String dir) {
		// listFiles gives null when dir is missing or is not a dir, and then nothing is deleted; a
		// non-empty subdir is left, since delete removes only empty ones.
		File[] files = new File(getRealPath(dir)).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			file.delete();
		}
	}
}
