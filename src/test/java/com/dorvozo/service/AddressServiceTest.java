/*
 * Tests that AddressService turns a point into its address lines and caches the result for each
 * point. The geocoder is replaced by a shadow whose answer is a static list, so the test can
 * change that list between lookups and see whether a lookup asks the geocoder again.
 */
package com.dorvozo.service;

import static org.junit.Assert.assertEquals;

import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AddressServiceTest.StaticGeocoder.class)
public class AddressServiceTest {

    /** A geocoder whose answers every instance shares. */
    @Implements(Geocoder.class)
    public static class StaticGeocoder {
        /**
         * The list is static so that every Geocoder the service creates shares it; by default it
         * is empty.
         */
        static List<Address> results = Collections.emptyList();

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return results;
        }
    }

    private static String lookUp(LatLng point) throws Exception {
        // execute runs the task, and get waits for its result.
        return new AddressService().execute(RuntimeEnvironment.getApplication(), point).get();
    }

    @Test
    public void aPointsAddressIsLookedUpOnceAndCached() throws Exception {
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, "1 Main Street");
        address.setAddressLine(1, "Springfield");
        StaticGeocoder.results = Collections.singletonList(address);
        LatLng point = new LatLng(40.1, -75.2);

        // Each address line is followed by one space, hence the trailing space.
        assertEquals("1 Main Street Springfield ", lookUp(point));

        StaticGeocoder.results = Collections.emptyList();
        // A new LatLng with the same coordinates still gives the old address even though the
        // geocoder now returns none, so the cache matches points by value.
        assertEquals("1 Main Street Springfield ", lookUp(new LatLng(40.1, -75.2)));
        assertEquals("", lookUp(new LatLng(1, 2)));
    }
}
