/*
 * Declares the account operations that the game calls: one init that takes a config, a direct-boot
 * flag and three token providers, then email and anonymous sign-in, linking and unlinking of
 * channels, and user queries. Results come back through LoginCallback, UnlinkCallback and
 * ReloadCallback rather than as return values.
 */
package account;

import org.json.JSONObject;

import auth.LoginCallback;
import provider.TokenProvider;

/**
 * The player's Firebase account as the game calls it.
 */
public interface AuthProvider {
    void init(JSONObject config, boolean directBoot, TokenProvider tokenProvider,
              TokenProvider facebookTokenProvider, TokenProvider googleTokenProvider);

    void loginWithEmail(String email, String password, LoginCallback callback, boolean tryReauth);

    void signInAnonymously(LoginCallback callback);

    void linkFacebook(LoginCallback callback, boolean tryReauth);

    void linkGoogle(LoginCallback callback, boolean tryReauth);

    void linkPlayGames(LoginCallback callback, boolean tryReauth);

    boolean isLinked(String channel);

    boolean isAnonymous();

    boolean canUnlink(String channel);

    void unlink(String channel, UnlinkCallback callback);

    String getUserId();

    String getUserInfo(String channel);

    void reload(ReloadCallback reloadCallback);

    void logout();
}
