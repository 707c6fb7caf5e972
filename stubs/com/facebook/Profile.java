/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt): a user's profile. */
package com.facebook;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public final class Profile {
    /** The user id. */
    public final String a;
    /** The name. */
    public final String e;
    private final String firstName;
    private final String middleName;
    private final String lastName;
    private final Uri linkUri;
    private final Uri pictureUri;

    public Profile(String id, String firstName, String middleName, String lastName, String name,
                   Uri linkUri, Uri pictureUri) {
        this.a = id;
        this.firstName = firstName;
        this.middleName = middleName;
        this.lastName = lastName;
        this.e = name;
        this.linkUri = linkUri;
        this.pictureUri = pictureUri;
    }

    /** The profile picture's uri. */
    public Uri b() {
        return pictureUri;
    }

    /** The profile as JSON. */
    public JSONObject c() throws JSONException {
        return new JSONObject().put("id", a).put("first_name", firstName).put("middle_name", middleName)
                .put("last_name", lastName).put("name", e)
                .put("link_uri", linkUri == null ? null : linkUri.toString())
                .put("picture_uri", pictureUri == null ? null : pictureUri.toString());
    }
}
