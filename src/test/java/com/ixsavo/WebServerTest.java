/*
 * Tests the app's built-in web server on port 1111: the pages and files it serves with their
 * content types, and the multipart upload that saves files into the app's file directory.
 * startServer starts the service and polls until the port accepts a connection; get and post then
 * talk to it through HttpURLConnection. The English page switches which background the shared
 * image path returns, so request order matters in the first test.
 */
package com.ixsavo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.drarorix.filehelper.android.RemoteService;
import com.drarorix.filehelper.utils.AppConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Arrays;
import java.util.HashSet;

import stubs.host.Tv;

@RunWith(RobolectricTestRunner.class)
public class WebServerTest {
	@Rule
	public Tv tv = new Tv();

	private void startServer() {
		tv.app.startService(new Intent(tv.app, RemoteService.class));
		assertTrue(tv.until(() -> {
			// A refused connection throws, so this returns false until the server is listening.
			try (Socket s = new Socket("127.0.0.1", 1111)) {
				return true;
			} catch (Exception e) {
				return false;
			}
		}, 5000));
	}

	private HttpURLConnection get(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:1111" + path).openConnection();
		// Every path fetched through get must answer 200.
		assertEquals(200, c.getResponseCode());
		return c;
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// Reads to the end, then closes the stream.
		in.transferTo(b);
		in.close();
		return b.toByteArray();
	}

	private byte[] asset(String name) throws Exception {
		return read(tv.app.getAssets().open(name));
	}

	/** Posts a multipart form as the upload page does; each name with its content ("" = an empty file field). */
	public static HttpURLConnection post(String contentType, String... namesAndTexts) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:1111/upload").openConnection();
		c.setDoOutput(true);
		// The caller's content type is sent as is, so the 403 case can send a multipart body under
		// another type.
		c.setRequestProperty("Content-Type", contentType);
		try (OutputStream o = c.getOutputStream()) {
			for (int i = 0; i < namesAndTexts.length; i += 2) {
				// Every part uses the field name file and the fixed boundary XyZ, which the
				// multipart content type must name.
				o.write(("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + namesAndTexts[i]
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n" + namesAndTexts[i + 1] + "\r\n").getBytes("UTF-8"));
			}
			// The closing boundary ends with two extra dashes.
			o.write("--XyZ--\r\n".getBytes("UTF-8"));
		}
		return c;
	}

	@Test
	public void pagesAndTheirFilesAreServedWithTheirTypes() throws Exception {
		startServer();
		HttpURLConnection c = get("/");
		assertEquals("text/html", c.getContentType());
		String page = new String(read(c.getInputStream()), "UTF-8");
		assertTrue(page.contains("action=\"/upload\"") && page.contains("multipart/form-data"));
		assertArrayEquals(asset("wap/index.html"), read(get("/wap").getInputStream()));
		assertEquals("text/css", get("/style.css").getContentType());
		assertArrayEquals(asset("html/bgin.jpg"), read(get("/bgin.jpg").getInputStream()));

		// the English page shows its own background
		assertArrayEquals(asset("html/index.html"), read(get("/en").getInputStream()));
		// After /en the same /bgin.jpg path returns the English png, so the server keeps the
		// language between requests.
		assertArrayEquals(asset("html/bgin-en.png"), read(get("/bgin.jpg").getInputStream()));
		assertEquals("image/png", get("/bgin-en.png").getContentType());
	}

	@Test
	public void uploadSavesEachFileUnderAFreeNameAndRefusesWhatIsNoForm() throws Exception {
		startServer();
		// Two parts both named note.txt, and one with an empty name and body.
		HttpURLConnection c = post("multipart/form-data; boundary=XyZ", "note.txt", "one", "note.txt", "two", "", "");
		assertEquals(200, c.getResponseCode());
		assertEquals("ok", new String(read(c.getInputStream()), "UTF-8"));
		File dir = new File(AppConfig.FileDir);
		// A name already taken gets (1) before its extension.
		File first = new File(dir, "note.txt"), second = new File(dir, "note(1).txt");
		assertTrue(tv.until(() -> first.exists() && second.exists() && first.length() == 3 && second.length() == 3, 5000));
		// The two uploads may land in either order, so their contents are compared as a set.
		assertEquals(new HashSet<>(Arrays.asList("one", "two")),
				new HashSet<>(Arrays.asList(new String(Files.readAllBytes(first.toPath())), new String(Files.readAllBytes(second.toPath())))));
		// the empty file field saved nothing; the files are opened up for other apps after the write
		assertEquals(2, dir.listFiles(File::isFile).length);
		assertTrue(tv.until(() -> {
			try {
				return Files.getPosixFilePermissions(second.toPath()).contains(PosixFilePermission.OTHERS_WRITE);
			} catch (Exception e) {
				return false;
			}
		}, 5000));

		// Anything not multipart is refused with 403 and nothing is saved.
		assertEquals(403, post("application/x-www-form-urlencoded", "a.txt", "x").getResponseCode());
		assertFalse(new File(dir, "a.txt").exists());
	}

	@Test
	public void uploadThatCannotBeSavedIsNoOk() throws Exception {
		startServer();
		String name = "文".repeat(100) + ".txt"; // 304 bytes: longer than a file name may be
		assertEquals(400, post("multipart/form-data; boundary=XyZ", name, "one").getResponseCode());
	}
}
