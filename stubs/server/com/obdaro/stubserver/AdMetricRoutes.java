/*
 * Stand-in for the vendor's ad metric service (the MLN ad metric of setting 100066), part of the
 * stand-in server: /admetrics counts the calls per ad network id (query "network"), prints each
 * with its status and answers the count so far.
 */
package com.obdaro.stubserver;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

class AdMetricRoutes {

	static void register(StubServer server) {
		final Map<String, AtomicInteger> counts = new ConcurrentHashMap<String, AtomicInteger>();
		server.route("/admetrics", new StubServer.Route() {
			@Override
			public void handle(StubServer.Request request) throws IOException {
				String network = request.query.get("network");
				if (network == null) {
					request.send(400, "text/plain", "no network");
					return;
				}
				counts.putIfAbsent(network, new AtomicInteger());
				int count = counts.get(network).incrementAndGet();
				System.out.println("stand-in ad metric: network " + network + ", type " + request.query.get("type")
						+ ", category " + request.query.get("cat") + "/" + request.query.get("sub") + ", " + request.query.get("status") + " (call " + count + ")");
				request.send(200, "application/json", "{\"network\":\"" + network + "\",\"calls\":" + count + "}");
			}
		});
	}
}
