/*
 * Stand-in for the app's update server, which can't be had: a small HTTP server on the loopback
 * interface (com.sun.net.httpserver). It answers the version check
 * GET /book30/dxinterface/valver.jsp?proID=..&version=.. in the "|||" form that
 * com.nordelor.update.AppState.parseUpdateInfo reads, computed from the latest version it is
 * given, and keeps the daily reports POSTed to /book30/dxinterface/report.jsp.
 * The app finds it through the system property update.server (see AppState.serverUrl).
 */
package com.nordelor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdateServer {

	public static final String CHECK_PATH = "/book30/dxinterface/valver.jsp";
	public static final String REPORT_PATH = "/book30/dxinterface/report.jsp";

	private final String latestVersion;
	private final boolean forced;
	private final String notes;
	private final String apkUrl;
	private final HttpServer server;
	private final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
	private final List<String> checkedVersions = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * @param latestVersion the newest version, e.g. "1.5"
	 * @param forced whether clients older than it must update (mode 1) or may (mode 2)
	 * @param notes release notes shown with the update
	 * @param apkUrl where the new package is, e.g. "http://127.0.0.1/app.apk"
	 * @param port the port to listen on, 0 for any free one
	 */
	public UpdateServer(String latestVersion, boolean forced, String notes, String apkUrl, int port)
			throws IOException {
		this.latestVersion = latestVersion;
		this.forced = forced;
		this.notes = notes;
		this.apkUrl = apkUrl;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(CHECK_PATH, this::check);
		server.createContext(REPORT_PATH, this::report);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** "http://127.0.0.1:port", the value for the system property update.server. */
	public String baseUrl() {
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
	}

	/** Bodies of the reports received, in order (Base64 text as the app sends it). */
	public List<String> reports() {
		return new ArrayList<String>(reports);
	}

	/** The client versions asked about, in order. */
	public List<String> checkedVersions() {
		return new ArrayList<String>(checkedVersions);
	}

	/**
	 * mode|||message|||latestVersion|||notes|||apkUrl|||extra. Mode 1 forced update, 2 optional
	 * update, 3 up to date.
	 */
	String answer(String clientVersion) {
		boolean older = compare(clientVersion, latestVersion) < 0;
		int mode = older ? (forced ? 1 : 2) : 3;
		String message = older ? "发现新版本 " + latestVersion + "，是否更新？" : "当前已是最新版本";
		return mode + "|||" + message + "|||" + latestVersion + "|||" + notes + "|||" + apkUrl + "|||";
	}

	/** Compares dotted versions number by number ("1.10" is newer than "1.9"). */
	static int compare(String a, String b) {
		String[] x = a.trim().split("\\.");
		String[] y = b.trim().split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? Integer.parseInt(x[i]) : 0;
			int q = i < y.length ? Integer.parseInt(y[i]) : 0;
			if (p != q)
				return p < q ? -1 : 1;
		}
		return 0;
	}

	private void check(HttpExchange ex) throws IOException {
		Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
		String version = query.get("version");
		if (!"GET".equals(ex.getRequestMethod()) || version == null) {
			send(ex, 400, "version missing");
			return;
		}
		try {
			checkedVersions.add(version);
			send(ex, 200, answer(version));
		} catch (NumberFormatException e) {
			send(ex, 400, "bad version " + version);
		}
	}

	private void report(HttpExchange ex) throws IOException {
		if (!"POST".equals(ex.getRequestMethod())) {
			send(ex, 405, "POST only");
			return;
		}
		reports.add(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
		send(ex, 200, "ok");
	}

	private static Map<String, String> parseQuery(String raw) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (raw == null)
			return map;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return map;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) != -1)
			out.write(b, 0, n);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream os = ex.getResponseBody();
		os.write(bytes);
		os.close();
	}

	/** Runs the server: UpdateServer latestVersion [forced] [apkUrl] [port]. */
	public static void main(String[] args) throws IOException {
		String latest = args.length > 0 ? args[0] : "1.5";
		boolean forced = args.length > 1 && Boolean.parseBoolean(args[1]);
		String apk = args.length > 2 ? args[2] : "http://127.0.0.1/book.apk";
		int port = args.length > 3 ? Integer.parseInt(args[3]) : 0;
		UpdateServer s = new UpdateServer(latest, forced, "", apk, port);
		s.start();
		System.out.println("update.server=" + s.baseUrl());
	}
}
