/*
 * Stand-in for the gist service's API (part of the stand-in server): a POST to /gists keeps the
 * gist when it names at least one file and answers 201 with its id and an html_url on this
 * server; a GET of that html_url answers the gist as it was posted.
 */
package com.obdaro.stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class GistRoutes {

	static void register(final StubServer server) {
		final List<String> gists = new CopyOnWriteArrayList<String>();
		server.route("/gists", new StubServer.Route() {
			@Override
			public void handle(StubServer.Request request) throws IOException {
				if ("POST".equals(request.exchange.getRequestMethod())) {
					String body = new String(request.body(), StandardCharsets.UTF_8);
					JsonObject gist = JsonParser.parseString(body).getAsJsonObject();
					if (!gist.has("files") || gist.getAsJsonObject("files").size() == 0) {
						request.send(422, "application/json", "{\"message\":\"Validation Failed\"}");
						return;
					}
					gists.add(body);
					// Ids here count up from 1, unlike the gist service's own hex ids.
					int id = gists.size();
					request.send(201, "application/json", "{\"id\":\"" + id + "\",\"html_url\":\""
							+ server.getBaseUrl() + "/gists/" + id + "\"}");
					return;
				}
				String id = request.path().replaceFirst("^/gists/?", "");
				if (id.matches("\\d+") && Integer.parseInt(id) >= 1 && Integer.parseInt(id) <= gists.size()) {
					request.send(200, "application/json", gists.get(Integer.parseInt(id) - 1));
				} else {
					request.send(404, "text/plain", "no gist " + id);
				}
			}
		});
	}
}
