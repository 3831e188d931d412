/*
 * Stand-in for the vendor's servers (settings, content, images, weather, ads and metrics,
 * sign-in, push registration, gist posts): one small HTTP server on 127.0.0.1 at a free port.
 * It answers from stubs/data and computes what depends on the request; text files have every
 * "{{BASE}}" replaced by the server's own address. Each part of the app adds its routes in a
 * class of its own, registered in start().
 */
package com.obdaro.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public class StubServer {

	/** The folder the answers come from. */
	public static final File DATA = new File(System.getProperty("stubs.data", "stubs/data"));

	private final HttpServer mServer;
	private final List<String> mRequests = Collections.synchronizedList(new ArrayList<String>());

	private StubServer() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
	}

	/** Starts a server on a free port of 127.0.0.1 with every route registered. */
	public static StubServer start() throws IOException {
		StubServer server = new StubServer();
		GistRoutes.register(server);
		PaywallRoutes.register(server);
		ContentRoutes.register(server);
		AdagogoRoutes.register(server);
		GeofenceRoutes.register(server);
		PushRoutes.register(server);
		AdMetricRoutes.register(server);
		InMobiRoutes.register(server);
		server.mServer.start();
		return server;
	}

	public void stop() {
		mServer.stop(0);
	}

	/** host:port of the server, as a settings host. */
	public String getHost() {
		return "127.0.0.1:" + mServer.getAddress().getPort();
	}

	/** http://host:port, without a trailing slash. */
	public String getBaseUrl() {
		return "http://" + getHost();
	}

	/** Every request so far, as "METHOD /path?query", oldest first. */
	public List<String> getRequests() {
		synchronized (mRequests) {
			return new ArrayList<String>(mRequests);
		}
	}

	/** How many requests so far had a path that starts with the prefix. */
	public int count(String pathPrefix) {
		int n = 0;
		for (String request : getRequests()) {
			if (request.substring(request.indexOf(' ') + 1).startsWith(pathPrefix)) {
				n++;
			}
		}
		return n;
	}

	/** Answers requests whose path starts with the prefix; the longest prefix wins. */
	public void route(String pathPrefix, final Route route) {
		mServer.createContext(pathPrefix, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Request request = new Request(exchange);
				mRequests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
				try {
					route.handle(request);
				} catch (RuntimeException e) {
					request.send(500, "text/plain", e.toString());
				} finally {
					exchange.close();
				}
			}
		});
	}

	/** One route's answer to a request. */
	public interface Route {
		void handle(Request request) throws IOException;
	}

	/** A request and the ways to answer it. */
	public class Request {
		public final HttpExchange exchange;
		public final Map<String, String> query;
		private byte[] mBody;

		Request(HttpExchange exchange) {
			this.exchange = exchange;
			this.query = parseQuery(exchange.getRequestURI().getRawQuery());
		}

		public String path() {
			return exchange.getRequestURI().getPath();
		}

		public String header(String name) {
			return exchange.getRequestHeaders().getFirst(name);
		}

		public byte[] body() throws IOException {
			if (mBody == null) {
				try (InputStream in = exchange.getRequestBody()) {
					mBody = in.readAllBytes();
				}
			}
			return mBody;
		}

		/** The form fields of a url-encoded POST body, or the query of a GET. */
		public Map<String, String> form() throws IOException {
			Map<String, String> fields = new LinkedHashMap<String, String>(query);
			fields.putAll(parseQuery(new String(body(), StandardCharsets.UTF_8)));
			return fields;
		}

		public void send(int code, String contentType, byte[] body, boolean gzip) throws IOException {
			if (gzip) {
				ByteArrayOutputStream zipped = new ByteArrayOutputStream();
				try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
					out.write(body);
				}
				body = zipped.toByteArray();
			}
			if (contentType != null) {
				exchange.getResponseHeaders().set("Content-Type", contentType);
			}
			exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}

		public void send(int code, String contentType, String body) throws IOException {
			send(code, contentType, body.getBytes(StandardCharsets.UTF_8), false);
		}

		/** A file of stubs/data with the server's address put in, or 404 when it is missing. */
		public void sendFile(String dataPath, String contentType, boolean gzip) throws IOException {
			File file = new File(DATA, dataPath);
			if (!file.isFile()) {
				send(404, "text/plain", "no " + dataPath);
				return;
			}
			send(200, contentType, data(dataPath), gzip);
		}
	}

	/** The bytes of a data file; a text file gets the server's address for "{{BASE}}". */
	public byte[] data(String dataPath) throws IOException {
		byte[] bytes = Files.readAllBytes(new File(DATA, dataPath).toPath());
		if (dataPath.matches(".*\\.(json|xml|html|txt|csv)$")) {
			bytes = new String(bytes, StandardCharsets.UTF_8).replace("{{BASE}}", getBaseUrl())
					.getBytes(StandardCharsets.UTF_8);
		}
		return bytes;
	}

	static Map<String, String> parseQuery(String raw) {
		Map<String, String> result = new LinkedHashMap<String, String>();
		if (raw == null || raw.isEmpty()) {
			return result;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq >= 0 ? pair.substring(0, eq) : pair;
			String value = eq >= 0 ? pair.substring(eq + 1) : "";
			result.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return result;
	}
}
