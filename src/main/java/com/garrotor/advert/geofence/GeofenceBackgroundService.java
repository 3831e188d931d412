/*
 * Keeps one background thread that polls the ad server for nearby regions, keeps the closest of
 * them registered with Location Services, and uploads stored events. The three periodic tasks and
 * the stop cleanup all run on that single handler thread, so the region list and the map of
 * registered geofences are read and replaced there without locking. The query task fills the
 * region list that the sort task later ranks by the location GeofenceLocationHandler reports;
 * until a query succeeds, sort has nothing to register. Start and stop come through
 * onStartCommand, and the static running flag lets other threads ask whether the tasks are live.
 */
package com.garrotor.advert.geofence;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.garrotor.advert.internal.AdvertisingIdProvider;
import com.garrotor.advert.internal.DebugLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs while active geofencing is enabled (GeofenceUtils starts it with the "start" action and stops
 * it with "stop"). On its own thread it runs three tasks, at once and then at the periods that
 * GeofenceSettings keeps: the query task asks the ad server for the regions near the device, the
 * sort task registers the nearest of them as geofences, and the dispatch task sends the stored
 * events to the ad server. Stopping unregisters the geofences.
 */
public class GeofenceBackgroundService extends Service {

    /** Location Services monitors at most 100 geofences of an app. */
    private static final int maxGeofences = 100;

    /** The ad server's geofence address; the setting of that name in the geofence preferences replaces it. */
    private static final String serverUrlKey = "geofenceServerUrl";
    private static final String defaultServerUrl = "https://ads.garrotor.com/geofence";

    /**
     * Volatile because it is written where onStartCommand and onDestroy run and read by isRunning
     * from any thread.
     */
    private static volatile boolean running;

    /**
     * Bound to the looper of the thread below; every task and the stop cleanup is posted here,
     * which serialises all access to regions and registered.
     */
    Handler handler;
    private HandlerThread thread;
    private GeofenceLocationHandler locationHandler;
    /**
     * Replaced whole by each successful query and read by sort, both on the handler thread.
     */
    private List<GeofenceRegion> regions = new ArrayList<GeofenceRegion>();
    /**
     * Request id to region for the geofences currently registered, in distance order from the last
     * sort.
     */
    private Map<String, GeofenceRegion> registered = new LinkedHashMap<String, GeofenceRegion>();

    /**
     * Failed add or remove requests are only logged; registered is not rolled back, so a failed
     * add stays counted as registered until a later sort drops it.
     */
    private final GeofenceRequestCallback callback = new GeofenceRequestCallback() {
        @Override
        public void onRequestError(GeofenceRequester.RequestType requestType, Exception exception) {
            DebugLog.error("GeofenceBackgroundService - " + requestType + " failed", exception);
        }
    };

    public static boolean isRunning() {
        return running;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, not bound; returning null refuses binding.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted service gets a null intent and goes on running.
        if (intent != null && "stop".equals(intent.getAction())) {
            stopTasks();
            stopSelf();
        } else if (thread == null) {
            startTasks();
        }
        // START_STICKY asks the system to recreate the service after it is killed, delivering the
        // null intent handled above.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Covers destruction without a stop action; stopTasks returns early when the stop path
        // already ran.
        stopTasks();
        super.onDestroy();
    }

    private void startTasks() {
        running = true;
        // The location handler starts before the tasks are posted, so their first run can already
        // read a location.
        locationHandler = new GeofenceLocationHandler(this);
        locationHandler.start();
        thread = new HandlerThread("GeofenceBackgroundService");
        thread.start();
        handler = new Handler(thread.getLooper());
        // Each task is posted to run at once, and its run method reposts it after its period.
        handler.post(new PeriodicTask("query") {
            @Override
            void work() throws Exception {
                query();
            }

            @Override
            long period() {
                return GeofenceSettings.getPeriodForQueryTask(GeofenceBackgroundService.this);
            }
        });
        handler.post(new PeriodicTask("sort") {
            @Override
            void work() {
                sort();
            }

            @Override
            long period() {
                return GeofenceSettings.getPeriodForSortTask(GeofenceBackgroundService.this);
            }
        });
        handler.post(new PeriodicTask("dispatch") {
            @Override
            void work() throws Exception {
                dispatch();
            }

            @Override
            long period() {
                return GeofenceSettings.getPeriodForDispatchEventsTask(GeofenceBackgroundService.this);
            }
        });
        DebugLog.debug("GeofenceBackgroundService - started");
    }

    private void stopTasks() {
        if (thread == null) {
            return;
        }
        // Drops the pending periodic runs, so no task runs after the cleanup posted next.
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the handler thread like sort, so registered cannot change beneath it;
                // the copy is taken before clear empties the map.
                if (!registered.isEmpty()) {
                    List<GeofenceRegion> ended = new ArrayList<GeofenceRegion>(registered.values());
                    GeofenceUtils.removeAllGeofences(GeofenceBackgroundService.this, callback);
                    GeofenceUtils.dispatchGeofenceEvent(GeofenceBackgroundService.this, GeofenceEvent.EventType.END,
                            GeofenceEvent.MonitoredType.REGION, GeofenceUtils.toRequestIds(ended), null);
                    registered.clear();
                }
            }
        });
        // quitSafely still delivers messages already due, so the cleanup posted above runs before
        // the thread ends, while a delayed repost from a task running right now is dropped.
        thread.quitSafely();
        thread = null;
        // running turns false at once, although the cleanup may still be pending on the quitting
        // thread.
        locationHandler.stop();
        running = false;
        DebugLog.debug("GeofenceBackgroundService - stopped");
    }

    private String serverUrl() {
        // Read on each call, so a changed address applies from the next query or dispatch.
        return getSharedPreferences("verveapi_geofence", MODE_PRIVATE).getString(serverUrlKey, defaultServerUrl);
    }

    /**
     * Keeps the regions that the ad server names near the device's location.
     */
    private void query() throws Exception {
        Location location = locationHandler.getLocation();
        // Without a location the previous region list is kept as it is.
        if (location == null) {
            DebugLog.debug("GeofenceBackgroundService - no location, regions not queried");
            return;
        }
        // The true flag has the library URL-encode the lat and lon query parameters it appends to
        // the address.
        HttpRequest request = HttpRequest.get(serverUrl() + "/regions", true, "lat", location.getLatitude(), "lon",
                location.getLongitude());
        String answer = request.body();
        // On any code other than 200 the old region list stays in place.
        if (!request.ok()) {
            DebugLog.error("GeofenceBackgroundService - region query failed: " + request.code());
            return;
        }
        // A malformed body, or a region missing id, lat, lon or radius, throws and PeriodicTask
        // logs it; regions is assigned only after the whole array parsed, so a bad answer leaves
        // the old list.
        JSONArray array = new JSONArray(answer);
        List<GeofenceRegion> found = new ArrayList<GeofenceRegion>(array.length());
        for (int i = 0; i < array.length(); i++) {
            JSONObject region = array.getJSONObject(i);
            found.add(new GeofenceRegion(region.getString("id"), region.getDouble("lat"), region.getDouble("lon"),
                    (float) region.getDouble("radius")));
        }
        regions = found;
        DebugLog.debug("GeofenceBackgroundService - " + found.size() + " region(s) near the device");
    }

    /**
     * Registers the regions nearest to the device as geofences and unregisters the ones that are no
     * longer among them; each change is dispatched as a START or END event.
     */
    private void sort() {
        final Location location = locationHandler.getLocation();
        if (location == null) {
            DebugLog.debug("GeofenceBackgroundService - no location, geofences not sorted");
            return;
        }
        // Sorted on a copy, leaving regions in the server's order.
        List<GeofenceRegion> nearest = new ArrayList<GeofenceRegion>(regions);
        Collections.sort(nearest, new Comparator<GeofenceRegion>() {
            @Override
            public int compare(GeofenceRegion a, GeofenceRegion b) {
                // Ascending metres from the device, so the nearest come first.
                return Float.compare(distance(location, a), distance(location, b));
            }
        });
        Map<String, GeofenceRegion> kept = new LinkedHashMap<String, GeofenceRegion>();
        // With 150 regions the nearest 100 are kept; with 30, all 30.
        for (GeofenceRegion region : nearest.subList(0, Math.min(maxGeofences, nearest.size()))) {
            kept.put(region.getId(), region);
        }
        // Diff against the last registration: with registered {A, B} and kept {B, C}, A ends, C
        // starts, and B is left untouched.
        List<GeofenceRegion> ended = new ArrayList<GeofenceRegion>();
        for (GeofenceRegion region : registered.values()) {
            if (!kept.containsKey(region.getId())) {
                ended.add(region);
            }
        }
        List<GeofenceRegion> started = new ArrayList<GeofenceRegion>();
        for (GeofenceRegion region : kept.values()) {
            if (!registered.containsKey(region.getId())) {
                started.add(region);
            }
        }
        if (!ended.isEmpty()) {
            GeofenceUtils.removeGeofences(this, GeofenceUtils.toGeofences(ended), callback);
            GeofenceUtils.dispatchGeofenceEvent(this, GeofenceEvent.EventType.END, GeofenceEvent.MonitoredType.REGION,
                    GeofenceUtils.toRequestIds(ended), null);
        }
        if (!started.isEmpty()) {
            GeofenceUtils.addGeofences(this, GeofenceUtils.toGeofences(started), callback);
            GeofenceUtils.dispatchGeofenceEvent(this, GeofenceEvent.EventType.START, GeofenceEvent.MonitoredType.REGION,
                    GeofenceUtils.toRequestIds(started), null);
        }
        // Replaced even when an add or remove later fails, since those results arrive only through
        // callback.
        registered = kept;
    }

    private static float distance(Location location, GeofenceRegion region) {
        // distanceBetween writes the distance in metres to results[0]; one slot is enough because
        // the bearings are not needed.
        float[] results = new float[1];
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), region.latitude, region.longitude, results);
        return results[0];
    }

    /**
     * Sends the stored events to the ad server with the advertising id, and deletes them once it has
     * them.
     */
    private void dispatch() throws Exception {
        // Read and delete both take the store's class lock, so a concurrent insert cannot
        // interleave with either.
        JSONArray events = GeofenceEventStoreTask.readEvents(this);
        if (events.length() == 0) {
            return;
        }
        JSONObject body = new JSONObject();
        // A blocking lookup, which runs here on the handler thread rather than on the main thread.
        AdvertisingIdClient.Info info = new AdvertisingIdProvider().getAdvertisingIdInfo(this);
        // With no advertising info, put with null drops the key, so the body carries only the
        // events.
        body.put("advertisingId", info == null ? null : info.getId());
        body.put("events", events);
        HttpRequest request = HttpRequest.post(serverUrl() + "/events").contentType("application/json").send(body.toString());
        if (request.ok()) {
            // readEvents orders by id, so the last object has the highest id; with ids 5 to 9
            // sent, rows up to 9 go, while events stored after the read have higher ids and wait
            // for the next round.
            GeofenceEventStoreTask.deleteEvents(this, events.getJSONObject(events.length() - 1).getInt("id"));
            DebugLog.debug("GeofenceBackgroundService - sent " + events.length() + " event(s)");
        } else {
            DebugLog.error("GeofenceBackgroundService - sending events failed: " + request.code());
        }
        request.disconnect();
    }

    /**
     * Runs its work and then comes again after its period, read anew each time.
     */
    private abstract class PeriodicTask implements Runnable {

        private final String name;

        PeriodicTask(String name) {
            this.name = name;
        }

        abstract void work() throws Exception;

        abstract long period();

        @Override
        public void run() {
            // The catch keeps one failure, such as a network error, from ending the schedule,
            // because the repost below runs either way.
            try {
                work();
            } catch (Exception e) {
                DebugLog.error("GeofenceBackgroundService - " + name + " task failed", e);
            }
            // postDelayed does nothing once the looper has quit, which ends the cycle after a
            // stop.
            handler.postDelayed(this, period());
        }
    }
}
