/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt): a graph response. */
package com.facebook;

import org.json.JSONObject;

public final class GraphResponse {
    private final JSONObject jsonObject;

    GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    /** The response's JSON body. */
    public JSONObject getJsonObject() {
        return jsonObject;
    }
}
