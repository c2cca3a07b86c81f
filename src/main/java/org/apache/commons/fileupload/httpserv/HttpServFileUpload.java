package org.apache.commons.fileupload.httpserv;

import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;

/**
 * FileUpload for the requests of httpcore's HttpService.
 */
public class HttpServFileUpload extends FileUpload {

    private static final String POST_METHOD = "POST";

    public HttpServFileUpload(FileItemFactory fileItemFactory) {
        super(fileItemFactory);
    }

    /**
     * true when the request is a POST with a multipart/ content type
     */
    public static final boolean isMultipartContent(HttpRequest request) {
        if (!POST_METHOD.equalsIgnoreCase(request.getRequestLine().getMethod())
                || !(request instanceof HttpEntityEnclosingRequest)) {
            return false;
        }
        return FileUploadBase.isMultipartContent(new HttpServRequestContext(request));
    }
}
