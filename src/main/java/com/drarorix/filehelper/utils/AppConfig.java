/*
 * Shared directory paths read by the image loader for its caches.
 */
package com.drarorix.filehelper.utils;

public class AppConfig {
    public static String thumbsDir;
    public static String FileDir;
}
