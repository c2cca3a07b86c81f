/*
 * Tests the app's push endpoint, which takes an app's details as a form and answers with JSON
 * whose appstatus tells what it did. Each test launches the app with consent given, waits for the
 * service and for the endpoint to answer, then posts forms and watches tv.external for installer
 * intents. What a repeated push does depends on whether the package is installed and whether its
 * file is still downloaded.
 */
package com.ixsavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dalsaria.downloader.DownloadConfig;
import com.dalsaria.downloader.DownloadManager;
import com.dalsaria.downloader.entities.DownloadStatus;
import com.drarorix.filehelper.android.AndroidLauncher;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import stubs.host.StubServer;
import stubs.host.Tv;

@RunWith(RobolectricTestRunner.class)
public class RemoteAppOnClickHandlerTest {
	@Rule
	public Tv tv = new Tv();
	/**
	 * Content type of the last answer, kept by post.
	 */
	private String contentType;

	private void startAgreed() {
		tv.app.getSharedPreferences("agreement_data", Context.MODE_PRIVATE).edit().putString("update_time", "2021-01-01 00:00:00").commit();
		tv.launch(AndroidLauncher.class);
		assertTrue(tv.until(() -> tv.service(com.drarorix.filehelper.android.RemoteService.class) != null, 10000));
		// post returns an empty string on any failure, so this polls until the endpoint answers at
		// all.
		assertTrue(tv.until(() -> post("x").length() > 0, 10000));
	}

	private String post(String body) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:1111/sendappinfo").openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			c.setRequestProperty("Connection", "close"); // no kept-alive connection to the last test's server
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes("UTF-8"));
			}
			contentType = c.getContentType();
			return new String(c.getInputStream().readAllBytes(), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/** The app-push form's fields, urlencoded. */
	private String push(String app, String id) throws Exception {
		// The same encoded URL fills url, reurl and reurl2; the title is encoded as UTF-8.
		String url = URLEncoder.encode("http://down.tvstore.example/apk/" + app + ".apk?v=2&c=tv", "UTF-8");
		return post("url=" + url + "&reurl=" + url + "&reurl2=" + url + "&title=" + URLEncoder.encode("App 一", "UTF-8")
				+ "&packname=com.example." + app + "&appid=" + id + "&banben=1.1&appico="
				+ URLEncoder.encode("http://img.tvstore.example/icon/1.png", "UTF-8") + "&md5v=abc&content_length=0");
	}

	private List<String> installed() {
		List<String> files = new ArrayList<>();
		for (Intent i : tv.external) {
			// Only installer intents count, told apart by the package-archive MIME type; the paths
			// keep the order the intents were sent.
			if ("application/vnd.android.package-archive".equals(i.getType())) files.add(i.getData().getPath());
		}
		return files;
	}

	private String file(String app) {
		// Where the downloader stores that URL's file, to compare with what the installer was
		// given.
		return DownloadConfig.getConfig().getDownloadFile("http://down.tvstore.example/apk/" + app + ".apk?v=2&c=tv", tv.app).getPath();
	}

	@Test
	public void pushDownloadsThenInstallsThenSaysInstalled() throws Exception {
		startAgreed();
		// A first push gets appstatus 9 and starts a download; the installer is then handed the
		// downloaded file.
		assertEquals("{\"appstatus\":9,\"status\":200}", push("appone", "901"));
		assertEquals("text/plain; charset=utf-8", contentType);
		assertTrue(tv.until(() -> installed().size() == 1, 10000));
		assertEquals(file("appone"), installed().get(0));
		assertTrue(new File(file("appone")).length() > 0);
		assertTrue(StubServer.requests.contains("GET http://down.tvstore.example/apk/appone.apk?v=2&c=tv"));
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("100.0%"));

		// the TV installed it: a second push says so and starts nothing
		assertTrue(isInstalled("com.example.appone"));
		// Once installed, a push gets appstatus 3 and sends no new installer intent.
		assertEquals("{\"appstatus\":3,\"status\":200}", push("appone", "901"));
		tv.run(300);
		assertEquals(1, installed().size());

		// removed later, still downloaded: the installer starts at once, nothing is fetched again
		shadowOf(tv.app.getPackageManager()).removePackage("com.example.appone");
		int gets = StubServer.requests.size();
		// Package gone but file kept: appstatus 4, the installer gets the same file after one
		// frame and the stub server sees no new request.
		assertEquals("{\"appstatus\":4,\"status\":200}", push("appone", "901"));
		tv.frame();
		assertEquals(2, installed().size());
		assertEquals(file("appone"), installed().get(1));
		assertEquals(gets, StubServer.requests.size());
	}

	private boolean isInstalled(String pkg) {
		try {
			// The shadow package manager throws NameNotFoundException for unknown packages, which
			// means not installed.
			return tv.app.getPackageManager().getPackageInfo(pkg, 0) != null;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Test
	public void unparsableBodyIs400AndTwoPushesInstallEachTheirOwn() throws Exception {
		startAgreed();
		// A body that is not a form is answered with status 400 alone.
		assertEquals("{\"status\":400}", post("garbage"));

		push("apptwo", "902");
		push("appthree", "903");
		DownloadManager dm = DownloadManager.getInstance(tv.app);
		// both downloads end before the main thread tells the watchers
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end && (dm.queryDownloadEntry("902").status != DownloadStatus.completed
				|| dm.queryDownloadEntry("903").status != DownloadStatus.completed)) Thread.sleep(20);
		assertTrue(tv.until(() -> installed().size() >= 2, 5000));
		// The extra 300 ms gives a third, duplicate installer intent time to show up before the
		// count is checked.
		tv.run(300);
		List<String> files = installed();
		assertEquals(2, files.size());
		assertTrue(files.contains(file("apptwo")) && files.contains(file("appthree")));
	}
}
