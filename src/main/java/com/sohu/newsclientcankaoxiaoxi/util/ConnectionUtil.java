/*
 * Network helpers over ConnectivityManager and the system proxy settings. They tell whether a
 * network is up and return the proxy as a java.net.Proxy. They also build the two parts of a cmwap
 * request: the URL rewritten to the proxy's address, and the real host carried in an X-Online-Host
 * header.
 */
package com.sohu.newsclientcankaoxiaoxi.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

public class ConnectionUtil {

	public static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager.getActiveNetworkInfo();
	}

	/**
	 * 当前网络是否已连接
	 */
	public static boolean isConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// No active network gives null info, so the result is false rather than an exception.
		return info != null && info.isConnected();
	}

	/**
	 * The system's HTTP proxy, or null when there is none.
	 */
	@SuppressWarnings("deprecation")
	public static Proxy getUrlProxy(Context context) {
		String host = android.net.Proxy.getDefaultHost();
		if (host == null) {
			return null;
		}
		return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host,
				android.net.Proxy.getDefaultPort()));
	}

	/**
	 * The same URL, sent to the proxy's host and port (cmwap).
	 */
	@SuppressWarnings("deprecation")
	public static String getCmwapConnUrl2(String baseUrl, Context context) throws Exception {
		URL url = new URL(baseUrl);
		return new URL(url.getProtocol(), android.net.Proxy.getDefaultHost(),
				android.net.Proxy.getDefaultPort(), url.getFile()).toString();
	}

	/**
	 * Tells the cmwap proxy the original host and port.
	 */
	public static void setCmwapRequestHost2(String baseUrl, HttpURLConnection conn, Context context) throws Exception {
		conn.setRequestProperty("X-Online-Host", new URL(baseUrl).getAuthority());
	}
}
