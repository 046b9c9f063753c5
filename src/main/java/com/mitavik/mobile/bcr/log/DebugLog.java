/*
 * Names the file-log channel. The key becomes the log file prefix, and getPath is the folder under
 * external storage.
 */
package com.mitavik.mobile.bcr.log;

public enum DebugLog {
	BCR("MITAVIK_BCR", "bcr");
	
	String mKey;
	String mShortKey;

	
	private DebugLog(String key, String shortKey) {
		mKey = key + "";
		mShortKey = shortKey;
	}

	
	public String getKey() {
		return mKey;
	}

	public static String getPath() {
		return "MITAVIK/BCR/Log/";
	}
}
