/*
 * Turns a free-text query into address suggestions by forward geocoding in the context's
 * configured locale.
 */
package com.miderel.fakegpslite.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.miderel.fakegpslite.model.AddressItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AddressSearcher {
    /**
     * Kept for the searcher's lifetime and handed to each search.
     */
    private Context context;

    public AddressSearcher(Context context) {
        this.context = context;
    }

    private List<AddressItem> searchAddresses(Context context, String query) {
        List<AddressItem> addressItems = new ArrayList<>();
        Geocoder geocoder = new Geocoder(context, context.getResources().getConfiguration().locale);
        List<Address> addresses;
        try {
            // Asks for at most 15 matches. Addresses with no lines (max index -1) are dropped,
            // since their suggestion would have no text to show.
            addresses = geocoder.getFromLocationName(query, 15);
            for (int i = 0; i < addresses.size(); i++) {
                Address address = addresses.get(i);
                if (address.getMaxAddressLineIndex() != -1) {
                    addressItems.add(new AddressItem(address));
                }
            }
        } catch (IOException e) {
            // An IOException from the geocoder happens before any item is added, so the caller
            // gets an empty list instead of an exception.
            e.printStackTrace();
        }

        return addressItems;
    }

    public List<AddressItem> search(String query) {
        return searchAddresses(context, query);
    }
}
