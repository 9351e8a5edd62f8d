package com.mivivel.android.util;

import android.text.TextUtils;

import java.io.File;
import java.math.BigDecimal;

/**
 * Measures and clears cache folders.
 */
public class DataCleanManager {

	/**
	 * Deletes everything under the path; the path itself too when deleteThisPath. Failures are
	 * only printed.
	 */
	public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
		if (TextUtils.isEmpty(filePath)) {
			return;
		}
		try {
			File file = new File(filePath);
			// Children are deleted first, since File.delete fails on a folder that is not empty.
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				// null when the folder cannot be listed; its children are then skipped.
				if (files != null) {
					for (int i = 0; i < files.length; i++) {
						deleteFolderFile(files[i].getAbsolutePath(), true);
					}
				}
			}
			if (deleteThisPath) {
				// The result is ignored; a failed delete goes unnoticed.
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Size in bytes of a file, or of everything under a folder.
	 */
	public static long getFolderSize(File file) throws Exception {
		long size = 0;
		File[] fileList = file.listFiles();
		// null for a plain file or an unreadable folder, so the length of the path itself; a
		// missing path gives 0.
		if (fileList == null) {
			return file.length();
		}
		for (int i = 0; i < fileList.length; i++) {
			if (fileList[i].isDirectory()) {
				size = size + getFolderSize(fileList[i]);
			} else {
				size = size + fileList[i].length();
			}
		}
		return size;
	}

	/**
	 * Byte count as text with two decimals: KB below one MB, then MB, GB and TB.
	 */
	public static String getFormatSize(double size) {
		// Sizes below 1 KB still show in KB: 1536 bytes gives "1.50KB", and 5242880 gives
		// "5.00MB".
		double kiloByte = size / 1024;
		if (kiloByte < 1024) {
			return format(kiloByte) + "KB";
		}
		double megaByte = kiloByte / 1024;
		if (megaByte < 1024) {
			return format(megaByte) + "MB";
		}
		double gigaByte = megaByte / 1024;
		if (gigaByte < 1024) {
			return format(gigaByte) + "GB";
		}
		return format(gigaByte / 1024) + "TB";
	}

	private static String format(double value) {
		// Going through Double.toString rounds the printed decimal: 1.005 gives 1.01, where the
		// exact binary value would give 1.00.
		return new BigDecimal(Double.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}
}
