// Stand-in for the app's market server, which can't be had: every answer is computed from stubs/server/catalogue.json.
package market;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * A small HTTP server answering the market API from the catalogue file. Counts (Hit, Good, Bad)
 * change in memory only; each start() reads a fresh copy of the catalogue.
 */
public class MarketServer {

	static final String DIR = "stubs/server/";
	static final String CONFIG = "src/main/assets/AppConfig.json";
	static final int CHUNK = 512;
	static final int CHUNK_DELAY_MS = 100;

	/** Thrown to answer with an HTTP error status. */
	static class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int status;

		Fail(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	private HttpServer server;
	private ExecutorService pool;
	private String base; // e.g. "http://127.0.0.1:18765/"
	private JSONObject catalogue;
	private List<JSONObject> apps = new ArrayList<JSONObject>();
	private Map<String, JSONObject> byId = new HashMap<String, JSONObject>();
	private Map<String, int[]> periodHits = new HashMap<String, int[]>(); // Id -> day, month, year

	public static MarketServer start() {
		try {
			MarketServer m = new MarketServer();
			m.load();
			m.listen();
			return m;
		} catch (IOException e) {
			throw new RuntimeException("market stand-in failed to start", e);
		}
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public String address() {
		return base;
	}

	public static void main(String[] args) {
		MarketServer m = start();
		System.out.println("Market stand-in serving at " + m.address());
	}

	private void load() throws IOException {
		String config = new String(Files.readAllBytes(Paths.get(CONFIG)), StandardCharsets.UTF_8);
		URI url = URI.create(JSON.parseObject(config).getString("ServerUrl"));
		int port = url.getPort() != -1 ? url.getPort() : 80;
		base = url.getScheme() + "://" + url.getHost() + ":" + port + "/";
		String text = new String(Files.readAllBytes(Paths.get(DIR + "catalogue.json")), StandardCharsets.UTF_8);
		catalogue = JSON.parseObject(text, Feature.OrderedField);
		JSONArray list = catalogue.getJSONArray("Apps");
		for (int i = 0; i < list.size(); i++) {
			JSONObject a = list.getJSONObject(i);
			apps.add(a);
			byId.put(a.getString("Id"), a);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
	}

	private void listen() {
		pool = Executors.newCachedThreadPool();
		server.setExecutor(pool);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		server.start();
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/files/")) {
				sendFile(ex, path.substring(7));
				return;
			}
			if (path.length() > 1 && path.endsWith("/"))
				path = path.substring(0, path.length() - 1);
			Map<String, String> p = params(ex);
			Object answer;
			synchronized (this) {
				answer = answer(path, p);
			}
			sendJson(ex, 200, JSON.toJSONString(answer));
		} catch (Fail f) {
			sendJson(ex, f.status, error(f.status, f.getMessage()));
		} catch (IOException e) {
			// client went away
		} catch (RuntimeException e) {
			e.printStackTrace();
			sendJson(ex, 500, error(500, String.valueOf(e)));
		} finally {
			ex.close();
		}
	}

	private Object answer(String path, Map<String, String> p) {
		if (path.equals("/app/list")) {
			int size = positive(p, "pageSize", 10);
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject a : apps)
				if (a.getString("Category").equals(p.get("key")))
					found.add(a);
			return page(found, num(p, "pageNo", 1), size);
		}
		if (path.equals("/app/search")) {
			int size = positive(p, "pageSize", 10);
			String keyword = p.containsKey("keyword") ? p.get("keyword") : "";
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject a : apps)
				if (a.getString("Name").contains(keyword))
					found.add(a);
			return page(found, num(p, "pageNo", 1), size);
		}
		if (path.equals("/app/rank")) {
			int count = num(p, "count", 10);
			if (count < 0)
				throw new Fail(400, "bad count");
			List<JSONObject> sorted = new ArrayList<JSONObject>(apps);
			Collections.sort(sorted, new Comparator<JSONObject>() { // stable: ties keep catalogue order
				public int compare(JSONObject a, JSONObject b) {
					return b.getIntValue("Hit") - a.getIntValue("Hit");
				}
			});
			JSONObject res = appBean(count, 1, 1);
			res.put("infos", items(sorted.subList(0, Math.min(count, sorted.size()))));
			return res;
		}
		if (path.equals("/app/detail"))
			return detail(app(p));
		if (path.equals("/app/impress")) {
			JSONObject a = app(p);
			String field = "true".equals(p.get("good")) ? "Good" : "Bad";
			a.put(field, a.getIntValue(field) + 1);
			JSONObject res = new JSONObject(true);
			res.put("state", true);
			return res;
		}
		if (path.equals("/app/hit"))
			return hit(app(p));
		if (path.equals("/app/updates"))
			return updates(p.get("appArray"));
		if (path.equals("/category")) {
			JSONObject res = new JSONObject(true);
			res.put("state", true);
			res.put("code", 200);
			res.putAll(catalogue.getJSONObject("Tree"));
			return res;
		}
		if (path.equals("/image")) {
			JSONArray carousel = catalogue.getJSONArray("Carousel");
			int count = num(p, "count", carousel.size());
			JSONArray res = new JSONArray();
			for (int i = 0; i < carousel.size() && i < count; i++) {
				JSONObject c = carousel.getJSONObject(i);
				JSONObject img = new JSONObject(true);
				img.put("Id", c.getString("Id"));
				img.put("Title", c.getString("Title"));
				img.put("Cover", base + "files/" + c.getString("Cover"));
				res.add(img);
			}
			return res;
		}
		if (path.equals("/update")) {
			JSONObject self = catalogue.getJSONObject("Self");
			JSONObject res = new JSONObject(true);
			res.put("state", true);
			res.put("code", 200);
			res.put("AppUpdated", num(p, "versionCode", 0) < self.getIntValue("VersionCode"));
			res.put("AppVersion", self.getString("Version"));
			res.put("AppUpdatePath", base + "files/" + self.getString("File"));
			String tree = catalogue.getJSONObject("Tree").getString("Version");
			res.put("CategoryUpdated", !tree.equals(p.get("categoryVersion")));
			return res;
		}
		throw new Fail(404, "no such path: " + path);
	}

	// ---- answers

	private JSONObject appBean(int pageSize, int pageNum, int pageCount) {
		JSONObject res = new JSONObject(true);
		res.put("state", true);
		res.put("code", 200);
		res.put("pageSize", pageSize);
		res.put("pageNum", pageNum);
		res.put("pageCount", pageCount);
		return res;
	}

	/** One page of an AppBean; infos is left out when the page is empty. */
	private JSONObject page(List<JSONObject> found, int pageNo, int pageSize) {
		if (pageNo < 1)
			pageNo = 1;
		JSONObject res = appBean(pageSize, pageNo, (found.size() + pageSize - 1) / pageSize);
		long from = (long) (pageNo - 1) * pageSize;
		if (from < found.size())
			res.put("infos", items(found.subList((int) from, (int) Math.min(from + pageSize, found.size()))));
		return res;
	}

	private JSONObject updates(String appArray) {
		Map<String, Integer> installed = new HashMap<String, Integer>();
		if (appArray != null && appArray.trim().length() > 0) {
			JSONArray arr;
			try {
				arr = JSON.parseArray(appArray);
				for (int i = 0; i < arr.size(); i++) {
					JSONObject o = arr.getJSONObject(i);
					installed.put(o.getString("appPackName"), o.getIntValue("appVerCode"));
				}
			} catch (RuntimeException e) {
				throw new Fail(400, "bad appArray");
			}
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject a : apps) {
			Integer code = installed.get(a.getString("Identification"));
			if (code != null && code.intValue() < a.getIntValue("VersionCode"))
				found.add(a);
		}
		JSONObject res = appBean(found.size(), 1, found.isEmpty() ? 0 : 1);
		res.put("infos", items(found)); // always present, even empty
		return res;
	}

	private JSONObject hit(JSONObject a) {
		String id = a.getString("Id");
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		String last = a.getString("LastHitsDate");
		int[] c = periodHits.get(id);
		if (c == null)
			periodHits.put(id, c = new int[3]);
		int[] prefix = { 10, 7, 4 }; // day, month, year start the stamp
		for (int i = 0; i < 3; i++) {
			if (last == null || !last.regionMatches(0, now, 0, prefix[i]))
				c[i] = 0;
			c[i]++;
		}
		a.put("Hit", a.getIntValue("Hit") + 1);
		a.put("LastHitsDate", now);
		JSONObject res = new JSONObject(true);
		res.put("state", true);
		res.put("code", 200);
		res.put("Hits", a.getIntValue("Hit"));
		res.put("HitsByDay", c[0]);
		res.put("HitsByMonth", c[1]);
		res.put("HitsByYear", c[2]);
		res.put("LastHitsDate", now);
		return res;
	}

	private JSONArray items(List<JSONObject> list) {
		JSONArray res = new JSONArray();
		for (JSONObject a : list)
			res.add(item(a, false));
		return res;
	}

	/** ItemBean fields of an app, or AppDetailBean fields when detail is set. */
	private JSONObject item(JSONObject a, boolean detail) {
		JSONObject o = new JSONObject(true);
		o.put("Id", a.getString("Id"));
		o.put("Name", a.getString("Name"));
		o.put("Identification", a.getString("Identification"));
		o.put("Version", a.getString("Version"));
		if (!detail)
			o.put("VersionCode", a.getIntValue("VersionCode"));
		o.put("FileSize", (new File(DIR + "files/" + a.getString("File")).length() + 512) / 1024 + "KB");
		o.put("Icon", base + "files/" + a.getString("Icon"));
		o.put("Official", a.getBooleanValue("Official"));
		o.put("Excellent", a.getBooleanValue("Excellent"));
		o.put("Chinese", a.getBooleanValue("Chinese"));
		o.put("Description", a.getString("Description"));
		o.put("Url", base + "files/" + a.getString("File"));
		o.put("Hit", a.getIntValue("Hit"));
		JSONArray pics = a.getJSONArray("Pictures");
		for (int i = 0; pics != null && i < pics.size() && i < 5; i++)
			o.put("Picture" + (i + 1), base + "files/" + pics.getString(i));
		return o;
	}

	private JSONObject detail(JSONObject a) {
		JSONObject o = item(a, true);
		o.put("Content", a.getString("Content"));
		o.put("Tag", a.getString("Tag"));
		o.put("Good", a.getIntValue("Good"));
		o.put("Bad", a.getIntValue("Bad"));
		o.put("UpdateMessage", a.getString("UpdateMessage"));
		o.put("CreateDate", a.getString("CreateDate"));
		o.put("LastUpdate", a.getString("LastUpdate"));
		o.put("Status", 0);
		o.put("state", true);
		o.put("code", 200);
		return o;
	}

	// ---- parameters

	private JSONObject app(Map<String, String> p) {
		JSONObject a = byId.get(p.get("Id"));
		if (a == null)
			throw new Fail(404, "no app with Id " + p.get("Id"));
		return a;
	}

	private static int num(Map<String, String> p, String name, int missing) {
		String v = p.get(name);
		if (v == null || v.trim().length() == 0)
			return missing;
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			throw new Fail(400, "bad number for " + name + ": " + v);
		}
	}

	private static int positive(Map<String, String> p, String name, int missing) {
		int n = num(p, name, missing);
		if (n < 1)
			throw new Fail(400, name + " must be at least 1");
		return n;
	}

	/** Query and form-body parameters; names match regardless of case. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		decode(ex.getRequestURI().getRawQuery(), p);
		InputStream in = ex.getRequestBody();
		decode(new String(in.readAllBytes(), StandardCharsets.UTF_8), p);
		return p;
	}

	private static void decode(String s, Map<String, String> p) {
		if (s == null || s.length() == 0)
			return;
		for (String pair : s.split("&")) {
			if (pair.length() == 0)
				continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			} catch (IllegalArgumentException e) {
				throw new Fail(400, "bad form encoding");
			} catch (java.io.UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
		}
	}

	// ---- sending

	private static String error(int status, String message) {
		JSONObject o = new JSONObject(true);
		o.put("state", false);
		o.put("code", status);
		o.put("message", message);
		return o.toJSONString();
	}

	private static void sendJson(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** Serves a file of stubs/server/files, honouring "Range: bytes=N-"; apks go out slowly. */
	private static void sendFile(HttpExchange ex, String name) throws IOException {
		if (name.length() == 0 || name.contains("/") || name.contains("\\") || name.contains(".."))
			throw new Fail(400, "bad file name");
		File f = new File(DIR + "files/" + name);
		if (!f.isFile())
			throw new Fail(404, "no such file: " + name);
		boolean apk = name.endsWith(".apk");
		ex.getResponseHeaders().set("Content-Type", apk ? "application/vnd.android.package-archive"
				: name.endsWith(".png") ? "image/png" : "application/octet-stream");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		long len = f.length();
		long from = 0;
		int status = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.matches("\\s*bytes=\\d+-\\s*")) {
			from = Long.parseLong(range.trim().substring(6, range.trim().length() - 1));
			if (from >= len) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
				ex.sendResponseHeaders(416, -1);
				return;
			}
			status = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (len - 1) + "/" + len);
		}
		ex.sendResponseHeaders(status, len - from);
		RandomAccessFile in = new RandomAccessFile(f, "r");
		OutputStream out = ex.getResponseBody();
		try {
			in.seek(from);
			byte[] buf = new byte[CHUNK];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				if (apk) {
					out.flush();
					try {
						Thread.sleep(CHUNK_DELAY_MS);
					} catch (InterruptedException e) {
						return; // server stopping
					}
				}
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
