/*
 * Persists a list of named coordinates and two fixed-mode settings in SharedPreferences, one JSON
 * string per location under location_<id>. The "ids" string keeps every id in save order, and
 * next_id hands out increasing ids from 1. Deletion only flips a JSON flag, so ids are never
 * removed and restoreLocation can revive them. readLocation is the single gate that hides deleted
 * or unparsable entries, and getLocations, getCurrentLocation, updateLocation and
 * setCurrentLocation all go through it.
 */
package com.miderel.fakegpslite.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.miderel.fakegpslite.model.FakeLocation;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's store in the private "locations" preferences file: the saved locations in order, the
 * current one, and the fixed mode's update interval and altitude. Every write is a commit(), and
 * its boolean says whether it was saved.
 */
public class AppPreferences {
    private static final String KEY_IDS = "ids";
    private static final String KEY_NEXT_ID = "next_id";
    private static final String KEY_CURRENT = "current_id";
    private static final String KEY_INTERVAL = "update_interval";
    private static final String KEY_ALTITUDE = "altitude";

    private final SharedPreferences preferences;

    public AppPreferences(Context context) {
        preferences = context.getSharedPreferences("locations", Context.MODE_PRIVATE);
    }

    /**
     * A fresh install gets one location that is current, since the screens and the service read
     * the current location without a null check.
     */
    public void init() {
        if (!preferences.contains(KEY_CURRENT)) {
            FakeLocation first = new FakeLocation("Eiffel Tower, Paris", 48.8584, 2.2945);
            if (saveLocation(first)) {
                setCurrentLocation(first.getId());
            }
        }
    }

    /**
     * The saved locations in the order they were saved. Deleted ones are left out.
     */
    public List<FakeLocation> getLocations() {
        List<FakeLocation> locations = new ArrayList<>();
        // An empty ids string splits to one empty token, hence the isEmpty check; with ids "1,2,3"
        // and 2 deleted, the result holds 1 and 3.
        for (String id : preferences.getString(KEY_IDS, "").split(",")) {
            FakeLocation location = id.isEmpty() ? null : readLocation(Integer.parseInt(id));
            if (location != null) {
                locations.add(location);
            }
        }
        return locations;
    }

    public FakeLocation getCurrentLocation() {
        // Null when nothing was ever made current or when the current location has since been
        // deleted.
        return readLocation(preferences.getInt(KEY_CURRENT, -1));
    }

    public boolean isCurrentLocation(int id) {
        // -1 is the "none" value, below the first id that saveLocation hands out.
        return preferences.getInt(KEY_CURRENT, -1) == id;
    }

    /**
     * False for an unknown or deleted id.
     */
    public boolean setCurrentLocation(int id) {
        // The short-circuit skips the write for an unknown or deleted id.
        return readLocation(id) != null && preferences.edit().putInt(KEY_CURRENT, id).commit();
    }

    /**
     * Gives the location a new id and appends it.
     */
    public boolean saveLocation(FakeLocation location) {
        // The id is set on the caller's object before the commit. next_id, ids and the JSON go
        // into one edit, so they are written together.
        int id = preferences.getInt(KEY_NEXT_ID, 1);
        location.setId(id);
        String ids = preferences.getString(KEY_IDS, "");
        return preferences.edit()
                .putInt(KEY_NEXT_ID, id + 1)
                .putString(KEY_IDS, ids.isEmpty() ? String.valueOf(id) : ids + "," + id)
                .putString(locationKey(id), toJson(location, false))
                .commit();
    }

    /**
     * Overwrites the stored location with the same id. False for an unknown or deleted id.
     */
    public boolean updateLocation(FakeLocation location) {
        return readLocation(location.getId()) != null && writeLocation(location, false);
    }

    /**
     * Marks the location deleted; it is kept so that restoreLocation can bring it back. False for
     * an unknown or already deleted id.
     */
    public boolean deleteLocation(int id) {
        FakeLocation location = readLocation(id);
        return location != null && writeLocation(location, true);
    }

    public boolean restoreLocation(int id) {
        // Reads the raw JSON without readLocation's deleted check and rewrites it with deleted
        // false. Returns false when the key is absent or the JSON does not parse.
        String json = preferences.getString(locationKey(id), null);
        try {
            return json != null && writeLocation(fromJson(new JSONObject(json), id), false);
        } catch (JSONException e) {
            return false;
        }
    }

    public int getUpdateInterval() {
        return preferences.getInt(KEY_INTERVAL, 50);
    }

    public boolean setUpdateInterval(int interval) {
        return preferences.edit().putInt(KEY_INTERVAL, interval).commit();
    }

    public double getAltitude() {
        // SharedPreferences has no double type, so the double's raw bits are kept in a long; an
        // unset key yields 1.0.
        return Double.longBitsToDouble(preferences.getLong(KEY_ALTITUDE, Double.doubleToLongBits(1)));
    }

    public boolean setAltitude(double altitude) {
        return preferences.edit().putLong(KEY_ALTITUDE, Double.doubleToLongBits(altitude)).commit();
    }

    private static String locationKey(int id) {
        return "location_" + id;
    }

    /**
     * Null when the id is unknown or the location is deleted.
     */
    private FakeLocation readLocation(int id) {
        String json = preferences.getString(locationKey(id), null);
        try {
            JSONObject object = json == null ? null : new JSONObject(json);
            // A stored entry that lacks the deleted field also throws here and reads as null.
            return object == null || object.getBoolean("deleted") ? null : fromJson(object, id);
        } catch (JSONException e) {
            return null;
        }
    }

    private boolean writeLocation(FakeLocation location, boolean deleted) {
        return preferences.edit().putString(locationKey(location.getId()), toJson(location, deleted)).commit();
    }

    private static FakeLocation fromJson(JSONObject object, int id) throws JSONException {
        // The id is not stored in the JSON; it comes from the key.
        FakeLocation location = new FakeLocation(object.getString("name"),
                object.getDouble("latitude"), object.getDouble("longitude"));
        location.setType(object.getInt("type"));
        location.setId(id);
        return location;
    }

    private static String toJson(FakeLocation location, boolean deleted) {
        try {
            return new JSONObject()
                    .put("name", location.getName())
                    .put("latitude", location.getLatitude())
                    .put("longitude", location.getLongitude())
                    .put("type", location.getType())
                    .put("deleted", deleted)
                    .toString();
        } catch (JSONException e) {
            // JSONObject.put rejects NaN or infinite doubles, so such a coordinate surfaces here
            // as an unchecked exception.
            throw new IllegalArgumentException(e);
        }
    }
}
