/* Stand-in for Cloud Firestore (not served by any registry): a snapshot listener. */
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
