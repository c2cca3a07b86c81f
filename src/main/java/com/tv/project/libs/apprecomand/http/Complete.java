package com.tv.project.libs.apprecomand.http;

/**
 * Invoked on the downloader's background thread, not the Android UI thread.
 */
public interface Complete {
	/**
	 * when a request finished, it will call this message.
	 * @param result the response text, or null if the request failed
	 */
	public void complete(Object result);
}
