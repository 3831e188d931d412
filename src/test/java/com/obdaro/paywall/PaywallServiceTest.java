/*
 * Drives PaywallService with a metered config, a temporary folder for its files and a clock the
 * test moves by hand. New articles count against a limit of two per seven-day period, and an
 * article read again in the same period passes without counting. The meter is kept in
 * mpp-meter.json in the folder, and a second service on that folder picks it up. A null or
 * disabled config gives unlimited access, and an unknown service name is refused at construction.
 */
package com.obdaro.paywall;

import static com.obdaro.paywall.PaywallResponse.Result.ALLOWED;
import static com.obdaro.paywall.PaywallResponse.Result.ALLOWED_BY_METER;
import static com.obdaro.paywall.PaywallResponse.Result.DENIED_BY_METER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obdaro.paywall.meter.MeterPolicy;
import com.obdaro.time.Clock;

import org.apache.commons.io.FileUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;

public class PaywallServiceTest {

	/**
	 * Milliseconds in a day; PaywallSignInTest also uses it to move its clock.
	 */
	static final long DAY = 24 * 60 * 60 * 1000L;
	/** Two new articles each seven days. */
	private static final String METERED = "{\"enabled\": true, \"service\": \"mpp\","
			+ " \"policy\": {\"meterPeriodInDays\": 7, \"meterArticleCount\": 2}, \"data\": {}}";

	/** A clock the test moves; midday UTC, so a period starts at that day's midnight. */
	public static class TestClock implements Clock {
		/**
		 * Public and mutable: tests move time by adding to it.
		 */
		public long millis = new DateTime(2026, 3, 10, 12, 0, DateTimeZone.UTC).getMillis();

		@Override
		public long timestamp() {
			return millis;
		}

		@Override
		public long seconds() {
			// Integer division drops the milliseconds.
			return millis / 1000;
		}

		@Override
		public DateTime now() {
			return new DateTime(millis, DateTimeZone.UTC);
		}
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final TestClock clock = new TestClock();

	private PaywallService service(String config) throws IOException {
		return new PaywallService(config, folder.getRoot(), clock);
	}

	private static PaywallResponse.Result read(Paywall paywall, String article) {
		return paywall.requestItemAccess(article).getRequestResult();
	}

	@Test
	public void meterLetsThroughItsCountOfNewArticlesAndSeenOnesAgain() throws Exception {
		PaywallService paywall = service(METERED);
		assertEquals(ALLOWED_BY_METER, read(paywall, "a"));
		assertEquals(ALLOWED_BY_METER, read(paywall, "b"));
		assertEquals(DENIED_BY_METER, read(paywall, "c"));
		// "a" already counted, so reading it again is ALLOWED rather than ALLOWED_BY_METER, and
		// the count stays at 2.
		assertEquals(ALLOWED, read(paywall, "a"));
		assertEquals(2, paywall.getStatus().getMeterStatus().getCount());
		assertEquals(2, paywall.getStatus().getMeterStatus().getLimit());
	}

	@Test
	public void meterStartsOverWhenThePeriodEnds() throws Exception {
		PaywallService paywall = service(METERED);
		read(paywall, "a");
		read(paywall, "b");
		// The period began at midnight and the reads were at midday, so midday six days later is
		// still inside it. One more day puts the clock seven and a half days after the start,
		// which is a new period.
		clock.millis += 6 * DAY;
		assertEquals(DENIED_BY_METER, read(paywall, "c"));
		clock.millis += DAY;
		assertEquals(ALLOWED_BY_METER, read(paywall, "c"));
		// In the new period "a" counts as new again; with "c" the count is 2, so "d" is denied.
		assertEquals(ALLOWED_BY_METER, read(paywall, "a"));
		assertEquals(DENIED_BY_METER, read(paywall, "d"));
	}

	@Test
	public void meterIsRestoredFromItsFile() throws Exception {
		PaywallService first = service(METERED);
		read(first, "a");
		read(first, "b");
		File file = new File(folder.getRoot(), "mpp-meter.json");
		// Polls up to 100 times, 100 ms apart, until the file names "b" and ends with a closing
		// brace, so the second service reads a complete record. Past that limit the test goes on
		// regardless.
		for (int i = 0; i < 100; i++) {
			String json = FileUtils.readFileToString(file, "UTF-8");
			if (json.contains("\"b\"") && json.endsWith("}")) {
				break;
			}
			Thread.sleep(100);
		}
		PaywallService second = service(METERED);
		// The restored meter already holds "a" and "b", so "c" is over the limit and "a" passes as
		// already seen.
		assertEquals(DENIED_BY_METER, read(second, "c"));
		assertEquals(ALLOWED, read(second, "a"));
	}

	@Test
	public void noConfigOrDisabledAllowsEverythingWithoutLimit() throws Exception {
		// Covers both a missing config and one with enabled false.
		for (String config : new String[] {null, "{\"enabled\": false, \"service\": \"mpp\"}"}) {
			PaywallService paywall = service(config);
			assertFalse(paywall.getStatus().isPaywallEnabled());
			assertTrue(paywall.isActiveUserAuthorized());
			// assertSame: it must be the shared UNLIMITED_POLICY instance itself, not an equal
			// one.
			assertSame(MeterPolicy.UNLIMITED_POLICY, paywall.getMeterPolicy().get());
			for (int i = 0; i < 5; i++) {
				assertEquals(ALLOWED, read(paywall, "article" + i));
			}
		}
	}

	@Test(expected = IllegalArgumentException.class)
	public void unknownServiceIsRejected() throws Exception {
		// The config with its service name changed to "acme"; the constructor must throw.
		service(METERED.replace("mpp", "acme"));
	}
}
