/*
 * Tests following in both directions. Pressing a buddy's row button records this phone as a
 * follower under tracker_list. A position written to the buddy's tracker_detail node then becomes
 * a marker with an accuracy circle and a speed snippet, and a second press or leaving the main
 * screen undoes this. On the other side, followers listed for this phone make its tracker service
 * publish each location fix. followButton sets the shared fields that later steps of a test use.
 */
package com.dorvozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.dorvozo.adapter.BuddyAdapter;
import com.dorvozo.model.Buddy;
import com.dorvozo.model.Installation;
import com.dorvozo.model.LocationData;
import com.dorvozo.service.TrackerService;
import com.dorvozo.util.TimeUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TrackingTest extends AppTest {

    private Installation bob;
    private Installation me;
    private ServiceController<TrackerService> service;
    private ActivityController<MainActivity> main;

    /** Ann has Bob in her list, and her tracker service and main screen run. */
    private View followButton() {
        // Bob signs up first and is then cleared, so Ann's sign-up leaves her as this phone.
        bob = otherPhone("Bob");
        me = signUp("Ann");
        Buddy buddy = new Buddy();
        buddy.setId(bob.getId());
        buddy.setName(bob.getName());
        Preferences.savePreference(app(), Preferences.BUDDY_LIST, Collections.singletonList(buddy));
        // The service is only created and not started; a test hands it intents later through
        // startCommand.
        service = Robolectric.buildService(TrackerService.class).create();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return rowButton();
    }

    private View rowButton() {
        // The button is looked up again each time, because the list rebinds its rows after a
        // refresh.
        return ((RecyclerView) main.get().findViewById(R.id.buddy_list)).getChildAt(0).findViewById(R.id.fab);
    }

    private static LocationData position(double lat, double lon) {
        LocationData position = new LocationData();
        // A fixed time makes the expected snippet exact; accuracy 20 becomes the circle's radius
        // and speed 10 is shown as 36 km/hr.
        position.setTime(1_700_000_000_000L);
        position.setLat(lat);
        position.setLon(lon);
        position.setAccuracy(20);
        position.setSpeed(10);
        return position;
    }

    @Test
    public void followingShowsTheBuddysPositionUntilStopped() {
        View follow = followButton();
        follow.performClick();
        idle();
        // The follower entry is keyed by Ann's id under Bob's node and has true as its value.
        assertEquals(Boolean.TRUE, read("tracker_list/" + bob.getId() + "/" + me.getId(), Boolean.class));

        write("tracker_detail/" + bob.getId(), position(52.5, 13.4));

        Map<Buddy, Marker> markers = ReflectionHelpers.getField(main.get(), "markers");
        Marker marker = markers.values().iterator().next();
        assertEquals(new LatLng(52.5, 13.4), marker.getPosition());
        assertEquals(new LatLng(52.5, 13.4), ((Circle) marker.getTag()).getCenter());
        assertEquals(20, ((Circle) marker.getTag()).getRadius(), 0);
        // Speed 10 is shown as 36 km/hr, that is 10 times 3.6, after the formatted time and a
        // separator.
        assertEquals(TimeUtil.toMarkerNumericDateTime(new Date(1_700_000_000_000L)) + "  |  36 km/hr", marker.getSnippet());

        // A row bound again after a refresh still shows that Bob is followed.
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent(BuddyAdapter.INTENT_FILTER_BUDDY_REFRESH));
        idle();
        follow = rowButton();
        // The follow button keeps the primary tint after rebinding, which marks Bob as followed.
        assertEquals(app().getColor(R.color.colorPrimary), follow.getBackgroundTintList().getDefaultColor());

        follow.performClick();
        idle();
        assertTrue(markers.isEmpty());
        assertNull(read("tracker_list/" + bob.getId() + "/" + me.getId(), Boolean.class));
    }

    @Test
    public void aFollowerMakesThisPhonePublishItsPosition() {
        me = signUp("Ann");
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // An earlier service of this process that ended leaves the database offline.
        Robolectric.buildService(TrackerService.class).create().destroy();
        Robolectric.buildService(TrackerService.class).create();

        // There are two followers, so removing one below tests that publishing goes on while any
        // remain.
        Map<String, Boolean> followers = new HashMap<>();
        followers.put("first", true);
        followers.put("second", true);
        write("tracker_list/" + me.getId(), followers);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.1);
        fix.setLongitude(11.6);
        fix.setTime(1_700_000_000_000L);
        LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(fix);
        idle();

        LocationData published = read("tracker_detail/" + me.getId(), LocationData.class);
        assertEquals(48.1, published.getLat(), 0);
        assertEquals(11.6, published.getLon(), 0);

        // One follower leaves; the other still gets each new position.
        write("tracker_list/" + me.getId() + "/first", null);
        // Only the latitude changes, so the check below tells the second fix from the first.
        fix.setLatitude(48.2);
        shadowOf(locationManager).simulateLocation(fix);
        idle();
        assertEquals(48.2, read("tracker_detail/" + me.getId(), LocationData.class).getLat(), 0);
    }

    @Test
    public void leavingTheMainScreenStopsFollowing() {
        followButton().performClick();
        idle();

        // Tearing down the main screen starts the tracker service with the exit action; the loop
        // keeps the last such intent it finds.
        main.pause().stop().destroy();
        Intent exit = null;
        for (Intent started : shadowOf(app()).getAllStartedServices()) {
            exit = TrackerService.INTENT_FILTER_EXIT.equals(started.getAction()) ? started : exit;
        }
        // The created service is handed that intent directly, with flags 0 and start id 2.
        service.withIntent(exit).startCommand(0, 2);
        idle();

        assertNull(read("tracker_list/" + bob.getId() + "/" + me.getId(), Boolean.class));
        Map<String, ?> receivers = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(app()), "mActions");
        // The buddy list's refresh receiver is unregistered too, so no receiver for that action is
        // left.
        assertFalse(receivers.containsKey(BuddyAdapter.INTENT_FILTER_BUDDY_REFRESH));
    }
}
