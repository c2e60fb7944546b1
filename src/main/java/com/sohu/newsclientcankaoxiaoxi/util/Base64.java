/*
 * Wraps android.util.Base64 with NO_WRAP, so the output has no line breaks. Example: the bytes of
 * "42" give "NDI=", which NetConnectionTest sees URL-encoded as p1=NDI%3D.
 */
package com.sohu.newsclientcankaoxiaoxi.util;

public class Base64 {

	/**
	 * Base64 without line breaks.
	 */
	public static byte[] encode(byte[] data) {
		return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
	}
}
