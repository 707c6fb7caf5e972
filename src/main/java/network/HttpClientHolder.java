/*
 * Creates one OkHttpClient eagerly with the class and hands the same instance to every caller, so
 * requests share its connection pool and dispatcher.
 */
package network;

import okhttp3.OkHttpClient;

/**
 * The one OkHttpClient the platform's requests share.
 */
public final class HttpClientHolder {
    private static final HttpClientHolder INSTANCE = new HttpClientHolder();
    private final OkHttpClient client = new OkHttpClient();

    private HttpClientHolder() {
    }

    public static HttpClientHolder getInstance() {
        return INSTANCE;
    }

    public OkHttpClient getClient() {
        return client;
    }
}
