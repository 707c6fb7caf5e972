/*
 * Stand-in for Cloud Firestore (not served by any registry): one document. set replaces, set with
 * merge merges (nested maps too), update changes the given fields (dotted paths reach into maps)
 * of an existing document, delete removes; each change reaches the document's snapshot listeners.
 */
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore db;
    private final String path;

    DocumentReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    /**
     * The task returned here is already complete, read from memory. The Firestore client completes
     * get() later, after reading its cache or the server.
     */
    public Task<DocumentSnapshot> get() {
        synchronized (db) {
            return Tasks.forResult(new DocumentSnapshot(db.documents.get(path)));
        }
    }

    public Task<Void> set(Map<String, Object> data) {
        return write(new HashMap<>(data));
    }

    public Task<Void> set(Map<String, Object> data, SetOptions options) {
        synchronized (db) {
            Map<String, Object> doc = db.documents.get(path);
            return write(merge(doc == null ? new HashMap<>() : new HashMap<>(doc), data));
        }
    }

    public Task<Void> update(Map<String, Object> data) {
        synchronized (db) {
            Map<String, Object> doc = db.documents.get(path);
            if (doc == null) {
                return Tasks.forException(new FirebaseFirestoreException(
                        "No document to update: " + path, FirebaseFirestoreException.Code.NOT_FOUND));
            }
            Map<String, Object> updated = new HashMap<>(doc);
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                put(updated, entry.getKey().split("\\."), 0, entry.getValue());
            }
            return write(updated);
        }
    }

    /** Puts the value at a dotted field path, copying the maps on the way. */
    @SuppressWarnings("unchecked")
    private static void put(Map<String, Object> into, String[] path, int index, Object value) {
        if (index == path.length - 1) {
            into.put(path[index], value);
            return;
        }
        Object old = into.get(path[index]);
        Map<String, Object> child = old instanceof Map ? new HashMap<>((Map<String, Object>) old) : new HashMap<>();
        into.put(path[index], child);
        put(child, path, index + 1, value);
    }

    public Task<Void> delete() {
        return write(null);
    }

    /**
     * This returns nothing, so a listener can never be removed. The Firestore client returns a
     * ListenerRegistration whose remove() detaches the listener.
     */
    public void addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        synchronized (db) {
            db.listeners.computeIfAbsent(path, p -> new ArrayList<>()).add(listener);
            notify(listener, db.documents.get(path));
        }
    }

    private Task<Void> write(Map<String, Object> doc) {
        synchronized (db) {
            if (doc == null) {
                db.documents.remove(path);
            } else {
                db.documents.put(path, doc);
            }
            for (EventListener<DocumentSnapshot> listener : db.listeners.getOrDefault(path, new ArrayList<>())) {
                notify(listener, doc);
            }
            // Every write task is already complete when returned. The Firestore client completes
            // it only once the server acknowledges the write.
            return Tasks.forResult(null);
        }
    }

    private static void notify(EventListener<DocumentSnapshot> listener, Map<String, Object> doc) {
        DocumentSnapshot snapshot = new DocumentSnapshot(doc);
        new Handler(Looper.getMainLooper()).post(() -> listener.onEvent(snapshot, null));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> merge(Map<String, Object> into, Map<String, Object> from) {
        for (Map.Entry<String, Object> entry : from.entrySet()) {
            Object old = into.get(entry.getKey());
            if (old instanceof Map && entry.getValue() instanceof Map) {
                into.put(entry.getKey(), merge(new HashMap<>((Map<String, Object>) old), (Map<String, Object>) entry.getValue()));
            } else {
                into.put(entry.getKey(), entry.getValue());
            }
        }
        return into;
    }
}
