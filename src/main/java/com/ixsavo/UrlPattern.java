/*
 * Request paths the web server routes; CommonHandler compares WAP and ENG exactly.
 */
package com.ixsavo;

public class UrlPattern {

    public final static String BROWSE = "*";
    public final static String UPLOAD = "/upload";
    public final static String REMOTE_APPS = "/sendappinfo";
    public final static String WAP = "/wap";
    public static final String ENG = "/en";
}
