/*
 * Shows a full-screen offer to download and install one of two apps, chosen by type, and then
 * drives the download and the install. initV must run first, because it builds the background,
 * icon, title, two buttons, progress bar and progress text that every other method touches. show
 * animates the page in and registers a receiver for package-install broadcasts, and hide animates
 * it out and unregisters that receiver. OnClickDownload either starts a download, whose callbacks
 * switch the page between progress, retry and install states, or installs the file already
 * downloaded. An install broadcast then hands control to the current DownScreen.
 */
package com.drarorix.filehelper.ui.actors.pages;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.valtelor.download.utils.AndroidUtil;
import com.valtelor.download.utils.Downloader;
import com.valtelor.download.utils.ShellUtils;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.drarorix.filehelper.StartGame;
import com.drarorix.filehelper.android.AndroidLauncher;
import com.drarorix.filehelper.android.InstalledReceiver;
import com.drarorix.filehelper.android.utils.SdUtils;
import com.drarorix.filehelper.ui.DownScreen;
import com.drarorix.filehelper.ui.actors.BaseActor;
import com.drarorix.filehelper.ui.actors.BaseGroup;
import com.drarorix.filehelper.ui.actors.ButtonActor;
import com.drarorix.filehelper.ui.actors.ImageActor;
import com.drarorix.filehelper.ui.actors.ProgressActor;
import com.drarorix.filehelper.ui.actors.TextActor;
import com.drarorix.filehelper.utils.Axis;
import com.drarorix.filehelper.utils.FormatUtils;
import com.drarorix.filehelper.utils.StringUtils;
import com.drarorix.filehelper.utils.Tool;

import java.io.File;
import java.util.Iterator;

/*
 * 下载页面 
 */
public class DownloadPage extends BaseGroup implements InstalledReceiver.InstallReceiverCallBack {
	/**
	 * Guards show and hide so that each one acts only when the state actually changes; the install
	 * receiver is registered and unregistered along with it.
	 */
	private boolean isShowing;
	private ImageActor icon;
	private TextActor title;
	private ButtonActor downloadButton;
	private ProgressActor progress;
	private ButtonActor cancelButton;
	private TextActor proText;
	/**
	 * Set by the download's onStart and cleared on end or error; while it is true, a click does
	 * not start another download.
	 */
	private boolean isLoading;
	/**
	 * The icon and title test for 0, while the download URL and the events test for 1.
	 */
	private int type;// 0-moli,1-wps
	/**
	 * The downloaded APK, set only after a successful download. While it is null, OnClickDownload
	 * downloads instead of installing, and hide reports the second event.
	 */
	private File file;
	private String label;// apk的标题
	private String versionName;// apk的版本
	private TextActor labelAct;
	private TextActor verNameAct;
	private TextActor fileSizeAct;
	private boolean isInstalled;
	/**
	 * A new receiver is created on each show. Every unregister call is wrapped in a try block,
	 * because the receiver may not be registered at that moment.
	 */
	private InstalledReceiver receiverInstall = null;

	/**
	 * Builds every child at fixed design coordinates through addInAdapterScreen, and type picks
	 * the icon and the app name in the title. The icon and the buttons get a centred origin, so
	 * scale actions grow them about their middle.
	 */
	public void initV(int type) {
		this.type = type;

		// 背景
		BaseActor backAct = new ImageActor();
		backAct.setBack("image/bg.jpg");
		backAct.addInAdapterScreen(0f, 0f, Axis.DesWidth, Axis.DesHeight);
		addActor(backAct);

		// 图标
		icon = new ImageActor();
		icon.setBack(type == 0 ? "image/moli_icon.png" : "image/wps_icon.png");
		icon.addInAdapterScreen(888, 650, 144, 144);
		icon.setOrigin(icon.getWidth() / 2, icon.getHeight() / 2);
		addActor(icon);

		// 标题
		title = new TextActor();
		title.setFontByText(
				(Tool.isLunageSettingChinese() ? "没有打开程序,建议下载  " : "No openable app , palse download ")
						+ (type == 0 ? "MoliPlayer TV" : "WPS Office"),
				50);
		title.addInAdapterScreen(0f, 450f, Axis.DesWidth, 130f);
		addActor(title);

		// 下载按钮
		downloadButton = new ButtonActor();
		downloadButton.setName("down-bt1");
		downloadButton.setFontByText(Tool.isLunageSettingChinese() ? "确认下载安装"
				: "DwnloadIsta", 40);
		// The string given to setFontByText holds the characters of both this label and the
		// install label set after a download, while setText sets the label shown now.
		downloadButton.setText(Tool.isLunageSettingChinese() ? "确认下载"
				: "Download");
		downloadButton.setBack("image/bt1.png");
		downloadButton.setFocusBg("image/bt2.png");
		downloadButton.addInAdapterScreen(590, 250, 338, 152);
		downloadButton.setOrigin(downloadButton.getWidth() / 2,
				downloadButton.getHeight() / 2);
		addActor(downloadButton);

		// 取消按钮
		cancelButton = new ButtonActor();
		cancelButton.setName("down-bt2");
		cancelButton.setFontByText(
				Tool.isLunageSettingChinese() ? "取消返回" : "Cancel",
				40);
		cancelButton.setText(Tool.isLunageSettingChinese() ? "取消" : "Cancel");
		cancelButton.setBack("image/bt1.png");
		cancelButton.setFocusBg("image/bt2.png");
		cancelButton.addInAdapterScreen(988, 250, 338, 152);
		cancelButton.setOrigin(cancelButton.getWidth() / 2,
				cancelButton.getHeight() / 2);
		addActor(cancelButton);

		// 进度条
		progress = new ProgressActor();
		progress.setBack("image/progress2.png");
		progress.setProgressImg("image/progress1.png");
		progress.addInAdapterScreen(360, 530, 1200, 10);
		progress.setVisible(false);
		addActor(progress);

		// 进度文字
		proText = new TextActor();
		// The string given to setFontByText carries the digits, the point and the percent sign
		// that onProgress later writes through setText.
		proText.setFontByText(
				Tool.isLunageSettingChinese() ? "已经下载了%.0123456789"
						: "Downloaded%.0123456789", 50);
		proText.addInAdapterScreen(0f, 350f, Axis.DesWidth, 130f);
		proText.setVisible(false);
		addActor(proText);

		// The download button gets the initial focus.
		setDefaultFocusStr(downloadButton.getName());
	}

	/**
	 * Tears the page down: dispose first, then unregister the install receiver and ignore the
	 * exception if it was not registered, then detach every child.
	 */
	public void removeAll() {
		dispose();
		try {
			AndroidLauncher.getInstance().unregisterReceiver(receiverInstall);
		} catch (Exception e) {
		}

		// a copy: removeActor shifts the children array
		Iterator<Actor> iterator = new Array<Actor>(getChildren()).iterator();
		while (iterator.hasNext()) {
			Actor actor = iterator.next();
			removeActor(actor);
		}
	}

	public void show(float duration) {
		if (isShowing) {
			return;
		}
		setOrigin(getWidth() / 2, getHeight() / 2);
		// The page starts at 2.5 times its size and a quarter opacity about its centre, then
		// scales to 1 and fades in over the same duration.
		setScale(2.5f, 2.5f);
		setColor(1, 1, 1, 0.25f);
		this.addAction(Actions.parallel(Actions.scaleTo(1, 1, duration),
				Actions.fadeIn(duration)));
		toFront();
		isShowing = true;

		receiverInstall = new InstalledReceiver();
		receiverInstall.setListener(this);
		IntentFilter intentFilter = new IntentFilter();
		// The package scheme is needed because package-added and package-replaced broadcasts carry
		// a package URI, and a filter without a scheme would not match them.
		intentFilter.addDataScheme("package");
		intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		try {
			AndroidLauncher.getInstance().registerReceiver(receiverInstall,
					intentFilter);
		} catch (Exception e) {
		}
	}

	public void hide() {
		if (!isShowing) {
			return;
		}
		// Reverses show: the page grows to 2.5 times over 0.6 s while it fades out faster, in 0.45
		// s, and install notifications stop.
		this.addAction(Actions.parallel(Actions.scaleTo(2.5f, 2.5f, 0.6f),
				Actions.fadeOut(0.45f)));
		isShowing = false;
		try {
			AndroidLauncher.getInstance().unregisterReceiver(receiverInstall);
		} catch (Exception e) {
		}
		// With no downloaded file, the page is closed without a download; this is reported as
		// office2 for type 1 and video2 otherwise.
		if (file == null) {
			if (type == 1)
				AndroidLauncher.getInstance().onEvent("office2");
			else
				AndroidLauncher.getInstance().onEvent("video2");

		}
	}

	/**
	 * Works in one of two modes, depending on file. When no file is on disk, the page switches to
	 * progress mode and a download starts. When the file is present, it is installed and the
	 * method returns.
	 */
	public synchronized void OnClickDownload() {
		if (file == null || !file.exists()) {
			// 开始下载
			downloadButton.setVisible(false);
			cancelButton.setVisible(false);
			title.setVisible(false);
			progress.setVisible(true);
			proText.setText((Tool.isLunageSettingChinese() ? "已经下载了" : "Downloaded") + "0.0%");
			proText.setVisible(true);
		} else {
			// chmod 705 lets other users enter the two enclosing directories, and 604 lets them
			// read the file, before install passes the file on.
			if (!SdUtils.getInstance().isSdExitAndWriteable()) {
				// 修改权限
				ShellUtils.exec(new String[] { "chmod", "705",
						file.getParentFile().getParentFile().getAbsolutePath() });
				ShellUtils.exec(new String[] { "chmod", "705",
						file.getParentFile().getAbsolutePath() });
				ShellUtils.exec(new String[] { "chmod", "604",
						file.getAbsolutePath() });
			}
			AndroidUtil.instnce().install(AndroidLauncher.getInstance(), file);
			return;
		}

		// This check comes after the UI switch, so a click during a running download shows
		// progress mode again but starts nothing.
		if (isLoading) {
			return;
		}

		String url;
		// Type 1 selects the second app's URL and event names; every other value selects the first
		// app.
		if (type == 1) {
			AndroidLauncher.getInstance().onEvent("office1");
			url = "http://kad.www.wps.cn/wps/download/android/kingsoftoffice_2052/moffice_cn00563.apk";
		} else {
			AndroidLauncher.getInstance().onEvent("video1");
			url = "http://app.znds.com/down/20150508/mlwnbfq-0.2.12-dalsaria.apk";
		}
		// The file is saved in the fileCache directory under the MD5 of the URL, so the same URL
		// always maps to the same file name.
		Downloader.getInstance().getFile(url, new Downloader.FileDownloadListener() {

			@Override
			public void onStart() {
				isLoading = true;
			}

			@Override
			public void onProgress(float progress) {
				// The parameter progress shadows the field, so the bar is reached through
				// DownloadPage.this. The float goes straight into the text, so 42.5 gives
				// Downloaded42.5%.
				DownloadPage.this.progress.setProgress(progress);
				proText.setText((Tool.isLunageSettingChinese() ? "已经下载了" : "Downloaded") + progress + "%");
			}

			@Override
			public void onErr() {
				isLoading = false;
				// Widget changes go through postRunnable so that they run on the render thread,
				// and the buttons come back for a retry or a cancel.
				Gdx.app.postRunnable(new Runnable() {

					@Override
					public void run() {
						// 下载失败,恢复按钮以便重试或取消
						progress.setVisible(false);
						proText.setVisible(false);
						title.setVisible(true);
						downloadButton.setVisible(true);
						cancelButton.setVisible(true);
					}
				});
			}

			@Override
			public void onEnd(boolean isSuccess, final File file) {
				isLoading = false;
				if (isSuccess) {
					// The two posted runnables run in the order they were posted, so the actors
					// created here already exist when the second one fills in their text.
					Gdx.app.postRunnable(new Runnable() {

						@Override
						public void run() {
							// 下载成功,安装
							progress.setVisible(false);
							proText.setVisible(false);
							downloadButton
									.setText(Tool.isLunageSettingChinese() ? "安装"
											: "Install");
							cancelButton.setText(Tool
									.isLunageSettingChinese() ? "返回" : "Cancel");
							downloadButton.setVisible(true);
							cancelButton.setVisible(true);
							// The icon slides 175 units left and grows to 1.25 times, which makes
							// room for the label, version and size lines placed at x 962.
							icon.addAction(Actions.parallel(
									Actions.moveBy(-175, 0, 0.55f),
									Actions.scaleTo(1.25f, 1.25f, 0.55f)));

							if (type == 1)
								label = "WPS Office";
							else
								label = "MoliPlayer TV";
							labelAct = new TextActor();
							labelAct.setFontByText(label, 50);
							labelAct.setTextAlign(TextActor.TEXT_ALIGN.left);
							labelAct.addInAdapterScreen(962f, 730f, 250f, 100f);
							addActor(labelAct);

							verNameAct = new TextActor();
							verNameAct.setFontByText(
									Tool.isLunageSettingChinese() ? "版本: " : "Ver: ",
									30);
							verNameAct.setTextAlign(TextActor.TEXT_ALIGN.left);
							verNameAct.addInAdapterScreen(962f, 680f, 250f, 50f);
							addActor(verNameAct);

							fileSizeAct = new TextActor();
							fileSizeAct.setFontByText(
									Tool.isLunageSettingChinese() ? "大小: " : "Size: ",
									30);
							fileSizeAct.setTextAlign(TextActor.TEXT_ALIGN.left);
							fileSizeAct
									.addInAdapterScreen(962f, 632f, 250f, 50f);
							addActor(fileSizeAct);
						}
					});
					// Stored before the package lookup, so the next click on the button, now
					// labelled install, takes the install branch.
					DownloadPage.this.file = file;

					PackageInfo packageInfo = AndroidUtil.instnce().getApkInfo(
							AndroidLauncher.getInstance(),
							file.getAbsolutePath());
					if (packageInfo != null) {
						// loadLabel reads the label from the APK's resources, which it finds
						// through sourceDir and publicSourceDir, so both point at the downloaded
						// file.
						packageInfo.applicationInfo.sourceDir = file.getAbsolutePath();
						packageInfo.applicationInfo.publicSourceDir = file.getAbsolutePath();
						label = packageInfo.applicationInfo.loadLabel(
								AndroidLauncher.getInstance()
										.getPackageManager()).toString();
						versionName = packageInfo.versionName;
					} else {
						// Without package info, the version shows as 未知 and the label falls back
						// to the app name chosen by type.
						versionName = "未知";
						if (type == 1)
							label = "WPS Office";
						else
							label = "MoliPlayer TV";
					}

					Gdx.app.postRunnable(new Runnable() {

						@Override
						public void run() {
							labelAct.setFontByText(label, 50);
							verNameAct.setFontByText((Tool
									.isLunageSettingChinese() ? "版本: " : "Ver: ")
									+ versionName, 30);
							String formatedFileSize = FormatUtils.getInstance()
									.getFormatedFileSize(file);
							fileSizeAct.setFontByText(
									(Tool.isLunageSettingChinese() ? "大小: "
											: "Size: ") + formatedFileSize,
									30);
						}
					});
				} else {
					// A failed download goes through the same UI restore as onErr.
					onErr();
				}
			}
		}, SdUtils.getInstance().getSdFileDir(AndroidLauncher.getInstance(),
				"fileCache"), StringUtils.getInstance().md5(url));
	}

	/**
	 * Any package added or replaced while the page is shown ends the screen. The current screen
	 * must be a DownScreen, or the cast fails.
	 */
	@Override
	public void onInstallPackageBack(String packageName) {
		((DownScreen) StartGame.getInstance().getScreen()).exitAndStartIntent();
	}
}
