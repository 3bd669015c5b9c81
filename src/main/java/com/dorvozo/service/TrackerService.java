/*
 * Background service that shares this device's location with its followers and relays the
 * locations of buddies it follows. Using the installation id from preferences, it watches its own
 * node in the tracker list, where each child counts as a follower. While followers remain, the
 * LocationProvider runs and every fix is written to this device's tracker-detail node. Local start
 * and stop broadcasts add or remove this device under a buddy's tracker-list node and attach or
 * detach a listener on that buddy's detail node, whose values are rebroadcast locally. cleanUp
 * undoes this on destroy, task removal or the exit command.
 */
package com.dorvozo.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.dorvozo.LocationListener;
import com.dorvozo.Preferences;
import com.dorvozo.model.Buddy;
import com.dorvozo.model.Configuration;
import com.dorvozo.model.Installation;
import com.dorvozo.model.LocationData;

import java.util.HashMap;
import java.util.Map;

public class TrackerService extends Service implements ChildEventListener, LocationListener {

    // INTENT - FILTER
    public static final String INTENT_DATA_BUDDY = "DATA_BUDDY";
    /**
     * Extra key for the LocationData sent with each location broadcast.
     */
    public static final String INTENT_DATA_LOCATION = "DATA_LOCATION";
    public static final String INTENT_FILTER_TRACKING_START = "FILTER_TRACKING_START";
    public static final String INTENT_FILTER_STOP_TRACKING = "FILTER_TRACKING_STOP";
    /**
     * Comes in through onStartCommand, not through the broadcast receiver.
     */
    public static final String INTENT_FILTER_EXIT = "FILTER_EXIT";
    /**
     * Action of the local broadcasts that carry a followed buddy's latest location.
     */
    public static final String INTENT_FILTER_LOCATION_DATA = "FILTER_LOCATION";
    /**
     * The service's own receiver does not register for this action.
     */
    public static final String INTENT_FILTER_BUDDY_STOP_TRACKING = "FILTER_BUDDY_STOP_TRACKING";

    // A failed location write is sent again at most this many times in a row.
    private static final int MAX_SEND_RETRIES = 3;

    private FirebaseDatabase database;
    private DatabaseReference trackerDatabaseReference;
    private DatabaseReference trackerDetailDatabase;

    // CACHE LOCAL
    private Map<Buddy, ValueEventListener> trackerList;
    private LocationProvider locationProvider;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Installation id of this device; it names this device's nodes in both tables.
     */
    private String id;
    /**
     * Followers counted as children added minus children removed under this device's tracker-list
     * node.
     */
    private int followers;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; the service is only used through start commands and broadcasts.
        return null;
    }

    @Override
    public void onDestroy() {
        // Full teardown, including going offline.
        cleanUp(true);
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        cleanUp(true);
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals(INTENT_FILTER_EXIT)) {
                // Exit only stops following buddies; the follower listener, the receiver and
                // location sharing stay in place.
                cleanUp(false);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Created first because cleanUp and the broadcast handlers all use this map.
        trackerList = new HashMap<>();

        Installation installation = Preferences.getPreference(getApplicationContext(), Preferences.INSTALLATION, Installation.class);
        // Assumes an installation was saved earlier; its id names this device's nodes.
        id = installation.getId();

        locationProvider = new LocationProvider(getApplicationContext(), this);

        database = FirebaseService.getDatabase();

        trackerDatabaseReference = database.getReference(Configuration.TABLE_TRACKER_LIST).child(id);
        trackerDatabaseReference.keepSynced(false);
        // Firebase calls onChildAdded once for each child already present, so existing followers
        // are counted as well.
        trackerDatabaseReference.addChildEventListener(this);

        trackerDetailDatabase = database.getReference(Configuration.TABLE_TRACKER_DETAIL).child(id);
        // Fixes are written here; no listener is attached to this device's own detail node.
        trackerDetailDatabase.keepSynced(false);

        IntentFilter filter = new IntentFilter();
        filter.addAction(INTENT_FILTER_TRACKING_START);
        filter.addAction(INTENT_FILTER_STOP_TRACKING);
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onBroadcastReceive(context, intent);
            }
        };

        // Registered with the application context; only cleanUp(true) unregisters it.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(broadcastReceiver, filter);
    }

    @Override
    public void onChildAdded(DataSnapshot dataSnapshot, String s) {
        // On an already connected provider, each new follower makes startUpdate resend the last
        // known fix at once.
        followers++;
        locationProvider.startUpdate();
    }

    @Override
    public void onChildChanged(DataSnapshot dataSnapshot, String s) {
    }

    @Override
    public void onChildRemoved(DataSnapshot dataSnapshot) {
        // Updates stop only when the last follower has gone.
        if (--followers == 0) {
            locationProvider.stopUpdate();
        }
    }

    @Override
    public void onChildMoved(DataSnapshot dataSnapshot, String s) {
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
    }

    @Override
    public void onLocation(LocationData locationData) {
        // Each new fix starts with a retry count of zero.
        sendLocation(locationData, 0);
    }

    // METHOD

    private void cleanUp(boolean recreate) {
        // With recreate true the service also drops its own listeners and location updates; with
        // false only the followed buddies are released.
        if (recreate) {
            trackerDatabaseReference.removeEventListener(this);
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
            locationProvider.stopUpdate();
        }

        // Iterates over a copy because stopUpdate removes entries from trackerList while the loop
        // runs.
        Map<Buddy, ValueEventListener> tempMap = new HashMap<>(trackerList);
        for (Map.Entry<Buddy, ValueEventListener> entry : tempMap.entrySet()) {
            stopUpdate(entry.getKey());
        }
        trackerList.clear();

        if (recreate) {
            // Goes offline only after the removeValue writes above have been issued.
            database.goOffline();
        }
    }

    private void onBroadcastReceive(Context context, Intent intent) {
        if (intent != null) {
            Buddy buddy = null;
            if (intent.hasExtra(INTENT_DATA_BUDDY)) {
                // Both actions take the buddy from this extra.
                buddy = (Buddy) intent.getSerializableExtra(INTENT_DATA_BUDDY);
            }
            // The filter admits only the start and stop actions, so getAction is not null here.
            if (intent.getAction().equals(INTENT_FILTER_STOP_TRACKING)) {
                stopUpdate(buddy);
            }

            if (intent.getAction().equals(INTENT_FILTER_TRACKING_START)) {
                startUpdate(buddy);
            }
        }
    }

    private void sendLocation(final LocationData locationData, final int retries) {
        // Each write replaces the whole detail node, so it always holds just the newest fix.
        trackerDetailDatabase.setValue(locationData, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                // With errors every time, retries goes 0, 1, 2, 3, so a fix is written at most
                // four times before it is dropped.
                if (databaseError != null && retries < MAX_SEND_RETRIES) {
                    // Retries at once, a few times in a row; after that the next fix is sent.
                    sendLocation(locationData, retries + 1);
                }
            }
        });
    }

    private void stopUpdate(Buddy buddy) {
        // The listener is detached only if one was registered, but this device's entry under the
        // buddy is removed in either case.
        if (trackerList.containsKey(buddy)) {
            database.getReference(Configuration.TABLE_TRACKER_DETAIL).child(buddy.getId()).removeEventListener(trackerList.remove(buddy));
        }
        database.getReference(Configuration.TABLE_TRACKER_LIST).child(buddy.getId()).child(id).removeValue();
    }

    private void startUpdate(final Buddy buddy) {
        // Adds this device as a child of the buddy's tracker-list node, which the buddy's own
        // service counts as a follower.
        DatabaseReference reference = database.getReference(Configuration.TABLE_TRACKER_LIST).child(buddy.getId()).child(id);
        reference.keepSynced(false);
        // The server deletes the entry if this client's connection drops, so the buddy's follower
        // count falls without an explicit stop.
        reference.onDisconnect().removeValue();
        reference.setValue(true, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                // The listener is attached only after the write succeeds; a failed write attaches
                // nothing and is not retried.
                if (databaseError == null) {
                    ValueEventListener listener = new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot != null) {
                                // Null when the buddy's detail node holds no data yet, and then
                                // nothing is broadcast.
                                LocationData locationData = dataSnapshot.getValue(LocationData.class);
                                if (locationData != null) {
                                    Intent intent = new Intent();
                                    intent.setAction(INTENT_FILTER_LOCATION_DATA);
                                    intent.putExtra(INTENT_DATA_BUDDY, buddy);
                                    intent.putExtra(INTENT_DATA_LOCATION, locationData);

                                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                                }
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }
                    };
                    database.getReference(Configuration.TABLE_TRACKER_DETAIL).child(buddy.getId()).addValueEventListener(listener);
                    // A second start for the same buddy replaces the map entry and removes the
                    // earlier listener.
                    ValueEventListener earlier = trackerList.put(buddy, listener);
                    if (earlier != null) {
                        database.getReference(Configuration.TABLE_TRACKER_DETAIL).child(buddy.getId()).removeEventListener(earlier);
                    }
                }
            }
        });
    }
}
