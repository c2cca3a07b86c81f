/*
 * Handles remote app-install requests. The form-encoded body describing an app becomes a
 * DownloadEntry, whose current status is looked up and returned as JSON. A downloaded app is
 * installed right away; otherwise it is queued, with a watcher that forwards progress to the
 * registered listener and installs on completion. responseJson and errFlag are per-request working
 * state kept in fields, so overlapping requests on one instance share them.
 */
package com.ixsavo;

import android.content.Context;
import android.widget.Toast;

import com.dalsaria.downloader.DownloadConfig;
import com.dalsaria.downloader.DownloadManager;
import com.dalsaria.downloader.entities.DownloadEntry;
import com.dalsaria.downloader.notify.DataWatcher;
import com.google.gson.Gson;
import com.drarorix.filehelper.utils.DownloadAppNewStatusUtils;
import com.drarorix.filehelper.utils.DownloadAppNewStatusUtils.EnumAppStatus;
import com.tv.project.libs.apprecomand.util.AndroidUtil;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteAppOnClickHandler implements HttpRequestHandler {


    private Context app;
    /**
     * A soft reference, so the list can be cleared under memory pressure. New watchers are then no
     * longer tracked and unregister cannot detach them.
     */
    private SoftReference<ArrayList<DataWatcher>> watchers;

    private JSONObject responseJson;
    private boolean errFlag;

    /**
     * Only one listener is held; register replaces any earlier one.
     */
    private FileUpLoadListener listener;

    public RemoteAppOnClickHandler(Context app) {
        watchers = new SoftReference<ArrayList<DataWatcher>>(new ArrayList<DataWatcher>());
        this.app = app;
        responseJson = new JSONObject();
    }

    public void register(FileUpLoadListener listener) {
        this.listener = listener;
    }

    /**
     * Detaches every tracked watcher from DownloadManager and drops the listener. The list keeps
     * its entries.
     */
    public void unregister() {
        if (watchers != null) {
            ArrayList<DataWatcher> list = watchers.get();
            if (list != null) {
                for (DataWatcher dataWatcher : list) {
                    DownloadManager.getInstance(app).removeObserver(dataWatcher);
                }
            }
        }
        listener = null;
    }

    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context) {

        // parser returns null for a body-less request or any malformed pair. The reply then
        // carries status 400 and nothing is downloaded.
        RemoteSendAppBean bean = parser(request);
        responseJson = new JSONObject();
        errFlag = bean == null;
        EnumAppStatus appStatus = EnumAppStatus.AppStatus_downloadTask_idle;
        DownloadEntry entry = null;
        if (bean != null) {
            entry = new DownloadEntry(bean.getAppid(), bean.getUrl(),
                    bean.getTitle(), bean.getAppico(), bean.getPackname(), 0,
                    bean.getMd5v(), bean.getReurl(), bean.getReurl2());

            // The looked-up status decides both the appstatus value in the reply and the action
            // taken below.
            appStatus = DownloadAppNewStatusUtils.getInstance().getAppStatus(app, entry);
            // Stays false unless putting appstatus into the JSON fails.
            errFlag = putAppStatus(appStatus);
        }


        try {
            // The 200 or 400 goes only into the JSON body; the HTTP status line is not changed
            // here.
            responseJson.put("status", errFlag ? HttpStatus.SC_BAD_REQUEST : HttpStatus.SC_OK);
        } catch (JSONException e) {
            e.printStackTrace();
            try {
                responseJson.put("status", HttpStatus.SC_INTERNAL_SERVER_ERROR);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        // If the encoding is rejected, params stays null and the response gets no entity.
        StringEntity params = null;
        try {
            params = new StringEntity(responseJson.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        response.setEntity(params);

        if (bean != null) {
            boolean needDownload = false;
            // These statuses start a new download, and a downloaded entry is installed from its
            // known file. Any other status leaves the entry alone.
            switch (appStatus) {
                case AppStatus_need_download:
                case AppStatus_need_update:
                case AppStatus_downloadTask_idle:
                case AppStatus_downloadTask_cancel:
                case AppStatus_unknow:
                case AppStatus_downloadTask_connecting:
                    needDownload = true;
                    break;
                case AppStatus_downloadTask_downloaded:
                    AndroidUtil.install(app, DownloadConfig.getConfig().getDownloadFile(entry.url, app),
                            entry.packName);
                    break;
                default:
                    break;
            }

            if (needDownload) {
                // 注册下载监听，下载完成后安装
                final DownloadEntry finalEntry = entry;

                final DataWatcher watcher = new DataWatcher() {

                    @Override
                    public void notifyUpdate(DownloadEntry entry) {
                        if (!finalEntry.equals(entry)) return; // 只处理本任务
                        switch (entry.status) {
                            case downloading:
                                if (listener != null) {
                                    // The entry's progress is passed on with a speed of 0.
                                    listener.onFileUpLoadProgress((long) entry.progress, 0);
                                }
                                break;
                            case error:
                            case cancelled:
                            case pauseding:
                            case paused:
                            case resumed:
                            case idle:
                                // Every other status, including a pause or resume, shows the
                                // failure toast and removes the watcher, so a resumed download is
                                // no longer followed.
                                Toast.makeText(app, "上传失败，请稍后重试", Toast.LENGTH_SHORT).show();
                                DownloadManager.getInstance(app).removeObserver(this);
                                break;
                            case completed:
                                if (listener != null) {
                                    listener.onFileUpLoadProgress(100, 100);
                                }
                                DownloadManager.getInstance(app).removeObserver(this);
                                // Installs from the file that DownloadConfig maps to the entry's
                                // URL, the same lookup used for already-downloaded apps.
                                AndroidUtil.install(app, DownloadConfig.getConfig().getDownloadFile(entry.url, app),
                                        entry.packName);
                                break;
                            default:
                                break;
                        }
                    }
                };
                // The watcher is registered before the entry is queued, so it is in place for the
                // first status update.
                DownloadManager.getInstance(app).addObserver(watcher);
                if (watchers != null && watchers.get() != null) {
                    watchers.get().add(watcher);
                }
                DownloadManager.getInstance(app).add(finalEntry);
            }
        }

    }

    private boolean putAppStatus(EnumAppStatus appStatus) {

        boolean errFlag = true;
        try {
            // The ordinal depends on the declaration order of EnumAppStatus, so reordering its
            // constants changes the numbers clients receive.
            responseJson.put("appstatus", appStatus.ordinal());
            errFlag = false;
        } catch (JSONException e) {
        }
        return errFlag;
    }

    private RemoteSendAppBean parser(HttpRequest request) {
        String decodeBody = null;
        try {
            // The cast fails for requests without a body, such as GET, and the method returns
            // null.
            InputStream in = ((HttpEntityEnclosingRequest) request).getEntity().getContent();
            InputStreamReader reader = new InputStreamReader(in, "utf-8");
            StringWriter writer = new StringWriter();
            char[] buffer = new char[1024];
            int count;
            while ((count = reader.read(buffer)) > 0) {
                writer.write(buffer, 0, count);
                // The pause adds about 10 ms per 1024-character chunk, so a 10 KB body waits
                // roughly 100 ms.
                Thread.sleep(10);
            }
            decodeBody = writer.getBuffer().toString(); // 先拆分再解码，值里可有 & 和 =
        } catch (Exception e) {
            return null;
        }
        String[] params = decodeBody.split("&");

        JSONObject jsonObject = new JSONObject();
        try {
            for (String keyvalue : params) {
                // A pair without a value, like "title=", splits into one element, and keys[1] then
                // fails the whole parse.
                String[] keys = keyvalue.split("=");
                jsonObject.put(keys[0], URLDecoder.decode(keys[1], "UTF-8"));
            }
            Gson gson = new Gson();
            // Gson maps the JSON keys directly onto RemoteSendAppBean field names, so keys like
            // "packname" must match exactly.
            return gson.fromJson(jsonObject.toString(), RemoteSendAppBean.class);
        } catch (Exception e) {
            return null;
        }
    }


}
