/*
 * One method reports whether an account reload succeeded, with a message.
 */
package account;

public interface ReloadCallback {
    void onReload(boolean success, String message);
}
