package com.obdaro.paywall.meter;

import com.obdaro.time.Clock;
import com.google.common.collect.Maps;

import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * the core meter class, called to request meter access.
 *
 * <p>important notes: this class depends on {@link MeterPolicy#getMeterPeriodInDays()} and {@link MeterPolicy#getMeterArticleCount()} to define
 * how often and the limit on article views. this class also depends on a clock and stores the period start as epoch (UTC) times
 * which means that the local date can be displayed for local time. see {@link #getLastPeriodStartSeconds()} for the start time and
 * {@link #getStatus()} for the ending time</p>
 */
public class PaywallMeter {

    private Map<String, Long> records = Maps.newHashMap();
    private final long SECONDS_IN_DAY = 24 * 60 * 60;
    /**
     * -1 means no period has started yet, so the first metered request always resets the meter.
     */
    private long lastPeriodStartInSeconds = -1;
    private long createdSeconds = 0;
    private long writeSeconds = 0;
    /**
     * Transient, so after deserialization these are null; attachToClock and setPolicy must run
     * before requestItemAccess or getStatus.
     */
    private transient MeterPolicy policy;
    private transient Clock clock;

    /**
     * Leaves policy and clock unset; only used when the meter is rebuilt from a stored copy.
     */
    private PaywallMeter() {
    }

    public PaywallMeter(MeterPolicy policy, Clock clock) {
        this.policy = checkNotNull(policy);
        this.clock = checkNotNull(clock);
        long now = clock.seconds();
        writeSeconds = now;
        createdSeconds = now;
    }

    /**
     * method called to request meter usage
     */
    public MeterResponse requestItemAccess(String itemKey) {
        checkNotNull(itemKey);
        boolean allow = false;
        boolean decremented = false;
        boolean alreadyRecorded = false;
        final long now = clock.seconds();
        // A period of zero allows every item, but items are still recorded when the article count
        // is positive.
        if (policy.getMeterPeriodInDays() == 0) {
            allow = true; // no limit on meter period free forever
        } else {
            // Negative count allows everything and never records, because decremented needs a
            // count above zero.
            if (policy.getMeterArticleCount() < 0) {    // negative count means no limit
                allow = true;
            } else {
                // check if start of meter period or past last start time plus period
                if (lastPeriodStartInSeconds == -1 || now >= lastPeriodStartInSeconds + policy.getMeterPeriodInDays() * SECONDS_IN_DAY) {
                    resetMeter(now);
                }
                alreadyRecorded = alreadyRecordedItem(itemKey);
                // With a count of zero nothing is ever recorded, so every item is refused for the
                // whole period.
                if (alreadyRecorded || records.size() < policy.getMeterArticleCount()) {
                    // if meter record already exists don't decremented
                    allow = true;
                }
            }
        }
        MeterResponse response;
        if (allow) {
            // Only a new item under a positive limit consumes a slot; repeat views are free.
            decremented = !alreadyRecorded && policy.getMeterArticleCount() > 0 ? true : false;
            if (decremented) {
                records.put(itemKey, now);
                writeSeconds = now;
            }
            response = MeterResponse.newBuilder()
                    .allow(true)
                    .decremented(decremented)
                    .status(getStatus())
                    .build();
        } else {
            response = MeterResponse.newBuilder()
                    .allow(false)
                    .decremented(false)
                    .status(getStatus())
                    .build();
        }
        return response;
    }

    /**
     * is this an existing record in the meter
     */
    public boolean alreadyRecordedItem(String key) {
        return records.containsKey(key);
    }

    private void resetMeter(long now) {
        // Truncates clock.now() to midnight in that DateTime's own zone.
        final DateTime resetTo = clock.now().withMillisOfDay(0);
        lastPeriodStartInSeconds = resetTo.getMillis() / 1000;
        writeSeconds = now;
        records.clear(); //reset records so we only count what has been viewed since this reset
    }

    /**
     * Returns the live map, so changes made by callers change the count.
     */
    public Map<String, Long> getRecords() {
        return records;
    }

    public Long getLastPeriodStartSeconds() {
        return lastPeriodStartInSeconds;
    }

    public MeterPolicy getPolicy() {
        return policy;
    }

    public void setPolicy(MeterPolicy policy) {
        this.policy = checkNotNull(policy);
    }

    public long getCreateTimeSeconds() {
        return createdSeconds;
    }

    public long getLastWriteTimeSeconds() {
        return writeSeconds;
    }

    public MeterStatus getStatus() {
        // Before any reset the start is -1, so the reset is reported as one second before the
        // epoch plus the period.
        DateTime lastReset = new DateTime(lastPeriodStartInSeconds * 1000, DateTimeZone.UTC);
        // A 30 day period started at time zero reports its reset 30 days after the epoch.
        DateTime reset = lastReset.plusDays((int) policy.getMeterPeriodInDays());
        return MeterStatus.newBuilder()
                .limit(policy.getMeterArticleCount())
                .count(records.size())
                .reset(reset)
                .build();
    }

    /**
     * methods only to be called after a deserialize call from local store
     */
    public void attachToClock(Clock clock) {
        this.clock = clock;
    }
}
