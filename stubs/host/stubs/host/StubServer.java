// Stand-in for the remote servers the app talks to (agreement, status report, update, app list,
// icons, APK downloads, download counter): their hosts never resolve here. This server is made
// the JVM's HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=N), so each http:// request
// arrives with its own host and path. GET answers the file stubs/data/HOST/PATH (or the APK built
// into target/stub-data/HOST/PATH), POST answers "ok"; every request is logged.
package stubs.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StubServer {
	/** Each request as "METHOD http://host/path?query", oldest first. */
	public static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
	/** Hosts that answer nothing (as if the server were down); tests may fill it. */
	public static final List<String> down = Collections.synchronizedList(new ArrayList<>());
	public static boolean log = true;
	private static HttpServer server;

	public static synchronized void start() {
		if (server != null) return;
		int port = Integer.getInteger("http.proxyPort", 0);
		if (port == 0 || !"127.0.0.1".equals(System.getProperty("http.proxyHost"))) {
			throw new IllegalStateException("run with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=N");
		}
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 16);
		} catch (IOException e) {
			throw new IllegalStateException("stand-in server: port " + port + " is taken", e);
		}
		server.createContext("/", StubServer::handle);
		server.start();
	}

	private static void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
		String line = ex.getRequestMethod() + " http://" + host + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
		requests.add(line);
		byte[] body;
		int status = 200;
		try (InputStream in = ex.getRequestBody()) {
			in.readAllBytes();
		}
		File file = file(host, uri.getPath());
		if (down.contains(host)) {
			body = new byte[0];
			status = 503;
		} else if (ex.getRequestMethod().equals("POST")) {
			body = "ok".getBytes();
		} else if (file != null) {
			body = Files.readAllBytes(file.toPath());
		} else {
			body = "not found".getBytes();
			status = 404;
		}
		if (log) System.out.println("[stand-in server] " + line + " -> " + status);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static File file(String host, String path) {
		String dataDir = System.getProperty("stub.data", "stubs/data");
		for (File root : new File[] {new File(dataDir), new File(new File(dataDir).getAbsoluteFile().getParentFile().getParentFile(), "target/stub-data")}) {
			File f = new File(new File(root, host), path);
			if (f.isFile()) return f;
		}
		return null;
	}
}
