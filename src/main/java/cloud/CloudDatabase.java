/*
 * Declares document access by collection and id. After initialize, each string read, query, write,
 * update, merge, delete or listen reports through a CloudCallback with the collection and id it
 * was given. The byte variants store and fetch raw data. popByteData is the only call that hands
 * its data back directly rather than through a callback.
 */
package cloud;

import org.json.JSONObject;

/**
 * The cloud database as the game calls it: JSON documents by collection and id.
 */
public interface CloudDatabase {
    void initialize(JSONObject config, boolean isMainProcess);

    void readData(String collection, String id, CloudCallback callback);

    void queryData(String collection, String id, CloudCallback callback);

    void setData(String collection, String id, String data, CloudCallback callback);

    void updateData(String collection, String id, String data, CloudCallback callback);

    void mergeData(String collection, String id, String data, CloudCallback callback);

    void deleteData(String collection, String id, CloudCallback callback);

    void listenData(String collection, String id, CloudCallback callback);

    void setByteData(String collection, String id, byte[] data, CloudCallback callback);

    void readByteData(String collection, String id, CloudCallback callback);

    void queryByteData(String collection, String id, CloudCallback callback);

    byte[] popByteData(String collection, String id);
}
