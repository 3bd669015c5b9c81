/*
 * Turns a coordinate into a single address string on a background thread, with results cached in a
 * static map shared by every instance. execute must be given the Context at index 0 and the LatLng
 * at index 1. The lookup asks the platform Geocoder for at most one match. The result is null when
 * the task was cancelled and an empty string when no address was found.
 */
package com.dorvozo.service;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.dorvozo.util.StringUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AddressService extends AsyncTask<Object, Void, String> {

    /**
     * Created by the first constructor and kept for the process; keys match by LatLng equality, so
     * only the exact same coordinate hits the cache.
     */
    private static Map<LatLng, String> addressHolder;

    public AddressService() {
        if (addressHolder == null) {
            addressHolder = new HashMap<>();
        }
    }

    public static Address getAddress(Context context, double latitude, double longitude) throws IOException {
        if (!Geocoder.isPresent()) {
            // A missing Geocoder is reported like a failed lookup, so callers handle both the same
            // way.
            throw new IOException();
        }

        Geocoder geoCoder = new Geocoder(context, Locale.getDefault());
        List<Address> addresses = geoCoder.getFromLocation(latitude, longitude, 1);

        // Null when the Geocoder returns no match.
        return (addresses != null && !addresses.isEmpty()) ? addresses.get(0) : null;
    }

    @Override
    protected String doInBackground(Object... params) {
        LatLng latLng = (LatLng) params[1];
        String addressText;
        if (addressHolder.containsKey(latLng)) {
            addressText = addressHolder.get(latLng);
        } else {
            Address address = null;
            try {
                address = AddressService.getAddress((Context) params[0], latLng.latitude, latLng.longitude);
            } catch (IOException ignored) {
            }

            // A cancelled task returns null and caches nothing.
            if (isCancelled()) {
                addressText = null;
            } else {
                // A failed or empty lookup returns an empty string without caching it, so the next
                // request for that point asks the Geocoder again.
                if (address == null) {
                    addressText = "";
                } else {
                    addressText = "";
                    // The upper bound is inclusive; lines "A" and "B" give "A B " with a trailing
                    // space, and a max index of -1 skips the loop and leaves an empty string.
                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                        addressText += address.getAddressLine(i) + " ";
                    }
                    if (isCancelled()) {
                        addressText = null;
                    } else {
                        if (StringUtil.isNullOrEmpty(addressText)) {
                            addressText = "";
                        }
                        addressHolder.put(latLng, addressText);
                    }
                }
            }
        }

        return addressText;
    }
}
