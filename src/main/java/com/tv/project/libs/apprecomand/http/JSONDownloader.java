/*
 * Fetches a response body over HTTP on a new thread per call and hands it to a Complete callback.
 * start sends a GET and post sends a POST with an optional body. Both share the same read loop and
 * failure handling, and each call returns at once without waiting for the result.
 */
package com.tv.project.libs.apprecomand.http;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class JSONDownloader {
	/**
	 * Each call starts its own thread. The callback receives the whole body as a UTF-8 string, or
	 * null if any step before it throws.
	 */
	public static  void start(final String url, final Complete call){
		new Thread(new Runnable(){
			public void run() {
				InputStream in = null;
				String json = null;
				try {
					HttpURLConnection connection = (HttpURLConnection)(new URL(url).openConnection());
					connection.setRequestMethod("GET");
					connection.setDoInput(true);
					connection.setDoOutput(false);
					// Only the connect step is limited to 1000 ms. No read timeout is set, so a
					// slow response keeps the thread reading.
					connection.setConnectTimeout(1000);
					in = connection.getInputStream();
					InputStreamReader reader = new InputStreamReader(in, "UTF-8");
					StringWriter writer = new StringWriter();
					char[] buf = new char[1024];
					int len = -1;
					// Reads 1024 chars at a time with a 10 ms sleep between reads, so a
					// 10240-character body spends about 100 ms just pausing.
					while((len = reader.read(buf)) > 0){
						writer.write(buf, 0, len);
						Thread.sleep(10);
					}
					json = writer.getBuffer().toString();
					if(call != null)
						call.complete(json);
				} catch (Exception e) {
					try {
						// Because of the json == null check, a callback that throws after
						// receiving the body is not called a second time with null.
						if(call != null && json == null)
							call.complete(null);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					e.printStackTrace();
					return;
				} finally {
					try {
						// When connecting failed, in is still null and the exception from close is
						// swallowed here.
						in.close();
					} catch (Exception e) {
						
					}
				}
			}
		}).start();
	}
	
	public static void post(final String url, final String content, final Complete call) {
		new Thread(new Runnable(){
			public void run() {
				InputStream in = null;
				String json = null;
				try {
					HttpURLConnection connection = (HttpURLConnection)(new URL(url).openConnection());
					connection.setRequestMethod("POST");
					connection.setDoInput(true);
					connection.setDoOutput(true);
					connection.setConnectTimeout(1000);
					// A null content sends no body. Otherwise the content is encoded with the
					// platform default charset, while the response is read as UTF-8.
					if(null != content){
						OutputStream out = connection.getOutputStream();
						out.write(content.getBytes());
						out.flush();
						try {
							out.close();
						} catch (Exception e) {
						}
					}
					in = connection.getInputStream();
					InputStreamReader reader = new InputStreamReader(in, "UTF-8");
					StringWriter writer = new StringWriter();
					char[] buf = new char[1024];
					int len = -1;
					while((len = reader.read(buf)) > 0){
						writer.write(buf, 0, len);
						Thread.sleep(10);
					}
					json = writer.getBuffer().toString();
					if(call != null)
						call.complete(json);
				} catch (Exception e) {
					try {
						if(call != null && json == null)
							call.complete(null);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					e.printStackTrace();
					return;
				} finally {
					try {
						in.close();
					} catch (Exception e) {
					}
				}
			}
		}).start();
	}
}
