/*
 * Reports how unlinking one channel ended, with success and a message.
 */
package account;

public interface UnlinkCallback {
    void onUnlinked(String channel, boolean success, String message);
}
