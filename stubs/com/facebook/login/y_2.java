/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt): PKCE, by its shrunk name. */
package com.facebook.login;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import nc.m_2;

public final class y_2 {
    private y_2() {
    }

    /** The S256 code challenge of the verifier. */
    public static String a(String codeVerifier) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(codeVerifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.encodeToString(hash, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (Exception e) {
            throw new m_2(e.getMessage());
        }
    }
}
