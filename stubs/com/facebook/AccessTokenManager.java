/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt): the access token manager. */
package com.facebook;

import java.util.Date;

public final class AccessTokenManager {
    private static final AccessTokenManager INSTANCE = new AccessTokenManager();
    AccessToken currentAccessToken;

    public static AccessTokenManager getInstance() {
        return INSTANCE;
    }

    /** Makes the token the current one (null clears it). */
    public void setCurrentAccessToken(AccessToken token, boolean saveToCache) {
        currentAccessToken = token;
    }

    /** Refreshes the current token's lifetime. */
    public void refreshCurrentAccessToken(AccessToken.AccessTokenRefreshCallback callback) {
        AccessToken token = currentAccessToken;
        if (token == null) {
            callback.OnTokenRefreshFailed(new FacebookException("No current access token to refresh"));
            return;
        }
        currentAccessToken = new AccessToken(token.token, token.userId, token.permissions,
                new Date(System.currentTimeMillis() + 60L * 86_400_000L));
        callback.OnTokenRefreshed(currentAccessToken);
    }
}
