/*
 * Log wrappers: trace writes at verbose level, error at error level.
 */
package com.sohu.newsclientcankaoxiaoxi.comm;

import android.util.Log;

public class NmsUtils {

	public static void trace(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}
}
