/*
 * Downloads images into Config.SD_PATH on a pool of three threads, then asks the waiting views to
 * redraw. Each request becomes an AsyncImageTask. The task derives a file name from the URL,
 * checks ImageCache, downloads only on a miss, and then repaints its own view plus any views
 * parked in the shared views map. A .temp file on disk marks a download in progress. A second task
 * for the same name parks its view in the map instead of fetching again, and the first task's
 * completion repaints it.
 */
package com.tv.project.libs.apprecomand.http;

import android.view.View;

import com.tv.project.libs.apprecomand.cache.ImageCache;
import com.tv.project.libs.apprecomand.config.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * download image by url to assign directory
 * 
 */
public class ImageDownloader {
	/**
	 * 等待正在下载中的图片的View,以文件名为键
	 */
    private static Map<String, ArrayList<WeakReference<View>>> views = Collections.synchronizedMap(new HashMap<String, ArrayList<WeakReference<View>>>());
    
    /**
     * Holds at most 1000 pending tasks. With the DiscardOldestPolicy below, a submission to a full
     * queue drops the oldest waiting task instead of failing.
     */
    private BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(1000);
    /**
     * Core and maximum size are both three, so by default the 120000 ms keep-alive never shrinks
     * the pool. After shutdown, the discard policy silently drops new tasks.
     */
    private ThreadPoolExecutor pool = new ThreadPoolExecutor(3, 3, 120000, TimeUnit.MILLISECONDS, workQueue, new ThreadPoolExecutor.DiscardOldestPolicy());
    private static ImageDownloader instance;

    private ImageDownloader() { 
    	
    }
    /**
     * 开始向线程池添加一条下载信息.添加后会交给下载线程池进行下载
     * @param url 图片的url地址
     * @param view 当图片下载完毕后，通知该View进行重绘
     */
    public void start(String url, View view) {
        // Any failure to queue the task is only printed, so the caller continues either way.
        try {
            pool.execute(new AsyncImageTask(url, view));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 开始一个图片以根据url进行下载
     * @param url
     *            图片的URL地址
     * @param view
     *            图片下载完毕后需要重绘的View
     * @param keep
     *            载图片在SD上不被删除
     */
    public void start(String url, View view, boolean keep) {
    	if(keep){
    		String name = url.substring(url.lastIndexOf(Urls.URL_SPLITTER) + 1, url.lastIndexOf("."));
    		HashSet<String> noRemove = ImageCache.getNoRemove();
    		if (!noRemove.contains(name)) {
				noRemove.add(name);
			}
    	}
        try {
            pool.execute(new AsyncImageTask(url, view));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void start(String url, String packageName, String filePath) {
        try {
            pool.execute(new AsyncImageTask(url, packageName, filePath));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static ImageDownloader getInstance(){
        if (instance == null){
        	instance = new ImageDownloader();
        }
        return instance;
    }
    
    public void shutdown() {
        pool.shutdown();
    }
    
    public static class HttpUtils {
        /**
         * Returns null instead of throwing when the URL is malformed or the connection fails.
         */
        public static InputStream getStreamFromURL(String imageURL) {
            InputStream in = null;
            try {
                URL url = new URL(imageURL);
                HttpURLConnection client = (HttpURLConnection)url.openConnection();
                in = client.getInputStream();
            } catch (Exception ex) {
               
            }
            return in;
        }
    }
    
	/**
	 * Holds the view weakly so a queued task does not keep a discarded view reachable.
	 */
	private final class AsyncImageTask implements Runnable {
        private WeakReference<View> viewRef;
        private String url, packageName, filePath;
        private int retry = 5;
        /**
         * 相关参数的初始化.
         * 
         * @param url
         *            要下载的文件URL
         * @param view
         *            较对应View对象.
         */
        public AsyncImageTask(String url, View view) {
            this.url = url;
            this.viewRef = new WeakReference<View>(view);
        }
        
        public AsyncImageTask(String url, String packageName, String filePath) {
            this.url = url;
            this.viewRef = null;
            this.packageName = packageName;
            this.filePath = filePath;
        }
        
        public void run() {
        	int pointIndex = url.lastIndexOf('.');
        	int pIndex = url.lastIndexOf('/');
        	if (pointIndex < 0 || pointIndex < pIndex) {
    				pointIndex = url.length();
    		}
        	String fileName = url.substring(url.lastIndexOf('/') + 1, pointIndex);
            try {
                View view = null;
                if (viewRef != null)
                     view = viewRef.get();
                
                // A hit means the image is already available, so the task only repaints its view
                // and releases the waiting views.
                if (ImageCache.load(fileName) != null) {
                	if(view != null) view.postInvalidate();

                	// Removing the list before notifying means each parked view is repainted once,
                	// by whichever task reaches this point first.
                	ArrayList<WeakReference<View>> arrayList = views.remove(fileName);
            		if(arrayList != null)
            			for(WeakReference<View> vr : arrayList){
            				View v = vr.get();
            				if(v != null) v.postInvalidate();
            			}
                	return;
                }
                
                load();
                // After a short pause the cache is checked again. If the file is still missing,
                // for example because another task's .temp download is still running, this task
                // ends and leaves the parked views to that task.
                Thread.sleep(100);
                if (ImageCache.load(fileName) == null)
                	return;
                ImageCache.remove(fileName);
                
                if(view != null) view.postInvalidate();
                
            	ArrayList<WeakReference<View>> arrayList = views.remove(fileName);
        		if(arrayList != null)
        			for(WeakReference<View> vr : arrayList){
        				View v = vr.get();
        				if(v != null) v.postInvalidate();
        			}
        	} catch (Exception e) {
                e.printStackTrace();
            }
        }
        private void load() {
            File temp = null;
            try {
            	int pointIndex = url.lastIndexOf('.');
            	int pIndex = url.lastIndexOf('/');
            	if (pointIndex < 0 || pointIndex < pIndex) {
        				pointIndex = url.length();
        		}
            	String fileName = url.substring(url.lastIndexOf('/') + 1, pointIndex);
            	InputStream in = HttpUtils.getStreamFromURL(url); // Download
                // The file gets its final name, without extension, only after the whole body is
                // written.
                temp = new File(Config.SD_PATH, fileName + ".temp");
                
                if (!temp.exists()) {
                    temp.createNewFile();
                    FileOutputStream fo = new FileOutputStream(temp);
                    byte[] by = new byte[1024];
                    int len = -1;
                    while ((len = in.read(by)) > 0) {
                        fo.write(by, 0, len);
                        // Pausing 10 ms per 1 KB chunk caps each thread at roughly 100 KB per
                        // second.
                        Thread.sleep(10);
                    }
                    fo.flush();
                    try {fo.close();} catch (Exception e) {}
                    temp.renameTo( new File(Config.SD_PATH, fileName) );
                    
                } else {
                	// already being downloaded: wait for it to finish
                	synchronized (views) {
                		ArrayList<WeakReference<View>> arrayList = views.get(fileName);
                		if(arrayList == null){
                			arrayList = new ArrayList<WeakReference<View>>();
                			views.put(fileName, arrayList);
                		}
                		arrayList.add(viewRef);
                	}
                    return;
                }
            } catch (Exception e) {
            	// Deletes the partial file so a retry or a later task does not treat it as a
            	// download in progress.
            	if (temp != null)
            		temp.delete();
            	// Retries recursively after 1 s. Because retry starts at 5 and is shared across
            	// calls, one task makes at most six attempts.
            	if(retry > 0) {
            		retry --;
            		try {
    					Thread.sleep(1000);
    				} catch (Exception e1) {
    				}
            		load();
            	}
            }
        }
    }
}
