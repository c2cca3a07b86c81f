/*
 * Adapts an httpcore request to commons-fileupload's UploadContext. Every method reads from the
 * request's entity, so the request must be an HttpEntityEnclosingRequest.
 */
package org.apache.commons.fileupload.httpserv;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.fileupload.UploadContext;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.util.EntityUtils;

/**
 * RequestContext over the entity of an httpcore request.
 */
public class HttpServRequestContext implements UploadContext {

    private final HttpRequest request;

    public HttpServRequestContext(HttpRequest request) {
        this.request = request;
    }

    private HttpEntity getEntity() {
        // The cast throws ClassCastException for a request without an entity.
        // HttpServFileUpload.isMultipartContent checks this before it builds a context.
        return ((HttpEntityEnclosingRequest) request).getEntity();
    }

    public String getCharacterEncoding() {
        // getContentCharSet reads the charset parameter of the entity's Content-Type.
        String charset = EntityUtils.getContentCharSet(getEntity());
        // browsers send no charset; file names are UTF-8 as on Android
        return charset != null ? charset : "UTF-8";
    }

    public String getContentType() {
        Header type = getEntity().getContentType();
        // Gives null when the entity has no Content-Type header.
        return type != null ? type.getValue() : null;
    }

    @Deprecated
    public int getContentLength() {
        // The cast to int truncates lengths above Integer.MAX_VALUE.
        return (int) contentLength();
    }

    public long contentLength() {
        // HttpEntity reports a negative value when the length is unknown.
        return getEntity().getContentLength();
    }

    public InputStream getInputStream() throws IOException {
        // The upload parser reads the multipart body from this stream.
        return getEntity().getContent();
    }
}
