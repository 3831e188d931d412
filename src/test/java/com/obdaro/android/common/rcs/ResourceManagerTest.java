/*
 * Tests ResourceManager against the app context Robolectric provides. The first test covers files
 * saved under a name and checksum: their stored names, lookup by checksum, which file is newest
 * and removal by name. The second test covers HTTP fetching from a local HttpServer and the
 * ETag-based reuse of a cached body. setUp builds a fresh manager for each test, and tearDown
 * stops any server a test started.
 */
package com.obdaro.android.common.rcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.common.util.concurrent.MoreExecutors;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ResourceManagerTest {

	private ResourceManager manager;
	private HttpServer server;

	@Before
	public void setUp() {
		// The direct executor runs each submitted task on the calling thread, so the future from
		// requestResource is already complete when get() is called.
		manager = new ResourceManager(RuntimeEnvironment.getApplication(), MoreExecutors.newDirectExecutorService());
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop(0);
		}
	}

	/**
	 * Builds a response whose stream yields the body as UTF-8 bytes and whose checksum may be
	 * null.
	 */
	private static ResourceResponse response(String body, String checksum) {
		ResourceResponse response = new ResourceResponse("http://example/" + body);
		response.setInputStream(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
		response.setChecksum(checksum);
		return response;
	}

	@Test
	public void savedFilesAreFoundByNameAndChecksumAndRemoved() throws Exception {
		// The stored name has the hyphen turned into an underscore and the checksum appended after
		// a hyphen: "settings-file.gz" with "abc" becomes "settings_file.gz-abc".
		File first = manager.save(response("one", "abc"), "settings-file.gz");
		assertEquals("settings_file.gz-abc", first.getName());
		// Distinct modification times decide which save is the newest, and getFileFromSave is
		// expected to return the newest one, here the second.
		assertTrue(first.setLastModified(1000000L));
		// A null checksum is stored as "NONE", which checkFor then matches like any other
		// checksum.
		File second = manager.save(response("two", null), "settings-file.gz");
		assertEquals("settings_file.gz-NONE", second.getName());
		assertTrue(second.setLastModified(2000000L));
		// A newer resource whose name begins with the same name is another resource.
		File other = manager.save(response("three", "xyz"), "settings-file.gz.bak");
		assertTrue(other.setLastModified(3000000L));

		assertTrue(manager.checkFor("settings-file.gz", "abc"));
		assertTrue(manager.checkFor("settings-file.gz", "NONE"));
		assertFalse(manager.checkFor("settings-file.gz", "def"));
		assertEquals(second, manager.getFileFromSave("settings-file.gz"));
		assertEquals("two", FileUtils.readFileToString(manager.getFileFromSave("settings-file.gz"), StandardCharsets.UTF_8));
		assertNull(manager.getFileFromSave("other"));

		// removeAll deletes only the saves of this exact name; the ".bak" save survives.
		manager.removeAll("settings-file.gz");
		assertFalse(manager.checkFor("settings-file.gz", "abc"));
		assertNull(manager.getFileFromSave("settings-file.gz"));
		assertEquals(other, manager.getFileFromSave("settings-file.gz.bak"));
	}

	@Test
	public void secondRequestWithSameEtagComesFromCache() throws Exception {
		final AtomicInteger fullAnswers = new AtomicInteger();
		// Port 0 lets the system pick a free port, which is read back from getAddress().
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/res", exchange -> {
			// The server answers 304 with no body only when the request carries the ETag it sent
			// before; any other request gets the full 200 answer and is counted.
			if ("\"v1\"".equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
				exchange.sendResponseHeaders(304, -1);
			} else {
				fullAnswers.incrementAndGet();
				byte[] body = "payload".getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("ETag", "\"v1\"");
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			exchange.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/res";

		ResourceResponse first = manager.requestResource(url).get();
		assertTrue(first.isUpdated());
		assertFalse(first.isError());
		// The checksum is the ETag value without its surrounding quotes.
		assertEquals("v1", first.getChecksum());
		assertEquals("payload", IOUtils.toString(first.getInputStream(), StandardCharsets.UTF_8));

		ResourceResponse second = manager.requestResource(url).get();
		assertFalse(second.isUpdated());
		assertFalse(second.isError());
		assertEquals("v1", second.getChecksum());
		assertEquals("payload", IOUtils.toString(second.getInputStream(), StandardCharsets.UTF_8));
		// One full answer proves that the second request sent If-None-Match and that its body came
		// from the cache.
		assertEquals(1, fullAnswers.get());
	}
}
