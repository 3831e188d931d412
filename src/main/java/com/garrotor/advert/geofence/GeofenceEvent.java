package com.garrotor.advert.geofence;

import android.content.Context;

import java.util.Date;

/**
 * One geofence event, as it is stored until the dispatch task sends it to the ad server: what
 * happened and when, and either the region or beacon it concerns or where the device was.
 */
public class GeofenceEvent {

    /**
     * Only ENABLE and DISABLE carry a broadcast action; the others have none.
     */
    public enum EventType {
        ENABLE(GeofenceUtils.geofenceServiceEnabledAction),
        DISABLE(GeofenceUtils.geofenceServiceDisabledAction),
        START(null),
        END(null),
        ENTER(null),
        EXIT(null);

        private final String broadcastAction;

        EventType(String broadcastAction) {
            this.broadcastAction = broadcastAction;
        }

        /**
         * @return the local broadcast that tells of the service state this event sets, or <code>null</code>
         */
        public String getBroadcastAction(Context context) {
            return broadcastAction;
        }
    }

    /**
     * What an event's monitored id names.
     */
    public enum MonitoredType {
        REGION,
        BEACON
    }

    final EventType eventType;
    final Date date;
    final MonitoredType monitoredType;
    final String monitoredId;
    /**
     * Boxed so that null means no location; the store writes NULL columns for it.
     */
    final Double latitude;
    final Double longitude;
    final String source;
    final String name;

    private GeofenceEvent(EventType eventType, Date date, MonitoredType monitoredType, String monitoredId, Double latitude,
            Double longitude, String source, String name) {
        this.eventType = eventType;
        this.date = date;
        this.monitoredType = monitoredType;
        this.monitoredId = monitoredId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.source = source;
        this.name = name;
    }

    /**
     * An event of a monitored region or beacon; both may be <code>null</code> for an event of neither.
     */
    public GeofenceEvent(EventType eventType, Date date, MonitoredType monitoredType, String monitoredId) {
        // Used for START and END of regions, with the region id as the monitored id.
        this(eventType, date, monitoredType, monitoredId, null, null, null, null);
    }

    /**
     * An event at the device's location.
     */
    public GeofenceEvent(EventType eventType, Date date, double latitude, double longitude) {
        // No monitored type or id; the store writes NULL for them.
        this(eventType, date, null, null, latitude, longitude, null, null);
    }

    /**
     * An event of a beacon that another SDK (the source) reports.
     */
    public GeofenceEvent(EventType eventType, Date date, String source, String beaconId, String beaconName) {
        // The monitored type is always BEACON here.
        this(eventType, date, MonitoredType.BEACON, beaconId, null, null, source, beaconName);
    }
}
