/*
 * Stand-in for the realtime database client, which no registry serves here: a small working
 * replacement that keeps one JSON tree in memory for the whole process. Listeners are told of
 * each change on the main thread, as the real client delivers them. Writes made while offline
 * reach the tree when the client goes online again.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    static final Gson GSON = new Gson();

    private JsonElement root;
    private final List<Watch> watches = new ArrayList<>();
    private final List<DatabaseReference> removeOnDisconnect = new ArrayList<>();
    private final List<Runnable> heldWrites = new ArrayList<>();
    private boolean online = true;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    /**
     * Ignored here. The real client would cache data on disk, and it refuses this call once the
     * database is already in use.
     */
    public void setPersistenceEnabled(boolean enabled) {
    }

    public void goOnline() {
        online = true;
        for (Runnable write : new ArrayList<>(heldWrites)) {
            write.run();
        }
        heldWrites.clear();
    }

    /** Runs what each OnDisconnect registered, as the server does when a client leaves. */
    public void goOffline() {
        for (DatabaseReference reference : new ArrayList<>(removeOnDisconnect)) {
            reference.removeValue();
        }
        removeOnDisconnect.clear();
        online = false;
    }

    void onDisconnectRemove(DatabaseReference reference) {
        removeOnDisconnect.add(reference);
    }

    synchronized JsonElement read(String path) {
        JsonElement node = root;
        for (String key : keys(path)) {
            if (node == null || !node.isJsonObject()) {
                return null;
            }
            node = node.getAsJsonObject().get(key);
        }
        return node == null ? null : node.deepCopy();
    }

    /** Stores the value as plain data, or deletes the node for null; empty parents go too. */
    void write(final String path, final Object value, final DatabaseReference.CompletionListener listener, final DatabaseReference reference) {
        // Held writes stay unseen by reads and listeners until goOnline. The real client shows
        // offline writes locally at once.
        if (!online) {
            heldWrites.add(new Runnable() {
                @Override
                public void run() {
                    write(path, value, listener, reference);
                }
            });
            return;
        }
        // Gson maps fields by name, private ones included, while the real client reads public
        // getters and fields.
        JsonElement tree = value == null ? null : GSON.toJsonTree(value);
        synchronized (this) {
            root = put(root, keys(path), 0, tree);
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (Watch watch : new ArrayList<>(watches)) {
                    watch.update();
                }
                if (listener != null) {
                    listener.onComplete(null, reference);
                }
            }
        });
    }

    private static JsonElement put(JsonElement node, String[] keys, int index, JsonElement value) {
        if (index == keys.length) {
            return value == null || value.isJsonNull() || value.isJsonObject() && value.getAsJsonObject().size() == 0 ? null : value;
        }
        JsonObject object = node != null && node.isJsonObject() ? node.getAsJsonObject() : new JsonObject();
        JsonElement child = put(object.get(keys[index]), keys, index + 1, value);
        if (child == null) {
            object.remove(keys[index]);
        } else {
            object.add(keys[index], child);
        }
        return object.size() == 0 ? null : object;
    }

    private static String[] keys(String path) {
        String trimmed = path.replaceAll("^/+|/+$", "");
        return trimmed.isEmpty() ? new String[0] : trimmed.split("/+");
    }

    void watch(String path, Object listener, boolean once) {
        final Watch watch = new Watch(path, listener, once);
        watches.add(watch);
        post(new Runnable() {
            @Override
            public void run() {
                watch.update();
            }
        });
    }

    void unwatch(String path, Object listener) {
        for (Watch watch : new ArrayList<>(watches)) {
            if (watch.listener == listener && watch.path.equals(String.join("/", keys(path)))) {
                watches.remove(watch);
            }
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** One listener at one path, with the data it was last told of. */
    private class Watch {
        final String path;
        final Object listener;
        final boolean once;
        boolean told;
        JsonElement last;

        Watch(String path, Object listener, boolean once) {
            this.path = String.join("/", keys(path));
            this.listener = listener;
            this.once = once;
        }

        void update() {
            JsonElement now = read(path);
            if (!watches.contains(this) || told && Objects.equals(now, last)) {
                return;
            }
            JsonElement before = last;
            told = true;
            last = now;

            if (listener instanceof ValueEventListener) {
                if (once) {
                    watches.remove(this);
                }
                ((ValueEventListener) listener).onDataChange(new DataSnapshot(now));
                return;
            }
            ChildEventListener childListener = (ChildEventListener) listener;
            JsonObject old = children(before);
            JsonObject current = children(now);
            for (String key : old.keySet()) {
                if (!current.has(key)) {
                    childListener.onChildRemoved(new DataSnapshot(old.get(key)));
                }
            }
            for (String key : current.keySet()) {
                if (!old.has(key)) {
                    // previousChildName is always null here, and onChildMoved is never called. The
                    // real client passes the key of the preceding sibling.
                    childListener.onChildAdded(new DataSnapshot(current.get(key)), null);
                } else if (!old.get(key).equals(current.get(key))) {
                    childListener.onChildChanged(new DataSnapshot(current.get(key)), null);
                }
            }
        }

        private JsonObject children(JsonElement node) {
            return node != null && node.isJsonObject() ? node.getAsJsonObject() : new JsonObject();
        }
    }
}
