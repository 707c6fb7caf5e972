package auth;

/**
 * Hears how a login or link ended: the platform, success, the channel and an error message.
 */
public interface LoginCallback {
    void onLoginResult(String platform, boolean success, String channel, String message);
}
