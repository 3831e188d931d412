/*
 * Stand-in for the vendor's settings, content and weather servers: settings.gz for any app id,
 * the content structure (gzipped), subcategory feeds, images, the article template and pages,
 * from stubs/data/content; an ETag made from each file with the server's address put in (before
 * the dates below) answers If-None-Match with 304. Feeds date their articles relative to the
 * request: "{{MINUTES_AGO:n}}" becomes the epoch milliseconds and "{{DATE_MINUTES_AGO:n}}" the
 * date of n minutes ago. The weather is that of the place in weather.json nearest to the
 * requested lat/lon, or of the requested zip code.
 */
package com.obdaro.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentRoutes {

	private static final Pattern AGO = Pattern.compile("\\{\\{(DATE_)?MINUTES_AGO:(\\d+)\\}\\}");

	static void register(final StubServer server) {
		server.route("/", new StubServer.Route() {
			@Override
			public void handle(StubServer.Request request) throws IOException {
				if (request.path().matches("/[^/]+/4000/android/settings\\.gz")) {
					sendTagged(server, request, "content/settings.json", "application/gzip", true);
				} else {
					request.send(404, "text/plain", "no " + request.path());
				}
			}
		});
		server.route("/content/", new StubServer.Route() {
			@Override
			public void handle(StubServer.Request request) throws IOException {
				String path = request.path().substring(1);
				if (path.equals("content/structure.gz")) {
					sendTagged(server, request, "content/structure.json", "application/gzip", true);
				} else if (path.endsWith(".png")) {
					sendTagged(server, request, path, "image/png", false);
				} else {
					sendTagged(server, request, path, path.endsWith(".html") ? "text/html" : "application/json", false);
				}
			}
		});
		server.route("/weather", new StubServer.Route() {
			@Override
			public void handle(StubServer.Request request) throws IOException {
				request.send(200, "application/json", weather(server, request).toString());
			}
		});
	}

	private static void sendTagged(StubServer server, StubServer.Request request, String dataPath,
			String contentType, boolean gzip) throws IOException {
		File file = new File(StubServer.DATA, dataPath);
		if (!file.isFile()) {
			request.send(404, "text/plain", "no " + dataPath);
			return;
		}
		byte[] body = server.data(dataPath);
		String etag = "\"" + md5(body) + "\"";
		request.exchange.getResponseHeaders().set("ETag", etag);
		if (etag.equals(request.header("If-None-Match"))) {
			request.send(304, null, new byte[0], false);
			return;
		}
		if (dataPath.endsWith(".json")) {
			body = datesFromNow(new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
		}
		// A start with -Dads=N plays an app whose settings give the ad fill option N.
		if (dataPath.equals("content/settings.json") && System.getProperty("ads") != null) {
			body = new String(body, StandardCharsets.UTF_8).replaceFirst("\"ad_option_id\": \"\\d\"",
					"\"ad_option_id\": \"" + System.getProperty("ads") + "\"").getBytes(StandardCharsets.UTF_8);
		}
		request.send(200, contentType, body, gzip);
	}

	private static String datesFromNow(String text) {
		Matcher matcher = AGO.matcher(text);
		StringBuffer result = new StringBuffer();
		while (matcher.find()) {
			long time = System.currentTimeMillis() - Long.parseLong(matcher.group(2)) * 60000L;
			String value = matcher.group(1) == null ? String.valueOf(time)
					: new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
			matcher.appendReplacement(result, value);
		}
		matcher.appendTail(result);
		return result.toString();
	}

	private static JsonObject weather(StubServer server, StubServer.Request request) throws IOException {
		JsonArray places = JsonParser.parseString(new String(server.data("content/weather.json"),
				StandardCharsets.UTF_8)).getAsJsonArray();
		JsonObject best = null;
		double bestDistance = Double.MAX_VALUE;
		for (JsonElement element : places) {
			JsonObject place = element.getAsJsonObject();
			double distance;
			if (request.query.containsKey("lat") && request.query.containsKey("lon")) {
				double dLat = place.get("lat").getAsDouble() - Double.parseDouble(request.query.get("lat"));
				double dLon = place.get("lon").getAsDouble() - Double.parseDouble(request.query.get("lon"));
				distance = dLat * dLat + dLon * dLon;
			} else {
				distance = place.get("zip").getAsString().equals(request.query.get("zip")) ? 0 : 1;
			}
			if (distance < bestDistance) {
				best = place;
				bestDistance = distance;
			}
		}
		JsonObject answer = best.deepCopy();
		answer.addProperty("format", "F");
		answer.addProperty("image_url", server.getBaseUrl() + "/content/images/" + best.get("icon").getAsString() + ".png");
		return answer;
	}

	private static String md5(byte[] bytes) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new AssertionError(e);
		}
	}
}
