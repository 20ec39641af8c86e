/*
 * Wraps a geocoder Address as a suggestion for the floating search view, and builds its display
 * text from the address lines. Parceling writes only the formatted text, never the Address. An
 * instance rebuilt from a Parcel therefore has a null address. For such an instance, getBody,
 * formatAddress and toString all return the stored text.
 */
package com.miderel.fakegpslite.model;

import android.location.Address;
import android.os.Parcel;
import android.os.Parcelable;

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

public class AddressItem implements SearchSuggestion {

    public static final Parcelable.Creator<AddressItem> CREATOR = new Parcelable.Creator<AddressItem>() {
        @Override
        public AddressItem[] newArray(int size) {
            return new AddressItem[size];
        }

        @Override
        public AddressItem createFromParcel(Parcel parcel) {
            return new AddressItem(parcel);
        }
    };
    /**
     * Null only for instances built from a Parcel. That null is what switches every text method
     * over to addressText.
     */
    private Address address;
    private String addressText;

    public AddressItem(Address address) {
        this.address = address;
    }

    /**
     * Reads the single string that writeToParcel wrote. The two must stay in the same order and
     * count.
     */
    private AddressItem(Parcel parcel) {
        addressText = parcel.readString();
    }

    @Override
    public String getBody() {
        return formatAddress();
    }

    /**
     * The first line is followed by a space, and later lines are joined with ", ". For example,
     * lines "A", "B", "C" with max index 2 give "A B, C". An instance rebuilt from a Parcel gives
     * back its text.
     */
    public String formatAddress() {
        if (address == null) {
            return addressText;
        }
        String formatted;
        formatted = address.getAddressLine(0) + " ";
        for (int i = 1; i <= address.getMaxAddressLineIndex(); i++) {
            formatted += address.getAddressLine(i);
            if (i != address.getMaxAddressLineIndex()) {
                formatted += ", ";
            }
        }

        return formatted;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        if (address == null) {
            return addressText;
        }
        String addrStr = "";
        if (address.getFeatureName() != null) {
            addrStr += address.getFeatureName() + ", ";
        }
        // Lines are joined with no separator here, unlike formatAddress. For example, feature "X"
        // with lines "A" and "B" gives "X, AB".
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            addrStr += address.getAddressLine(i);
        }

        return addrStr;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The flags argument is ignored. A parcel-built instance writes back its stored text, so
        // the text survives repeated parceling.
        parcel.writeString(formatAddress());
    }
}
