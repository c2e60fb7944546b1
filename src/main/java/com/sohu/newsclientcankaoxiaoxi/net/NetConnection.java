/*
 * Downloads one entity's URL with an HTTP GET on whatever thread calls run, then reports the
 * outcome through a Handler bound to the thread that built the object, which calls the listener's
 * onDataReady or onDataError. executeTask prepares the URL, opens the connection through
 * initUrlConnect and, on HTTP 200, hands it to getData2. A socket timeout, an unknown host, a
 * socket error, a 405 or a -1 status gets one retry through reConnWhenException and getData. The
 * entity type decides the result: 1 gives a UTF-8 string, 3 gives raw bytes, 4 gives the path of a
 * cached file. cancelTask and recycle set a volatile flag that the read loops check between
 * chunks.
 */
package com.sohu.newsclientcankaoxiaoxi.net;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.sohu.newsclientcankaoxiaoxi.comm.ExpressLog;
import com.sohu.newsclientcankaoxiaoxi.comm.NewsApp;
import com.sohu.newsclientcankaoxiaoxi.comm.NmsUtils;
import com.sohu.newsclientcankaoxiaoxi.comm.Utility2_1;
import com.sohu.newsclientcankaoxiaoxi.inter.IRecycle;
import com.sohu.newsclientcankaoxiaoxi.util.Base64;
import com.sohu.newsclientcankaoxiaoxi.util.ConnectionUtil;
import com.sohu.newsclientcankaoxiaoxi.util.PersonalPreference;
import com.sohu.newsclientcankaoxiaoxi.util.Utility;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.GZIPInputStream;

public class NetConnection implements Runnable,IRecycle {

	/**
	 * Timeouts in milliseconds for non-image requests only; image URLs get 25 s to connect and 60
	 * s to read instead.
	 */
	private static final int READ_TIME_OUT = 15000;
	private static final int CONN_TIME_OUT = 15000;
	private BaseEntity entity = null;
	private IEventListener listener = null;
	/**
	 * Volatile because it is set from another thread while the worker thread polls it inside the
	 * read loops.
	 */
	private volatile boolean isCanceled = false;
	private static final String TAG = NetConnection.class.getSimpleName();
	
	
	/**
	 * Created without a Looper argument, so it posts to the thread that constructed this
	 * NetConnection; that thread must have a Looper, and both listener callbacks run on it rather
	 * than on the download thread.
	 */
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// -1 marks failure; the entity's object usually holds an error text naming the URL at
			// this point.
			case -1:
				listener.onDataError(entity);
				break;
			// 1000 marks success; the 1002 messages sent on cancel have no case, so they reach
			// default and no listener method is called.
			case 1000:
				if(entity.getEntityType() == 1)
					ExpressLog.out(TAG, "handleMessage_TYPE_XML:"+entity.getObject());
				listener.onDataReady(entity);
				break;
			default:
				break;
			}
        }
		
	};


	public NetConnection(BaseEntity entity, IEventListener listener) {
		this.entity = entity;
		this.listener = listener;
	}

	@Override
	public void run() {
		// The measured time covers the whole task, including a retry when one happens.
		long beginTime = System.currentTimeMillis();
		executeTask();
		NmsUtils.trace(TAG, "execute task[url:"+entity.getBaseUrl()+"] finish const time is: " + (System.currentTimeMillis() - beginTime));
	}

	/**
	 * Reads the body of a connection already known to answer 200 and stores it in the entity
	 * according to its type; a type other than 1, 3 or 4 sends no message. Any exception, such as
	 * a read failure, becomes a -1 message whose object names the URL and the error.
	 */
	private void getData2(HttpURLConnection conn){
		try {
			int entityType = entity.getEntityType();
			switch (entityType) {
			case 1:
				byte[] xmlData = getStreamData(conn);
				// Checked after the read because the stream helpers stop early on cancel, so
				// status 1002 is recorded instead of passing partial data on as a result.
				if (isCanceled) {
					entity.setEntityStatus(1002);
					mHandler.sendMessage(mHandler.obtainMessage(
							1002, entity));
					break;
				}
				if (xmlData == null) {
					entity.setObject("Get xml data error!");
					NmsUtils.error(TAG, "getData2 error xmlData isEmpty!");
				} else {
					entity.setObject(new String(xmlData,"UTF-8"));
					mHandler.sendMessage(mHandler.obtainMessage(
							1000, entity));
				}
				break;
			case 3:
				byte[] imageData = getStreamData(conn);
				if (isCanceled) {
					entity.setEntityStatus(1002);
					mHandler.sendMessage(mHandler.obtainMessage(
							1002, entity));
					break;
				}
				if (imageData == null) {
					entity.setObject("Get image data error!");
					mHandler.sendMessage(mHandler.obtainMessage(
							-1, entity));
				} else {
					entity.setObject(imageData);
					mHandler.sendMessage(mHandler.obtainMessage(
							1000, entity));
				}
				break;
			case 4:
				// cacheFile returns the path even when the copy stopped on cancel; the flag check
				// below keeps that path from being reported as ready.
				String fileName = cacheFile(conn);
				if (isCanceled) {
					entity.setEntityStatus(1002);
					mHandler.sendMessage(mHandler.obtainMessage(
							1002, entity));
					break;
				}
				entity.setObject(fileName);
				mHandler.sendMessage(mHandler.obtainMessage(
						1000, entity));
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			entity.setObject("Url2:"+entity.getBaseUrl()+"  Error2:"+e.getMessage());
			mHandler.sendMessage(mHandler.obtainMessage(
					-1, entity));
			NmsUtils.error(TAG, "getData2  error url:"+ entity.getBaseUrl()+ ",errorInfo:"+Utility2_1.getErrorInfo(e));
		}
	}

	/**
	 * Creates but does not connect a GET connection. On a CMWAP network the URL is rewritten by
	 * ConnectionUtil and the connection adjusted afterwards; otherwise the URL is used unchanged,
	 * through a proxy when one is returned. Images get longer timeouts, Keep-Alive and no SCOOKIE
	 * header; every other request carries the stored SCOOKIE value.
	 */
	private HttpURLConnection initUrlConnect(boolean isImage,String baseUrl)throws Exception{
		HttpURLConnection conn;
		if(Utility.isCmwapNet(NewsApp.getInstance())){	
			URL cmwapUrl = new URL(ConnectionUtil.getCmwapConnUrl2(baseUrl,NewsApp.getInstance()));
			conn = (HttpURLConnection) cmwapUrl.openConnection();
			ExpressLog.error(TAG, "Connecting final Url:"+cmwapUrl.toString());
			if(isImage){
				conn.setConnectTimeout(25*1000);
				conn.setReadTimeout(60*1000);// 读取超时 单位毫秒
				conn.setRequestProperty("Connection", "Keep-Alive");
			}else{
				conn.setReadTimeout(READ_TIME_OUT);
				conn.setConnectTimeout(CONN_TIME_OUT);
			}
			conn.setRequestMethod("GET");
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setAllowUserInteraction(true);  
			conn.setInstanceFollowRedirects(true);  
			conn.setRequestProperty("Content-Encoding", "UTF-8");
			conn.addRequestProperty("Content-type", "text/plain");
			// Asking for gzip is what lets getStreamData take its decompressing path when the
			// server answers with that encoding.
			conn.setRequestProperty("Accept-Encoding","gzip");
			if(!isImage){
				conn.addRequestProperty("SCOOKIE", PersonalPreference.getInstance(NewsApp.getInstance()).getSCookieVal());
			}
			// Runs before connect because request properties can no longer be changed once the
			// connection is open.
			ConnectionUtil.setCmwapRequestHost2(baseUrl,conn,NewsApp.getInstance());
		}else{
			URL url = new URL(baseUrl);
			Proxy proxy = ConnectionUtil.getUrlProxy(NewsApp.getInstance());
			if(proxy == null){
				conn = (HttpURLConnection) url.openConnection();
			}else{
				conn = (HttpURLConnection) url.openConnection(proxy);
			}
			ExpressLog.error(TAG, "Connecting final Url:"+url.toString());
			if(isImage){
				conn.setConnectTimeout(25*1000);
				conn.setReadTimeout(60*1000);// 读取超时 单位毫秒
				conn.setRequestProperty("Connection", "Keep-Alive"); 
			}else{
				conn.setReadTimeout(READ_TIME_OUT);
				conn.setConnectTimeout(CONN_TIME_OUT);
			}
			conn.setRequestMethod("GET");
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setAllowUserInteraction(true);  
			conn.setInstanceFollowRedirects(true);  
			conn.setRequestProperty("Content-Encoding", "UTF-8");
			conn.addRequestProperty("Content-type", "text/plain");
			conn.setRequestProperty("Accept-Encoding","gzip");
			if(!isImage){
				conn.addRequestProperty("SCOOKIE", PersonalPreference.getInstance(NewsApp.getInstance()).getSCookieVal());
			}
		}
		return conn;
	}
	
	private void executeTask() {
		HttpURLConnection conn = null;
		try {
			String baseUrl = entity.getBaseUrl();
			// A null or empty URL fails at once with -1 and no network work; the finally block
			// still runs with conn null, which destroyConn skips.
			if(baseUrl == null || "".equals(baseUrl)){
				entity.setObject("Empty url before creating connection!");
				mHandler.sendMessage(mHandler.obtainMessage(
						-1, entity));
				NmsUtils.error(TAG, "createConn baseUrl is empty!");
				return;
			}
			boolean isImage = false;
			// 图片地址不附加用户ID
			if(baseUrl.endsWith(".png") || baseUrl.endsWith(".jpg") || baseUrl.endsWith(".bmp") || baseUrl.endsWith(".gif")){
				isImage = true;
			}else{
				 baseUrl = appendUserId(baseUrl);
			}
			NmsUtils.trace(TAG, "createConn baseUrl:"+baseUrl);
			
			conn = initUrlConnect(isImage,baseUrl);
			
			int responseCode;
			// Only these three network exceptions lead to a retry; any other exception reaches the
			// outer catch and sends -1.
			try {
				conn.connect();
				responseCode = conn.getResponseCode();
			} catch (SocketTimeoutException e) {
				reConnWhenException(conn,baseUrl,isImage,e);
				return;
			} catch (UnknownHostException e) {
				reConnWhenException(conn,baseUrl,isImage,e);
				return;
			} catch (SocketException e) {
				reConnWhenException(conn,baseUrl,isImage,e);
				return;
			}
			if (responseCode == HttpURLConnection.HTTP_OK) {
				getData2(conn);
			} else if (responseCode == HttpURLConnection.HTTP_BAD_METHOD || responseCode == -1) {
				reConnWhenException(conn,baseUrl,isImage,null);
			}else{
				NmsUtils.error(TAG, "http connection error response code:"+ responseCode);
				// The error text uses the entity's original URL, not the one with p1 appended.
				entity.setObject("Url0:"+entity.getBaseUrl()+"  Error0:"+conn.getResponseMessage());
				mHandler.sendMessage(mHandler.obtainMessage(
						-1, entity));
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendMessage(mHandler.obtainMessage(
					-1, entity));
			NmsUtils.error(TAG, "create conn error:" + Utility2_1.getErrorInfo(e));
		}finally {
			destroyConn(conn);
		}
	}
	
	
	/**
	 * One retry: when the device reports a network connection, the failed connection is dropped, a
	 * new one is built for the same URL after 50 ms and read through getData, which checks the
	 * status code itself. With no network, or if the retry throws, the listener gets -1.
	 */
	private void reConnWhenException(HttpURLConnection conn ,String baseUrl,boolean isImage,Exception  e){
		try {
			if(e!=null)
				NmsUtils.error(TAG, "getResponseCode SocketTimeoutException exception:" + Utility2_1.getErrorInfo(e));
			
			if (ConnectionUtil.isConnected(NewsApp.getInstance())) {
				destroyConn(conn);
				Thread.sleep(50);
				conn = initUrlConnect(isImage,baseUrl);
				conn.connect();
				getData(conn);
			} else {
				mHandler.sendMessage(mHandler.obtainMessage(
						-1, entity));
			}

		} catch (Exception e2) {
			e2.printStackTrace();
			mHandler.sendMessage(mHandler.obtainMessage(
					-1, entity));
		} finally {
			// conn points to the replacement once initUrlConnect has returned, so the retry
			// connection is closed here and the first one in executeTask's finally.
			destroyConn(conn);
		}
	}
	
	
	/**
	 * Null is ignored, and errors are only logged, so cleanup in finally blocks cannot replace a
	 * message that was already sent.
	 */
	private void destroyConn(HttpURLConnection conn){
		try {
			if (conn != null) {
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			NmsUtils.error(TAG,"destroy conn error:" + Utility2_1.getErrorInfo(e));
		}
	}
	

	

	/**
	 * 附加用户ID
	 */
	private String appendUserId(String url) {
		try {
			String uid = PersonalPreference.getInstance(NewsApp.getInstance()).getClientID();
			if (uid == null || "".equals(uid) || "0".equals(uid)) {
				return url;
			}

			// 用户ID经Base64编码后作为p1参数
			String uidpar = "p1=" + URLEncoder.encode(new String(Base64.encode(uid.getBytes("utf-8"))), "utf-8");
			if (!url.contains("?")) {
				url = url + "?" + uidpar;
			} else {
				url = url + "&" + uidpar;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * Retry counterpart of getData2: it reads the status code itself, since the retry path skipped
	 * that check, and turns any non-200 into -1 carrying the server's response message. Here a
	 * null type-1 body also sends -1.
	 */
	private void getData(HttpURLConnection conn) {
		try {
			int conResponseCode = conn.getResponseCode();
			if (conResponseCode == HttpURLConnection.HTTP_OK){
				int entityType = entity.getEntityType();
				ExpressLog.out(TAG, "getData:" + entityType +  "  conn.getResponseCode():"+conResponseCode);
				switch (entityType) {
				case 1:
					byte[] xmlData = getStreamData(conn);
					if (isCanceled) {
						entity.setEntityStatus(1002);
						mHandler.sendMessage(mHandler.obtainMessage(
								1002, entity));
						break;
					}
					if (xmlData == null) {
						entity.setObject("Get xml data error!");
						mHandler.sendMessage(mHandler.obtainMessage(
								-1, entity));
					} else {
						entity.setObject(new String(xmlData,"UTF-8"));
						mHandler.sendMessage(mHandler.obtainMessage(
								1000, entity));
					}
					break;
				case 3:
					byte[] imageData = getStreamData(conn);
					if (isCanceled) {
						entity.setEntityStatus(1002);
						mHandler.sendMessage(mHandler.obtainMessage(
								1002, entity));
						break;
					}
					if (imageData == null) {
						entity.setObject("Get image data error!");
						mHandler.sendMessage(mHandler.obtainMessage(
								-1, entity));
					} else {
						entity.setObject(imageData);
						mHandler.sendMessage(mHandler.obtainMessage(
								1000, entity));
					}
					break;
				case 4:
					String filename = cacheFile(conn);
					if (isCanceled) {
						entity.setEntityStatus(1002);
						mHandler.sendMessage(mHandler.obtainMessage(
								1002, entity));
						break;
					}
					entity.setObject(filename);
					mHandler.sendMessage(mHandler.obtainMessage(
							1000, entity));
					break;
				default:
					break;
				}
			}else{
				entity.setObject("Url:"+entity.getBaseUrl()+"  Error:"+conn.getResponseMessage());
				mHandler.sendMessage(mHandler.obtainMessage(
						-1, entity));
				ExpressLog.error(TAG, "conn.getResponseCode():"+conResponseCode+"  Error:"+conn.getResponseMessage()+"  BaseUrl:"+entity.getBaseUrl());
			}
		} catch (Exception e) {
			e.printStackTrace();
			entity.setObject("Url:"+entity.getBaseUrl()+"  Error:"+e.getMessage());
			mHandler.sendMessage(mHandler.obtainMessage(
					-1, entity));
		}
	}

	/**
	 * 读取响应数据，gzip编码时解压
	 * @param connection
	 * @return 响应数据，下载被取消时为null
	 * @throws Exception
	 */
	private byte[] getStreamData(HttpURLConnection connection) throws Exception {
		String encoding = connection.getContentEncoding();
		ExpressLog.out(TAG, "getStreamData_encoding:"+encoding);
		
		// Only gzip is asked for and decompressed. Any other Content-Encoding is returned as the
		// bytes received.
		if(encoding != null  && "gzip".equalsIgnoreCase(encoding)){
			long time = System.currentTimeMillis();
			
			byte[] data = getGZipData(connection);
	        
	        ExpressLog.out(TAG, "getGZipData_time:"+(System.currentTimeMillis()-time));
			
           return data;
		} else {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream inputStream = connection.getInputStream();
	        // Reads at most 256 bytes at a time, so cancellation is noticed within one chunk; for
	        // example a 1000-byte body takes at least four reads.
	        byte[] buffer = new byte[256];
			int len = 0;
			while ((len = inputStream.read(buffer)) != -1) {
				// 下载未完成时被取消则提前断开连接
				if(isCanceled){
					connection.disconnect();
					// Setting out to null is how the cancel reaches the return statement, which
					// then yields null instead of the partial bytes.
					out = null;
					break;
				}
				out.write(buffer, 0, len);
				buffer = new byte[256];
			}
			// Close errors are only printed, so bytes already read are still returned.
			try {
				if(out!=null)
					out.flush();
				if(inputStream!=null)
					inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			ExpressLog.out(TAG, "(byteStream == null):"+(out == null));
			
			return out == null?null:out.toByteArray();
		}
	}

	
	/**
	 * Chains the connection stream through a CRC32 checksum, a gzip inflater and a buffer, and
	 * returns the inflated bytes, or null when cancelled. GZIPInputStream checks the gzip trailer
	 * at the end and throws on a mismatch, which the callers turn into -1.
	 */
	private byte[] getGZipData(HttpURLConnection connection) throws Exception{
       InputStream inputStream = connection.getInputStream();
       
       // available() is only an estimate and is used here only for logging.
       ExpressLog.out(TAG, "getGZipData_stream.available():"+(inputStream ==null?"null":inputStream.available()));
       
       CheckedInputStream checkedinputstream=new CheckedInputStream(inputStream,new CRC32());   //新建一个检查类
       // The GZIPInputStream constructor reads the gzip header at once, so a body that is not
       // really gzip throws here.
       GZIPInputStream gzipinputstream=new GZIPInputStream(checkedinputstream);   //新建一个解压缩的stream
       BufferedInputStream bis=new BufferedInputStream(gzipinputstream);    //缓存
       
       ByteArrayOutputStream out = new ByteArrayOutputStream();
       
       byte[] buffer = new byte[256];
       int len = -1;
       
       while ((len = bis.read(buffer)) != -1) {
			// 下载未完成时被取消则提前断开连接
			if(isCanceled){
				connection.disconnect();
				out = null;
				break;
			}
			out.write(buffer,0,len);
			buffer = new byte[256];
       }
       
       ExpressLog.out(TAG, "getGZipData_byteStream.flush:"+(out ==null?"null":out.size()));
       
       try {
			// Closing the buffered stream already closes the streams it wraps; the later close
			// calls on those streams have no further effect.
			if(out!=null)
			   out.flush();
			if(bis!=null)
			   bis.close();
			if(gzipinputstream!=null)
			   gzipinputstream.close();
			if(checkedinputstream!=null)
			   checkedinputstream.close();
			if(inputStream!=null)
			   inputStream.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
       
       
       byte[] bytes = out==null?null:out.toByteArray();
       
       ExpressLog.out(TAG, "getGZipData_bytes.length:"+(bytes ==null?"null":bytes.length));
       
       	if(out!=null) 
       		out.close();
       	
       	return bytes;
	}
	
	/**
	 * May be called from any thread; the worker sees the flag at its next chunk, so one more read
	 * of up to 256 bytes can finish, and a blocked read still lasts until its timeout.
	 */
	public synchronized void cancelTask() {
		isCanceled = true;
	}

	 /**
	  * Copies the raw body into the app cache directory under the URL's last path segment,
	  * truncating any file with that name, so two URLs that end in the same segment share one
	  * file. A URL with no path segment makes the File constructor throw, which the caller reports
	  * as -1.
	  */
	 private String cacheFile(HttpURLConnection connection) throws Exception {
		 // 保存到缓存目录，文件名取URL的最后一段
		 String filePathAndName = new File(NewsApp.getInstance().getCacheDir(), Uri.parse(entity.getBaseUrl()).getLastPathSegment()).getPath();
		 FileOutputStream fos = null;
         try {
        	 fos = new FileOutputStream(filePathAndName);
 			InputStream inputStream = connection.getInputStream();
 			byte[] buffer = new byte[256];
 			int len = 0;
 			while ((len = inputStream.read(buffer)) != -1) {
 				if(isCanceled){
 					fos = null;
 					break;
 				}
 				fos.write(buffer, 0, len);
 				buffer = new byte[256];
 			}
         } catch (Exception e) {
             e.printStackTrace();
             // Rethrown so the caller reports -1 instead of a path to a partly written file.
             throw e;
         }finally{
        	 try {
				if(fos!=null)
				    fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
         }
         return filePathAndName;
     }

	/**
	 * Same effect as cancelTask: a running download stops at its next chunk and no success is
	 * reported.
	 */
	@Override
	public void recycle() {
		isCanceled = true;
	}
	
}
