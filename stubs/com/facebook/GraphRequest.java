/*
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt): a graph request. It answers
 * from the users that logged in through the stand-in FacebookActivity: "me/friends" lists the
 * token's user's friends (every other such user) with their pictures.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GraphRequest {
    private final AccessToken token;
    private final String graphPath;
    private final Callback callback;

    public GraphRequest(AccessToken token, String graphPath, Bundle params, HttpMethod httpMethod, Callback callback) {
        this.token = token;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    /** Runs the request; the callback hears the response on the main thread. */
    public void executeAsync() {
        JSONObject body = new JSONObject();
        try {
            if (token == null || !"me/friends".equals(graphPath)) {
                body.put("error", new JSONObject().put("message", "unsupported request"));
            } else {
                JSONArray friends = new JSONArray();
                for (AccessToken other : FacebookActivity.TOKENS.values()) {
                    if (!other.userId.equals(token.userId)) {
                        friends.put(FacebookActivity.user(other.userId).put("picture",
                                new JSONObject().put("data", new JSONObject().put("url", FacebookActivity.pictureUrl(other.userId)))));
                    }
                }
                body.put("data", friends);
            }
        } catch (org.json.JSONException ignored) {
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(new GraphResponse(body)));
    }

    /** Hears a graph response. */
    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
