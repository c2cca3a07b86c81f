/*
 * Runs each HTTP request on its own new thread and reports the result through listener callbacks
 * on that thread, not the main thread. getJson POSTs an optional body and returns the response
 * text. getFile GETs into sourDir/fileName, reporting start, throttled percentage progress, and
 * then end or error. A null url returns at once with no callback.
 */
package com.valtelor.download.utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Downloader {
	
	private static Downloader instance;
	
	public static Downloader getInstance() {
		synchronized (Downloader.class) {
			if(instance == null) {
				instance = new Downloader();
			}
			return instance;
		}
	}
	
	public void getJson(final String url, final String param, final JsonDownloadListener back) {
		if (url == null) return;
		
		Thread call = new Thread(new Runnable() {
			
			@Override
			public void run() {
				HttpURLConnection connection = null;
				BufferedReader reader = null;
				try {
					URL URL = new URL(url);
					connection = (HttpURLConnection) URL.openConnection();
					connection.setRequestMethod("POST"); //GET POST 必须大写
					connection.setDoInput(true);
					// Enables writing a request body; without it getOutputStream would fail.
					connection.setDoOutput(true);
					connection.setConnectTimeout(5000);
					connection.setReadTimeout(4000);
					
					// A null param sends the POST with no body.
					if (param != null) {
						OutputStream os = connection.getOutputStream();
						// getBytes() with no argument encodes in the platform default charset.
						os.write(param.getBytes());
						os.flush();
						os.close();
					}
					
					int response = connection.getResponseCode();
					// Only status 200 counts as success; any other status or an exception gives
					// onBack(false, null).
					if (response == HttpURLConnection.HTTP_OK) {
						InputStreamReader in = new InputStreamReader(connection.getInputStream(), "utf-8");
						reader = new BufferedReader(in);
						
						StringBuffer result = new StringBuffer();
						String line = "";
						
						// readLine drops line breaks, so a multi-line body arrives joined without
						// newlines.
						while ((line = reader.readLine()) != null) {
							result.append(line);
						}
						
						if (back != null) {
							back.onBack(true, result.toString());
						}
					} else {
						if (back != null) {
							back.onBack(false, null);
						}
					}
				} catch (Exception e) {
					if (back != null) {
						back.onBack(false, null);
					}
				} finally {
					if (reader != null) {
						try {
							reader.close();
						} catch (IOException e) {
							
						}
					}
				}
			}
		});
		call.start();
	}
	
	public void getFile(final String url, final FileDownloadListener listener, final File sourDir, final String fileName) {
		if (url == null) {
			return;
		}
		
		Thread call = new Thread(new Runnable() {
			
			@Override
			public void run() {
				if (listener != null) {
					listener.onStart();
				}
				
				BufferedInputStream inStream = null; 
				FileOutputStream out = null;
				try {
					HttpURLConnection connection;
					URL URL = new URL(url);
					connection = (HttpURLConnection) URL.openConnection();
					connection.setRequestMethod("GET"); //GET POST 必须大写
					connection.setConnectTimeout(6000);
					connection.connect();
					
					int response = connection.getResponseCode();
					if (response == HttpURLConnection.HTTP_OK) {
						// Content length is -1 when the server sends none; intermediate progress
						// is then skipped and the final report is 100.
						int total = connection.getContentLength();
						int progress = 0;
						
						inStream = new BufferedInputStream(connection.getInputStream());
						
						File file = new File(sourDir, fileName);
						// An existing file is reported as success without downloading, and it is
						// never overwritten.
						if (file.exists()) {
							if (listener != null) {
								listener.onEnd(true, file);
							}
							return;
						} else {
							file.createNewFile();
						}
						
						out = new FileOutputStream(file, false);
						byte[] byt = new byte[1024 * 4];
						int len = -1;
						long lastPushTimestamp = System.currentTimeMillis();
						long currentTimestamp;
						
						while((len = inStream.read(byt)) != -1) {
							progress += len;
							currentTimestamp = System.currentTimeMillis();
							// Reports progress at most once per 200 ms. For example, 2,500 of
							// 10,000 bytes gives 2500 * 100L / 10000 = 25; the long multiply stops
							// progress * 100 from overflowing int for files over about 21 MB.
							if (currentTimestamp - lastPushTimestamp > 200) {
								if (listener != null && total > 0) {
									int returnProgress = (int) (progress * 100L / total);
									listener.onProgress(returnProgress);
								}
								lastPushTimestamp = currentTimestamp;
							}
							out.write(byt, 0, len);
						}
						out.flush();
						//最后确保100%回调
						int returnProgress = total > 0 ? (int) (progress * 100L / total) : 100;
						if (listener != null) {
							listener.onProgress(returnProgress);
						}
						
						try {
							// Pauses 200 ms between the final progress report and onEnd.
							Thread.sleep(200);
						} catch (InterruptedException e) {
						}
						
						if (listener != null) {
							listener.onEnd(true, file);
						}
						
					} else {
						if (listener != null) {
							listener.onErr();
						}
					}
				} catch (MalformedURLException e) {
					if (listener != null) {
						listener.onErr();
					}
				} catch (IOException e) {
					// A non-null out means the file was created and opened, so the partial file is
					// deleted; a failure before that point leaves the directory untouched.
					if (out != null) {
						new File(sourDir, fileName).delete();
					}
					if (listener != null) {
						listener.onErr();
					}
				} finally {
					if (inStream != null) {
						try {
							inStream.close();
						} catch (IOException e) {
						}
					}
					
					try {
						if (out != null) {
							out.close();
						}
					} catch (IOException e) {
					}
				}
			}
		});
		call.start();
	}
	
	public interface FileDownloadListener {
		void onStart();
		void onErr();
		/**
		 * Receives whole percentages from 0 to 100, widened to float.
		 */
		void onProgress(float num);
		/** success: 成功或跳过; file: 下载完成的文件 */
		void onEnd(boolean success, File file);
	}
	
	public interface JsonDownloadListener {
		void onBack(boolean success, String json);
	}
}
