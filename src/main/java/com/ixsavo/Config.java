/*
 * Constants for the local web server: port, encoding, buffer and upload sizes.
 */
package com.ixsavo;

public class Config {

    public static int PORT = 1111;
    public static final String ENCODING = "UTF-8";
    public static final int BUFFER_LENGTH = 1024 * 4;
    public static final int THRESHOLD_UPLOAD = 1024 * 1024; // 1MB

}
