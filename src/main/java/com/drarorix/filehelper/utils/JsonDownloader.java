/*
 * Fetches the text of a URL with an HTTP GET on a new background thread and hands the result to a
 * callback, through one lazily created shared instance. get returns at once, and the result
 * arrives later on that worker thread, so a caller that updates UI must switch threads itself.
 * Each call starts its own thread, and requests share no state.
 */
package com.drarorix.filehelper.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class JsonDownloader {
    private static JsonDownloader instance;

    public static JsonDownloader getInstance() {

        // Locking on the class makes the null check and the creation one step, so callers racing
        // on the first call all get the same instance.
        synchronized (JsonDownloader.class) {

            if (instance == null) {
                instance = new JsonDownloader();
            }

            return instance;
        }

    }

    public interface JsonCallBack {
        void onBack(boolean success, String value);
    }

    /**
     * A null url returns without calling back, so the caller gets no signal at all. A null back is
     * allowed: the request still runs, but nobody hears the result.
     */
    public void get(final String url, final JsonCallBack back) {
        if (url == null) {
            return;
        }
        new Thread(new Runnable() {
            public void run() {

                BufferedReader br = null;
                try {

                    URL urlObj = new URL(url);

                    HttpURLConnection conn = (HttpURLConnection) urlObj
                            .openConnection();

                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(4000);

                    conn.connect();

                    int code = conn.getResponseCode();
                    // Any status other than 200, including 204 and unfollowed redirects, is
                    // reported as a failure with a null value.
                    if (code != HttpURLConnection.HTTP_OK) {
                        if (null != back) {
                            back.onBack(false, null);
                        }
                        return;
                    }

                    InputStreamReader isr = new InputStreamReader(
                            conn.getInputStream(), "utf-8");
                    br = new BufferedReader(isr);

                    StringBuffer buffer = new StringBuffer();

                    String line = null;
                    // readLine drops line terminators, so a body "a\nb" arrives as "ab".
                    while ((line = br.readLine()) != null) {
                        buffer.append(line);
                    }

                    if (null != back) {
                        back.onBack(true, buffer.toString());
                    }

                } catch (Exception e) {
                    // Malformed URLs, connect timeouts (5 s), read timeouts (4 s) and I/O errors
                    // all end here as a failure with a null value.
                    if (null != back) {
                        back.onBack(false, null);
                    }
                } finally {
                    if (br != null) {
                        try {
                            br.close();
                        } catch (IOException e) {
                        }
                    }
                }

            }
        }).start();
    }

}
