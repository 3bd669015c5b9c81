package com.dorvozo.service;

import com.google.firebase.database.FirebaseDatabase;

/**
 * Lazily builds one shared database instance.
 */
public class FirebaseService {

    private static FirebaseDatabase databaseInstance;

    public static FirebaseDatabase getDatabase() {
        if (databaseInstance == null) {
            databaseInstance = FirebaseDatabase.getInstance();
            // Persistence must be enabled before any reference is used, which is why this runs
            // only on the first call.
            databaseInstance.setPersistenceEnabled(true);
        }
        // Each caller gets it online again, since a tracker service that ended took it offline.
        databaseInstance.goOnline();
        return databaseInstance;
    }
}
