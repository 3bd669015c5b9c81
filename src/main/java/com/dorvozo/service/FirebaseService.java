package com.dorvozo.service;

import com.google.firebase.database.FirebaseDatabase;

/**
 * Lazily builds one shared database instance.
 */
public class FirebaseService {

    private static FirebaseDatabase databseInstance;

    public static FirebaseDatabase getDatabase() {
        if (databseInstance == null) {
            databseInstance = FirebaseDatabase.getInstance();
            // Persistence must be enabled before any reference is used, which is why this runs
            // only on the first call.
            databseInstance.setPersistenceEnabled(true);
        }
        // Each caller gets it online again, since a tracker service that ended took it offline.
        databseInstance.goOnline();
        return databseInstance;
    }
}
