package server;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's server, which cannot be had: a small working replacement on this machine.
 * The JVM hosts file (stubs/server/hosts, set by -Djdk.net.hosts.file) sends the hosts that the app
 * names to 127.0.0.1, where this answers on port 80 and, with a certificate that the build makes, on
 * port 443. Every path answers the same whatever the host. Replies have the shape the app reads:
 * {"success":1|0, "message":..., "data":[...], ...}. Its state (users, sessions, wallets, logs) lives in
 * memory, loaded from the data files in stubs/server/data; reset() loads them again.
 */
public final class SpuuServer {
	/** Answers one request. */
	public interface Api {
		Object handle(Request r) throws Exception;
	}

	/** Answers one request of a logged-in user. */
	public interface UserApi {
		Object handle(Request r, JSONObject user) throws Exception;
	}

	/** The start of the app's paths that several areas share. */
	static final String API = "/api/uu/1.1/";

	private static SpuuServer running;

	private final Map<String, Api> routes = new HashMap<String, Api>();
	private final File dataDir;
	/** The data files, by name without ".json"; areas read and change them in memory. */
	public final Map<String, JSONObject> data = new HashMap<String, JSONObject>();
	private HttpServer http;
	private HttpsServer https;

	private SpuuServer(File dataDir) {
		this.dataDir = dataDir;
	}

	/** Starts the server once for this JVM, with fresh data. */
	public static synchronized SpuuServer start() throws Exception {
		if (running == null) {
			SpuuServer s = new SpuuServer(new File(System.getProperty("spuu.server.data", "stubs/server/data")));
			s.reset();
			s.listen();
			running = s;
		} else {
			running.reset();
		}
		return running;
	}

	public static SpuuServer get() {
		return running;
	}

	/** Loads the data files again and forgets everything that requests changed. */
	public synchronized void reset() throws Exception {
		data.clear();
		File[] files = dataDir.listFiles();
		if (files != null)
			for (File f : files)
				if (f.getName().endsWith(".json"))
					data.put(f.getName().substring(0, f.getName().length() - 5),
							new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)));
		routes.clear();
		Users.register(this);
		Home.register(this);
		Scan.register(this);
		Cards.register(this);
		CardServices.register(this);
		Gifts.register(this);
		Collection.register(this);
		UserCentre.register(this);
	}

	public void route(String path, Api api) {
		routes.put(path, api);
	}

	/** A route for logged-in users; a guest is told to log in. */
	public void userRoute(String path, UserApi api) {
		route(path, r -> {
			JSONObject u = r.user();
			return u == null ? Users.needLogin() : api.handle(r, u);
		});
	}

	/**
	 * Keeps bytes that a request sent as a file for this run and serves it at the path; a path that
	 * ends in "/" gets the file's name added. Returns the path.
	 */
	public String serveUpload(String path, String suffix, byte[] bytes) throws IOException {
		final File f = File.createTempFile("spuu", suffix);
		f.deleteOnExit();
		Files.write(f.toPath(), bytes);
		String p = path.endsWith("/") ? path + f.getName() : path;
		route(p, r -> f);
		return p;
	}

	/** A list kept in a data file, e.g. list("cards", "cards"). */
	public JSONArray list(String file, String key) throws JSONException {
		JSONObject o = data.get(file);
		if (!o.has(key))
			o.put(key, new JSONArray());
		return o.getJSONArray(key);
	}

	/** The first element of a list whose field equals the value, or null. */
	public static JSONObject find(JSONArray list, String field, Object value) throws JSONException {
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			if (String.valueOf(value).equals(String.valueOf(o.opt(field))))
				return o;
		}
		return null;
	}

	/** The id after the highest of a list's ids (1 for an empty list). */
	public static int nextId(JSONArray list) throws JSONException {
		int id = 1;
		for (int i = 0; i < list.length(); i++)
			id = Math.max(id, list.getJSONObject(i).getInt("id") + 1);
		return id;
	}

	/** The current time in a pattern such as "yyyy-MM-dd HH:mm:ss". */
	public static String now(String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
	}

	public static JSONObject ok(JSONArray data) throws JSONException {
		return new JSONObject().put("success", 1).put("message", "").put("data", data);
	}

	public static JSONObject ok(JSONObject... items) throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject o : items)
			a.put(o);
		return ok(a);
	}

	public static JSONObject fail(String message) throws JSONException {
		return new JSONObject().put("success", 0).put("message", message).put("data", new JSONArray());
	}

	/** A page for the app's web view. */
	public static Page page(String title, String body) {
		return new Page("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
				+ "</h1>" + body + "</body></html>");
	}

	public static final class Page {
		final String html;

		Page(String html) {
			this.html = html;
		}
	}

	/** The address of a QR image that holds the text (a code, or an address with a code). */
	static String codeImage(String text) {
		return "http://api.spuu.cn/img/code.png?c=" + text;
	}

	/** A PNG of the QR code that holds the text, made with zxing. */
	static byte[] qr(String text) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		BufferedImage image = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < m.getHeight(); y++)
			for (int x = 0; x < m.getWidth(); x++)
				image.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xffffff);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** A file from the data folder (images, sound, packages). */
	public File file(String name) {
		return new File(dataDir, name);
	}

	private void listen() throws Exception {
		HttpHandler handler = new HttpHandler() {
			public void handle(HttpExchange ex) {
				serve(ex);
			}
		};
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		http.createContext("/", handler);
		http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		http.start();
		File ks = new File(System.getProperty("spuu.server.keystore", "target/server.jks"));
		if (ks.exists()) {
			KeyStore store = KeyStore.getInstance("JKS");
			char[] pass = "changeit".toCharArray();
			InputStream in = new FileInputStream(ks);
			store.load(in, pass);
			in.close();
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(store, pass);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			https.createContext("/", handler);
			https.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
			https.start();
		}
	}

	private void serve(HttpExchange ex) {
		try {
			Request r = new Request(this, ex);
			Api api;
			synchronized (this) {
				api = routes.get(r.path);
			}
			Object reply;
			if (api == null) {
				// images and other files that the data names: http://api.spuu.cn/img/<name>
				File f = r.path.startsWith("/img/") ? file(r.path.substring(1)) : null;
				reply = f != null && f.isFile() ? f : null;
			} else {
				synchronized (this) {
					reply = api.handle(r);
				}
			}
			byte[] body;
			String type;
			if (reply == null) {
				send(ex, 404, "text/plain", ("no such path " + r.path).getBytes(StandardCharsets.UTF_8));
				return;
			} else if (reply instanceof File) {
				body = Files.readAllBytes(((File) reply).toPath());
				type = "application/octet-stream";
			} else if (reply instanceof byte[]) {
				body = (byte[]) reply;
				type = "image/png";
			} else if (reply instanceof Page) {
				body = ((Page) reply).html.getBytes(StandardCharsets.UTF_8);
				type = "text/html; charset=utf-8";
			} else {
				body = reply.toString().getBytes(StandardCharsets.UTF_8);
				type = "application/json; charset=utf-8";
			}
			send(ex, 200, type, body);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** One request: its path and its parameters from the query and the form body. */
	public static final class Request {
		public final String path;
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		private final SpuuServer server;

		Request(SpuuServer server, HttpExchange ex) throws Exception {
			this.server = server;
			path = ex.getRequestURI().getRawPath();
			parse(ex.getRequestURI().getRawQuery());
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			int n;
			while ((n = in.read(b)) > 0)
				buf.write(b, 0, n);
			parse(new String(buf.toByteArray(), StandardCharsets.UTF_8));
		}

		private void parse(String form) throws Exception {
			if (form == null || form.isEmpty())
				return;
			for (String pair : form.split("&")) {
				if (pair.isEmpty())
					continue;
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq);
				String v = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			}
		}

		public String get(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		public int getInt(String name, int orElse) {
			try {
				return Integer.parseInt(get(name).trim());
			} catch (NumberFormatException e) {
				return orElse;
			}
		}

		/** The user whose session the request's sid names, or null. */
		public JSONObject user() throws JSONException {
			return Users.bySid(server, get("sid"));
		}
	}
}
