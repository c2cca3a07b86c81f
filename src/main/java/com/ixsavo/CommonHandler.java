/*
 * Serves web pages and static resources from the app's assets. handle passes the request URI to
 * resolveAsset, which returns an asset path and sets the contentType field as a side effect.
 * handle then streams that asset back as the response entity, so the two steps must stay in this
 * order. The static isEnglish flag, set by the English entry URL, sends one later background-image
 * request to an alternate file, and it is shared by every instance.
 */
package com.ixsavo;

import android.app.Application;

import java.io.InputStream;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

/**
 * the main document of  loading the web page (html,css,image and other static resources)
 */
public class CommonHandler implements HttpRequestHandler {

    private Application app;
    private String contentType;//web page content type
    /**
     * Static, so one "/en" request affects all handlers until the "bgin.jpg" swap clears it.
     */
    private static boolean isEnglish = false;

    public CommonHandler(Application app) {
        this.app = app;
    }

    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context) {
        try {
            String assetPath = resolveAsset(request.getRequestLine().getUri());
            InputStream in = app.getAssets().open(assetPath);
            AbstractHttpEntity entity = new InputStreamEntity(in, in.available());
            entity.setContentType(contentType);
            response.setEntity(entity);
        } catch (Exception e) {
            // A missing asset makes open throw. The error is only printed and the response keeps
            // no entity.
            e.printStackTrace();
        }
    }

    /**
     * Resolves the asset path for the request url and sets the content type.
     *
     * @param url The request url
     */
    private String resolveAsset(String url) {
        int len = url.length();
        if (url.equals(UrlPattern.WAP)) {
            contentType = "text/html";
            return "wap/index.html";
        } else if (url.equals(UrlPattern.ENG)) {
            isEnglish = true;
            contentType = "text/html";
            return "html/index.html";
        } else if (len == 1) {
            contentType = "text/html";
            return "html/index.html";
        } else {
            // Stripping the slash turns "/css/a.css" into "css/a.css" before the "html/" prefix is
            // added.
            if (len > 0 && url.charAt(0) == '/')
                url = url.substring(1);
            // Matching uses contains, so the checks run in order and "data.json" also matches
            // ".js" and is sent as text/javascript.
            if (url.contains(".css"))
                contentType = "text/css";
            else if (url.contains(".png"))
                contentType = "image/png";
            else if (url.contains(".js"))
                contentType = "text/javascript";
            else
                contentType = "text/html";
            // Paths containing "wap", e.g. "wap/style.css", are served as they are, without the
            // "html/" prefix.
            if (url.contains("wap"))
                return url;
            if (isEnglish) {
                // After "/en", "/bgin.jpg" becomes "html/bgin-en.png", and clearing the flag makes
                // later requests get the normal image.
                if (url.equals("bgin.jpg")) {
                    isEnglish = false;
                    url = "bgin-en.png";
                }
            }
            return "html/" + url;
        }
    }
}
