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
        /** Login behavior, permissions, default audience, app id, auth id and reauthorize. */
        public final String a = "NATIVE_WITH_FALLBACK";
        public final Set<String> b;
        public final String c = "friends";
        public final String d;
        public final String g;
        public boolean h;
        public String l;
        public boolean m;
        public TargetApp n = TargetApp.FACEBOOK;
        public boolean o;
        public boolean p;

        public Request(Set<String> permissions, String appId, String authId, String nonce, String codeVerifier,
                       String codeChallenge, a_2 codeChallengeMethod, String graphVersion, String sdkFlavor) {
            this.b = permissions;
            this.d = appId;
            this.g = authId;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeStringList(new ArrayList<>(b));
            dest.writeString(d);
            dest.writeString(g);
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

        public enum TargetApp {
            FACEBOOK("facebook");

            public final String a;

            TargetApp(String name) {
                this.a = name;
            }
        }
    }

    public static final class Result {
        public enum a_2 {
            SUCCESS,
            CANCEL,
            ERROR
        }
    }
}
