package cloud;

/**
 * Hears how a cloud database call on a document ended.
 */
public interface CloudCallback {
    void onSuccess(String collection, String id, String payload);

    void onFailure(String collection, String id, String message);
}
