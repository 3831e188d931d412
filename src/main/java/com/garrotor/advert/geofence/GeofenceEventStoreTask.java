/*
 * Persists geofence events in a SQLite table and hands them back as JSON for upload. A task
 * instance writes its list on a background thread and then broadcasts, while the static readEvents
 * and deleteEvents serve the dispatch path. All three database entry points are synchronized on
 * the class, so no two of them touch the database at once. Each call opens its own helper and
 * closes the database when done.
 */
package com.garrotor.advert.geofence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import com.garrotor.advert.internal.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stores geofence events in the SDK's database, off the calling thread, and then issues the
 * diagnostic "database updated" broadcast. The dispatch task reads them back with readEvents and
 * deletes them once the ad server has them.
 */
class GeofenceEventStoreTask extends AsyncTask<Void, Void, Void> {

    private static final String table = "events";
    /**
     * Copied by name into each JSON event; latitude and longitude are handled apart because they
     * are REAL columns.
     */
    private static final String[] textColumns = { "type", "time", "monitoredType", "monitoredId", "source", "name" };

    private final Context context;
    private final List<GeofenceEvent> events;

    GeofenceEventStoreTask(Context context, List<GeofenceEvent> events) {
        this.context = context;
        // The list is kept as given and read later on the background thread.
        this.events = events;
    }

    @Override
    protected Void doInBackground(Void... params) {
        store(context, events);
        DebugLog.debug("GeofenceEventStoreTask - stored " + events.size() + " event(s)");
        // Sent only after the rows are inserted, so a listener that reads the database sees them.
        GeofenceUtils.sendDiagnosticBroadcast(context, GeofenceUtils.geofenceDbUpdatedAction);
        return null;
    }

    private static synchronized void store(Context context, List<GeofenceEvent> events) {
        SQLiteDatabase db = new Database(context).getWritableDatabase();
        // ISO-8601 in UTC with milliseconds; SimpleDateFormat is not thread-safe, and this one is
        // local to the call.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (GeofenceEvent event : events) {
            ContentValues values = new ContentValues();
            values.put("type", event.eventType.name());
            values.put("time", format.format(event.date));
            // Location events carry no monitored type and region events no coordinates; those
            // nulls become SQL NULLs.
            values.put("monitoredType", event.monitoredType == null ? null : event.monitoredType.name());
            values.put("monitoredId", event.monitoredId);
            values.put("source", event.source);
            values.put("name", event.name);
            values.put("latitude", event.latitude);
            values.put("longitude", event.longitude);
            // insert returns -1 for a failed row instead of throwing, and the loop goes on.
            db.insert(table, null, values);
        }
        db.close();
    }

    /**
     * @return the stored events, oldest first, as the ad server takes them: each holds its row "id"
     *         and the columns that have a value
     */
    static synchronized JSONArray readEvents(Context context) throws JSONException {
        SQLiteDatabase db = new Database(context).getReadableDatabase();
        // Ordered by id, which AUTOINCREMENT keeps rising, so the oldest event comes first and the
        // last has the highest id.
        Cursor cursor = db.query(table, null, null, null, null, null, "id");
        try {
            CursorValues values = new CursorValues(cursor);
            JSONArray events = new JSONArray();
            while (cursor.moveToNext()) {
                JSONObject event = new JSONObject();
                event.put("id", values.getIntegerOrDefault("id", null));
                for (String column : textColumns) {
                    // org.json drops a key put with null, so empty columns are missing from the
                    // object.
                    event.put(column, values.getStringOrDefault(column, null));
                }
                // The string read tests for NULL; both coordinates are written together because
                // the constructors set them as a pair.
                if (values.getStringOrDefault("latitude", null) != null) {
                    event.put("latitude", values.getDoubleOrDefault("latitude", 0));
                    event.put("longitude", values.getDoubleOrDefault("longitude", 0));
                }
                events.put(event);
            }
            return events;
        } finally {
            // The finally block closes cursor and database even when building the JSON throws.
            cursor.close();
            db.close();
        }
    }

    /**
     * Deletes the stored events up to the given row id.
     */
    static synchronized void deleteEvents(Context context, int lastId) {
        SQLiteDatabase db = new Database(context).getWritableDatabase();
        // Deletes lastId and every lower id: with rows 3 to 12 stored and 10 sent last, rows 3 to
        // 10 go and 11 and 12 remain.
        db.delete(table, "id <= ?", new String[] { String.valueOf(lastId) });
        db.close();
    }

    private static final class Database extends SQLiteOpenHelper {

        Database(Context context) {
            // Every helper opens the same file, so each call sees the same table.
            super(context, "verveapi_geofence.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // AUTOINCREMENT keeps ids from being reused after deletes, which the id bound in
            // deleteEvents depends on.
            db.execSQL("CREATE TABLE " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT NOT NULL, time TEXT NOT NULL,"
                    + " monitoredType TEXT, monitoredId TEXT, source TEXT, name TEXT, latitude REAL, longitude REAL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
