/*
 * Helpers for the map screen: converting a list index to a map type, forward and reverse
 * geocoding, and the localized names of the map types.
 */
package com.miderel.fakegpslite.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.miderel.fakegpslite.R;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MapUtils {

    // Maps a list index to the map's type value: 1 normal, 2 satellite, 4 hybrid, 3 terrain
    public static int toMapType(int index) {
        // Indexes outside 0..3 match no case and keep 1, normal.
        int MapType = 1;
        switch (index) {
            case 0:
                MapType = 1;
                break;
            case 1:
                MapType = 2;
                break;
            case 2:
                MapType = 4;
                break;
            case 3:
                MapType = 3;
                break;
        }

        return MapType;
    }

    public static LatLng geocodeAddress(AppCompatActivity activity, String strAddress) {
        LatLng latLng = null;
        Geocoder geocoder = new Geocoder(activity);
        List<Address> address;

        try {
            // Takes the first of at most 5 matches. An empty result makes get(0) throw, and the
            // catch turns that into null, as it does any geocoder failure. So null means "not
            // found".
            address = geocoder.getFromLocationName(strAddress, 5);
            if (address != null) {
                Address location = address.get(0);

                latLng = new LatLng(location.getLatitude(), location.getLongitude());
            }
        } catch (Exception ex) {

        }
        return latLng;
    }
    
    public static String reverseGeocode(AppCompatActivity activity, double latitude, double longitude) {
        Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
        List<Address> addresses;
        Address address;
        StringBuilder formatted = new StringBuilder("");
        try {
            // Only one result is asked for. Its lines are joined with the localized comma resource
            // plus a space, then trimmed: lines "A" and "B" give "A, B" when that resource is ",".
            // An empty list throws in get(0) and ends up as "".
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null) {
                address = addresses.get(0);
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    formatted.append(address.getAddressLine(i));
                    if (i != address.getMaxAddressLineIndex()) {
                        formatted.append(activity.getString(R.string.comma) + " ");
                    }
                }
                return formatted.toString().trim();
            } else {
                Log.w("My Current loc", "No Address returned!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("My Current loc", "Cannot get Address!");
        }

        return "";
    }
    
    public static List<String> getMapTypeNames(Context context) {
        List<String> mapTypeNames = new ArrayList<>();
        // This order must match toMapType's indexes, so that a chosen list position maps to the
        // right map type.
        mapTypeNames.add(context.getString(R.string.map_type_normal));
        mapTypeNames.add(context.getString(R.string.map_type_satellite));
        mapTypeNames.add(context.getString(R.string.map_type_hybrid));
        mapTypeNames.add(context.getString(R.string.map_type_terrain));

        return mapTypeNames;
    }
}
