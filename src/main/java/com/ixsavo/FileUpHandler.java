/*
 * Receives multipart file uploads over HTTP, writes each file into the configured directory, and
 * reports progress and completion to statically registered listeners. handle checks the request
 * type and the directory, then processFileUpload parses the body with commons-fileupload, which
 * calls update as bytes arrive. After parsing, each non-empty file part is written on the same
 * request thread by processUploadedFile, renamed if the name is taken, and announced as a
 * FileEntity. The listener list is static and shared by all handlers, while the progress timing
 * fields belong to one handler instance.
 */
package com.ixsavo;

import com.drarorix.filehelper.entity.FileEntity;
import com.drarorix.filehelper.utils.AppConfig;
import com.drarorix.filehelper.utils.FileTypeUtils;
import com.drarorix.filehelper.utils.FormatUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.ProgressListener;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.httpserv.HttpServFileUpload;
import org.apache.commons.fileupload.httpserv.HttpServRequestContext;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

public class FileUpHandler implements HttpRequestHandler, ProgressListener {


    private static CopyOnWriteArrayList<FileUpLoadListener> listeners = new CopyOnWriteArrayList<FileUpLoadListener>(); // 上传线程遍历时 UI 线程可增删


    /**
     * The class lock makes contains-then-add atomic, so a listener is never added twice.
     */
    public static void register(FileUpLoadListener listener) {
        synchronized (FileUpHandler.class) {
            if (listeners.contains(listener))
                return;
            listeners.add(listener);
        }
    }

    /**
     * Removing a listener that was never registered does nothing.
     */
    public static void unregister(FileUpLoadListener listener) {
        synchronized (FileUpHandler.class) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * Every registered listener receives the event; progress and speed matter only for progress
     * events, file only for begin and end.
     */
    private void callBack(FileUpLoadListener.Type type, float progress, float speed, FileEntity file) {
        for (FileUpLoadListener listener : listeners) {
            switch (type) {
                case begin:
                    listener.onFileUpLoadbegin(file);
                    break;
                case progress:
                    listener.onFileUpLoadProgress(progress, speed);
                    break;
                case end:
                    listener.onFileUpLoadEnd(file);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
        // A non-multipart request gets 403 and its body is never read.
        boolean isMultipart = HttpServFileUpload.isMultipartContent(request);
        if (!isMultipart) {
            response.setStatusCode(HttpStatus.SC_FORBIDDEN);// 403
            return;
        }
        // mkdir creates only the last directory level; if it fails, the isDirectory check below
        // answers 400.
        File savePath = new File(AppConfig.FileDir);
        if (!savePath.exists()) {
            savePath.mkdir();
        }
        if (savePath.isDirectory()) {
            // 200 is set first and replaced by 400 if parsing or any file write throws, so "ok" is
            // sent only when every part was stored.
            response.setStatusCode(HttpStatus.SC_OK);// 200
            try {
                processFileUpload(request, savePath);
                HttpEntity entity = new StringEntity("ok", "UTF-8");
                response.setEntity(entity);
            } catch (Exception e) {
                response.setStatusCode(HttpStatus.SC_BAD_REQUEST);
            }
        } else {
            // not a directory
            response.setStatusCode(HttpStatus.SC_BAD_REQUEST);// 400
        }
    }

    private void processFileUpload(HttpRequest request, File dir) throws Exception {
        // Parts up to THRESHOLD_UPLOAD (1 MB) are kept in memory; larger ones are spooled to
        // temporary files in the upload directory itself.
        DiskFileItemFactory factory = new DiskFileItemFactory(Config.THRESHOLD_UPLOAD, dir);// 1MB
        FileUploadBase servFileUpload = new HttpServFileUpload(factory);
        // Registers this instance as the listener, so update is called while the body is being
        // parsed.
        servFileUpload.setProgressListener(this);
        List<FileItem> fileItems = servFileUpload.parseRequest(new HttpServRequestContext(request));
        for (FileItem fileItem : fileItems) {
            // Plain form fields are ignored.
            if (!fileItem.isFormField() && fileItem.getName().length() > 0) { // 跳过未选文件的空文件域
                processUploadedFile(fileItem, dir);
            }
        }
    }

    private void processUploadedFile(final FileItem fileItem, final File upLoadDir) {
        new Runnable() {

            @Override
            public void run() {
                // keep only the last path segment so the file stays inside the upload directory
                String fileName = new File(fileItem.getName()).getName();
                File uploadedFile = new File(upLoadDir, fileName);

                // If "a.txt" exists, "a(1).txt", "a(2).txt" and so on are tried up to "a(99).txt".
                // When all are taken, that last name is used anyway. A name without an extension,
                // like "README", becomes "README(1)".
                if (uploadedFile.exists()) {

                    String fileNameNoEx = FileTypeUtils.getInstance().getFileNameNoEx(fileName);
                    String extensionName = FileTypeUtils.getInstance().getExtensionName(fileName);
                    for (int i = 1; i < 100; i++) {
                        uploadedFile = new File(upLoadDir, fileNameNoEx + "(" + i + ")" + (extensionName != null ? ("." + extensionName) : ""));
                        if (!uploadedFile.exists())
                            break;
                    }
                }
                try {
                    fileItem.write(uploadedFile);
                    // The chmod process is started but not waited for, and its failure only prints
                    // a stack trace.
                    if (!com.ixsavo.tool.Config.sdcardExit() || !com.ixsavo.tool.Config.sdCardPer()) { // 赋予写权限
                        try {
                            String[] cmd = {"chmod", "777", uploadedFile.getPath()};
                            Runtime.getRuntime().exec(cmd);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // The FileEntity is built from the file on disk after writing, so its size and
                    // time reflect the stored copy.
                    FileEntity file = new FileEntity();
                    file.setFilePath(uploadedFile.getAbsolutePath());
                    file.setTime(FormatUtils.getInstance().getTimeFromat(uploadedFile.lastModified()));
                    file.setfType(FileTypeUtils.getInstance().getFileType(uploadedFile));
                    file.setName(uploadedFile.getName());
                    file.setSize(FormatUtils.getInstance().getFormatedFileSize(uploadedFile));
                    callBack(FileUpLoadListener.Type.end, 0, 0, file);
                } catch (Exception e) {
                    throw new RuntimeException(e); // 写入失败：handle 回 400，不回 ok
                }
            }
        }.run(); // 在请求线程里写完再回复
    }

    /**
     * Time and byte count of the last progress report. They throttle reports and give the byte
     * delta for the speed, and they persist across requests on this handler.
     */
    private long lastUpdateProgressTime;
    private long lastUpdateSize;

    @Override
    public void update(long pBytesRead, long pContentLength, int pItems) {
        // pContentLength is the whole request length, and it is -1 when unknown, in which case no
        // progress is reported.
        if (pContentLength > 1024 * 1024 * 3) { // 只对大于3M的文件通知进度
            if (pBytesRead != pContentLength) {
                long current = System.currentTimeMillis();
                // On the first report the speed argument is the bytes read so far, not a rate. 1.5
                // MB of 6 MB gives 1572864*100/6291456 = 25 percent.
                if (lastUpdateProgressTime == 0) {//第一次
                    long progress = pBytesRead * 100 / pContentLength;
                    callBack(FileUpLoadListener.Type.progress, progress, pBytesRead, null);//上传开始
                    lastUpdateProgressTime = current;
                    lastUpdateSize = pBytesRead;
                } else {
                    // Speed is bytes per millisecond: 512000 bytes over 500 ms reports 1024.
                    if (current - lastUpdateProgressTime >= 500) {//通知500毫秒回调一次
                        long progress = pBytesRead * 100 / pContentLength;
                        callBack(FileUpLoadListener.Type.progress, progress, (pBytesRead - lastUpdateSize) / (current - lastUpdateProgressTime), null);
                        lastUpdateProgressTime = current;
                        lastUpdateSize = pBytesRead;
                    }
                }
            } else {
                // The timing fields are not reset here, so a later upload on the same instance
                // skips the first-call branch and waits for the 500 ms gap.
                callBack(FileUpLoadListener.Type.progress, 100, 0, null);//上传结束，
            }
        }
    }

}
