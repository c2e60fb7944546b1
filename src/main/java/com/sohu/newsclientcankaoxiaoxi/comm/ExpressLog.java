/*
 * Thin wrappers over android.util.Log: out writes at debug level, error at error level.
 */
package com.sohu.newsclientcankaoxiaoxi.comm;

import android.util.Log;

public class ExpressLog {

	public static void out(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}
}
