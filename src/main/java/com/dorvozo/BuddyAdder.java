/*
 * Adds another device as a buddy by its id. It first checks the id against local data, then reads
 * that id's record from the installation table once. If the record is found, a Buddy with its id
 * and name is appended to the stored buddy list, the list is saved, and a refresh broadcast is
 * sent. A mask view covers the lookup, and each of the two callbacks removes it. The context is
 * cleared when the lookup ends, and MainActivity creates a new BuddyAdder for each add.
 */
package com.dorvozo;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.reflect.TypeToken;
import com.dorvozo.adapter.BuddyAdapter;
import com.dorvozo.model.Buddy;
import com.dorvozo.model.Configuration;
import com.dorvozo.model.Installation;
import com.dorvozo.service.FirebaseService;
import com.dorvozo.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class BuddyAdder {

    /**
     * Used for preferences, messages, the mask and the broadcast. Both lookup callbacks set it to
     * null.
     */
    private Context context;

    public BuddyAdder(Context context) {
        this.context = context;
    }

    /**
     * Rejects empty or blank ids, ids equal to this device's own installation id, and ids already in the
     * stored buddy list, before making any database lookup.
     */
    public void add(final String id) {

        if (id == null || id.trim().isEmpty()) {
            ViewUtil.showMessage(context, "Invalid id. Please try with correct id");
            return;
        }

        // Compares the trimmed id with the installation id stored on this device.
        if (id.trim().equals(Preferences.getPreference(context, Preferences.INSTALLATION,
                Installation.class).getId())) {
            ViewUtil.showMessage(context, "You are trying to add yourself");
            return;
        }

        // The anonymous TypeToken keeps ArrayList<Buddy> at runtime, so Gson builds Buddy elements
        // and not generic maps.
        List<Buddy> _buddies = Preferences.getPreference(context, Preferences.BUDDY_LIST,
                new TypeToken<ArrayList<Buddy>>() {
                }.getType());

        // When nothing is saved yet, an empty list lets the duplicate loop and the later add run
        // unchanged.
        if (_buddies == null) {
            _buddies = new ArrayList<>();
        }

        for (Buddy buddy : _buddies) {

            if (buddy.getId().equals(id.trim())) {
                ViewUtil.showMessage(context, "Buddy already exists");
                return;
            }
        }

        // The mask appears only after every local check passes, so each path that shows it ends in
        // a callback that removes it.
        ViewUtil.maskView(context, "Getting details..");

        // An effectively final copy, so the anonymous listener below can use it.
        final List<Buddy> buddies = _buddies;
        FirebaseDatabase database = FirebaseService.getDatabase();
        DatabaseReference reference = database.getReference(Configuration.TABLE_INSTALLATION);
        reference.keepSynced(false);
        // The single-value listener fires once for the child at the trimmed id and is then
        // dropped.
        reference.child(id.trim()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Null when no record exists at that id, which leads to the invalid-id message.
                Installation installation = dataSnapshot.getValue(Installation.class);

                if (installation != null) {

                    Buddy buddy = new Buddy();
                    // The stored id comes from the fetched record, not from the typed input.
                    buddy.setId(installation.getId());
                    buddy.setName(installation.getName());
                    buddies.add(buddy);
                    // Writes the whole list back over the previous buddy_list value.
                    Preferences.savePreference(context, Preferences.BUDDY_LIST, buddies);
                    // Signals local receivers of the buddy refresh action that the stored list
                    // changed.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent()
                            .setAction(BuddyAdapter.INTENT_FILTER_BUDDY_REFRESH));
                    ViewUtil.showMessage(context, buddy.getName() + " added successfully");
                } else {
                    ViewUtil.showMessage(context, "Invalid id. Please try with correct id");
                }
                ViewUtil.unmaskView();
                context = null;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read removes the mask without showing any message.
                ViewUtil.unmaskView();
                context = null;
            }
        });
    }
}
