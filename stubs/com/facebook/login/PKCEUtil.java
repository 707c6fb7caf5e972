/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt): PKCE. */
package com.facebook.login;

import android.util.Base64;

import com.facebook.FacebookException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class PKCEUtil {
    private PKCEUtil() {
    }

    /** The S256 code challenge of the verifier. */
    public static String generateCodeChallenge(String codeVerifier) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(codeVerifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.encodeToString(hash, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (Exception e) {
            throw new FacebookException(e.getMessage());
        }
    }
}
