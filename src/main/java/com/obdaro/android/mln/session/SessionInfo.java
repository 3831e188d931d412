/*
 * Holds one app session's id, start and end timestamps, closed flag and optional location, and
 * locates the JSON file it is persisted to under the app's files directory. A new session gets a
 * hashed random id, and both of its timestamps come from the supplied Clock. updateEndTime then
 * pushes the end forward, and close marks the session finished. A persisted session is found by
 * picking the newest file in the sessions directory and reading it with Gson. NULL_SESSION is
 * returned when nothing can be read; it reports zero duration, the current time and no location,
 * and it ignores every mutator.
 */
package com.obdaro.android.mln.session;

import android.content.Context;

import com.obdaro.android.common.Log;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.tools.data.StringUtils;
import com.obdaro.time.Clock;
import com.obdaro.time.TimeUtils;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;

import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class SessionInfo implements ReadableSessionInfo {
    private static final String TAG = SessionInfo.class.getSimpleName();
    /**
     * Formats the per-session file name; sessionId "abc" gives "session-info-abc".
     */
    private static final String SESSION_JSON_FILE_NAME_FORMAT = "session-info-%s";
    private static final String SESSION_JSON_DIRECTORY_NAME = ".sessions";

    /**
     * Sentinel for unknown coordinates; -999 lies outside every valid latitude (±90) and longitude
     * (±180), so it cannot be mistaken for a real position.
     */
    public static final long INVALID_LAT_LNG = -999;

    @Expose
    private Integer id;
    @Expose
    private String sessionId;
    @Expose
    private long startTime = 0;
    @Expose
    private long endTime = 0;
    @Expose
    private boolean closed = false;
    @Expose
    private double latitude = INVALID_LAT_LNG;
    @Expose
    private double longitude = INVALID_LAT_LNG;

    private SessionInfo lastSession = null;

    /**
     * Both sessionId and clock are checked non-null before construction; lastSession may be null.
     */
    static SessionInfo create(final String sessionId,
                              final Clock clock,
                              final SessionInfo lastSession) {
        Preconditions.checkNotNull(sessionId);
        Preconditions.checkNotNull(clock);

        return new SessionInfo(sessionId, clock, lastSession);
    }

    /**
     * The id is the StringUtils.md5 of a fresh random UUID string, so each call yields an
     * unrelated id.
     */
    private static String generateRunId(final Context context, final Clock clock) {
        return StringUtils.md5(UUID.randomUUID().toString());
    }

    /**
     * Builds a fresh open session with a newly generated id, linked to lastSession.
     */
    static SessionInfo getNewSessionInfo(final Context context,
                                         final Clock clock,
                                         final SessionInfo lastSession) {

        final String activeRunId = generateRunId(context, clock);

        final SessionInfo currentSession = create(activeRunId,
                clock, lastSession);
        return MoreObjects.firstNonNull(currentSession, InvalidSessionInfo.getInstance());
    }

    /**
     * Returned by getExistingMostRecentSession when no session can be read. Its start and end
     * dates are both the clock's current time at each call. getLastSession returns the object
     * itself, so walking the chain never reaches null. getSessionInfoFile returns null, so callers
     * that persist must check for it.
     */
    private static SessionInfo NULL_SESSION = new SessionInfo() {
        // Read once when the class initializes NULL_SESSION, so MobileLocalNews.getClock() must
        // already be usable at that point.
        private final Clock mClock = MobileLocalNews.getClock();

        @Override
        public Duration getDuration() {
            return Duration.ZERO;
        }

        @Override
        public DateTime getEndDate() {
            return mClock.now();
        }

        @Override
        public SessionInfo getLastSession() {
            return NULL_SESSION;
        }

        @Override
        public double getLatitude() {
            return INVALID_LAT_LNG;
        }

        @Override
        public double getLongitude() {
            return INVALID_LAT_LNG;
        }

        @Override
        public String getSessionId() {
            return "INVALID_SESSION";
        }

        @Override
        public DateTime getStartDate() {
            return mClock.now();
        }

        @Override
        public boolean isClosed() {
            return true;
        }

        @Override
        void setLastSession(final SessionInfo lastSession) { }

        @Override
        void setLatitude(final double latitude) { }

        @Override
        void setLongitude(final double longitude) { }

        @Override
        File getSessionInfoFile(final Context context) {
            return null;
        }

        @Override
        void updateEndTime(final Clock clock) { }
    };

    public SessionInfo() {
        // public constructor for gson, meh.
    }

    SessionInfo(final String sessionId, final Clock clock, final SessionInfo lastSession) {
        this.sessionId = sessionId;
        // Start and end come from two separate timestamp() calls, so a new session's duration
        // starts at zero or a few milliseconds.
        startTime = clock.timestamp();
        endTime = clock.timestamp();
        closed = false;
        this.lastSession = lastSession;
    }

    void close() {
        closed = true;
    }

    @Override
    public Duration getDuration() {
        // Plain millisecond difference: startTime 1000 and endTime 4000 give a 3000 ms duration;
        // until updateEndTime runs it stays near zero.
        return new Duration(endTime - startTime);
    }

    @Override
    public DateTime getEndDate() {
        return TimeUtils.millisToUtcDateTime(endTime);
    }

    @Override
    public SessionInfo getLastSession() {
        return lastSession;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public DateTime getStartDate() {
        return TimeUtils.millisToUtcDateTime(startTime);
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    /**
     * close does not touch endTime, so the stored length only grows through this call.
     */
    void updateEndTime(final Clock clock) {
        endTime = clock.timestamp();
    }

    void setLastSession(final SessionInfo lastSession) {
        this.lastSession = lastSession;
    }

    void setLatitude(final double latitude) {
        this.latitude = latitude;
    }

    void setLongitude(final double longitude) {
        this.longitude = longitude;
    }

    /**
     * sessionId "abc" maps to <filesDir>/.sessions/session-info-abc; the directory itself is not
     * created here.
     */
    File getSessionInfoFile(final Context context) {
        final File sessionDirectory = getSessionDirectory(context);

        return new File(sessionDirectory,
                String.format(SESSION_JSON_FILE_NAME_FORMAT, sessionId));
    }

    private static File getSessionDirectory(final Context context) {
        // Uses the application context, so any Context, such as an Activity, resolves to the same
        // files directory.
        final Context appContext = Preconditions.checkNotNull(context).getApplicationContext();
        final File filesDir = appContext.getFilesDir();
        return new File(filesDir, SESSION_JSON_DIRECTORY_NAME);
    }

    /**
     * Returns NULL_SESSION when no session file exists or reading it throws IOException; otherwise
     * returns whatever Gson decodes from the newest file.
     */
    static SessionInfo getExistingMostRecentSession(final Context context, final Gson gson) {
        SessionInfo result = NULL_SESSION;
        final File file = getMostRecentSessionFile(context);
        if (null != file) {
            // try-with-resources closes the reader on both success and failure.
            try (final FileReader reader = new FileReader(file)) {
                result = gson.fromJson(reader, SessionInfo.class);
            } catch (final IOException e) {
                Log.d(TAG, "Unable to read persisted session: " + file.getAbsolutePath());
            }
        }
        return result;
    }

    static File getMostRecentSessionFile(final Context context) {
        // Starting from Long.MIN_VALUE lets the first file win its comparison.
        long mostRecentModificationTime = Long.MIN_VALUE;
        File mostRecent = null;

        final File directory = getSessionDirectory(context);
        // A missing directory or a failed listing means no session file is returned, so the result
        // stays null.
        if (directory.exists() && directory.listFiles() != null) {
            // Only regular files count; subdirectories are skipped.
            final File[] files = directory.listFiles(new FileFilter() {
                @Override
                public boolean accept(final File file) {
                    return file.isFile();
                }
            });

            for (final File candidate : files) {
                // The strict comparison keeps the earlier-listed file when two share a
                // modification time.
                if (candidate.lastModified() > mostRecentModificationTime) {
                    mostRecent = candidate;
                    mostRecentModificationTime = candidate.lastModified();
                }
            }
        }

        return mostRecent;
    }
}
