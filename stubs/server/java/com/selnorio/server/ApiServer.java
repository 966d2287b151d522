/*
 * Replacement of the app's HTTP API server (stubs/server), on the JDK's HTTP server:
 * - /user.php: every HttpApi call (GET query, urlencoded or multipart POST), answered by Api;
 * - any path ending in file_api.do: the IM upload URL (multipart field "file");
 * - /files/...: the uploaded files; /img/...: a plain placeholder PNG for the seed's pictures and the static map (/staticimage).
 * Paths /img/ and /files/ in replies are sent as absolute URLs on this server's host:port.
 * Seed data: the file named by -Dselnorio.server.seed, default stubs/server/seed.json.
 */
package com.selnorio.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class ApiServer {

	private static final byte[] PLACEHOLDER = png(120, 90);
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final HttpServer http;
	private final ExecutorService pool;
	private final Api api;

	private ApiServer(int port, String seed) throws IOException {
		api = new Api(Paths.get(seed));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "api-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts the server on 127.0.0.1 (port 0 = a free port) with a fresh store from the seed file. */
	public static ApiServer start(int port) throws IOException {
		return new ApiServer(port, System.getProperty("selnorio.server.seed", "stubs/server/seed.json"));
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** The API URL for -Dselnorio.api.url. */
	public String getUrl() {
		return "http://127.0.0.1:" + getPort() + "/user.php";
	}

	/** The IM upload URL for -Dselnorio.im.upload. */
	public String getUploadUrl() {
		return "http://127.0.0.1:" + getPort() + "/im-server/file_api.do";
	}

	/** The verification code last sent to the phone (tests read it as a person reads the SMS). */
	public String getCode(String phone) {
		return api.getCode(phone);
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		// The port: the first argument, else -Dselnorio.server.port (exec:java passes -Dexec.args to the pom's exec:exec steps too), else 8080.
		ApiServer server = start(Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("selnorio.server.port", "8080")));
		System.out.println("[api-server] API URL: " + server.getUrl());
		System.out.println("[api-server] IM upload URL: " + server.getUploadUrl());
		Thread.currentThread().join();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + getPort() : host);
			if (path.startsWith("/img/") || path.equals("/staticimage")) {
				send(ex, 200, "image/png", PLACEHOLDER);
			} else if (path.startsWith("/files/")) {
				Api.Part file = api.file(path);
				if (file == null) {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, file.type, file.data);
				}
			} else if (path.equals("/user.php") || path.endsWith("file_api.do")) {
				Api.Req r = parse(ex);
				JsonObject env = path.equals("/user.php") ? api.call(r) : api.upload(r);
				send(ex, 200, "application/json; charset=utf-8", GSON.toJson(absolute(env.deepCopy(), base)).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Server-relative picture paths become absolute URLs on the host the client called. */
	private static JsonElement absolute(JsonElement e, String base) {
		if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
				en.setValue(absolute(en.getValue(), base));
			}
		} else if (e.isJsonArray()) {
			JsonArray a = e.getAsJsonArray();
			for (int i = 0; i < a.size(); i++) {
				a.set(i, absolute(a.get(i), base));
			}
		} else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
			String s = e.getAsString();
			if (s.startsWith("/img/") || s.startsWith("/files/")) {
				return new JsonPrimitive(base + s);
			}
		}
		return e;
	}

	// ------------------------------------------------------------------ request parsing

	private static Api.Req parse(HttpExchange ex) throws IOException {
		Api.Req r = new Api.Req();
		form(ex.getRequestURI().getRawQuery(), r);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
			if (m.find()) {
				multipart(body, m.group(1), r);
			}
		} else if (body.length > 0) {
			form(new String(body, StandardCharsets.UTF_8), r);
		}
		return r;
	}

	/** name=value pairs, URL-encoded in UTF-8; the first value of a repeated name wins (HttpApi adds its own "phone" before the common one). */
	private static void form(String query, Api.Req r) {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			r.p.putIfAbsent(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	/** multipart/form-data: text parts become parameters, parts with a filename become files. */
	private static void multipart(byte[] body, String boundary, Api.Req r) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int next = indexOf(body, delim, start);
			int head = indexOf(body, headEnd, start);
			if (next < 0 || head < 0 || head > next) {
				break;
			}
			String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2));
			String name = attribute(headers, "name"), filename = attribute(headers, "filename");
			Matcher type = Pattern.compile("(?i)content-type:\\s*([^\\r\\n;]+)").matcher(headers);
			Matcher charset = Pattern.compile("(?i)charset=([^\\s;]+)").matcher(headers);
			if (name != null && filename != null) {
				r.files.put(name, new Api.Part(filename, type.find() ? type.group(1).trim() : "application/octet-stream", data));
			} else if (name != null) {
				r.p.putIfAbsent(name, new String(data, charset.find() ? Charset.forName(charset.group(1)) : StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String attribute(String headers, String attr) {
		Matcher m = Pattern.compile("(?i);\\s*" + attr + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// ------------------------------------------------------------------ placeholder picture

	/** A plain light-grey RGB PNG. */
	private static byte[] png(int w, int h) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < h; y++) {
				raw.write(0);
				for (int x = 0; x < w * 3; x++) {
					raw.write(0xDD);
				}
			}
			ByteArrayOutputStream idat = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
				z.write(raw.toByteArray());
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] { 8, 2, 0, 0, 0 }).array());
			chunk(out, "IDAT", idat.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] name = type.getBytes(StandardCharsets.ISO_8859_1);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		out.writeBytes(name);
		out.writeBytes(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
