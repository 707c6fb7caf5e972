/*
 * Stand-in for Firebase Cloud Functions (not served by any registry): a client of the callable
 * protocol over HTTP. A region gives the origin https://<region>-<project id>.cloudfunctions.net;
 * a custom domain (an http or https URL) is the origin itself.
 */
package com.google.firebase.functions;

import com.google.firebase.FirebaseApp;

public class FirebaseFunctions {
    final String origin;

    private FirebaseFunctions(String origin) {
        this.origin = origin;
    }

    public static FirebaseFunctions getInstance(String regionOrCustomDomain) {
        if (regionOrCustomDomain.startsWith("http://") || regionOrCustomDomain.startsWith("https://")) {
            return new FirebaseFunctions(regionOrCustomDomain);
        }
        String projectId = FirebaseApp.getInstance().getOptions().getProjectId();
        return new FirebaseFunctions("https://" + regionOrCustomDomain + "-" + projectId + ".cloudfunctions.net");
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        return new HttpsCallableReference(this, name);
    }
}
