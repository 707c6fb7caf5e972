/* Stand-in for Cloud Firestore (not served by any registry): a document as it was read; it may not exist. */
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class DocumentSnapshot {
    private final Map<String, Object> data;

    DocumentSnapshot(Map<String, Object> data) {
        this.data = data == null ? null : new HashMap<>(data);
    }

    public boolean exists() {
        return data != null;
    }

    public Map<String, Object> getData() {
        return data == null ? null : new HashMap<>(data);
    }

    public Blob getBlob(String field) {
        return data == null ? null : (Blob) data.get(field);
    }
}
