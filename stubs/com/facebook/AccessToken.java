/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt): the access token. */
package com.facebook;

import java.util.Date;
import java.util.Set;

public final class AccessToken {
    final String token;
    final String userId;
    final Set<String> permissions;
    final Date expires;

    public AccessToken(String token, String userId, Set<String> permissions, Date expires) {
        this.token = token;
        this.userId = userId;
        this.permissions = permissions;
        this.expires = expires;
    }

    public String getToken() {
        return token;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }

    @Override
    public String toString() {
        return "{AccessToken token:" + token + " permissions:" + permissions + "}";
    }

    /** The current token, or null. */
    public static AccessToken getCurrentAccessToken() {
        return AccessTokenManager.getInstance().currentAccessToken;
    }

    /** Whether a current token is live. */
    public static boolean isCurrentAccessTokenActive() {
        AccessToken token = getCurrentAccessToken();
        return token != null && !token.isExpired();
    }

    /** Hears how a refresh ended. */
    public interface AccessTokenRefreshCallback {
        void OnTokenRefreshed(AccessToken accessToken);

        void OnTokenRefreshFailed(FacebookException exception);
    }
}
