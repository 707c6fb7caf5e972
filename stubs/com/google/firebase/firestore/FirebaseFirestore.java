/*
 * Stand-in for Cloud Firestore (not served by any registry): a small in-memory database of
 * documents by path, with snapshot listeners. It returns real Tasks.
 */
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    final Map<String, Map<String, Object>> documents = new HashMap<>();
    final Map<String, List<EventListener<DocumentSnapshot>>> listeners = new HashMap<>();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public static void setLoggingEnabled(boolean enabled) {
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }
}
