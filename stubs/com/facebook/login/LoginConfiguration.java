/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt): the login configuration. */
package com.facebook.login;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public final class LoginConfiguration {
    private final Set<String> permissions;
    private final String nonce;
    private final String codeVerifier;

    public LoginConfiguration(Collection<String> permissions) {
        this.permissions = new LinkedHashSet<>(permissions);
        this.nonce = UUID.randomUUID().toString();
        // Two random UUIDs give a 72-character verifier, where the SDK draws its verifier from
        // PKCEUtil.
        this.codeVerifier = UUID.randomUUID().toString() + UUID.randomUUID();
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public String getNonce() {
        return nonce;
    }

    public String getCodeVerifier() {
        return codeVerifier;
    }
}
