package com.garrotor.advert.geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;

import com.garrotor.advert.internal.DebugLog;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GeofenceTest extends GeofenceDevice {

    /** Each stored event as its values but id and time, e.g. "ENTER REGION a". */
    private List<String> stored() throws Exception {
        JSONArray events = GeofenceEventStoreTask.readEvents(app);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            event.remove("id");
            event.remove("time");
            rows.add(event.toString().replaceAll("\"\\w+\":|[{}\"]", "").replace(',', ' '));
        }
        return rows;
    }

    @Test
    public void enablingStoresEnableOnceAndStartsTheServiceDisablingStopsIt() throws Exception {
        GeofenceSettings.setActiveGeofencingEnabled(app, true);
        GeofenceSettings.setActiveGeofencingEnabled(app, true);
        assertEquals(Arrays.asList("ENABLE"), stored());
        runServices();
        assertTrue(GeofenceBackgroundService.isRunning());

        GeofenceSettings.setActiveGeofencingEnabled(app, false);
        runServices();
        assertFalse(GeofenceBackgroundService.isRunning());
        assertEquals(0, GeofencingClient.getRegisteredRequestIds().size());
        assertEquals(Arrays.asList("DISABLE", "END REGION store-downtown", "END REGION stadium-north", "END REGION mall-west",
                "END REGION airport"), stored());
    }

    @Test
    public void regionsNearTheLocationAreRegisteredAndEventsSent() throws Exception {
        GeofenceSettings.setActiveGeofencingEnabled(app, true);
        runServices();
        assertEquals(Arrays.asList("store-downtown", "stadium-north", "mall-west", "airport"),
                GeofencingClient.getRegisteredRequestIds());
        assertEquals(1, server.count("/geofence/events"));
        assertEquals(0, stored().size());
    }

    @Test
    public void enterTransitionStoresEnterEventsForItsIds() throws Exception {
        deliverTransition(Geofence.GEOFENCE_TRANSITION_ENTER, "a", "b");
        deliverTransition(4, "c");
        assertEquals(Arrays.asList("ENTER REGION a", "ENTER REGION b"), stored());
    }

    @Test
    public void gimbalEnterReportStoresItsBeaconEvent() throws Exception {
        try {
            GimbalEventHandler.reportEnterEvent(app, "", "Lobby");
        } catch (IllegalArgumentException expected) {
        }
        GimbalEventHandler.reportEnterEvent(app, "beacon-7", "Lobby");
        assertEquals(Arrays.asList("ENTER BEACON beacon-7 gimbal Lobby"), stored());
    }

    @Test
    public void diagnosticModeShowsANotificationAndABroadcastForEachEvent() throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        GimbalEventHandler.reportEnterEvent(app, "beacon-7", "Lobby");
        ShadowLooper.idleMainLooper();
        assertEquals(0, shadowOf(manager).size() + broadcasts.size());

        GeofenceSettings.setDiagnosticMode(app, true);
        deliverTransition(Geofence.GEOFENCE_TRANSITION_ENTER, "a");
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Entered REGION(s): a", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Arrays.asList(GeofenceUtils.geofenceDbUpdatedAction), broadcasts);
    }

    @Test
    public void withoutLocationPermissionNothingIsRegisteredAndThatIsLogged() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        GeofenceSettings.setActiveGeofencingEnabled(app, true);
        runServices();
        assertFalse(GeofenceBackgroundService.isRunning());
        assertEquals(0, GeofencingClient.getRegisteredRequestIds().size());
        assertTrue(ShadowLog.getLogsForTag(DebugLog.TAG).get(0).msg.contains("permission not granted"));
    }

    @Test
    public void regionsToGeofencesAndRequestIdsKeepOrder() {
        List<GeofenceRegion> regions = Arrays.asList(new GeofenceRegion("x", 1, 2, 30), new GeofenceRegion("y", 3, 4, 50));
        assertEquals(Arrays.asList("x", "y"), Arrays.asList(GeofenceUtils.toRequestIds(regions)));
        assertEquals("y", GeofenceUtils.toGeofences(regions).get(1).getRequestId());
        assertNull(GeofenceUtils.toGeofences(null));
        assertNull(GeofenceUtils.toRequestIds(null));
    }

    @Test
    public void eventsAreStoredAndReadBackUntilDeleted() throws Exception {
        Location location = new Location("gps");
        location.setLatitude(1.5);
        location.setLongitude(-2.5);
        GeofenceUtils.dispatchGeofenceEvent(app, GeofenceEvent.EventType.EXIT, null, null, location);
        GeofenceUtils.dispatchGeofenceEvent(app, GeofenceEvent.EventType.START, GeofenceEvent.MonitoredType.REGION,
                new String[] { "a", "b" }, null);
        assertEquals(Arrays.asList("EXIT 1.5 -2.5", "START REGION a", "START REGION b"), stored());

        GeofenceEventStoreTask.deleteEvents(app, GeofenceEventStoreTask.readEvents(app).getJSONObject(1).getInt("id"));
        assertEquals(Arrays.asList("START REGION b"), stored());
    }

    @Test
    public void taskPeriodsAreKeptAndDefaulted() throws Exception {
        assertEquals(12 * 60 * 60 * 1000, GeofenceSettings.getPeriodForQueryTask(app));
        try {
            GeofenceSettings.setPeriodForDispatchEventsTask(app, 0);
        } catch (IllegalArgumentException expected) {
        }
        assertEquals(15 * 60 * 1000, GeofenceSettings.getPeriodForDispatchEventsTask(app));
        GeofenceSettings.setPeriodForDispatchEventsTask(app, 60000);

        GeofenceSettings.setActiveGeofencingEnabled(app, true);
        runServices();
        GimbalEventHandler.reportEnterEvent(app, "beacon-7", "Lobby");
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        runServices();
        assertEquals(1, server.count("/geofence/events"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        runServices();
        assertEquals(2, server.count("/geofence/events"));
    }
}
