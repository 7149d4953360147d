/*
 * Names an event by its id and turns a matched beacon into a one-element JSON array of its uuid,
 * major, minor, rssi, power and signal.
 */
package com.galdelia.service;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event that beacons can fire; the event log records which beacon matched it.
 */
public class Event {
    public String cEvent_id;

    public Event(String cEvent_id) {
        this.cEvent_id = cEvent_id;
    }

    /**
     * Distance, region, time and position are left out of the object.
     */
    public JSONArray getMatchedBeaconJson(BeaconEvent beacon) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("uuid", beacon.uuid);
        object.put("major", beacon.major);
        object.put("minor", beacon.minor);
        object.put("rssi", beacon.rssi);
        object.put("power", beacon.power);
        object.put("signal", beacon.signal);
        return new JSONArray().put(object);
    }
}
