/*
 * Shows tracked buddies on a map. onCreate builds the map, the buddy list and a local broadcast
 * receiver, then starts TrackerService. The service's location broadcasts add or move one marker
 * and accuracy circle per buddy, and its stop-tracking broadcasts remove them. Display options
 * live in the stored Setting: menu toggles save it, and onSettingChange applies it to the map and
 * window once onMapReady has set the map field. The menu also shares this device's id, opens the
 * add dialog or deletes the account, and a deep link's last path segment is passed to BuddyAdder.
 * onDestroy unregisters receivers and sends the service an exit action.
 */
package com.dorvozo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.dorvozo.adapter.BuddyAdapter;
import com.dorvozo.model.Buddy;
import com.dorvozo.model.Configuration;
import com.dorvozo.model.Installation;
import com.dorvozo.model.LocationData;
import com.dorvozo.model.Setting;
import com.dorvozo.service.FirebaseService;
import com.dorvozo.service.TrackerService;
import com.dorvozo.util.StringUtil;
import com.dorvozo.util.TimeUtil;
import com.dorvozo.util.ViewUtil;

import fragment.BuddyAddDialogFragment;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Null until onMapReady runs and again after onDestroy. The map handlers check it before use.
     */
    private GoogleMap map;
    private BroadcastReceiver locationChangeReceiver;
    /**
     * One marker per buddy, matched through Buddy's equals and hashCode. Each marker's tag holds
     * its accuracy Circle, so the two are moved and removed together.
     */
    private Map<Buddy, Marker> markers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // The map arrives later through onMapReady, so the map field is still null when onCreate
        // returns.
        mapFragment.getMapAsync(this);

        RecyclerView recyclerView = findViewById(R.id.buddy_list);
        // Horizontal with reverseLayout true, so items are laid out starting from the end of the
        // row.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true));

        BuddyAdapter adapter = new BuddyAdapter(getApplicationContext());
        recyclerView.setAdapter(adapter);

        markers = new HashMap<>();

        locationChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Each action is checked separately; an intent carries one action, so at most one
                // handler runs.
                if (intent.getAction().equals(TrackerService.INTENT_FILTER_BUDDY_STOP_TRACKING)) {
                    onStopTracking(intent);
                }

                if (intent.getAction().equals(TrackerService.INTENT_FILTER_LOCATION_DATA)) {
                    onLocationReceive(intent);
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(TrackerService.INTENT_FILTER_LOCATION_DATA);
        intentFilter.addAction(TrackerService.INTENT_FILTER_BUDDY_STOP_TRACKING);
        // Registered with the application context's manager. onDestroy unregisters this same
        // receiver instance.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(locationChangeReceiver, intentFilter);

        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), TrackerService.class);
        // Starts the service with no action. onDestroy later sends the same service an intent
        // carrying the exit action.
        startService(intent);

        Uri uri = getIntent().getData();

        // For example, a link ending in /app/abc123 yields "abc123". This matches the link built
        // in shareId, and BuddyAdder runs its own checks on it.
        if (uri != null && !StringUtil.isNullOrEmpty(uri.getLastPathSegment())) {
            new BuddyAdder(this).add(uri.getLastPathSegment());
        }
    }

    @Override
    protected void onDestroy() {

        // Must run before locationChangeReceiver is set to null below, or the receiver could not
        // be unregistered.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(locationChangeReceiver);
        // Detaching the adapter lets it unregister its own refresh receiver.
        ((RecyclerView) findViewById(R.id.buddy_list)).setAdapter(null);

        //clear tracking service
        Intent intent = new Intent();
        // Sent through startService so the running service receives the exit action as a new start
        // command.
        intent.setAction(TrackerService.INTENT_FILTER_EXIT);
        intent.setClass(getApplicationContext(), TrackerService.class);
        startService(intent);

        markers.clear();

        markers = null;
        locationChangeReceiver = null;
        map = null;

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // The checkboxes mirror the stored Setting each time the menu is built.
        Setting setting = Preferences.getPreference(getApplicationContext(), Preferences.SETTINGS, Setting.class);
        menu.findItem(R.id.action_my_location).setChecked(setting.isMyLocation());
        menu.findItem(R.id.action_satellite).setChecked(setting.isSatellite());
        menu.findItem(R.id.action_traffic).setChecked(setting.isTraffic());
        menu.findItem(R.id.action_screen).setChecked(setting.isScreen());
        menu.findItem(R.id.action_night_mode).setChecked(setting.isNightMode());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share_id) {
            // Share, add and delete return here, without touching the stored settings or any check
            // state.
            shareId();
            return super.onOptionsItemSelected(item);
        } else if (id == R.id.action_add_new) {
            addBuddy();
            return super.onOptionsItemSelected(item);
        } else if (id == R.id.action_add_delete) {
            deleteAccount();
            return super.onOptionsItemSelected(item);
        }

        Setting setting = Preferences.getPreference(getApplicationContext(), Preferences.SETTINGS, Setting.class);
        // The check state is flipped first and then copied into the matching field; for example,
        // unchecked satellite becomes checked and calls setSatellite(true). An id not matched
        // below is still flipped, and the setting is saved unchanged.
        item.setChecked(!item.isChecked());

        if (id == R.id.action_my_location) {
            setting.setMyLocation(item.isChecked());
        } else if (id == R.id.action_satellite) {
            setting.setSatellite(item.isChecked());
        } else if (id == R.id.action_screen) {
            setting.setScreen(item.isChecked());
        } else if (id == R.id.action_traffic) {
            setting.setTraffic(item.isChecked());
        } else if (id == R.id.action_night_mode) {
            setting.setNightMode(item.isChecked());
        }

        // Saved before onSettingChange, because that method reads the setting back from
        // preferences.
        Preferences.savePreference(getApplicationContext(), Preferences.SETTINGS, setting);

        onSettingChange();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        map = googleMap;
        // Buildings are shown and all gestures are allowed, while indoor maps, zoom buttons, the
        // compass, the level picker and the map toolbar are turned off.
        googleMap.setBuildingsEnabled(true);
        googleMap.setIndoorEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.getUiSettings().setAllGesturesEnabled(true);
        googleMap.getUiSettings().setCompassEnabled(false);
        googleMap.getUiSettings().setIndoorLevelPickerEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);

        // Settings are applied once the map exists; onSettingChange skips them until then.
        onSettingChange();
    }

    private void onSettingChange() {
        // Before the map is ready the setting is only kept; onMapReady applies it.
        if (map == null) {
            return;
        }

        // Reads the stored Setting, not the menu state, so this gives the same result from
        // onMapReady or from a menu toggle.
        Setting setting = Preferences.getPreference(getApplicationContext(), Preferences.SETTINGS, Setting.class);
        map.setTrafficEnabled(setting.isTraffic());
        // The my-location layer and its button both follow the same flag.
        map.setMyLocationEnabled(setting.isMyLocation());
        map.getUiSettings().setMyLocationButtonEnabled(setting.isMyLocation());
        // The standard style is loaded first and replaced when night mode is on. A style is always
        // set, so turning night mode off restores the standard one.
        MapStyleOptions mapStyleOption = MapStyleOptions.loadRawResourceStyle(this, R.raw.mapstyle_standard);

        if (setting.isNightMode()) {
            mapStyleOption = MapStyleOptions.loadRawResourceStyle(this, R.raw.mapstyle_night);
        }

        int mapType = setting.isSatellite() ? GoogleMap.MAP_TYPE_SATELLITE : GoogleMap.MAP_TYPE_NORMAL;
        map.setMapStyle(mapStyleOption);
        map.setMapType(mapType);

        // The keep-screen-on window flag is set or cleared on every call, so the window always
        // follows the current setting.
        if (setting.isScreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void shareId() {
        // The same id ends the share link, which onCreate reads back as the link's last path
        // segment.
        String id = Preferences.getPreference(getApplicationContext(), Preferences.INSTALLATION, Installation.class).getId();
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Live Location Tracker");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey! Track me with live location tracker. Code - " + id + " ." +
                "Add directly http://app-share.example/app/" + id);
        // Lets the user pick which app sends the invite.
        Intent mailer = Intent.createChooser(sendIntent, "Invite via");
        startActivity(mailer);
    }

    private void addBuddy() {
        BuddyAddDialogFragment fragment = new BuddyAddDialogFragment();
        // The tag names this dialog within the fragment manager.
        fragment.show(getFragmentManager(), "addBuddyDialogFragment");
    }

    /**
     * Deletes tracker_detail, then tracker_list, then installation for this id, one after another.
     * A failed step stops there with a message and keeps the account here. Local preferences
     * are cleared and the task is restarted at login only after the last removal completes.
     */
    private void deleteAccount() {
        ViewUtil.maskView(MainActivity.this, "Deleting..");

        // The same installation id keys the entry removed from each of the three tables.
        final Installation installation = Preferences.getPreference(getApplicationContext(), Preferences.INSTALLATION, Installation.class);
        final FirebaseDatabase database = FirebaseService.getDatabase();
        // Each later removal starts only inside the previous one's completion listener, after a
        // null error.
        database.getReference(Configuration.TABLE_TRACKER_DETAIL)
                .child(installation.getId())
                .removeValue(new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        if (databaseError != null) {
                            onDeleteFailed();
                            return;
                        }
                        database.getReference(Configuration.TABLE_TRACKER_LIST)
                                .child(installation.getId())
                                .removeValue(new DatabaseReference.CompletionListener() {
                                    @Override
                                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                        if (databaseError != null) {
                                            onDeleteFailed();
                                            return;
                                        }
                                        database.getReference(Configuration.TABLE_INSTALLATION)
                                                .child(installation.getId())
                                                .removeValue(new DatabaseReference.CompletionListener() {
                                                    @Override
                                                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                                        if (databaseError != null) {
                                                            onDeleteFailed();
                                                            return;
                                                        }
                                                        // Empties the whole preference file: installation,
                                                        // buddy list and settings.
                                                        Preferences.clearPreferences(getApplicationContext());

                                                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                                                        // Clearing the task leaves the login screen as the
                                                        // only activity, so back does not return here.
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                        startActivity(intent);
                                                        ViewUtil.unmaskView();
                                                        finish();
                                                    }
                                                });
                                    }
                                });
                    }
                });

    }

    /** A failed removal keeps the account on this phone and says so. */
    private void onDeleteFailed() {
        ViewUtil.unmaskView();
        ViewUtil.showMessage(MainActivity.this, "Could not delete the account. Please try again");
    }

    private void onStopTracking(Intent intent) {
        // The buddy object from the extra is used as the map key, so matching relies on Buddy
        // equality.
        Buddy buddy = (Buddy) intent.getSerializableExtra(TrackerService.INTENT_DATA_BUDDY);
        // Null when no marker exists for this buddy, for example when a stop arrives before any
        // location.
        Marker marker = markers.remove(buddy);

        if (marker != null) {
            ((Circle) marker.getTag()).remove();
            marker.remove();
        }
    }

    private void onLocationReceive(Intent intent) {
        // A position that comes before the map is ready is skipped; the next one is shown.
        if (map == null) {
            return;
        }
        LocationData locationData = (LocationData) intent.getSerializableExtra(TrackerService.INTENT_DATA_LOCATION);
        Buddy buddy = (Buddy) intent.getSerializableExtra(TrackerService.INTENT_DATA_BUDDY);

        Marker marker;
        LatLng latLng = new LatLng(locationData.getLat(), locationData.getLon());

        // Moves the existing marker and its circle. Google Maps treats a circle radius as meters,
        // so the accuracy value is used as that many meters.
        if (markers.containsKey(buddy)) {
            marker = markers.get(buddy);
            marker.setPosition(latLng);
            ((Circle) marker.getTag()).setCenter(latLng);
            ((Circle) marker.getTag()).setRadius(locationData.getAccuracy());
        } else {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.title(buddy.getName());
            markerOptions.position(latLng);
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker));
            // A new buddy gets a marker, then a circle that is stored in the marker's tag, then an
            // entry in markers.
            marker = map.addMarker(markerOptions);

            CircleOptions circleOptions = new CircleOptions();
            circleOptions.radius(locationData.getAccuracy()).center(latLng)
                    .fillColor(getResources().getColor(R.color.circle_fill))
                    .strokeColor(getResources().getColor(R.color.circle_border))
                    .strokeWidth(1);

            marker.setTag(map.addCircle(circleOptions));
            markers.put(buddy, marker);
        }

        // Every update from any buddy recenters the camera on that buddy and turns it to the
        // reported bearing.
        changeCameraPosition(latLng, locationData.getBearing());

        // Speed in m/s is multiplied by 3.6 and shown in km/hr with no decimals; for example 10 gives "36 km/hr".
        marker.setSnippet(TimeUtil.toMarkerNumericDateTime(new Date(locationData.getTime())) + "  |  " + String.format("%.0f", locationData.getSpeed() * 3.6) + " km/hr");
        // Google Maps shows one info window at a time, so the most recently updated buddy's window
        // is the one shown.
        marker.showInfoWindow();
    }

    private void changeCameraPosition(LatLng latLng, float bearing) {

        // Keeps the user's zoom unless it is below 15; for example, zoom 12 becomes 15 and 17
        // stays 17.
        float zoom = map.getCameraPosition().zoom;

        if (zoom < 15) {
            zoom = 15;
        }
        CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).bearing(bearing).zoom(zoom).build();
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
        // Moves the camera with an animation rather than jumping.
        map.animateCamera(cameraUpdate);
    }
}
