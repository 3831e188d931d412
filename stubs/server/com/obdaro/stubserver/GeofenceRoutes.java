/*
 * Stand-in for the ad network's geofence service (part of the stand-in server), an ad service that
 * is not rebuilt here. GET /geofence/regions?lat=..&lon=.. answers the regions of
 * stubs/data/geofence/regions.json that lie within 50 km of that point; POST /geofence/events takes
 * the events that the geofence library sends, prints them, and answers how many it received.
 */
package com.obdaro.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

class GeofenceRoutes {

	private static final double NEAR_METERS = 50000;

	static void register(final StubServer server) {
		server.route("/geofence/regions", request -> {
			double lat = Double.parseDouble(request.query.get("lat"));
			double lon = Double.parseDouble(request.query.get("lon"));
			JsonArray near = new JsonArray();
			String json = new String(server.data("geofence/regions.json"), StandardCharsets.UTF_8);
			for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
				JsonObject region = element.getAsJsonObject();
				if (meters(lat, lon, region.get("lat").getAsDouble(), region.get("lon").getAsDouble()) <= NEAR_METERS) {
					near.add(region);
				}
			}
			request.send(200, "application/json", near.toString());
		});
		server.route("/geofence/events", request -> {
			JsonObject body = JsonParser.parseString(new String(request.body(), StandardCharsets.UTF_8)).getAsJsonObject();
			JsonArray events = body.getAsJsonArray("events");
			for (JsonElement event : events) {
				System.out.println("ad server received geofence event " + event);
			}
			request.send(200, "application/json", "{\"received\":" + events.size() + "}");
		});
	}

	/** Great-circle distance in meters. */
	private static double meters(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371000 * 2 * Math.asin(Math.sqrt(a));
	}
}
