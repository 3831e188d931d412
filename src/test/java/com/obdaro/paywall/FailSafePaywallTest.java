/*
 * Wraps a Paywall that throws on every call in FailSafePaywall, and checks that each call answers
 * as a closed paywall. It is enabled, the user is not authorized, access is DENIED_BY_METER and
 * sign-in gives ERROR. There is no active user and no meter policy, and logout returns without
 * throwing.
 */
package com.obdaro.paywall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.lang.reflect.Proxy;

public class FailSafePaywallTest {

	@Test
	public void aFailingPaywallAnswersClosedAndThrowsNothing() throws Exception {
		// A dynamic proxy implements every Paywall method by throwing an exception that names the
		// method.
		Paywall broken = (Paywall) Proxy.newProxyInstance(Paywall.class.getClassLoader(),
				new Class<?>[] {Paywall.class}, (proxy, method, args) -> {
					throw new IllegalStateException("broken " + method.getName());
				});
		Paywall paywall = new FailSafePaywall(broken);

		PaywallStatus status = paywall.getStatus();
		assertTrue(status.isPaywallEnabled());
		assertFalse(status.isUserAuthorized());
		assertEquals(PaywallResponse.Result.DENIED_BY_METER,
				paywall.requestItemAccess("a").getRequestResult());
		assertEquals(PaywallAuthorization.Status.ERROR,
				paywall.authorize("ann", "secret").get().getStatus());
		assertFalse(paywall.isActiveUserAuthorized());
		assertFalse(paywall.getActiveUser().isPresent());
		assertFalse(paywall.getMeterPolicy().isPresent());
		paywall.logout();
	}
}
