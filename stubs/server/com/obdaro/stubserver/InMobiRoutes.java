/*
 * Stand-in for the landing pages of InMobi's ads (part of the stand-in server): /inmobi/ paths are
 * the files of stubs/data/inmobi, a web page and a video; each request is printed.
 */
package com.obdaro.stubserver;

import java.io.IOException;

class InMobiRoutes {

	static void register(StubServer server) {
		server.route("/inmobi/", new StubServer.Route() {
			@Override
			public void handle(StubServer.Request request) throws IOException {
				String path = request.path().substring(1);
				System.out.println("stand-in InMobi landing: " + path);
				request.sendFile(path, path.endsWith(".mp4") ? "video/mp4" : "text/html", false);
			}
		});
	}
}
