/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt): a user's profile. */
package com.facebook;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a user's profile fields and writes them out as JSON.
 */
public final class Profile {
    private final String id;
    private final String name;
    private final String firstName;
    private final String middleName;
    private final String lastName;
    private final Uri linkUri;
    private final Uri pictureUri;

    /**
     * Accepts a null or empty id, unlike the Facebook SDK, which throws.
     */
    public Profile(String id, String firstName, String middleName, String lastName, String name,
                   Uri linkUri, Uri pictureUri) {
        this.id = id;
        this.firstName = firstName;
        this.middleName = middleName;
        this.lastName = lastName;
        this.name = name;
        this.linkUri = linkUri;
        this.pictureUri = pictureUri;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Uri getPictureUri() {
        return pictureUri;
    }

    public JSONObject toJSONObject() throws JSONException {
        return new JSONObject().put("id", id).put("first_name", firstName).put("middle_name", middleName)
                .put("last_name", lastName).put("name", name)
                .put("link_uri", linkUri == null ? null : linkUri.toString())
                .put("picture_uri", pictureUri == null ? null : pictureUri.toString());
    }
}
