/*
 * Deletes a file or a whole directory tree after checking the path's shape against a pattern
 * chosen by the platform separator; deleteFolder guards, deleteDirectory recurses and calls
 * deleteFile for plain files, all reporting success as a boolean.
 */
package com.galnevia.business.utils;

import java.io.File;

/**
 * 删除文件夹或文件的工具类
 */
public class FileUtils {
	/**
	 * The Windows pattern needs a drive letter and one separator kind throughout (\\2 repeats the
	 * first), as in C:\\data\\log.txt; the Linux pattern needs an absolute path whose last name
	 * has an extension, so /tmp/a.txt passes and /tmp/dir does not.
	 */
	private static String matches_win = "[a-zA-Z]:(((\\\\)|/)\\w+)(\\2\\w+)*(\\.\\w+)?";
	private static String matches_linux = "/(\\w+/)*\\w+(\\.\\w+)";

	public FileUtils() {
	}
	/**
	 * 删除文件夹或文件
	 * @param strPath String
	 * @return boolean
	 */
	public static boolean deleteFolder(String strPath) {
		boolean b = false;
		String path = "";
		if ("\\".equals(File.separator)) {
			b = strPath.matches(matches_win);
		} else if ("/".equals(File.separator)) {
			b = strPath.matches(matches_linux);
		}
		if(!b){
			return b;
		}
		File file = new File(strPath);

		// A path that passes the pattern but doesn't exist returns true.
		if (!file.exists()) {
			return b;
		}
		if (file.isFile()) {
			return deleteFile(strPath);
		} else {
			return deleteDirectory(strPath);
		}
	}

	/**
	 * 删除文件
	 * @param strPath String
	 * @return boolean
	 */
	private static boolean deleteFile(String strPath) {
		boolean flag = false;
		File file = new File(strPath);
		if (file.isFile() && file.exists()) {
			flag = file.delete();
		}
		return flag;
	}

	/**
	 * 删除文件夹
	 * @param strPath String
	 * @return boolean
	 */
	public static boolean deleteDirectory(String strPath) {
		boolean flag = true;
		//如果strPath不以文件分隔符结尾，自动添加文件分隔符
		if (!strPath.endsWith(File.separator)) {
			strPath = strPath + File.separator;
		}
		File dirFile = new File(strPath);
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			return false;
		}
		File[] files = dirFile.listFiles();
		if (files == null) {
			return false;
		}
		// Stops at the first child that can't be deleted and returns false; children removed
		// before it stay deleted.
		for (int i = 0; i < files.length; i++) {
			//删除子文件
			if (files[i].isFile()) {
				flag = deleteFile(files[i].getAbsolutePath());
				if (flag == false) {
					break;
				}
			}
			//删除子目录
			else {
				flag = deleteDirectory(files[i].getAbsolutePath());
				if (flag == false) {
					break;
				}
			}
		}
		if (flag == false) {
			return false;
		}
		//删除当前目录
		if (dirFile.delete()) {
			return true;
		} else {
			return false;
		}
	}
}
