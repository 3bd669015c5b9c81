/*
 * Stand-in for the realtime database client (see FirebaseDatabase): what to do when this
 * client goes offline.
 */
package com.google.firebase.database;

public class OnDisconnect {

    private final FirebaseDatabase database;
    private final DatabaseReference reference;

    OnDisconnect(FirebaseDatabase database, DatabaseReference reference) {
        this.database = database;
        this.reference = reference;
    }

    public void removeValue() {
        database.onDisconnectRemove(reference);
    }
}
