/*
 * Tests the main screen after sign-up. It covers the menu, map, buddy list and tracker start;
 * sharing the id; map settings that persist in preferences and take effect on the map and the
 * window; a setting or position that arrives before the map is ready; and deleting the account.
 * openMain and press are shared with other tests, and press fires a toolbar item by id and then
 * idles so its effects land.
 */
package com.dorvozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.dorvozo.model.Buddy;
import com.dorvozo.model.Installation;
import com.dorvozo.model.LocationData;
import com.dorvozo.model.Setting;
import com.dorvozo.service.TrackerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Map;

public class MainScreenTest extends AppTest {

    static MainActivity openMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void press(MainActivity activity, int itemId) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    @Test
    public void theMainScreenShowsMenuMapAndBuddiesAndStartsTheTracker() {
        signUp("Ann");
        Buddy bob = new Buddy();
        bob.setId("bob");
        bob.setName("Bob");
        // The list is saved before the screen opens, so the rows shown are read from preferences
        // at creation.
        Preferences.savePreference(app(), Preferences.BUDDY_LIST, Collections.singletonList(bob));

        MainActivity activity = openMain();

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // My-location starts checked because sign-up saved a new Setting and nothing here turns it
        // on; mapSettingsAreKeptAndApplied relies on the same default.
        assertTrue(toolbar.getMenu().findItem(R.id.action_my_location).isChecked());
        assertNotNull(activity.getFragmentManager().findFragmentById(R.id.map));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.buddy_list);
        assertEquals("Bob", ((TextView) list.getChildAt(0).findViewById(R.id.buddy_name_text)).getText().toString());
        assertEquals(TrackerService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void shareIdSendsTheIdAndItsLink() {
        Installation me = signUp("Ann");

        press(openMain(), R.id.action_share_id);

        Intent chooser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text must hold both the bare id, between "Code - " and " .", and the share
        // link that ends in the id.
        assertTrue(text, text.contains("Code - " + me.getId() + " .") && text.contains("http://app-share.example/app/" + me.getId()));
    }

    @Test
    public void mapSettingsAreKeptAndApplied() {
        signUp("Ann");
        MainActivity activity = openMain();
        GoogleMap map = ReflectionHelpers.getField(activity, "map");

        press(activity, R.id.action_satellite);
        press(activity, R.id.action_screen);

        Setting setting = Preferences.getPreference(app(), Preferences.SETTINGS, Setting.class);
        assertTrue(setting.isSatellite() && setting.isScreen() && setting.isMyLocation());
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        // Keep-screen-on is a window flag, so the test checks it by masking the window's flags.
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // A second press turns the setting off and clears the flag again.
        press(activity, R.id.action_screen);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void aSettingOrAPositionBeforeTheMapIsReadyIsAppliedOnceItIs() {
        signUp("Ann");
        // The activity is only created and not started, so the map is not yet ready when the
        // setting and the position arrive.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity activity = controller.get();

        RoboMenuItem satellite = new RoboMenuItem(R.id.action_satellite);
        satellite.setCheckable(true);
        activity.onOptionsItemSelected(satellite);
        Buddy bob = new Buddy();
        bob.setId("bob");
        Intent position = new Intent(TrackerService.INTENT_FILTER_LOCATION_DATA)
                .putExtra(TrackerService.INTENT_DATA_BUDDY, bob)
                .putExtra(TrackerService.INTENT_DATA_LOCATION, new LocationData());
        // sendBroadcastSync delivers the position at once, before the map exists.
        LocalBroadcastManager.getInstance(app()).sendBroadcastSync(position);

        controller.start().resume().visible();
        GoogleMap map = ReflectionHelpers.getField(activity, "map");
        // The satellite setting chosen before the map was ready is applied once start, resume and
        // visible let the map load.
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        LocalBroadcastManager.getInstance(app()).sendBroadcastSync(position);
        Map<Buddy, Marker> markers = ReflectionHelpers.getField(activity, "markers");
        // After the early position and this repeat there is exactly one marker, because the map is
        // keyed by Buddy, which is equal by id.
        assertEquals(1, markers.size());
    }

    @Test
    public void deleteAccountRemovesItsNodesAndReturnsToSignUp() {
        Installation me = signUp("Ann");
        // Both tracker nodes are written first, so the test shows that deletion removes them and
        // not merely that they were never there.
        write("tracker_detail/" + me.getId() + "/lat", 1.5);
        write("tracker_list/" + me.getId() + "/follower", true);
        MainActivity activity = openMain();

        press(activity, R.id.action_add_delete);

        for (String table : new String[]{"tracker_detail/", "tracker_list/", "installation/"}) {
            // Reading with Object.class gives null where the path holds nothing.
            assertNull(table, read(table + me.getId(), Object.class));
        }
        assertFalse(Preferences.exists(app(), Preferences.INSTALLATION));
        // Deleting also starts the login screen and finishes this one, so the sign-up form is
        // shown again.
        assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
