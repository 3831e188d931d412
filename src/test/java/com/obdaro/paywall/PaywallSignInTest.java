/*
 * Runs sign-in for four paywall services against a StubServer, started once for the class, taking
 * each service's config from the server's data. checkSignIn expects a first attempt to be
 * UNAUTHORIZED. After PaywallRoutes.addSubscriber, the same credentials must give AUTHORIZED, the
 * active user's name, and ALLOWED for five articles whatever the meter says. The mpp and iservices
 * tests then check what each service does with time, a restart and logout.
 */
package com.obdaro.paywall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obdaro.stubserver.PaywallRoutes;
import com.obdaro.stubserver.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/** Each service's sign-in against the stand-in server: refused until the test adds the subscriber. */
public class PaywallSignInTest {

	/**
	 * Static and shared by all tests: started before the first and stopped after the last.
	 */
	private static StubServer server;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * A fresh clock per test, each starting at the same instant.
	 */
	private final PaywallServiceTest.TestClock clock = new PaywallServiceTest.TestClock();

	@BeforeClass
	public static void startServer() throws Exception {
		server = StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private String config(String service) throws Exception {
		return new String(server.data("paywall/" + service + ".json"), StandardCharsets.UTF_8);
	}

	private static PaywallAuthorization.Status signIn(Paywall paywall, String username)
			throws Exception {
		// Waits at most 10 seconds for the future; a slower answer fails the test with a timeout.
		return paywall.authorize(username, "secret").get(10, TimeUnit.SECONDS).getStatus();
	}

	/** Refused, then accepted once added; a subscriber passes the meter; logout ends it. */
	private PaywallService checkSignIn(String service, String username, File storage) throws Exception {
		PaywallService paywall = new PaywallService(config(service), storage, clock);
		assertEquals(service, PaywallAuthorization.Status.UNAUTHORIZED, signIn(paywall, username));
		assertFalse(service, paywall.getStatus().isUserAuthorized());

		// Each test signs in a different username on the shared server, so no test's subscriber
		// makes another's first attempt succeed.
		PaywallRoutes.addSubscriber(username, "secret");
		assertEquals(service, PaywallAuthorization.Status.AUTHORIZED, signIn(paywall, username));
		assertTrue(service, paywall.getStatus().isUserAuthorized());
		assertEquals(username, paywall.getActiveUser().get().getName());
		for (int i = 0; i < 5; i++) {
			assertEquals(service, PaywallResponse.Result.ALLOWED,
					paywall.requestItemAccess("article" + i).getRequestResult());
		}
		return paywall;
	}

	@Test
	public void mppSignInAndItsExpiry() throws Exception {
		PaywallService paywall = checkSignIn("mpp", "mpp-reader", folder.getRoot());
		// After 31 days on the clock, the mpp sign-in no longer counts as authorized.
		clock.millis += 31 * PaywallServiceTest.DAY;
		assertFalse(paywall.isActiveUserAuthorized());
	}

	@Test
	public void iServicesSignInKeptOverARestartAndLogout() throws Exception {
		PaywallService paywall = checkSignIn("iservices", "is-reader", folder.getRoot());
		// A new service on the same folder and clock reads the stored sign-in and is authorized
		// without signing in.
		assertTrue(new PaywallService(config("iservices"), folder.getRoot(), clock)
				.isActiveUserAuthorized());
		// Logging out on the first instance ends its authorization.
		paywall.logout();
		assertFalse(paywall.isActiveUserAuthorized());
	}

	@Test
	public void pressPlusSignIn() throws Exception {
		checkSignIn("pressplus", "pp-reader", folder.getRoot());
	}

	@Test
	public void townNewsSignIn() throws Exception {
		checkSignIn("townnews", "tn-reader", folder.getRoot());
	}
}
