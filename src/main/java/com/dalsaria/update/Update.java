/*
 * Checks for a newer app version on a background thread. The installed versionCode is sent as a
 * query parameter, and the reply is parsed into an UpdateInfo. When the reply's code is higher, a
 * dialog is shown on the UI thread; confirming it downloads the APK on another thread and opens
 * the system installer on it. A manual check reports "no update" and errors with toasts, while an
 * automatic check reports neither; download failures are always reported.
 */
package com.dalsaria.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.dalsaria.update.bean.UpdateInfo;
import com.dalsaria.update.parser.UpdateInfoParser;
import com.dalsaria.update.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 检查更新：后台请求更新信息，有新版本时询问用户，确认后下载安装包并打开系统安装界面。
 * manual 为 false 时，没有更新或出错都不提示。
 */
public class Update
{
	private static final String UPDATE_URL = "http://update-api.example/api/update.php";

	private final Activity activity;
	private final String appKey;
	/**
	 * Sent as the channel parameter; it defaults to "" so the parameter is present even when
	 * setChannel is never called.
	 */
	private String channel = "";

	public Update(Activity activity, String appKey)
	{
		this.activity = activity;
		this.appKey = appKey;
	}

	public void setChannel(String channel)
	{
		this.channel = channel;
	}

	/**
	 * Every call starts a new thread and a new request; nothing stops overlapping checks.
	 */
	public void startUpdate(final boolean manual)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					String pkg = activity.getPackageName();
					int versionCode = activity.getPackageManager().getPackageInfo(pkg, 0).versionCode;
					// appKey and channel are URL-encoded; the package name and version code are
					// appended as they are.
					String url = UPDATE_URL + "?appkey=" + URLEncoder.encode(appKey, "utf-8")
							+ "&channel=" + URLEncoder.encode(channel, "utf-8")
							+ "&packagename=" + pkg + "&versioncode=" + versionCode;
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					get(url, out);
					final UpdateInfo info = new UpdateInfoParser().parse(out.toString("utf-8"));
					// Compares the codes as integers; for example, a reply code of "120" against
					// installed 118 shows the dialog. A non-numeric or null code throws
					// NumberFormatException, which the catch handles as a failed check.
					if (Integer.parseInt(info.getCode()) > versionCode)
					{
						// The dialog must be built on the UI thread, so only showDialog runs
						// there.
						activity.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								showDialog(info);
							}
						});
					} else if (manual)
					{
						toast("已是最新版本");
					}
				} catch (Throwable tr)
				{
					Logger.debug("check update failed: " + tr);
					if (manual)
					{
						toast("检查更新失败");
					}
				}
			}
		}).start();
	}

	/**
	 * "Cancel" only dismisses the dialog; nothing is saved, so the next check asks again.
	 */
	private void showDialog(final UpdateInfo info)
	{
		new AlertDialog.Builder(activity)
				.setTitle("发现新版本 " + info.getNewVersion())
				.setMessage(info.getUpdateLog())
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						download(info.getApkUrl());
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	private void download(final String apkUrl)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// A fixed file name, so each download overwrites the previous update.apk in
					// the external cache directory.
					File apk = new File(activity.getExternalCacheDir(), "update.apk");
					FileOutputStream out = new FileOutputStream(apk);
					try
					{
						get(apkUrl, out);
					} finally
					{
						// The stream is closed before the installer is launched, so the file is
						// complete when it opens.
						out.close();
					}
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
					// Required because the intent is started off the UI thread and may outlive the
					// calling screen.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(intent);
				} catch (Throwable tr)
				{
					Logger.debug("download update failed: " + tr);
					// Shown whether the check was manual or automatic, because the user has
					// already asked for the download.
					toast("下载更新失败");
				}
			}
		}).start();
	}

	private void toast(final String msg)
	{
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Copies the response body into out. Closing out is left to the caller; the connection is
	 * closed even when the copy fails.
	 */
	private static void get(String url, OutputStream out) throws IOException
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try
		{
			InputStream in = conn.getInputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, count);
			}
			in.close();
		} finally
		{
			conn.disconnect();
		}
	}
}
