// Test stand-in, not part of the app: a small working replacement of the microblog service for the tests and
// the start command. One JDK HttpServer serves every host the app names (the app swaps scheme and host for
// this server's address and keeps the path): /2/... (api and reminder hosts), /oauth2/access_token,
// /widget/show.json, the vendor hosts' /v1/..., /maps/api/staticmap and the pictures and media it names.
// State is in memory, seeded from seed.json next to this file.
package server;

import static server.Json.o;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Each call to start stops any running instance, builds a new store from the seed, binds to the
 * loopback address and serves on a pool of daemon threads, so start must run before any request is
 * handled. Every request goes through handle, which collects query, form or multipart values into
 * one request object and dispatches on the path alone. Errors become JSON error bodies: API errors
 * keep their own status and code, unparsable numbers give 400, and any other runtime failure gives
 * 500. Access to the store is serialised by locking on it. Drawn pictures are cached by size and
 * name under their own lock, and start does not clear that cache.
 */
public final class WeiboServer {
	private static HttpServer http;
	private static ExecutorService pool;
	private static Store store;
	private static final Map<String, byte[]> drawn = new HashMap<>();
	/** Pictures named by size first, e.g. /bmiddle/x.png; the app rewrites that segment for the screen and network. */
	private static final Pattern PIC_PATH = Pattern.compile("/(thumbnail|bmiddle|large|wap320|wap690|mw600|avatar|avatar_large)/[^/]+");

	private WeiboServer() {
	}

	/** Starts a fresh, newly seeded server on the port (0 = any free port) and returns its address. */
	@SuppressWarnings("unchecked")
	public static synchronized String start(int port) {
		stop();
		System.setProperty("java.awt.headless", "true");
		try {
			store = new Store((Map<String, Object>) Json.parse(readSeed()));
			InetAddress lo = InetAddress.getLoopbackAddress();
			http = HttpServer.create(new InetSocketAddress(lo, port), 0);
			pool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "weibo-server");
				t.setDaemon(true);
				return t;
			});
			http.setExecutor(pool);
			http.createContext("/", WeiboServer::handle);
			http.start();
			String host = lo.getHostAddress();
			return "http://" + (host.contains(":") ? "[" + host + "]" : host) + ":" + http.getAddress().getPort();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static synchronized void stop() {
		if (http != null) {
			http.stop(0);
			pool.shutdownNow();
			http = null;
		}
	}

	public static void main(String[] args) throws InterruptedException {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8123));
		Thread.currentThread().join();
	}

	private static String readSeed() throws IOException {
		try (InputStream in = WeiboServer.class.getResourceAsStream("seed.json")) {
			if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		String path = System.getProperty("server.seed", "stubs/server/server/seed.json");
		return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
	}

	// ---------------------------------------------------------------- requests

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Store.Req r = new Store.Req();
		try {
			String host = ex.getRequestHeaders().getFirst("Host");
			r.base = "http://" + (host != null ? host : "127.0.0.1:" + http.getAddress().getPort());
			form(ex.getRequestURI().getRawQuery(), r);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
				multipart(body, type, r);
			} else if (body.length > 0) {
				form(new String(body, StandardCharsets.UTF_8), r);
			}
			route(ex, path, r);
		} catch (Store.ApiError e) {
			json(ex, e.status, o("error", e.getMessage(), "error_code", e.code, "error_description", e.getMessage(), "request", path));
		} catch (NumberFormatException e) {
			json(ex, 400, o("error", "parameter's value invalid", "error_code", 20014, "request", path));
		} catch (RuntimeException e) {
			e.printStackTrace();
			json(ex, 500, o("error", "system error", "error_code", 10001, "request", path));
		}
	}

	private static void route(HttpExchange ex, String path, Store.Req r) throws IOException {
		if (path.startsWith("/2/")) {
			String token = r.p("access_token"), auth = ex.getRequestHeaders().getFirst("Authorization");
			if (token == null && auth != null && auth.indexOf(' ') > 0) token = auth.substring(auth.indexOf(' ') + 1).trim();
			Object out;
			synchronized (store) {
				r.me = store.auth(token);
				if (r.me == null) throw new Store.ApiError(401, 21301, "auth faild!");
				out = store.api(path.substring(3), r);
			}
			json(ex, 200, out);
		} else if (path.equals("/oauth2/access_token")) {
			synchronized (store) {
				json(ex, 200, store.login(r));
			}
		} else if (path.startsWith("/pic/") || PIC_PATH.matcher(path).matches()) {
			String[] part = path.substring(path.startsWith("/pic/") ? 4 : 0).split("/");
			if (part.length != 3) throw new Store.ApiError(404, 10020, "not found");
			send(ex, 200, picture(part[1], part[2]));
		} else if (path.equals("/maps/api/staticmap")) {
			String[] size = (r.p("size") == null ? "300x200" : r.p("size")).split("x");
			int w = Math.min(640, Integer.parseInt(size[0])), h = Math.min(640, Integer.parseInt(size[1]));
			String fmt = "png".equals(r.p("format")) ? "png" : "jpg";
			send(ex, 200, draw(w, h, String.valueOf(r.p("center")), fmt, true));
		} else if (path.equals("/widget/show.json")) {
			String code = r.need("short_url");
			synchronized (store) {
				for (Map.Entry<String, Object[]> e : store.links.entrySet()) {
					if ((Integer) e.getValue()[1] == 2 && (e.getKey().endsWith("/" + code) || e.getValue()[0].toString().endsWith("/" + code))) {
						json(ex, 200, o("result", true, "html", "<audio controls src=\"" + r.base + "/media/" + code + ".mp3\"></audio>"));
						return;
					}
				}
			}
			throw new Store.ApiError(400, 20014, "not a music link");
		} else if (path.startsWith("/media/") && path.endsWith(".mp3")) {
			// one second of silent MPEG-1 layer III frames (128 kbit/s, 44.1 kHz): header and zero side info
			byte[] mp3 = new byte[417 * 38];
			for (int k = 0; k < mp3.length; k += 417) System.arraycopy(new byte[] {(byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0}, 0, mp3, k, 4);
			send(ex, 200, "audio/mpeg", mp3);
		} else if (path.equals("/v1/channelinfo")) {
			vendor(ex, r, "channels");
		} else if (path.equals("/v1/adinfo")) {
			vendor(ex, r, "ad");
		} else if (path.equals("/v1/skininfo")) {
			vendor(ex, r, "skins");
		} else if (path.equals("/v1/appsetting")) {
			json(ex, 200, o("response", appSetting(r)));
		} else if (path.startsWith("/skin/") && path.endsWith(".apk")) {
			send(ex, 200, "application/vnd.android.package-archive", skinPackage(path.substring(6, path.length() - 4)));
		} else if (path.equals("/ad/index.html")) {
			StringBuilder b = new StringBuilder("<html><body style=\"margin:0\">");
			synchronized (store) {
				for (Object a : (List<?>) ((Map<?, ?>) store.seed.get("ad")).get("bannerAD")) {
					Map<?, ?> m = (Map<?, ?>) a;
					b.append("<a href=\"").append(m.get("url")).append("\"><img width=\"100%\" src=\"").append(m.get("image_large")).append("\"></a>");
				}
			}
			send(ex, 200, "text/html;charset=UTF-8", b.append("</body></html>").toString().replace("{base}", r.base).getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/v1/feedback")) {
			String desc = r.need("desc");
			synchronized (store) {
				store.feedback.add(Map.of("client_user_id", String.valueOf(r.p("client_user_id")), "desc", desc));
			}
			json(ex, 200, o("result", "true"));
		} else {
			throw new Store.ApiError(404, 10020, "Request api not found!");
		}
	}

	/**
	 * A skin's download: not a real package (none is built here), only bytes of the size the skin list gives, which is
	 * what the app checks before it hands the file to the system installer.
	 */
	private static byte[] skinPackage(String name) {
		synchronized (store) {
			for (Object t : ((Map<?, ?>) ((Map<?, ?>) store.seed.get("skins")).get("Theme")).values()) {
				Map<?, ?> skin = (Map<?, ?>) t;
				String size = String.valueOf(skin.get("Size"));
				if (name.equals(skin.get("Name")) && size.endsWith("K")) {
					return new byte[Integer.parseInt(size.substring(0, size.length() - 1)) * 1024];
				}
			}
		}
		throw new Store.ApiError(404, 10020, "not found");
	}

	/** The vendor hosts' answers: the seed's part under "response", with {base} set to this server. */
	private static void vendor(HttpExchange ex, Store.Req r, String part) throws IOException {
		String body = Json.write(o("response", store.seed.get(part)));
		send(ex, 200, "application/json;charset=UTF-8", body.replace("{base}", r.base).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The settings for the app that asks: each update flag is 1 where the version the app sends is older than the
	 * store's (the app's own, the skin list's, the channel and ad infos'); the update text only goes with the app's.
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> appSetting(Store.Req r) {
		synchronized (store) {
			Map<String, Object> cur = (Map<String, Object>) store.seed.get("appsetting");
			int app = compare(r.p("weicoversion"), cur.get("weicoversion"));
			boolean older = app < 0 || app == 0 && compare(r.p("subversion"), cur.get("subversion")) < 0;
			Map<String, Object> out = o("weicoversion", cur.get("weicoversion"), "subversion", cur.get("subversion"),
					"ad_have", cur.get("ad_have"), "vellefen_update", older ? 1 : 0,
					"skin_update", compare(r.p("skinversion"), ((Map<?, ?>) store.seed.get("skins")).get("version")) < 0 ? 1 : 0,
					"channel_update", compare(r.p("channelversion"), cur.get("channelversion")) < 0 ? 1 : 0,
					"ad_update", compare(r.p("adversion"), cur.get("adversion")) < 0 ? 1 : 0);
			if (older) out.put("content", cur.get("content"));
			return out;
		}
	}

	/** Compares dotted version numbers part by part; a missing version is 0. */
	private static int compare(String version, Object current) {
		String[] a = (version == null ? "0" : version).split("\\."), b = String.valueOf(current).split("\\.");
		for (int k = 0; k < Math.max(a.length, b.length); k++) {
			int c = Integer.compare(k < a.length ? Integer.parseInt(a[k]) : 0, k < b.length ? Integer.parseInt(b[k]) : 0);
			if (c != 0) return c;
		}
		return 0;
	}

	private static void form(String raw, Store.Req r) {
		if (raw == null || raw.isEmpty()) return;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			r.add(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	/** Text parts become parameters, parts with a filename become files (any part name). */
	private static void multipart(byte[] b, String type, Store.Req r) {
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
		if (!bm.find()) throw new Store.ApiError(400, 20014, "multipart boundary missing");
		byte[] sep = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		Pattern name = Pattern.compile(";\\s*name=\"([^\"]*)\"");
		int at = indexOf(b, sep, 0);
		while (at >= 0) {
			int start = at + sep.length;
			if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
			start += 2;
			int next = indexOf(b, sep, start), head = indexOf(b, blank, start);
			if (next < 0 || head < 0 || head > next) break;
			String headers = new String(b, start, head - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(b, head + 4, Math.max(head + 4, next - 2));
			Matcher nm = name.matcher(headers);
			if (nm.find()) {
				if (headers.contains("filename=")) r.files.put(nm.group(1), data);
				else r.add(nm.group(1), new String(data, StandardCharsets.UTF_8));
			}
			at = next;
		}
	}

	private static int indexOf(byte[] b, byte[] what, int from) {
		outer:
		for (int k = from; k <= b.length - what.length; k++) {
			for (int j = 0; j < what.length; j++) if (b[k + j] != what[j]) continue outer;
			return k;
		}
		return -1;
	}

	private static void json(HttpExchange ex, int status, Object body) throws IOException {
		send(ex, status, "application/json;charset=UTF-8", Json.write(body).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, byte[] image) throws IOException {
		String t = imageType(image);
		send(ex, status, "image/" + ("jpg".equals(t) ? "jpeg" : t), image);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	// ---------------------------------------------------------------- pictures

	/** "png", "jpg" or "gif" from the first bytes, else null. */
	static String imageType(byte[] b) {
		if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "png";
		if (b.length > 2 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8) return "jpg";
		if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return "gif";
		return null;
	}

	/** An uploaded picture as it came, else a picture drawn for the name in the size's dimensions. */
	private static byte[] picture(String size, String file) {
		synchronized (store) {
			byte[] up = store.uploads.get(file);
			if (up != null) return up;
		}
		int dot = file.lastIndexOf('.');
		if (dot < 0) throw new Store.ApiError(404, 10020, "not found");
		String ext = file.substring(dot + 1).toLowerCase();
		if (!ext.equals("png") && !ext.equals("jpg")) throw new Store.ApiError(404, 10020, "not found");
		int[] wh;
		switch (size) {
		case "thumbnail": wh = new int[] {120, 90}; break;
		case "bmiddle": wh = new int[] {440, 330}; break;
		case "wap320": wh = new int[] {320, 240}; break;
		case "mw600": wh = new int[] {600, 450}; break;
		case "wap690": wh = new int[] {690, 518}; break;
		case "large": wh = new int[] {800, 600}; break;
		case "avatar": wh = new int[] {50, 50}; break;
		case "avatar_large": wh = new int[] {180, 180}; break;
		case "banner": wh = new int[] {480, 160}; break;
		case "skin": wh = new int[] {160, 240}; break;
		default: throw new Store.ApiError(404, 10020, "not found");
		}
		synchronized (drawn) {
			return drawn.computeIfAbsent(size + "/" + file, k -> draw(wh[0], wh[1], file.substring(0, dot), ext, false));
		}
	}

	/** A gradient in colours taken from the name, with a light disc (or a map marker) in the middle. */
	private static byte[] draw(int w, int h, String name, String fmt, boolean marker) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		int hash = name.hashCode();
		g.setPaint(new GradientPaint(0, 0, Color.getHSBColor((hash & 0xff) / 255f, 0.45f, 0.95f),
				w, h, Color.getHSBColor(((hash >> 8) & 0xff) / 255f, 0.6f, 0.55f)));
		g.fillRect(0, 0, w, h);
		if (marker) {
			g.setColor(new Color(230, 230, 230));
			for (int k = 0; k < w + h; k += 40) g.drawLine(k, 0, k - h, h);
			g.setColor(Color.RED);
			g.fillOval(w / 2 - 6, h / 2 - 12, 12, 12);
		} else {
			g.setColor(new Color(255, 255, 255, 150));
			int d = Math.min(w, h) / 2;
			g.fillOval((w - d) / 2, (h - d) / 2, d, d);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, fmt, out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}
}
