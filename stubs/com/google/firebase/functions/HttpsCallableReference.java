/*
 * Stand-in for Firebase Cloud Functions' callable reference (not served by any registry):
 * POSTs {"data": args} to <origin>/<name>; {"result": ...} completes the task, anything else
 * fails it with the server's error message.
 */
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpsCallableReference {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final FirebaseFunctions functions;
    private final String name;

    HttpsCallableReference(FirebaseFunctions functions, String name) {
        this.functions = functions;
        this.name = name;
    }

    public Task<HttpsCallableResult> call(Object data) {
        TaskCompletionSource<HttpsCallableResult> source = new TaskCompletionSource<>();
        new Thread(() -> {
            try {
                JSONObject body = new JSONObject();
                body.put("data", data == null ? JSONObject.NULL : data);
                // Only the JSON body is sent. The Firebase client also adds the signed-in user's
                // ID token and an App Check token when it has them.
                Request request = new Request.Builder()
                        .url(functions.origin + "/" + name)
                        .post(RequestBody.create(body.toString(), MediaType.get("application/json")))
                        .build();
                try (Response response = CLIENT.newCall(request).execute()) {
                    String text = response.body() == null ? "" : response.body().string();
                    JSONObject answer = text.isEmpty() ? new JSONObject() : new JSONObject(text);
                    if (!response.isSuccessful() || !answer.has("result")) {
                        JSONObject error = answer.optJSONObject("error");
                        String message = error != null ? error.optString("message", "INTERNAL") : "HTTP " + response.code();
                        // A failure arrives as a plain Exception that holds only the message. The
                        // Firebase client gives a FirebaseFunctionsException with a code and
                        // details.
                        throw new Exception(message);
                    }
                    source.setResult(new HttpsCallableResult(decode(answer.get("result"))));
                }
            } catch (Exception e) {
                source.setException(e);
            }
        }).start();
        return source.getTask();
    }

    private static Object decode(Object json) throws Exception {
        if (json instanceof JSONObject) {
            JSONObject obj = (JSONObject) json;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> it = obj.keys(); it.hasNext(); ) {
                String key = it.next();
                map.put(key, decode(obj.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(decode(array.get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
