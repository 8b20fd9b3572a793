/*
 * Stand-in for the update server of the update SDK (SusConstants' hosts, the "/adpserver/" service
 * at the SDK's stored server domain), which can't be had. A local HTTP server on the JDK's
 * com.sun.net.httpserver that answers, from the releases it holds:
 * - the version queries GetVIByPN, GetVIByPNUser, GetVIByPNBG (by PackName) and GetVIByAK (by
 *   AppKey): "SUS-" + {"SUSRESINFO":{...}} with RES SUCCESS (the newest release for the channel
 *   VerSubType, when its version code is above AppVerCode), LATESTVERSION or NOTFOUND, and HTTP 500
 *   when the release's file is gone;
 * - the test connection ctrl?CtrlType=testConnect: "OK";
 * - the package download (the DownloadURL it gave): Content-Disposition and Content-Length, and a
 *   "Range: bytes=N-" resume as 206. With the setting "bracelet.update.cut" (bytes), a transfer that
 *   starts at byte 0 breaks off after that many bytes, as on a link that drops.
 * Releases are folders <data>/<package or app key>/<version code>/ holding the package file and
 * release.properties (VerName, UpdateDesc, Channel; Channel "all" or none serves every channel), under
 * the folder of the setting "bracelet.update.data" (default: <tmp>/bracelet-update); publish() writes
 * one. The setting that points the SDK here is its stored server domain (SUS_SETTINGS,
 * SUS_SERVER_DN): start(context) stores this server's domain there.
 */
package com.lenovo.lps.sus.stub;

import android.content.Context;

import com.google.gson.JsonObject;
import com.lenovo.lps.sus.protocol.Md5Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.Executors;

public class UpdateServer {

	public static final String PROPERTY = "bracelet.update";
	public static final String DATA = "bracelet.update.data";
	public static final String CUT = "bracelet.update.cut";
	static final String PATH = "/adpserver/";
	static final String FILES = PATH + "files/";

	private static HttpServer server;

	/**
	 * Starts the server once per JVM, on the port of the setting "bracelet.update" (http://host:port)
	 * or, when that is unset, on a free port that it then writes into the setting; and stores its
	 * domain (host:port) as the update SDK's server domain in the preferences of context. Returns
	 * that domain.
	 */
	public static synchronized String start(Context context) throws IOException {
		String base = System.getProperty(PROPERTY);
		int port = base == null ? 0 : URI.create(base).getPort();
		if (server == null) {
			try {
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
				server.createContext("/", UpdateServer::handle);
				server.setExecutor(Executors.newCachedThreadPool(task -> {
					Thread thread = new Thread(task, "UpdateServer");
					thread.setDaemon(true);
					return thread;
				}));
				server.start();
			} catch (BindException e) {
				// already served in this JVM by the copy of another Robolectric sandbox
				server = null;
			}
		}
		if (base == null) {
			base = "http://127.0.0.1:" + server.getAddress().getPort();
			System.setProperty(PROPERTY, base);
		}
		String domain = URI.create(base).getAuthority();
		context.getSharedPreferences("SUS_SETTINGS", Context.MODE_PRIVATE).edit()
				.putString("SUS_SERVER_DN", domain).commit();
		return domain;
	}

	public static File dataDir() {
		return new File(System.getProperty(DATA,
				new File(System.getProperty("java.io.tmpdir"), "bracelet-update").getPath()));
	}

	/** Holds a release of key (package name or app key): its package file and what the query tells. */
	public static File publish(String key, int versionCode, String versionName, String description,
			String channel, String fileName, byte[] content) throws IOException {
		File dir = new File(dataDir(), key + "/" + versionCode);
		dir.mkdirs();
		File file = new File(dir, fileName);
		Files.write(file.toPath(), content);
		Properties release = new Properties();
		release.setProperty("VerName", versionName);
		release.setProperty("UpdateDesc", description);
		release.setProperty("Channel", channel);
		try (OutputStream out = new FileOutputStream(new File(dir, "release.properties"))) {
			release.store(out, null);
		}
		return file;
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String query = ex.getRequestURI().getRawQuery();
			if (path.startsWith(FILES)) {
				download(ex, new File(dataDir(), URLDecoder.decode(path.substring(FILES.length()), "UTF-8")));
			} else if (path.equals(PATH + "ctrl") && "testConnect".equals(param(query, "CtrlType"))) {
				send(ex, 200, "OK");
			} else if (path.matches(PATH + "GetVIByPN(User|BG)?")) {
				send(ex, 200, answer(ex, param(query, "PackName"), query));
			} else if (path.equals(PATH + "GetVIByAK")) {
				send(ex, 200, answer(ex, param(query, "AppKey"), query));
			} else {
				send(ex, 404, "");
			}
		} catch (IOException e) {
			send(ex, 500, String.valueOf(e.getMessage()));
		}
	}

	/** The query's answer: the newest release of key for the channel, against the version code sent. */
	static String answer(HttpExchange ex, String key, String query) throws IOException {
		String channel = param(query, "VerSubType");
		int sent = toInt(param(query, "AppVerCode"));
		File newest = null;
		Properties newestRelease = null;
		File[] versions = key == null || key.contains("..") ? null : new File(dataDir(), key).listFiles();
		for (File dir : versions == null ? new File[0] : versions) {
			Properties release = new Properties();
			File props = new File(dir, "release.properties");
			if (!props.isFile()) {
				continue;
			}
			try (InputStream in = new FileInputStream(props)) {
				release.load(in);
			}
			String forChannel = release.getProperty("Channel", "all");
			if ((forChannel.equalsIgnoreCase("all") || forChannel.equalsIgnoreCase(channel))
					&& (newest == null || toInt(dir.getName()) > toInt(newest.getName()))) {
				newest = dir;
				newestRelease = release;
			}
		}
		JsonObject info = new JsonObject();
		if (newest == null) {
			info.addProperty("RES", "NOTFOUND");
		} else if (toInt(newest.getName()) <= sent) {
			info.addProperty("RES", "LATESTVERSION");
		} else {
			File file = null;
			for (File f : newest.listFiles()) {
				if (!f.getName().equals("release.properties")) {
					file = f;
				}
			}
			if (file == null) {
				throw new IOException("release " + key + "/" + newest.getName() + " has no package file");
			}
			String url = "http://" + ex.getRequestHeaders().getFirst("Host") + FILES
					+ encode(key) + "/" + newest.getName() + "/" + encode(file.getName());
			info.addProperty("RES", "SUCCESS");
			info.addProperty("VerCode", newest.getName());
			info.addProperty("VerName", encode(newestRelease.getProperty("VerName", newest.getName())));
			info.addProperty("DownloadURL", encode(url));
			info.addProperty("Size", String.valueOf(file.length()));
			info.addProperty("UpdateDesc", encode(newestRelease.getProperty("UpdateDesc", "")));
			info.addProperty("FileName", encode(file.getName()));
			info.addProperty("ChannelKey", encode(newestRelease.getProperty("Channel", "all")));
			info.addProperty("PackageID", newest.getName());
			info.addProperty("FPMD5", Md5Util.getFileMd5(file.getPath()));
			info.addProperty("CtrlKey", "0");
			info.addProperty("CustKey", "");
			info.addProperty("IT", "");
		}
		JsonObject answer = new JsonObject();
		answer.add("SUSRESINFO", info);
		return "SUS-" + answer;
	}

	/** The package file, whole or from the byte a "Range: bytes=N-" names. */
	static void download(HttpExchange ex, File file) throws IOException {
		if (!file.isFile() || file.getName().equals("release.properties")
				|| !file.getCanonicalPath().startsWith(dataDir().getCanonicalPath() + File.separator)) {
			send(ex, 404, "");
			return;
		}
		long from = 0;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.matches("bytes=\\d+-")) {
			from = Long.parseLong(range.substring(6, range.length() - 1));
		}
		long length = file.length();
		if (from >= length && from > 0) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
			send(ex, 416, "");
			return;
		}
		long limit = from == 0 ? Long.getLong(CUT, -1L) : -1L;
		ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=" + encode(file.getName()));
		ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		if (from > 0) {
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
		}
		ex.sendResponseHeaders(from > 0 ? 206 : 200, length - from);
		OutputStream out = ex.getResponseBody();
		try (InputStream in = new FileInputStream(file)) {
			in.skip(from);
			byte[] buffer = new byte[4096];
			long sent = 0;
			int n;
			while ((n = in.read(buffer)) > 0) {
				if (limit >= 0 && sent + n > limit) {
					out.write(buffer, 0, (int) (limit - sent));
					out.flush();
					break;
				}
				out.write(buffer, 0, n);
				sent += n;
			}
		}
		// short of Content-Length when cut: the exchange then closes the connection, as when the link drops
		ex.close();
	}

	static void send(HttpExchange ex, int status, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			ex.getResponseBody().write(body);
		}
		ex.close();
	}

	static String encode(String value) throws UnsupportedEncodingException {
		return URLEncoder.encode(value, "UTF-8");
	}

	static int toInt(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	static String param(String query, String name) throws UnsupportedEncodingException {
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith(name + "=")) {
					return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
				}
			}
		}
		return null;
	}
}
