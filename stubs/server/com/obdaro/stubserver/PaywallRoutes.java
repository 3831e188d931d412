/*
 * Stand-in for the paywall's sign-in services (MPP, iServices, Press+, TownNews), answering the
 * requests of com.obdaro.paywall.support.*. The paywall is a purchase check: this stand-in knows
 * no subscriber and refuses every sign-in, except for subscribers a test adds itself with
 * addSubscriber. The sites' shared secrets come from the paywall settings in stubs/data/paywall.
 */
package com.obdaro.stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PaywallRoutes {

	private static final Map<String, String> SUBSCRIBERS = new ConcurrentHashMap<String, String>();

	/** For tests only: from now on the stand-in accepts this subscriber's sign-in. */
	public static void addSubscriber(String username, String password) {
		SUBSCRIBERS.put(username, password);
	}

	static void register(final StubServer server) {
		server.route("/paywall/mpp/", request -> mpp(server, request));
		server.route("/paywall/iservices/", request -> iServices(server, request));
		server.route("/paywall/pressplus/", request -> formLogin(request, "pressplus", "email"));
		server.route("/paywall/townnews/", request -> formLogin(request, "townnews", "username"));
	}

	/** The subscriber's password, or null for a user the stand-in doesn't know. */
	private static String password(String username) {
		return username == null ? null : SUBSCRIBERS.get(username);
	}

	private static String setting(StubServer server, String service, String name) throws IOException {
		String json = new String(server.data("paywall/" + service + ".json"), StandardCharsets.UTF_8);
		return JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("data").get(name).getAsString();
	}

	private static String hex(String algorithm, String text) throws IOException {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance(algorithm)
					.digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	private static String userJson(String service, String username) {
		JsonObject user = new JsonObject();
		user.addProperty("id", service + "-" + username);
		user.addProperty("name", username);
		user.addProperty("token", UUID.randomUUID().toString());
		user.addProperty("authorized", true);
		return user.toString();
	}

	/** token = hex(username XOR key) + md5(username + password + key). */
	private static void mpp(StubServer server, StubServer.Request request) throws IOException {
		String token = request.query.get("token");
		if (token == null || token.length() <= 32 || token.length() % 2 != 0) {
			request.send(400, "text/plain", "bad token");
			return;
		}
		String key = setting(server, "mpp", "key");
		byte[] name = HexFormat.of().parseHex(token.substring(0, token.length() - 32));
		byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < name.length; i++) {
			name[i] ^= keyBytes[i % keyBytes.length];
		}
		String username = new String(name, StandardCharsets.UTF_8);
		String password = password(username);
		boolean valid = password != null
				&& hex("MD5", username + password + key).equals(token.substring(token.length() - 32));
		request.send(200, "application/json", valid ? userJson("mpp", username) : "{\"authorized\": false}");
	}

	/** Sign-in (xmlauthlogin.xml) with the password as the Encoding names it; re-check (authtrack.xml). */
	private static void iServices(StubServer server, StubServer.Request request) throws IOException {
		String username;
		String error = null;
		if (request.path().endsWith("/authtrack.xml")) {
			String occupant = request.query.get("OccupantID");
			username = occupant != null && occupant.startsWith("occ-") ? occupant.substring(4) : null;
			if (password(username) == null) {
				username = null;
				error = "Unknown occupant";
			}
		} else if (request.path().endsWith("/xmlauthlogin.xml")) {
			username = request.query.get("Email");
			String expected = password(username);
			String encoding = request.query.get("Encoding");
			if (expected != null && encoding != null) {
				String algorithm = encoding.replace("-CR", "");
				expected = hex(algorithm, expected);
				if (encoding.endsWith("-CR")) {
					expected = hex(algorithm, expected + request.query.get("Seed")
							+ setting(server, "iservices", "privateKey"));
				}
			}
			if (expected == null || !expected.equals(request.query.get("Password"))) {
				username = null;
				error = "Invalid email or password";
			}
		} else {
			request.send(404, "text/plain", "no " + request.path());
			return;
		}
		String body = username != null
				? "<AuthResponse><Authorized>true</Authorized><OccupantID>occ-" + username
						+ "</OccupantID><Name>" + username + "</Name></AuthResponse>"
				: "<AuthResponse><Authorized>false</Authorized>"
						+ ("true".equals(request.query.get("ErrorInfo")) ? "<ErrorMessage>" + error + "</ErrorMessage>" : "")
						+ "</AuthResponse>";
		request.send(200, "application/xml", body);
	}

	/** Press+ and TownNews: a form post of the user name (under nameField) and password. */
	private static void formLogin(StubServer.Request request, String service, String nameField) throws IOException {
		Map<String, String> form = request.form();
		String username = form.get(nameField);
		String password = password(username);
		if (!"POST".equals(request.exchange.getRequestMethod()) || password == null
				|| !password.equals(form.get("password"))) {
			request.send(401, "application/json", "{\"authorized\": false}");
			return;
		}
		request.send(200, "application/json", userJson(service, username));
	}
}
