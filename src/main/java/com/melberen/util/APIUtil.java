/*
 * Checks whether the device's API level reaches apiNo; for example, level 23 with apiNo 21 returns
 * true.
 */
package com.melberen.util;

import android.os.Build;

public class APIUtil {

	/**
	 * 判断当前版本是否兼容目标版本的方法
	 * 
	 * @param apiNo
	 */
	public static boolean isSupport(int apiNo) {
		if (Build.VERSION.SDK_INT >= apiNo) {
			return true;
		}
		return false;
	}

}
