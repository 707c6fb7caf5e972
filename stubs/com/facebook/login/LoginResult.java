/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt): a login result. */
package com.facebook.login;

import java.util.Set;

public final class LoginResult {
    private final Set<String> recentlyGrantedPermissions;

    LoginResult(Set<String> recentlyGrantedPermissions) {
        this.recentlyGrantedPermissions = recentlyGrantedPermissions;
    }

    public Set<String> getRecentlyGrantedPermissions() {
        return recentlyGrantedPermissions;
    }
}
