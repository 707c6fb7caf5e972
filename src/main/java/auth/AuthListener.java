package auth;

/**
 * A login callback that also hears when the player logs out.
 */
public interface AuthListener extends LoginCallback {
    void onLogout(String platform);
}
