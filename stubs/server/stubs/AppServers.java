/*
 * Stand-in for the app's web servers (update check, media info and storage, courseware, translation, error log).
 * stubs/hosts points their host names at this machine; it listens on the ports the URLs name (8184, and 80).
 * Every answer is computed from the request and from the files under root.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class AppServers {
	/** the files it serves */
	public final File root;
	/** the newest app version (versionCode) the update check knows */
	public final int version;
	/** requests answered so far */
	public final AtomicInteger answered = new AtomicInteger();
	private final HttpServer[] servers = new HttpServer[2];

	public AppServers(File root, int version) {
		this.root = root;
		this.version = version;
	}

	public AppServers start() throws IOException {
		int[] ports = { 8184, 80 };
		for (int i = 0; i < ports.length; i++) {
			// the address stubs/hosts gives the app's hosts
			servers[i] = HttpServer.create(new InetSocketAddress(InetAddress.getByName("updates.example"), ports[i]), 0);
			servers[i].createContext("/", this::handle);
			servers[i].start();
		}
		return this;
	}

	public void stop() {
		for (HttpServer s : servers) {
			if (s != null) {
				s.stop(0);
			}
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> params = form(ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			if (String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).startsWith("application/x-www-form-urlencoded")) {
				params.putAll(form(new String(body, StandardCharsets.UTF_8)));
			}
			if (path.endsWith("/nwyyUpdate.jsp")) {
				update(ex, params);
			} else if (path.endsWith("/TransTools/apis/trans.jsp")) {
				trans(ex, params);
			} else if (path.endsWith("/postErr.jsp")) {
				postErr(ex, body);
			} else if (path.endsWith("/getVideoInfo.jsp")) {
				videoInfo(ex, params);
			} else if (path.startsWith("/video/")) {
				media(ex, path);
			} else if (path.startsWith("/AndroidDL/courseware/")) {
				courseware(ex, path);
			} else {
				send(ex, 404, "text/plain", new byte[0]);
			}
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			answered.incrementAndGet();
		}
	}

	/** nwyyUpdate.jsp: "update" when the posted versionCode is older than {@link #version}, else "cancel" */
	private void update(HttpExchange ex, Map<String, String> params) throws IOException {
		int have = Integer.parseInt(params.getOrDefault("versionCode", "0"));
		String json;
		if (have < version) {
			File apk = new File(root, "nwyy-" + version + ".apk");
			json = "{\"msg\":\"update\",\"version\":\"" + version + "\",\"size\":" + apk.length()
					+ ",\"content\":\"" + have + " -> " + version + "\",\"determineUrl\":\"http://updates.example:8184/"
					+ apk.getName() + "\"}";
		} else {
			json = "{\"msg\":\"cancel\",\"content\":\"已是最新版本 " + have + "\"}";
		}
		sendJson(ex, json);
	}

	/**
	 * trans.jsp: translates text word by word with the English dictionary res/raw/yhdict_dic (from=en: each English
	 * word to its first sense; else the longest Chinese sense at each place to its word); unknown words stay
	 */
	private void trans(HttpExchange ex, Map<String, String> params) throws IOException {
		String text = params.getOrDefault("text", "").trim(), from = params.get("from");
		if (text.isEmpty() || from == null || params.get("to") == null) {
			sendJson(ex, "{\"status\":0,\"msg\":\"参数不全\"}");
			return;
		}
		boolean en = from.startsWith("en");
		Map<String, String> dict = new HashMap<>();
		byte[] dic = AppServers.class.getResourceAsStream("/res/raw/yhdict_dic").readAllBytes();
		for (String line : new String(dic, StandardCharsets.UTF_8).split("\n")) {
			String[] f = line.split("\t");
			if (f.length > 2 && !line.startsWith("#")) {
				for (String sense : f[2].split("  ")) {
					for (String zh : sense.replaceFirst("^[a-z]+\\. ", "").split("；")) {
						if (en) {
							dict.putIfAbsent(f[0].toLowerCase(), zh);
						} else {
							dict.putIfAbsent(zh, f[0] + " ");
						}
					}
				}
			}
		}
		StringBuilder out = new StringBuilder();
		int known = 0;
		for (int i = 0, j; i < text.length(); i = j) {
			if (en) {
				for (j = i; j < text.length() && Character.isLetter(text.charAt(j)); j++);
			} else {
				for (j = Math.min(text.length(), i + 8); j > i + 1 && !dict.containsKey(text.substring(i, j)); j--);
			}
			j = Math.max(j, i + 1);
			String t = dict.get(text.substring(i, j).toLowerCase());
			out.append(t != null ? t : text.substring(i, j));
			known += t != null ? 1 : 0;
		}
		sendJson(ex, known > 0 ? "{\"status\":1,\"translated\":" + JSONObject.quote(out.toString().trim()) + "}"
				: "{\"status\":0,\"msg\":" + JSONObject.quote("词典里没有: " + text) + "}");
	}

	/** postErr.jsp: stores the posted error log as err/<n>.log under {@link #root}, "ok" once stored */
	private void postErr(HttpExchange ex, byte[] body) throws IOException {
		File dir = new File(root, "err");
		dir.mkdirs();
		File log = new File(dir, dir.list().length + 1 + ".log");
		Files.write(log.toPath(), body);
		send(ex, 200, "text/plain", (body.length > 0 ? "ok" : "empty log").getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * getVideoInfo.jsp: the media video/&lt;bookId&gt;/&lt;mediaNo&gt;.mp4 under {@link #root}: its size and its Url here
	 * with the headers that sign it (Authorization = md5 of path and Date), or status 0 and msg when there is none
	 */
	private void videoInfo(HttpExchange ex, Map<String, String> params) throws IOException {
		String path = "/video/" + params.get("bookId") + "/" + params.get("mediaNo") + ".mp4";
		File f = new File(root, path);
		if (!f.isFile()) {
			sendJson(ex, "{\"status\":0,\"msg\":\"没有该视频:" + params.get("mediaNo") + "\"}");
			return;
		}
		String date = DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC));
		sendJson(ex, "{\"status\":1,\"fileSize\":" + f.length() + ",\"Url\":\"http://media.example:8184" + path
				+ "\",\"Authorization\":\"OSS " + md5(path + "\n" + date) + "\",\"Content-Md5\":\""
				+ md5(new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1))
				+ "\",\"Content-Type\":\"video/mp4\",\"Date\":\"" + date + "\"}");
	}

	/** GET of a media Url: 403 unless signed as videoInfo signs it; the bytes from Range: bytes=N- (206) or all (200) */
	private void media(HttpExchange ex, String path) throws IOException {
		File f = new File(root, path);
		String date = ex.getRequestHeaders().getFirst("Date");
		if (!f.isFile() || date == null || !("OSS " + md5(path + "\n" + date)).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
			send(ex, f.isFile() ? 403 : 404, "text/plain", new byte[0]);
			return;
		}
		byte[] data = Files.readAllBytes(f.toPath());
		String range = ex.getRequestHeaders().getFirst("Range");
		int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D*(\\d+)-.*", "$1"));
		ex.getResponseHeaders().set("Connection", "close");
		if (range != null) {
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
		}
		ex.getResponseHeaders().set("Content-Type", "video/mp4");
		ex.sendResponseHeaders(range == null ? 200 : 206, data.length - from);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(data, from, data.length - from);
		}
	}

	/** courseware/&lt;parentId&gt;/&lt;rxj name&gt;: the lesson file courseware/&lt;parentId&gt;/&lt;name&gt; under {@link #root}, 404 when none */
	private void courseware(HttpExchange ex, String path) throws IOException {
		File f = new File(root, path.substring("/AndroidDL".length()));
		send(ex, f.isFile() ? 200 : 404, "application/octet-stream", f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0]);
	}

	static String md5(String s) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.ISO_8859_1))));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static Map<String, String> form(String s) {
		Map<String, String> map = new HashMap<>();
		if (s != null) {
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					map.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
							URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return map;
	}

	private static void sendJson(HttpExchange ex, String json) throws IOException {
		send(ex, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(data);
		}
	}
}
