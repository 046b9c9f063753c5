/*
 * Reports whether the device runs an API level below Android M (API 23).
 */
package com.mitavik.mobile.bcr.utils;

import android.os.Build;

public class APILevelUtils {
	
	static public boolean lessThanM() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
	}
}
