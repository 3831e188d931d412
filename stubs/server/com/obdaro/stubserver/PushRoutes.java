/*
 * Stand-in for the vendor's push registration service (part of the stand-in server): a POST to
 * /push/register with a device's token, app id and platform prints the registration and answers
 * 200; any other request answers 400.
 */
package com.obdaro.stubserver;

import java.io.IOException;
import java.util.Map;

class PushRoutes {

	static void register(StubServer server) {
		server.route("/push/register", new StubServer.Route() {
			@Override
			public void handle(StubServer.Request request) throws IOException {
				Map<String, String> fields = request.form();
				String token = fields.get("token");
				if (!"POST".equals(request.exchange.getRequestMethod()) || token == null || token.isEmpty()) {
					request.send(400, "text/plain", "a POST with a token is needed");
					return;
				}
				System.out.println("push registration: " + fields);
				request.send(200, "application/json", "{\"registered\":true}");
			}
		});
	}
}
