// Stand-in for the shop's server, which cannot be had: a small working replacement of the mobile API
// (index.php?act=..&op=..) and the files the app fetches, started in-process by the tests and the
// start command. It listens on ports 80 (http) and 443 (https) of the address that stubs/hosts gives
// the app's hosts (127.0.0.1). Its data lives in memory, seeded from the plain files in stubs/data.
package shopserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class ShopServer implements HttpHandler {

	/** An API call: the request's parameters in, the answer's "datas" (or a whole answer) out. */
	public interface Api {
		Object call(Request request) throws Exception;
	}

	/** An API call that answers a logged-in member only: the member of the request's "key" */
	public interface MemberApi {
		Object call(Request request, JsonObject member) throws Exception;
	}

	/** Reloads a part's data from stubs/data, at every start */
	public interface Reset {
		void reset() throws Exception;
	}

	/** A whole answer, written as it is rather than wrapped in {"datas": ...}. */
	public static class Body {
		final String contentType;
		final byte[] bytes;

		public Body(String contentType, byte[] bytes) {
			this.contentType = contentType;
			this.bytes = bytes;
		}
	}

	public static class Request {
		public final String path;
		public final Map<String, String> params = new HashMap<String, String>();
		/** The Accept header, "" when absent: a browser's (WebView's) names text/html */
		public String accept = "";
		/** The files of a multipart form, by field name */
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();

		Request(String path) {
			this.path = path;
		}

		public String get(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}

		public int getInt(String name, int defaultValue) {
			try {
				return Integer.parseInt(get(name));
			} catch (NumberFormatException e) {
				return defaultValue;
			}
		}
	}

	public static final File DATA_DIR = new File("stubs/data");
	/** The files served as they are: pictures, pages and the update file */
	static final File WWW_DIR = new File(DATA_DIR, "www");
	static final Gson GSON = new Gson();

	private static ShopServer instance;

	private final Map<String, Api> apis = new HashMap<String, Api>();
	private final List<Reset> resets = new ArrayList<Reset>();
	/** While set, every call fails with 503, as an unreachable server would */
	private volatile boolean failing;
	/** The path and query of each request sent over plain http since the start */
	private final List<String> cleartext = Collections.synchronizedList(new ArrayList<String>());
	final ShopData data = new ShopData();

	/** Starts the server once per JVM (class loader) and gives it fresh data. */
	public static synchronized ShopServer start() throws Exception {
		if (instance == null) {
			ShopServer server = new ShopServer();
			server.listen();
			instance = server;
		}
		for (Reset reset : instance.resets) {
			reset.reset();
		}
		instance.failing = false;
		instance.cleartext.clear();
		return instance;
	}

	public void setFailing(boolean failing) {
		this.failing = failing;
	}

	/** Whether a request to this path and query ("/app_version.xml", "/mobile/index.php?act=..") went over plain http */
	public boolean sentInCleartext(String pathAndQuery) {
		return cleartext.contains(pathAndQuery);
	}

	private ShopServer() {
		onReset(data);
		IndexApis.register(this);
		MemberApis.register(this);
		PaymentApis.register(this);
		GalleryApis.register(this);
		HistoryApis.register(this);
		AddressApis.register(this);
		GoodsApis.register(this);
		CartApis.register(this);
		OrderApis.register(this);
	}

	public void onReset(Reset reset) {
		resets.add(reset);
	}

	/** Registers the answer to "act" (and "op", when given) of index.php. */
	public void api(String act, String op, Api api) {
		apis.put(op == null ? act : act + "&" + op, api);
	}

	/** Registers a call for a logged-in member; a call with an unknown "key" is refused */
	public void memberApi(String act, String op, final MemberApi api) {
		api(act, op, new Api() {
			@Override
			public Object call(Request request) throws Exception {
				JsonObject member = data.session(request.get("key"));
				return member == null ? error(MemberApis.NOT_LOGGED_IN) : api.call(request, member);
			}
		});
	}

	private void listen() throws Exception {
		try {
			// the address that stubs/hosts gives the app's hosts
			InetAddress address = InetAddress.getByName("www.shop.example");
			HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 0);
			http.createContext("/", this);
			http.setExecutor(Executors.newCachedThreadPool());
			http.start();

			char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
			KeyStore keyStore = KeyStore.getInstance("JKS");
			InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"));
			keyStore.load(in, password);
			in.close();
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keyStore, password);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			https.createContext("/", this);
			https.setExecutor(Executors.newCachedThreadPool());
			https.start();
		} catch (BindException e) {
			// another class loader of this JVM already serves the ports
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		if (!(exchange instanceof HttpsExchange)) {
			cleartext.add(exchange.getRequestURI().toString());
		}
		if (failing) {
			exchange.sendResponseHeaders(503, -1);
			exchange.close();
			return;
		}
		Body body;
		try {
			body = answer(exchange);
		} catch (Exception e) {
			e.printStackTrace();
			body = null;
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.getResponseHeaders().set("Content-Type", body.contentType);
			exchange.sendResponseHeaders(200, body.bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body.bytes);
			out.close();
		}
		exchange.close();
	}

	private Body answer(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		Request request = new Request(path);
		parse(exchange.getRequestURI().getRawQuery(), request.params);
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		String accept = exchange.getRequestHeaders().getFirst("Accept");
		request.accept = accept == null ? "" : accept;
		byte[] posted = exchange.getRequestBody().readAllBytes();
		if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
			parse(new String(posted, StandardCharsets.UTF_8), request.params);
		} else if (contentType != null && contentType.startsWith("multipart/form-data")) {
			parseMultipart(contentType, posted, request);
		}
		if (path.endsWith("/index.php")) {
			Api api = apis.get(request.get("act") + "&" + request.get("op"));
			if (api == null) {
				api = apis.get(request.get("act"));
			}
			if (api == null) {
				return null;
			}
			Object result = api.call(request);
			if (result instanceof Body) {
				return (Body) result;
			}
			JsonObject answer = result instanceof JsonObject && ((JsonObject) result).has("datas")
					? (JsonObject) result : datas(result);
			answer.addProperty("code", 200);
			return new Body("application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
		}
		File file = new File(WWW_DIR, path.substring(1)).getCanonicalFile();
		if (!file.getPath().startsWith(WWW_DIR.getCanonicalPath() + File.separator) || !file.isFile()) {
			return null;
		}
		String name = file.getName();
		String type = name.endsWith(".png") ? "image/png" : name.endsWith(".xml") ? "text/xml"
				: name.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
		return new Body(type, Files.readAllBytes(file.toPath()));
	}

	/** {"datas": value} */
	public static JsonObject datas(Object value) {
		JsonObject answer = new JsonObject();
		answer.add("datas", value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
		return answer;
	}

	/** The answer of a failed call: {"datas": {"error": message}} */
	public static JsonObject error(String message) {
		JsonObject error = new JsonObject();
		error.addProperty("error", message);
		return error;
	}

	static JsonElement readJson(String name) throws IOException {
		return new JsonParser().parse(new String(Files.readAllBytes(new File(DATA_DIR, name).toPath()),
				StandardCharsets.UTF_8));
	}

	/** A multipart form's text fields into params, its files into files */
	private static void parseMultipart(String contentType, byte[] posted, Request request) {
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
		// ISO-8859-1 keeps each byte as one char, so the files come back unchanged
		for (String part : new String(posted, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
			int headEnd = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(part);
			if (headEnd < 0 || !name.find() || name.start() > headEnd) {
				continue;
			}
			String body = part.substring(headEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			byte[] bytes = body.getBytes(StandardCharsets.ISO_8859_1);
			if (part.substring(0, headEnd).contains("filename=")) {
				request.files.put(name.group(1), bytes);
			} else {
				request.params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	private static void parse(String query, Map<String, String> params) throws IOException {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}
}
