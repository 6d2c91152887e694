/*
 * Builds paths under a fixed folder at the root of external storage, checking for the folder and
 * creating it on every lookup.
 */
package com.sydalio.core;

import android.os.Environment;

import java.io.File;

public class AppStorage {

	public static String getAppDirectory() {
		String directoryName = Environment.getExternalStorageDirectory() + File.separator
				+ "SydaLio";
		ensureDirectory(directoryName);
		return directoryName;
	}

	public static String getAppFilePath(String fileName) {
		return getAppDirectory() + File.separator + fileName;
	}

	/**
	 * Returns true if the folder already existed or if mkdirs created it along with any missing
	 * parent folders.
	 */
	private static boolean ensureDirectory(String directoryName) {
		File directory = new File(directoryName);
		if (!directory.exists())
			return directory.mkdirs();
		else
			return true;
	}	
}
