/*
 * Stand-in for the Adagogo ad server (part of the stand-in server). /adagogo/ads?type=ID&number=N
 * answers N ads (default 1) of the requested AdagogoAdType id, taken in turn from
 * stubs/data/adagogo/ads.json: text ads for the feed type (2), HTML ads for every other type, each
 * but in the categories (query "cat") its "excludedCategories" name; an unknown type gets no ads.
 * /adagogo/impression and /adagogo/click count the calls per ad (query "ad"), print each and answer
 * the count so far. Other /adagogo/ paths are that folder's pages.
 */
package com.obdaro.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

class AdagogoRoutes {
	private static final String FEED_TYPE = "2";
	private static final String[] TYPES = { "1", "2", "3", "4", "5" };

	static void register(final StubServer server) {
		final Map<String, AtomicInteger> turns = new ConcurrentHashMap<String, AtomicInteger>();
		server.route("/adagogo/ads", new StubServer.Route() {
			@Override
			public void handle(StubServer.Request request) throws IOException {
				String type = request.query.get("type");
				String number = request.query.get("number");
				int wanted = number == null ? 1 : Integer.parseInt(number);
				JsonArray fitting = new JsonArray();
				if (Arrays.asList(TYPES).contains(type)) {
					String data = new String(server.data("adagogo/ads.json"), StandardCharsets.UTF_8);
					JsonPrimitive category = new JsonPrimitive(String.valueOf(request.query.get("cat")));
					for (JsonElement ad : JsonParser.parseString(data).getAsJsonObject().getAsJsonArray("ads")) {
						JsonArray excluded = ad.getAsJsonObject().getAsJsonArray("excludedCategories");
						if (ad.getAsJsonObject().has("text") == FEED_TYPE.equals(type)
								&& (excluded == null || !excluded.contains(category))) {
							fitting.add(ad);
						}
					}
				}
				JsonArray ads = new JsonArray();
				if (fitting.size() > 0) {
					turns.putIfAbsent(type, new AtomicInteger());
					for (int i = 0; i < wanted; i++) {
						JsonObject ad = fitting.get(turns.get(type).getAndIncrement() % fitting.size())
								.getAsJsonObject().deepCopy();
						ad.addProperty("type", type);
						ads.add(ad);
					}
				}
				JsonObject answer = new JsonObject();
				answer.add("ads", ads);
				request.send(200, "application/json", answer.toString());
			}
		});
		for (final String metric : new String[] { "impression", "click" }) {
			final Map<String, AtomicInteger> counts = new ConcurrentHashMap<String, AtomicInteger>();
			server.route("/adagogo/" + metric, new StubServer.Route() {
				@Override
				public void handle(StubServer.Request request) throws IOException {
					String ad = request.query.get("ad");
					if (ad == null) {
						request.send(400, "text/plain", "no ad");
						return;
					}
					counts.putIfAbsent(ad, new AtomicInteger());
					int count = counts.get(ad).incrementAndGet();
					System.out.println("stand-in Adagogo " + metric + ": ad " + ad + " (call " + count + ")");
					request.send(200, "application/json", "{\"ad\":\"" + ad + "\",\"" + metric + "s\":" + count + "}");
				}
			});
		}
		server.route("/adagogo/", new StubServer.Route() {
			@Override
			public void handle(StubServer.Request request) throws IOException {
				request.sendFile(request.path().substring(1), "text/html", false);
			}
		});
	}
}
