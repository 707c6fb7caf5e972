/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt): the login request and result codes. */
package com.facebook.login;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public final class LoginClient {
    private LoginClient() {
    }

    public static final class Request implements Parcelable {
        public final String loginBehavior = "NATIVE_WITH_FALLBACK";
        public final Set<String> permissions;
        public final String defaultAudience = "friends";
        public final String applicationId;
        public final String authId;
        public boolean isRerequest;
        public String messengerPageId;
        public boolean resetMessengerState;
        public LoginTargetApp loginTargetApp = LoginTargetApp.FACEBOOK;
        public boolean isFamilyLogin;
        public boolean shouldSkipAccountDeduplication;

        /**
         * Drops the nonce, code verifier, challenge and method, graph version and SDK flavor,
         * which the SDK's Request keeps.
         */
        public Request(Set<String> permissions, String applicationId, String authId, String nonce, String codeVerifier,
                       String codeChallenge, CodeChallengeMethod codeChallengeMethod, String graphVersion, String sdkFlavor) {
            this.permissions = permissions;
            this.applicationId = applicationId;
            this.authId = authId;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Only these three fields are parceled, so the others come back at their defaults,
            // unlike the SDK.
            dest.writeStringList(new ArrayList<>(permissions));
            dest.writeString(applicationId);
            dest.writeString(authId);
        }

        public static final Creator<Request> CREATOR = new Creator<Request>() {
            @Override
            public Request createFromParcel(Parcel in) {
                Set<String> permissions = new HashSet<>(in.createStringArrayList());
                return new Request(permissions, in.readString(), in.readString(), null, null, null, null, null, null);
            }

            @Override
            public Request[] newArray(int size) {
                return new Request[size];
            }
        };
    }

    public static final class Result {
        public enum Code {
            SUCCESS,
            CANCEL,
            ERROR
        }
    }
}
