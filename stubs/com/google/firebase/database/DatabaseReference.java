/*
 * Stand-in for the realtime database client (see FirebaseDatabase): a location in the
 * in-memory tree.
 */
package com.google.firebase.database;

public class DatabaseReference {

    public interface CompletionListener {
        void onComplete(DatabaseError databaseError, DatabaseReference databaseReference);
    }

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        // Any string is joined in here, while Firebase throws on paths holding '.', '#', '$', '['
        // or ']'.
        return new DatabaseReference(database, path + "/" + pathString);
    }

    /**
     * Does nothing here, while the real client keeps this location's data cached and fresh.
     */
    public void keepSynced(boolean keepSynced) {
    }

    public void setValue(Object value) {
        setValue(value, null);
    }

    public void setValue(Object value, CompletionListener listener) {
        database.write(path, value, listener, this);
    }

    public void removeValue() {
        removeValue(null);
    }

    public void removeValue(CompletionListener listener) {
        database.write(path, null, listener, this);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.watch(path, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.watch(path, listener, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.watch(path, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unwatch(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.unwatch(path, listener);
    }

    public OnDisconnect onDisconnect() {
        return new OnDisconnect(database, this);
    }
}
