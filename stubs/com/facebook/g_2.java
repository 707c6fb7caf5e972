/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt): a graph response, by its shrunk name. */
package com.facebook;

import org.json.JSONObject;

public final class g_2 {
    /** The response's JSON body. */
    public final JSONObject b;

    g_2(JSONObject body) {
        this.b = body;
    }
}
