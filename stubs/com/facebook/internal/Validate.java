/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt): its checks. */
package com.facebook.internal;

import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

public final class Validate {
    private Validate() {
    }

    /** Fails unless the SDK is initialized. */
    public static void sdkInitialized() {
        if (!FacebookSdk.isInitialized()) {
            throw new FacebookException("The SDK has not been initialized.");
        }
    }
}
